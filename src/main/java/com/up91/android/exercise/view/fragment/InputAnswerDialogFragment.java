/*
 * A dialog where the learner types a free-text answer to one question, with a panel above the
 * input that can slide down to show the question's complex (group) text. When the view is created,
 * the stored answer is loaded into the input and a header-hide event is posted. The show/hide
 * buttons and taps on the input drive toggleGroup, and a tap anywhere else closes the dialog. On
 * dismiss, the typed text is written back into the UserAnswer, its state or commit flag is
 * updated, and the answer is saved. Then the listener is notified and the header is shown again.
 */
package com.up91.android.exercise.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;

public class InputAnswerDialogFragment extends AssistDialogFragment implements TextWatcher, View.OnClickListener {

    private static final String TAG = "InputAnswerDialogFragment";
    private EditText answerInput;
    /**
     * Click target for everything outside the input and group panel; onClick's fallback branch
     * closes the dialog for it.
     */
    private RelativeLayout outsideLayout;
    private UserAnswer userAnswer;
    private ImageButton showGroupButton;
    private ImageButton hideGroupButton;
    private ScrollView groupTextScrollView;
    private TextView complexTextView;
    private ImageView answerGuideImage;
    /**
     * Body text for the group panel, passed in through newInstance and shown in complexTextView.
     */
    private String complexText;
    private String answer;
    protected RelativeLayout groupLayout;
    private OnAnswerSavedListener listener;

    public void setListener(OnAnswerSavedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_question_answer_edit;
    }

    /**
     * Stores both values directly in fields rather than in the argument Bundle, so they exist only
     * on this instance.
     */
    public static InputAnswerDialogFragment newInstance(UserAnswer userAnswer, String complexText) {
        InputAnswerDialogFragment inputDialogFragment = new InputAnswerDialogFragment();
        inputDialogFragment.userAnswer = userAnswer;
        inputDialogFragment.complexText = complexText;
        return inputDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the dialog style here; getThemeResId returns 0 separately.
        setStyle(STYLE_NORMAL, R.style.subjective_question_style);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        answerInput = (EditText) getView().findViewById(R.id.et_input_answer);
        outsideLayout = (RelativeLayout) getView().findViewById(R.id.rl_out_side);
        complexTextView = (TextView) getView().findViewById(R.id.tv_scroll_view_complex);
        showGroupButton = (ImageButton) getView().findViewById(R.id.ib_show_group);
        hideGroupButton = (ImageButton) getView().findViewById(R.id.ib_hide_group);
        groupTextScrollView = (ScrollView) getView().findViewById(R.id.sv_group_text);
        groupLayout = (RelativeLayout) getView().findViewById(R.id.ll_group);
        answerGuideImage = (ImageView) getView().findViewById(R.id.iv_input_answer_guide);
        showGroupButton.setOnClickListener(this);
        hideGroupButton.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
        answerInput.addTextChangedListener(this);
        complexTextView.setText(complexText);
        // Seeds the input with the answer already stored for the selected sub-answer, so reopening
        // the dialog shows earlier text.
        answer = userAnswer.getSelSubUserAnswer().getAnswer();
        answerInput.setText(answer);
        answerInput.addTextChangedListener(this);
        // Paired with the false post in onDismiss: the header is hidden while the dialog is open
        // and restored when it closes.
        EventBus2.post("HIDE_OR_SHOW_HEADER_VIEW", true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the window to show the soft keyboard as soon as the dialog appears, so typing can
        // start immediately.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without a UserAnswer there is nothing to write back; the header-restore post at the end
        // is skipped too.
        if (userAnswer == null) {
            return;
        }
        // When the explanation is already showing, the answer was committed before, so any change
        // to the text clears the commit flag. Example: saved "A", typed "B", so isCommit becomes
        // false. Unchanged text leaves the flag as it was.
        if (userAnswer.isShowExplanation()) {
            // This comparison must run before the answer is overwritten below; otherwise it would
            // always compare the text with itself.
            if (!userAnswer.getSelSubUserAnswer().getAnswer().equals(answerInput.getText().toString())) {
                userAnswer.setIsCommit(false);
            }
        } else {
            // When there is no explanation, the state depends only on whether any text was typed:
            // non-empty is DONE, empty is NONE.
            if (!TextUtils.isEmpty(answerInput.getText().toString())) {
                userAnswer.setAnswerState(AnswerState.DONE);
            } else {
                userAnswer.setAnswerState(AnswerState.NONE);
            }
        }
        userAnswer.getSelSubUserAnswer().setAnswer(answerInput.getText().toString());
        userAnswer.save();
        if (listener != null) {
            listener.onAnswerSaved();
        }
        EventBus2.post("HIDE_OR_SHOW_HEADER_VIEW", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The input only has this click listener while the group panel is open (toggleGroup adds
        // and removes it), so tapping the input collapses the panel.
        if (id == R.id.ib_show_group) {
            toggleGroup(true);
            showGroupButton.setVisibility(View.INVISIBLE);
        } else if (id == R.id.ib_hide_group || id == R.id.et_input_answer) {
            toggleGroup(false);
            showGroupButton.setVisibility(View.VISIBLE);
        } else {
            closeDialog();
        }
    }

    /**
     * Also reachable as a bus event, so other screens can close the dialog.
     */
    @ReceiveEvents(name = "CLOSE_INPUT_ANSWER_DIALOG")
    private void closeDialog() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before dismissing so it doesn't stay open over the screen below.
        imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
        // Allows dismissal even after the host has saved its state, which can happen when the bus
        // event arrives late.
        dismissAllowingStateLoss();
    }

    /**
     * Shows only from INVISIBLE and hides only from VISIBLE. A show request while the panel is
     * already visible falls into the else branch and collapses it. A GONE panel is left untouched.
     */
    protected void toggleGroup(boolean isDisplayed) {
        if (isDisplayed && groupLayout.getVisibility() == View.INVISIBLE) {
            answerInput.setOnClickListener(this);
            // Slides the panel in from one full height above its own position (-1.0 of itself) to
            // its resting place over 400 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(400);
            groupLayout.startAnimation(translateAnimation);
            groupLayout.setVisibility(View.VISIBLE);
            // Sized before rendering, so it uses complexTextView's current height from the plain
            // text set in onBaseCreate.
            adjustScrollHeight();
            ComplexBodyRenderer.render(complexTextView, 0, complexText, getActivity(), true);
        } else {
            if (groupLayout.getVisibility() == View.VISIBLE) {
                answerInput.setOnClickListener(null);
                // The reverse slide: from its resting place up by one full height, then hidden.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
                translateAnimation.setDuration(400);
                groupLayout.startAnimation(translateAnimation);
                groupLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The guide image only shows while the input is empty, as a hint of where to type.
        if (!TextUtils.isEmpty(s.toString())) {
            answerGuideImage.setVisibility(View.GONE);
        } else {
            answerGuideImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the scroll area to the text height plus 18dp of padding, capped at the display height.
     * Example: text 600px, 18dp = 36px at density 2, display 1920px, giving 636px.
     */
    private void adjustScrollHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupTextScrollView.getLayoutParams();
        int maxScrollHeight = CommonUtils.getDisplayHeight(getActivity());
        int scrollHeight = complexTextView.getHeight() + DisplayUtil.dip2px(getActivity(), 18.0f);
        if (scrollHeight <= maxScrollHeight) {
            layoutParams.height = scrollHeight;
        } else {
            layoutParams.height = maxScrollHeight;
        }
        groupTextScrollView.setLayoutParams(layoutParams);
    }

    /**
     * Called from onDismiss once the answer has been saved.
     */
    public interface OnAnswerSavedListener {
        public void onAnswerSaved();
    }
}
