/*
 * Hand-off screen that decides where a course link lands. It asks the server whether the course is
 * open, then launches the study screen or the course detail screen and closes itself. start()
 * writes the id and title under the same keys named by the @Restore fields. afterCreate starts the
 * lookup once the progress view is bound, and finish() drops the exit transition.
 */
package com.nd.android.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CourseTransferActivity extends AssistActivity {

    @Restore("COURSE_ID")
    private long mCourseId;

    @Restore("course_title")
    private String mCourseTitle;

    private ProgressBarCircularIndeterminate progressBar;


    public static void start(Context context, long courseId, String title) {
        Intent intent = new Intent(context, CourseTransferActivity.class);
        intent.putExtra("course_title", title);
        intent.putExtra("COURSE_ID", courseId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_transfer;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        progressBar = findView(R.id.pb_loading);
        //执行onCreate后执行动画去拿数据
        loadCourse(mCourseId, mCourseTitle);

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish removes the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * 根据接口结果跳转到学习页或课程详情页
     */
    private void loadCourse(final long courseId, final String title) {
        progressBar.show();

        // defer builds the API observable only at subscription time, so the call is set up on the
        // io scheduler chosen below.
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return AppClient.INSTANCE.getRxApi().isCourseOpenAsync(courseId);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean courseResult) {
                        progressBar.hide();
                        // finish is delayed 100 ms, so the next screen is launched before it runs;
                        // a null result still closes this screen without opening anything.
                        CourseTransferActivity.this.progressBar.postDelayed(()->finish(), 100);
                        if (courseResult == null) {
                            return;
                        }
                        if (courseResult) {
                            CourseStudyActivity.launch(CourseTransferActivity.this, (int) courseId, false);
                        } else {
                            CourseDetailActivityV2.start(CourseTransferActivity.this, courseId, title);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressBar.hide();
                        // On error the message is toasted and the screen closes at once.
                        showToast(throwable.getMessage());
                        finish();
                    }
                });

    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }



}
