/*
 * Template for list processing: apply runs prepare, then filter, then sort, each taking the
 * previous step's output.
 */
package com.nd.hy.android.platform.course.view.download;

import java.util.List;

abstract class ListPipeline<T> {

    List<T> apply(List<T> raw) {
        return sort(filter(prepare(raw)));
    }

    abstract List<T> prepare(List<T> raw);

    abstract List<T> filter(List<T> raw);

    abstract List<T> sort(List<T> raw);
}
