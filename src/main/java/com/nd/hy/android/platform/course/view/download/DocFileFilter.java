/*
 * Pipeline stage for document files: it keeps only files of one type and orders them smallest
 * first, so callers that take the first element get the smallest matching file.
 */
package com.nd.hy.android.platform.course.view.download;

import android.util.Log;

import com.nd.hy.android.platform.course.data.model.DocFileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocFileFilter extends ListPipeline<DocFileItem> {

    private static final String TAG = DocFileFilter.class.getSimpleName();

    private String filterType;

    public DocFileFilter(String filterType) {
        this.filterType = filterType;
    }

    @Override
    List<DocFileItem> filter(List<DocFileItem> raw) {
        List<DocFileItem> res = new ArrayList<>();
        for (DocFileItem item : raw) {
            // The match is case-insensitive, so "PDF" matches a filter type of "pdf".
            if (item.getType().equalsIgnoreCase(filterType)) {
                res.add(item);
            }
        }
        Log.d(TAG, "filterType result size = " + res.size());
        return res;
    }

    @Override
    List<DocFileItem> sort(List<DocFileItem> raw) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(raw, new Comparator<DocFileItem>() {
            @Override
            public int compare(DocFileItem lhs, DocFileItem rhs) {
                return compareFileSize(lhs, rhs);
            }

            /**
             * 按文件大小升序排序
             */
            public int compareFileSize(DocFileItem item, DocFileItem other) {
                // Ascending by size: sizes 100 and 300 give -200, so the 100-byte file comes
                // first.
                return item.getFileSize() - other.getFileSize();
            }
        });
        return raw;
    }

    @Override
    List<DocFileItem> prepare(List<DocFileItem> raw) {
        // No preparation; the input list passes through unchanged.
        return raw;
    }
}
