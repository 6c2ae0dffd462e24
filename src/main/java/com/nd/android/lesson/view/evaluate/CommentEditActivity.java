/*
 * Hosts the course evaluation screen and picks which fragment fills its content area. start passes
 * the course id, an optional evaluation and a book flag as extras. onCreateContent then either
 * shows the evaluation it was handed or fetches one. onEvaluateChanged swaps in MyEvaluateFragment
 * when an evaluation exists, or CommentEditFragment so the user can write one. CommentEditFragment
 * calls back into onEvaluateChanged after a successful submit, and the retry layout re-runs the
 * fetch after a failure.
 */
package com.nd.android.lesson.view.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseEvaluatesApi;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import rx.Subscription;
import rx.functions.Action1;

public class CommentEditActivity extends BaseActivity implements View.OnClickListener, CommentEditFragment.OnEvaluateSubmitListener {

    ProgressBarCircularIndeterminate progressBar;
    TextView headerRightView;
    RelativeLayout retryLayout;
    private Subscription evaluateSubscription;
    /**
     * The three Restore keys match the extras written in start.
     */
    @Restore("course_evaluate")
    private CourseEvaluate courseEvaluate;
    @Restore("is_book")
    private boolean isBook;
    @Restore("COURSE_ID")
    private int courseId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_edit;
    }

    public static void start(Context ctx, int courseId, CourseEvaluate evaluate) {
        // Zero or negative ids are only logged; no activity is launched.
        if (courseId <= 0) {
            ExceptionLogger.log("courseId is invalid.");
            return;
        }
        Intent intent = new Intent(ctx, CommentEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("COURSE_ID", courseId);
        // The book flag is set only when launched from MyCourseActivity; otherwise the key is
        // absent.
        if (ctx instanceof MyCourseActivity) {
            bundle.putBoolean("is_book", true);
        }
        bundle.putSerializable("course_evaluate", evaluate);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreateContent(final Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        bindViews();

        // A null evaluation means none was passed in, so the current one is fetched from the
        // server.
        if (courseEvaluate == null) {
            loadEvaluate();
        } else {
            onEvaluateChanged(true, courseEvaluate);
        }

    }

    private void bindViews() {
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);
        headerRightView = (TextView) findViewById(R.id.tv_header_right);
        retryLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        retryLayout.setOnClickListener(this);
    }

    private void loadEvaluate() {
        // Without a network the retry layout is shown and no request is made; tapping the layout
        // calls this method again.
        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            showStringToast(R.string.no_net_please_check_setting);
            retryLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            retryLayout.setVisibility(View.GONE);
        }
        progressBar.show();
        evaluateSubscription = CourseEvaluatesApi.getCourseEvaluatesRx(courseId)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Action1<CourseEvaluate>() {
                @Override
                public void call(CourseEvaluate courseEvaluateEntity) {
                    progressBar.hide();
                    // A null result means the user has not evaluated yet, so the editor is shown
                    // instead.
                    if (courseEvaluateEntity != null) {
                        onEvaluateChanged(true, courseEvaluateEntity);
                    } else {
                        onEvaluateChanged(false, null);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    progressBar.hide();
                    retryLayout.setVisibility(View.VISIBLE);
                    showToast(throwable.getMessage());
                }
            });
    }

    /**
     * Example: hasEvaluate true gives MyEvaluateFragment with the given evaluation, which may be
     * null, and MyEvaluateFragment then loads it itself; false gives an empty CommentEditFragment.
     */
    protected Fragment createContentFragment(boolean hasEvaluate, CourseEvaluate evaluate) {
        if (hasEvaluate) {
            return MyEvaluateFragment.newInstance(courseId, evaluate, isBook);
        } else {
            return CommentEditFragment.newInstance(courseId, isBook);
        }
    }

    @Override
    public void onEvaluateChanged(boolean hasEvaluate, CourseEvaluate evaluate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, createContentFragment(hasEvaluate, evaluate));
        // Allows state loss because this can run from an asynchronous callback after the activity
        // has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending fetch from touching the views of a destroyed activity.
        if (evaluateSubscription != null) {
            evaluateSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_load_fail) {
            loadEvaluate();
        }
    }
}
