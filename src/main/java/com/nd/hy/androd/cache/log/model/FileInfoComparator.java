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
     * Never returns 0, so equal times compare as less in both directions, which breaks the
     * Comparator contract and can upset sorting.
     */
    public int compareByModifyTime(FileInfo lhs, FileInfo rhs) {
        if (lhs.getLastModifyTime() > rhs.getLastModifyTime()) {
            return 1;
        }
        return -1;
    }
}
