/*
 * Callback run by CourseSelector after a course is saved as the current one.
 */
package com.hy.up91.android.edu.select

import com.hy.up91.android.edu.service.model.Course

interface CourseSelectListener {

    fun onCourseSelected(course: Course)

}
