/*
 * Lets the user write and submit a star score with a text evaluation for one course. Views are
 * bound and listeners attached in onBaseCreate. A text watcher keeps the submit button and the
 * remaining-character counter in step with the input, and the submit click sends the score and
 * filtered text to the server. After a successful save, the host activity, reached through the
 * OnEvaluateSubmitListener taken in onAttach, is told that an evaluation now exists so it can swap
 * this fragment out.
 */
package com.nd.android.lesson.view.evaluate;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseEvaluateApi;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.android.lesson.view.widget.StarScoreView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.base.FragmentBuilder;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;

import rx.Subscription;
import rx.functions.Action1;

public class CommentEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Upper bound on the evaluation text, enforced by the input filter and shown as a countdown.
     */
    private final int maxLength = 500;

    StarScoreView starScoreView;
    TextView submitButton;
    TextView limitCountView;
    EditText inputEdit;
    @Restore(value = "is_book")
    private boolean isBook;

    @Restore(value = "COURSE_ID")
    private int courseId;

    TextView titleView2;
    ProgressBarCircularIndeterminate progressBar;

    private OnEvaluateSubmitListener listener;

    private Subscription saveSubscription;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_edit;
    }

    /**
     * Keys match the Restore annotations on courseId and isBook.
     */
    public static CommentEditFragment newInstance(int courseId, boolean isBook) {
        return FragmentBuilder.of(new CommentEditFragment())
            .putInt2("COURSE_ID", courseId)
            .putBoolean2("is_book", isBook)
            .build();
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    private void initViews() {
        progressBar = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
        starScoreView = (StarScoreView) getView().findViewById(R.id.bsv_score);
        submitButton = (TextView) getView().findViewById(R.id.tv_header_right);
        limitCountView = (TextView) getView().findViewById(R.id.tv_limit_count);
        inputEdit = (EditText) getView().findViewById(R.id.et_course_evaluate);

        // The length filter keeps input to at most 500 characters, so the remaining count below
        // never goes negative.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        inputEdit.setFilters(filters);
        showKeyboard();

        titleView2 = (TextView) findView(R.id.tv_header_title);
        // Only the book case changes the title; otherwise the title from the layout stays.
        if (isBook) {
            titleView2.setText("请对教材做出评价");
        }
    }

    private void bindListeners() {

        submitButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text, such as three spaces, disables submit because trimming
                // leaves it empty.
                if ((s.length() > 0) && (!TextUtils.isEmpty(s.toString().trim()))) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching the cap shows a too-long toast, for example after pasting 600
                // characters that the filter cuts to 500.
                if (s.length() >= maxLength) {
                    ToastUtils.showToastRes(R.string.sorry_is_too_long);
                    limitCountView.setText(String.valueOf(maxLength - inputEdit.getText().length()));
                }
                // Example: 480 characters leave 20. At exactly 500 the count is 0 and turns red;
                // any other count uses the theme's gray.
                int count = maxLength - inputEdit.getText().length();
                limitCountView.setText(String.valueOf(count));
                if (count == 0) {
                    limitCountView.setTextColor(getResources().getColor(R.color.exercise_red));
                } else {
                    limitCountView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_header_right == id) {
            // The text passes through AnswerTextHelper.filterText first; if that returns an empty
            // string, submitEvaluate rejects it.
            submitEvaluate(starScoreView.getScore(), AnswerTextHelper.filterText(inputEdit.getText().toString()));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the host only when the host implements the interface, as
        // CommentEditActivity does.
        if (context instanceof OnEvaluateSubmitListener) {
            listener = (OnEvaluateSubmitListener) context;
        }
    }

    private void submitEvaluate(int scoreAmount, String content) {
        // Empty content and a missing network each show a toast and stop before any request is
        // made or the progress bar is shown.
        if (TextUtils.isEmpty(content)) {
            showToast((CharSequence) getString(R.string.evaluate_wrong_input));
            return;
        }
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showToast((CharSequence) getString(R.string.no_net_please_check_setting));
            return;
        }
        progressBar.show();
        saveSubscription = CourseEvaluateApi.saveCourseEvaluateRx(courseId, scoreAmount, content)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Action1<CourseEvaluate>() {
                @Override
                public void call(CourseEvaluate courseEvaluateEntity) {
                    progressBar.hide();
                    showToast((CharSequence) getString(R.string.course_evaluate_release_success));
                    hideKeyboard();
                    // A five-star result posts the event that MyEvaluateFragment handles by
                    // showing the market rating dialog.
                    if (courseEvaluateEntity != null && courseEvaluateEntity.getScore() == 5) {
                        EventBus2.postEvent("SHOW_MARKET_EVALUATE_DIALOG");
                    }

                    // Passing a null evaluation makes the host show MyEvaluateFragment, which then
                    // loads the saved evaluation from the server itself.
                    listener.onEvaluateChanged(true, null);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On failure the input is left as typed, so the user can submit again.
                    progressBar.hide();
                    showToast((CharSequence) throwable.getMessage());
                }
            });

    }

    @Override
    public void onDestroyView() {
        // Cancels an in-flight save so its callbacks do not run against a destroyed view.
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token identifies the whole activity window, so the keyboard is
            // hidden whichever view has focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Toggles the soft keyboard open implicitly as the editor appears.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Implemented by the host activity to react when an evaluation has been created or found.
     */
    public interface OnEvaluateSubmitListener {
        void onEvaluateChanged(boolean hasEvaluate, CourseEvaluate evaluate);
    }

}
