/*
 * Queries the download and course tables for the current user, relying on download tasks whose
 * extraData has the form "<uid>_<courseId>". getDownloadedCourseIds and getDownloadedCourses read
 * those rows with raw SQL on the ActiveAndroid database, and getDownloadedCourses combines
 * per-course counts with stored CourseInfo rows. saveLastView updates an enrolled course's
 * last-view record, and getUnfinishedTaskIds finds tasks that are paused or failed. Each method
 * reads the user id from AssistModule at call time.
 */
package com.nd.android.lesson.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.EnrolmentsCourse;
import com.nd.android.lesson.model.UserLastView;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDbHelper {

    public static List<Long> getDownloadedCourseIds() {
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        // For uid 42 this builds extraData LIKE '42_%', which matches rows such as "42_7" written
        // for that user.
        String where = "extraData LIKE '" + uid + "_%'";
        // distinct() collapses the many tasks of one course into one row, so each course id
        // appears once in the result.
        String sql = new Select("extraData").distinct().from(DownloadTask.class).where(where).toSql();
        SQLiteDatabase database = Cache.openDatabase();
        Cursor cursor = PlutoSqliteInstrumentation.rawQuery(database, sql, null);
        List<Long> courseIDs = new ArrayList<Long>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // extraData has the form "<uid>_<courseId>"
                    String extraData = cursor.getString(0);
                    // For "42_7" the split gives ["42", "7"] and course id 7 is added; if parsing
                    // throws, the catch below returns the ids collected so far.
                    String[] extraAry = extraData.split("_");
                    String courseId = extraAry[1];
                    courseIDs.add(Long.valueOf(courseId));
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including a parse error, closes the cursor and returns the ids gathered
            // before it, so this method does not throw to its caller.
            PlutoSqliteInstrumentation.cursorClose(cursor);
            return courseIDs;
        }
        PlutoSqliteInstrumentation.cursorClose(cursor);
        return courseIDs;
    }


    public static void saveLastView(long courseId, int coursePercent, String resTitle) {
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        QueryCondition querycondition = new QueryCondition("uid", uid).and("courseId", courseId);
        // executeSingle returns null when no row matches, that is, when the user is not enrolled
        // in the course; in that case nothing is saved.
        EnrolmentsCourse courseInfo = new Select().from(EnrolmentsCourse.class)
                .where(querycondition.getWhereClause(), querycondition.getArgs())
                .executeSingle();
        if (courseInfo != null) {
            // A new UserLastView replaces whatever was stored before, and any field not set here
            // keeps its default value.
            UserLastView uuv = new UserLastView();
            uuv.setCoursePercent(coursePercent);
            uuv.setResTitle(resTitle);
            courseInfo.setUserLastView(uuv);
            courseInfo.save();
        }
    }

    public static List<EnrolmentsCourse> getDownloadedCourses() {
        // Stays null when the user has no downloads, when no CourseInfo rows are stored, or when
        // an error occurs before the list is created. Callers must handle null as well as an empty
        // list, which is returned when no stored course matches a download.
        List<EnrolmentsCourse> courseList = null;

        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        String where = "extraData LIKE '" + uid + "_%'";
        // There is no distinct() here: every task row counts, so a course with three downloaded
        // tasks yields three rows.
        String sql = new Select("extraData").from(DownloadTask.class).where(where).toSql();
        SQLiteDatabase database = Cache.openDatabase();
        Cursor cursor = PlutoSqliteInstrumentation.rawQuery(database, sql, null);
        Map<Long, Integer> courseResMap = new HashMap<>();
        try {
            if (cursor != null) {
                // count downloaded resources per course
                while (cursor.moveToNext()) {
                    String extraData = cursor.getString(0);
                    String[] extraAry = extraData.split("_");
                    long courseId = Long.valueOf(extraAry[1]);
                    // Tally per course: for the rows "42_7", "42_7" and "42_9" the map ends as
                    // {7=2, 9=1}.
                    Object result = courseResMap.get(courseId);
                    if (result != null) {
                        courseResMap.put(courseId, ((int) result + 1));
                    } else {
                        courseResMap.put(courseId, 1);
                    }

                }
                // The CourseInfo query runs only when at least one download was counted.
                if (courseResMap != null && courseResMap.size() > 0) {
                    QueryCondition querycondition = new QueryCondition("uid", uid);
                    List<CourseInfo> allCourseInfoList = new Select().from(CourseInfo.class)
                            .where(querycondition.getWhereClause(), querycondition.getArgs())
                            .execute();
                    if (allCourseInfoList != null && allCourseInfoList.size() > 0) {
                        courseList = new ArrayList<>();
                        for (CourseInfo info : allCourseInfoList) {
                            // Only courses with downloaded tasks become EnrolmentsCourse entries,
                            // in the order the CourseInfo query returned them; the count from the
                            // map becomes resCount.
                            if (courseResMap.get(info.getCourseId()) != null) {
                                EnrolmentsCourse course = new EnrolmentsCourse();
                                course.setUid(uid);
                                course.setCourseId(info.getCourseId());
                                course.setTeachers(info.getTeachers());
                                course.setCourseTitle(info.getTitle());
                                course.setResCount(courseResMap.get(info.getCourseId()));
                                course.setUserLastView(info.getUserLastView());
                                List<Cover> covers = info.getCovers();
                                // Covers are copied field by field into the EnrolmentsCourse cover
                                // type; for a course without covers, setCourseCovers is not
                                // called.
                                if (covers != null && covers.size() > 0) {
                                    List<EnrolmentsCourse.CourseCovers> courseCovers = new ArrayList<>();
                                    for (Cover cover : covers) {
                                        EnrolmentsCourse.CourseCovers courseCoversItem = new EnrolmentsCourse.CourseCovers();
                                        courseCoversItem.setUrl(cover.getUrl());
                                        courseCoversItem.setId(cover.getId());
                                        courseCovers.add(courseCoversItem);
                                    }
                                    course.setCourseCovers(courseCovers);

                                }
                                courseList.add(course);
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // On failure the cursor is closed, and whatever list was built so far is returned,
            // possibly null.
            PlutoSqliteInstrumentation.cursorClose(cursor);
            return courseList;
        }
        PlutoSqliteInstrumentation.cursorClose(cursor);
        return courseList;
    }


    public static List<Long> getUnfinishedTaskIds() {
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        // Selects this user's tasks that are paused for network loss, paused for a network change,
        // or ended in error; tasks in any other status are left out.
        String where = "(status = '" + DownloadStatus.STATUS_PAUSE_FOR_NETWORK.name()
                + "' or " + "status = '" + DownloadStatus.STATUS_PAUSE_FOR_NETWORK_CHANGE.name()
                + "' or " + "status = '" + DownloadStatus.STATUS_ERROR.name() + "') and " + "extraData LIKE '" + uid + "_%'";
        List<DownloadTask> tasks = TaskDao.queryTasks(where, new Object[0]);
        // Returns null, not an empty list, when no task matches.
        List<Long> taskIds = null;
        if (tasks != null && tasks.size() > 0) {
            taskIds = new ArrayList<>();
            for (DownloadTask task : tasks) {
                taskIds.add(task.getTaskId());
            }
        }
        return taskIds;
    }
}
