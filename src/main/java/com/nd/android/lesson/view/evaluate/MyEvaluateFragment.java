/*
 * Shows the user's own evaluation of a course, with any additional comment and admin reply, and
 * keeps it current. onBaseCreate binds the views, then either displays the evaluation from its
 * arguments or fetches it. Pull-to-refresh and the UPDATE_EVALUATE_DATA event both re-run that
 * fetch through onRefresh. bindEvaluate fills every view, wires the input hint to an edit dialog
 * for an additional comment, and marks an unread admin reply as read. A separate event, posted
 * after a five-star submission, opens the market rating dialog.
 */
package com.nd.android.lesson.view.evaluate;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseEvaluatesApi;
import com.nd.android.lesson.view.fragment.CommentEditDialogFragment;
import com.nd.android.lesson.view.widget.StarView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.base.FragmentBuilder;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nd.hy.android.hermes.assist.util.MarketUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.TrackBaseFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyEvaluateFragment extends TrackBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Restore(value = "course_evaluate")
    private CourseEvaluate courseEvaluate;

    @Restore(value = "is_book")
    private boolean isBook;

    @Restore(value = "COURSE_ID")
    private int courseId;

    private Subscription loadSubscription;

    ImageView avatarView;

    TextView nameView;

    TextView dateView;

    StarView scoreView;

    TextView contentView;

    RelativeLayout additionalLayout;

    TextView additionalView;

    TextView inputHintView;

    TextView replyView;

    ProgressBarCircularIndeterminate progressBar;

    SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_evaluate;
    }


    /**
     * Keys match the Restore fields; the evaluation may be null, which makes onBaseCreate load it.
     */
    public static MyEvaluateFragment newInstance(int courseId, CourseEvaluate evaluate, boolean isBook) {
        return FragmentBuilder.of(new MyEvaluateFragment())
                .putInt2("COURSE_ID", courseId)
                .putBoolean2("is_book", isBook)
                .putSerializable2("course_evaluate", evaluate)
                .build();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        bindViews();
        // CommentEditActivity passes null after a new submission, so the saved evaluation is
        // fetched here.
        if (courseEvaluate == null) {
            loadEvaluate();
        } else {
            bindEvaluate(courseEvaluate);
        }
    }

    /**
     * No network check is made here; failures surface as a toast from the error callback.
     */
    private void loadEvaluate() {
        loadSubscription = CourseEvaluatesApi.getCourseEvaluatesRx(courseId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CourseEvaluate>() {
                    @Override
                    public void call(CourseEvaluate courseEvaluateEntity) {
                        // Both callbacks hide the progress bar and stop the refresh spinner, so a
                        // pull-to-refresh ends whether the fetch succeeds or fails.
                        progressBar.hide();
                        refreshLayout.setRefreshing(false);
                        // A null result leaves the previously shown evaluation in place.
                        if (courseEvaluateEntity != null) {
                            // Stored so that the field holds the latest server copy.
                            courseEvaluate = courseEvaluateEntity;
                            bindEvaluate(courseEvaluate);
                        }


                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressBar.hide();
                        refreshLayout.setRefreshing(false);
                        showToast(throwable.getMessage());
                    }
                });

    }

    /**
     * Fire-and-forget call: the subscription is not kept, success is ignored, and only an error is
     * reported as a toast.
     */
    private void readExplain(int evaluateId) {
        CourseEvaluatesApi.readExplain(evaluateId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast(throwable.getMessage());
                    }
                });
    }


    private void bindEvaluate(final CourseEvaluate evaluate) {
        // With an additional comment, its text is shown under a tag and the input hint is hidden.
        // Without one, the hint is shown so the user can add a comment. The container stays
        // visible in both cases.
        if (evaluate.isHasAddition()) {
            additionalLayout.setVisibility(View.VISIBLE);
            inputHintView.setVisibility(View.GONE);
            additionalView.setVisibility(View.VISIBLE);
            additionalView.setText(getString(R.string.additional_comment_tag, evaluate.getAdditionalContent()));
        } else {
            additionalLayout.setVisibility(View.VISIBLE);
            additionalView.setVisibility(View.GONE);
            inputHintView.setVisibility(View.VISIBLE);
        }

        // The reply row is hidden entirely when there is no admin reply.
        if (evaluate.isHasExplain()) {
            replyView.setVisibility(View.VISIBLE);
            // The reply label string and the reply text are joined, and the span colors the first
            // six characters of the result, which is where the label starts.
            String info = getString(R.string.admin_reply_content) + evaluate.getExplainContent();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(info);
            ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getThemeColor(R.attr.color_drawer_course));
            spannableStringBuilder.setSpan(span, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyView.setText(spannableStringBuilder);
        } else {
            replyView.setVisibility(View.GONE);
        }

        // The avatar is loaded asynchronously with the circular user-face display options.
        ImageLoader.getInstance().displayImage(evaluate.getAvatarPath(), avatarView, ImageLoaderHelper.CIRCLE_USER_fACE.getOptions());
        nameView.setText(evaluate.getNickName());
        scoreView.setScore(evaluate.getScore());
        String timeStr;
        try {
            // createTime is parsed to a timestamp and formatted for display; if parsing or
            // formatting throws, the raw string is shown instead.
            timeStr = TimeUtil.formatDate(AppContextHolder.getContext(), DateUtil.formatLong(evaluate.getCreateTime()));
        } catch (Exception e) {
            timeStr = evaluate.getCreateTime();
        }
        dateView.setText(timeStr);
        contentView.setText(evaluate.getContent());

        // The click opens the dialog in add mode, with isEdit false, for this evaluation's id.
        inputHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(false, evaluate.getId());
            }
        });

        // When the reply is unread (status 0) and has content, it is marked read on the server
        // each time the evaluation is bound.
        if (evaluate.getExplainReadStatus() == 0 && !TextUtils.isEmpty(evaluate.getExplainContent())) {
            readExplain(evaluate.getId());
        }
    }

    private void showEditDialog(final boolean isEdit, final int evaluateId) {
        // The dialog receives the edit flag, the evaluation id and the course id as arguments and
        // is shown under a fixed tag.
        DialogHelper.show(getFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                CommentEditDialogFragment fragment = new CommentEditDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_COMMENT_EDIT", isEdit);
                bundle.putInt("EVALUATE_ID", evaluateId);
                bundle.putInt("COURSE_ID", courseId);
                fragment.setArguments(bundle);
                return fragment;
            }
        }, "CommentEditDialogFragment");
    }


    /**
     * Any component that posts this event makes the fragment reload the evaluation with the
     * refresh spinner showing.
     */
    @ReceiveEvents(name = "UPDATE_EVALUATE_DATA")
    public void updateComment() {
        onRefresh();
    }

    @ReceiveEvents(name = "SHOW_MARKET_EVALUATE_DIALOG")
    private void onAfterFiveStarEvaluate() {
        // The event is removed by name before the dialog is shown. The entry key passed is the
        // book one when isBook is set, and the course one otherwise.
        EventBus2.removeEvents(new String[]{"SHOW_MARKET_EVALUATE_DIALOG"});
        MarketUtils.showDialog(getChildFragmentManager(), isBook ? "ENTRY_BOOK_EVALUATION" :
                "ENTRY_COURSE_EVALUATION");
    }

    private void bindViews() {
        // The views come from getView(), so this needs the fragment's view to exist already.
        avatarView = (ImageView) getView().findViewById(R.id.iv_avatar);
        nameView = (TextView) getView().findViewById(R.id.tv_name);
        dateView = (TextView) getView().findViewById(R.id.tv_date);
        scoreView = (StarView) getView().findViewById(R.id.sv_score);
        contentView = (TextView) getView().findViewById(R.id.tv_content);
        additionalLayout = (RelativeLayout) getView().findViewById(R.id.rl_additonal_evaluate);
        additionalView = (TextView) getView().findViewById(R.id.tv_additional_evaluate);
        inputHintView = (TextView) getView().findViewById(R.id.tv_input_hint);
        replyView = (TextView) getView().findViewById(R.id.tv_reply_content);
        progressBar = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl_my_comment);
        // The spinner colors come from the current theme's attributes.
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        refreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onDestroyView() {
        // Only the load is cancelled; readExplain calls are not tracked.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner explicitly because this also runs from updateComment, not only from a
        // swipe.
        refreshLayout.setRefreshing(true);
        loadEvaluate();
    }
}
