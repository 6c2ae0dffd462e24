/*
 * Loads the course list for the current special from the server and stores it locally for the
 * signed-in user. The source depends on the app mode: special or paper builds read the courses
 * inside a CourseSpecial, and other builds request courses by AppConfig's special id. Each course
 * is tagged with the user id, then ModelReplacer writes the list under a userId condition.
 */
package com.hy.up91.android.edu.service.remote;

import android.util.Log;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.db.query.Condition;

import java.util.ArrayList;
import java.util.List;

public class CourseSwitchService extends ApiProvider {

    public static void switchCourseSpecial(int specialId) throws BizException {
        String userId = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());
        Log.d("@@@", "userid = " + userId);
        List<Course> cs = null;
        // Only this branch uses the specialId argument; the else branch sends
        // AppConfig.getSpecialId() instead.
        if (AppConfig.isSpecialMode || AppConfig.isPaperProduct()) {
            BaseEntry<CourseSpecial> cse = getApi().getSpecial(specialId, true);
            cse.throwExceptionIfError();
            CourseSpecial cs2 = cse.getData();
            cs = cs2.getCourses();
        } else {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(AppConfig.getSpecialId());
            BaseEntry<List<Course>> entry = getApi().getCourses(ids);
            entry.throwExceptionIfError();
            cs = entry.getData();
        }

        // A null or empty list from either branch aborts with BizException before any local rows
        // are touched.
        if (cs == null || cs.isEmpty()) {
            throw new BizException("切换课程专题失败");
        }

        // The user id is set on every course so the rows match the userId condition used for the
        // replacement below.
        for (Course c : cs) {
            c.setUserId(userId);
        }

        // 模型替换
        Condition condition = new Condition("userId", userId);
        new ModelReplacer<>(Course.class, condition.getCondition(), condition.getConditionArgs()).replace(cs);
    }
}
