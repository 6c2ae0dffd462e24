/*
 * Keeps track of the chosen course: selectCourse saves it to UserStudyRecord, then calls every
 * registered listener in turn on the calling thread.
 */
package com.hy.up91.android.edu.select

import com.hy.up91.android.edu.service.cache.UserStudyRecord
import com.hy.up91.android.edu.service.model.Course
import com.hy.up91.android.edu.service.remote.CourseJoinedStatusService
import com.nd.hy.android.commons.util.SafeAsyncTask2
import com.nd.hy.android.hermes.assist.AssistModule

object CourseSelector {

    /**
     * Plain ArrayList with no locking or duplicate check, so a listener added twice is called
     * twice for each selection.
     */
    private val listeners = arrayListOf<CourseSelectListener>()

    fun addListener(listener: CourseSelectListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CourseSelectListener) {
        listeners.remove(listener)
    }

    // Reselecting the current course is skipped unless force is set
    fun selectCourse(course: Course, force: Boolean = false) {
        if (UserStudyRecord.currentCourse()?.courseId == course.courseId && !force) {
            return
        }
        // A course with statu 1 starts a JoinCourseTask; selectCourse goes on without reading its
        // result.
        if (course.statu == 1) {
            JoinCourseTask(course).execute()
        }
        // The course is saved before the loop, so each listener runs only after it is stored.
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.userState.maxFileSize, course)
        for (listener in listeners) {
            listener.onCourseSelected(course)
        }
    }

    class JoinCourseTask(private val course: Course) : SafeAsyncTask2<Any>() {
        @Throws(Exception::class)
        override fun call(): Any {
            return CourseJoinedStatusService.getCourseJoinedStatus(course.courseId)
        }

    }
}
