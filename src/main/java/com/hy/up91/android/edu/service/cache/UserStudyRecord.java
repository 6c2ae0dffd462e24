/*
 * Keeps the current course in memory, loaded lazily from an object cache under "CURRENT_COURSE_"
 * plus the user id; getCourseId gives 0 when there is none.
 */
package com.hy.up91.android.edu.service.cache;

import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * The signed-in user's current course, kept per user in an object cache.
 */
public final class UserStudyRecord {

    private static final String CACHE_NAME = "USER_STUDY_RECORD";
    private static final String KEY_COURSE = "CURRENT_COURSE_";

    /**
     * One memory copy shared by all users. It is filled on the first read for whoever is signed in
     * then and is reset only by clearCache or saveCurrentCourse.
     */
    private static Course currentCourse;

    private static int level;

    private UserStudyRecord() {
    }

    private static ObjectCache<String, Course> cache() {
        return new ObjectCache<String, Course>(AppContextHolder.getContext(), CACHE_NAME, Course.class);
    }

    public static long getUserId() {
        return AssistModule.INSTANCE.getUserState().getUserId();
    }

    public static Course getCurrentCourse() {
        if (currentCourse == null) {
            // A cache miss leaves the field null, so the next call reads the cache again.
            currentCourse = cache().get(KEY_COURSE + getUserId());
        }
        return currentCourse;
    }

    public static Course currentCourse() {
        return getCurrentCourse();
    }

    public static int getCourseId() {
        Course course = getCurrentCourse();
        return course == null ? 0 : course.getCourseId();
    }

    public static int currentCourseId() {
        return getCourseId();
    }

    /**
     * Stored under the given userId rather than the signed-in one, while the memory copy is
     * replaced either way.
     */
    public static void saveCurrentCourse(long userId, Course course) {
        currentCourse = course;
        cache().put(KEY_COURSE + userId, course);
    }

    /**
     * The study level reported as the user state's level; nothing in the app raises it yet.
     */
    public static int getLevel() {
        return level;
    }

    public static void clearCache() {
        currentCourse = null;
        cache().clear();
    }
}
