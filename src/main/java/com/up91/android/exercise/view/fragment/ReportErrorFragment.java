/*
 * Shows a full-screen dialog where the user describes an error in a question, ticks one or more
 * error types and submits them with the course and question ids given to newInstance. The two id
 * fields are filled from the arguments bundle through @Restore under the same keys that
 * newInstance writes. onBaseCreate binds the views and builds one check box per error type. The
 * check-box listener keeps selectedErrorTypes in step with the boxes, and the text watcher enables
 * the submit button only while the field has text. submitReport checks both inputs, sends
 * ExerciseKeyAction and calls setLoading to lock the form until the callback answers.
 */
package com.up91.android.exercise.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.FlowLayout;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.ExerciseKeyAction;

import java.util.ArrayList;

public class ReportErrorFragment extends AssistDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String EXERCISE_COURSE_ID = "EXERCISE_COURSE_ID";
    private static final String EXERCISE_QUESTION_ID = "EXERCISE_QUESTION_ID";

    @Restore(EXERCISE_COURSE_ID)
    int courseId;
    @Restore(EXERCISE_QUESTION_ID)
    int questionId;
    ImageButton backButton;
    TextView submitButton;
    ProgressBar loadingBar;
    EditText contentInput;
    FlowLayout errorTypeContainer;

    String[] errorTypeLabels;
    int[] errorTypeCodes;

    /**
     * Error-type codes currently ticked, each held at most once, and passed as they are to
     * ExerciseKeyAction.
     */
    ArrayList<Integer> selectedErrorTypes = new ArrayList<Integer>();

    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text enables submit, even text made only of spaces; that case is
            // caught later in submitReport, which trims before checking. At 100 characters or more
            // a warning toast is shown, but submit stays enabled.
            if (s.length() > 0) {
                if (s.length() >= 100)
                    showToast(getResources().getString(R.string.sorry_input_too_long));
                submitButton.setClickable(true);
                submitButton.setOnClickListener(ReportErrorFragment.this);
                submitButton.setTextColor(ThemeManager.getThemeColor(R.attr.send_color));
                contentInput.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
            } else {
                // Clearing the listener as well as clickable keeps onClick from reaching
                // submitReport while the field is empty.
                submitButton.setClickable(false);
                submitButton.setOnClickListener(null);
                submitButton.setTextColor(getResources().getColor(R.color.report_error_send_no));
                submitButton.setBackgroundResource(R.drawable.normal_selector);
                contentInput.setTextColor(ThemeManager.getThemeColor(R.attr.color_black38));
            }

        }
    };

    public static ReportErrorFragment newInstance(int courseId, int questionId) {
        ReportErrorFragment instance = new ReportErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXERCISE_COURSE_ID, courseId);
        bundle.putInt(EXERCISE_QUESTION_ID, questionId);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts an event that pauses the exercise timer while this dialog is in front; onDismiss
        // posts the matching event that updates the header timer.
        EventBus2.postEvent("PAUSE_TIMER");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus2.postEvent("UPDATE_HEADER_TIMER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_error;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.ReportErrorDlg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to the whole screen; the dialog exists by this point, so
        // getDialog() has a window to size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        backButton = (ImageButton) getView().findViewById(R.id.ib_back);
        submitButton = (TextView) getView().findViewById(R.id.iv_submit);
        loadingBar = (ProgressBar) getView().findViewById(R.id.pb_loading);
        contentInput = (EditText) getView().findViewById(R.id.et_content);
        contentInput.addTextChangedListener(contentWatcher);
        errorTypeContainer = (FlowLayout) getView().findViewById(R.id.fl_error_type_container);


        // Labels and codes are paired by index, and the loop runs over the labels, so the code
        // array must be at least as long as the label array and in the same order.
        errorTypeLabels = getResources().getStringArray(R.array.error_type_label);
        errorTypeCodes = getResources().getIntArray(R.array.error_type_code);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < errorTypeLabels.length; ++i) {
            CheckBox cb = (CheckBox) inflater.inflate(
                    R.layout.list_item_quiz_error_type, errorTypeContainer, false);
            cb.setText(errorTypeLabels[i]);
            // The code is kept as the tag so onCheckedChanged can read it back directly from the
            // box that changed.
            cb.setTag(errorTypeCodes[i]);
            cb.setOnCheckedChangeListener(this);
            errorTypeContainer.addView(cb);
        }
        // Only back gets a listener here; submit gets its listener from the text watcher once the
        // field has text.
        backButton.setOnClickListener(this);
    }

    private void hideKeyboard() {
        if (contentInput == null || getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentInput.getWindowToken(),0);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.iv_submit) {
            submitReport();
        }
    }

    void submitReport() {
        hideKeyboard();
        String content = contentInput.getText().toString().trim();
        // Both checks run before any request, so whitespace-only text or no ticked type shows a
        // toast and sends nothing.
        if (content.length() == 0) {
            showToast("请输入错题描述");
            return;
        }
        if (selectedErrorTypes.isEmpty()) {
            showToast("请选择错误类型");
            return;
        }
        // Locks the form while the request runs; only the failure path unlocks it, because success
        // dismisses the dialog.
        setLoading(true);
        executeRequest(new ExerciseKeyAction(courseId, questionId, content, selectedErrorTypes),
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        showToast("提交成功");
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFail(MessageProvider messageProvider) {
                        showToast(messageProvider.getMessage());
                        setLoading(false);
                    }
                });
    }

    void setLoading(boolean loading) {
        if (loading) {
            submitButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            contentInput.setEnabled(false);
            errorTypeContainer.setClickable(false);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            contentInput.setEnabled(true);
            errorTypeContainer.setClickable(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag was set to an Integer for every box built in onBaseCreate, so this cast and
        // unboxing hold for those boxes.
        int type = (Integer) buttonView.getTag();
        if (isChecked) {
            // The contains check stops a code from being added twice if a box reports checked more
            // than once.
            if (!selectedErrorTypes.contains(type))
                selectedErrorTypes.add(type);
        } else {
            // Boxing makes remove pick remove(Object), which deletes the value; remove(int) would
            // treat the code as an index, e.g. code 3 in the list [5, 3] would ask for index 3 and
            // throw instead of removing 3.
            Integer obj = Integer.valueOf(type);
            selectedErrorTypes.remove(obj);
        }
    }

}
