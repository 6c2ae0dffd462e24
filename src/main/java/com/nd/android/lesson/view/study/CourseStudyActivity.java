/*
 * Starts the course study screen and hosts CourseStudyFragment in it. launch and launchWithOrder
 * put the course id, first-open flag, order id and agreement flag under the same keys that the
 * @Restore fields name, and onBaseCreate passes those fields to the fragment.
 */
package com.nd.android.lesson.view.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.lesson.R;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;

public class CourseStudyActivity extends AssistActivity {

    @Restore("COURSE_ID")
    private int     courseId;

    @Restore("IS_FIRST_OPEN")
    private boolean isFirst;

    @Restore("order_id")

    private String  orderId;
    @Restore("is_agreement")
    private boolean isAgreement = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_single_fragemnt;
    }

    /**
     * 启动
     *
     * @param context  上下文
     * @param courseId 课程ID
     */
    public static void launch(Context context, int courseId, boolean isFirst) {
        // Same as launchWithOrder with no order id and the agreement flag set to false.
        launchWithOrder(context, courseId, isFirst, null, false);
    }

    /**
     * 启动
     *
     * @param context       上下文
     * @param courseId      课程ID
     * @param isFirst       是否第一次打开
     * @param orderId       订单id
     * @param isAgreement   is_agreement 标记
     */
    public static void launchWithOrder(Context context, int courseId, boolean isFirst, String orderId, boolean
                                       isAgreement) {
        // A courseId of zero or less is reported and nothing starts.
        if (courseId <= 0) {
            ExceptionLogger.report("courseId is invalid.");
            return;
        }
        Intent intent = new Intent(context, CourseStudyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("COURSE_ID", courseId);   //课程ID
        bundle.putBoolean("IS_FIRST_OPEN", isFirst);  //是否第一次打开
        bundle.putString("order_id", orderId);
        bundle.putBoolean("is_agreement", isAgreement);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // After the activity is recreated, the fragment already exists in fl_root, so a new one is
        // made only when none is found. This avoids adding a second fragment.
        CourseStudyFragment catalogFragment = (CourseStudyFragment) getSupportFragmentManager().findFragmentById(R.id.fl_root);
        if (catalogFragment == null) {
            //构造一个Fragment
            catalogFragment = CourseStudyFragment.newInstance(courseId, isFirst, orderId, isAgreement);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_root, catalogFragment);
            transaction.commit();
        }
    }

}
