/*
 * Callback through which BookAdapter hands the tapped row's book to its owner.
 */
package com.nd.android.lesson.course.book.all;

import com.nd.android.lesson.model.CourseRecommended;

/**
 * 教材列表item点击接口
 */

public interface OnBookClickListener {

    void onBookClick(CourseRecommended comment);

}
