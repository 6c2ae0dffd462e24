package com.nd.hy.androd.cache.log.model;

import java.util.Comparator;

/**
 * Desriptions: FileInfo 比较
 *
 */
public class FileInfoComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        return compareByModifyTime(lhs, rhs);
    }

    /**
     * Orders by last modify time, ascending; equal times compare as 0.
     */
    public int compareByModifyTime(FileInfo lhs, FileInfo rhs) {
        if (lhs.getLastModifyTime() > rhs.getLastModifyTime()) {
            return 1;
        }
        if (lhs.getLastModifyTime() < rhs.getLastModifyTime()) {
            return -1;
        }
        return 0;
    }
}
