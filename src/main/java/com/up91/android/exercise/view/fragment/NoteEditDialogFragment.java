/*
 * Shows a full-screen dialog where the user writes or edits a note on one question, capped at 1000
 * characters, and submits it. newInstance packs the starting text, the course and question ids and
 * an isMyEmpty flag into the arguments, and onBaseCreate reads them back before wiring the views.
 * A text watcher keeps the send button's enabled state, the remaining-character counter and their
 * colors in step with the input. sendNote posts the text through RequestIntAction. On success it
 * shows a publish or modify toast, posts UPDATE_MY_NOTE, sends EDIT_MY_NOTE_SUCCESS on EventBus2
 * and closes the dialog, and every dismissal also posts UPDATE_NOTE.
 */
package com.up91.android.exercise.view.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.RequestIntAction;
import com.up91.android.exercise.service.model.RequestIntResult;

public class NoteEditDialogFragment extends AssistDialogFragment {

    /**
     * Upper bound on note length, enforced by the input's LengthFilter and used to work out the
     * remaining count.
     */
    private final int maxLength = 1000;

    private String content;
    private ProgressBarCircularIndeterminate loadingView;
    private EditText contentInput;
    private TextView wordCountView;
    private TextView sendButton;
    private TextView cancelButton;
    private int questionId;
    private int courseId;
    private View outsideView;
    /**
     * True when the user had no note yet; after a successful send it picks the release-success
     * toast over the modify-success one.
     */
    private boolean isMyEmpty;
    /**
     * The argument keys written here must match the ones read back in onBaseCreate.
     */
    public static NoteEditDialogFragment newInstance(String content, int courseId, int questionId,
            boolean isMyEmpty) {
        NoteEditDialogFragment fragment = new NoteEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("courseId", courseId);
        bundle.putInt("questionId", questionId);
        bundle.putBoolean("isMyEmpty",isMyEmpty);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RelativeLayout additionalEvaluateLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_note_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.transparent_full_screen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the keyboard together with the dialog and resizes the window so the input and
        // buttons stay above it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        questionId = getArguments().getInt("questionId");
        courseId = getArguments().getInt("courseId");
        contentInput = (EditText)getView().findViewById(R.id.et_input_note);

        InputFilter[] filters = {
                new InputFilter.LengthFilter(maxLength)
        };
        contentInput.setFilters(filters);
        // getString with a default turns a missing or null content into an empty string, so the
        // cursor position set just below always has a defined length.
        content = getArguments().getString("content","");
        isMyEmpty = getArguments().getBoolean("isMyEmpty");
        contentInput.setText(content);
        contentInput.setSelection(content.length());
        wordCountView = (TextView)getView().findViewById(R.id.tv_words);
        loadingView = (ProgressBarCircularIndeterminate)getView().findViewById(R.id.pb_loading);
        outsideView = getView().findViewById(R.id.view_out_side);
        // A tap on the area outside the panel closes the dialog without sending anything.
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        additionalEvaluateLayout = (RelativeLayout)getView().findViewById(R.id.rl_additonal_evaluate);
        // Returning true consumes every touch on the panel itself, so those touches are not passed
        // on to the outside view behind it.
        additionalEvaluateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The watcher is attached only after the initial text is set, so the remaining count is
        // filled in here directly; for example, a 250-character note shows 750.
        wordCountView.setText(String.valueOf(maxLength - contentInput.getText().length()));
        sendButton = (TextView)getView().findViewById(R.id.tv_send);
        // Starts disabled, and only the watcher enables it once the text holds a non-whitespace
        // character.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNote();
            }
        });
        cancelButton = (TextView)getView().findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so a note made only of spaces can't be
                // sent.
                if(s.length() <=0 || TextUtils.isEmpty(s.toString().trim())){
                    sendButton.setEnabled(false);
                }else {
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxLength = 1000;
                // The LengthFilter stops the text at 1000 characters, so this branch runs only
                // when the limit is reached, and it warns the user.
                if (s.length() >= maxLength) {
                    showToast(getString(R.string.sorry_input_too_long));
                    wordCountView.setText(String.valueOf(maxLength - contentInput.getText().length()));
                }
                final int wordsLength = maxLength - contentInput.getText().length();
                wordCountView.setText(String.valueOf(wordsLength));
                // The counter turns red at zero remaining, for example after 1000 characters are
                // typed, and goes back to the theme gray otherwise.
                if (wordsLength == 0) {
                    wordCountView.setTextColor(getResources().getColor(R.color.exercise_red));
                } else {
                    wordCountView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                }
                    // The send label first takes the theme color and is then overridden with a
                    // faded blue when the text is completely empty.
                    sendButton.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));
                    if (s.length() == 0) {
                        sendButton.setTextColor(getResources().getColor(R.color.exercise_blue_38));
                    }
            }
        });
    }
    public void sendNote(){
        // The spinner keeps running until one of the callbacks below stops it.
        loadingView.startLoading();

        // Sends the current text of the input, not the initial content, for this course and
        // question.
        executeRequest(new RequestIntAction(courseId, questionId, contentInput.getText().toString()),
                new RequestCallback<RequestIntResult>() {

                    @Override
                    public void onSuccess(RequestIntResult result) {
                        loadingView.stopLoading();
                        if(isMyEmpty){
                            ToastUtils.showToastRes(R.string.note_release_success);
                        }else {
                            ToastUtils.showToastRes(R.string.note_modify_success);
                        }
                        // NoteFragment.refresh is registered for UPDATE_MY_NOTE and reloads the
                        // user's notes when this event arrives.
                        EventBus2.postEvent("UPDATE_MY_NOTE");
                        EventBus2.sendEvent("EDIT_MY_NOTE_SUCCESS");
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider messageProvider) {
                        loadingView.stopLoading();
                        // On failure the dialog stays open with the text intact, so the user can
                        // try again.
                        showToast(messageProvider.getMessage());
                    }
                });
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether it comes from a send, from cancel or from a tap
        // outside the panel.
        EventBus2.postEvent("UPDATE_NOTE");
    }

}
