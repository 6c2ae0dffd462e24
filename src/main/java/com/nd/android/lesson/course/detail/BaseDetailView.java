/*
 * Callback contract for a detail view that can ask for its content to be refreshed.
 */
package com.nd.android.lesson.course.detail;

public interface BaseDetailView {
    void onRefreshRequested();
}
