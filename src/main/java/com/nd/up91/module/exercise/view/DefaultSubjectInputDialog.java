/*
 * Edits a free-text answer to a question in a full-width dialog and hands the result back through
 * a SubjectInputListener. The listener, question and current answer are passed in the arguments.
 * initView binds the views and installs a text watcher. onActivityCreated then loads the
 * arguments, writes the question body into two panels and the existing answer into the edit field,
 * and opens the soft keyboard after a short delay. Clicking tv_spread swaps rl_spread for
 * rl_retract, whose height is set to at most four lines; tv_retract swaps them back. Input is
 * capped at maxLength characters. Commit writes the trimmed text into the UserAnswer, calls the
 * listener and dismisses.
 */
package com.nd.up91.module.exercise.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;
import com.nd.up91.module.exercise.utils.ScreenUtils;
import com.nd.up91.module.exercise.view.base.ExerciseBaseDialogFragment;

import java.io.Serializable;

public class DefaultSubjectInputDialog extends ExerciseBaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "DefaultSubjectInputDialog";

    /**
     * Read from the arguments, so every implementation must be Serializable, as
     * SubjectInputListener requires.
     */
    private SubjectInputListener listener;

    private Question question;
    private UserAnswer answer;
    /**
     * Character limit: the text watcher cuts longer input back to it, and updateLengthTips formats
     * the current length against it.
     */
    private int maxLength = 500;
    /**
     * True when the answer passed in already had text. It lets a blank commit overwrite that
     * answer with an empty string.
     */
    private boolean hasExistingAnswer = false;

    TextView cancelButton;
    TextView titleView;
    TextView commitButton;

    EditText contentEdit;
    private TextView lengthTips;

    RelativeLayout spreadLayout;
    TextView spreadButton;
    TextView spreadBody;

    RelativeLayout retractLayout;
    TextView retractButton;
    TextView retractBody;

    /**
     * Gap in pixels between body lines, used together with the line-height dimension to size
     * rl_retract.
     */
    private int lineSpacing;

    /**
     * Bound to the looper of the thread that creates the fragment and used only to delay showing
     * the keyboard.
     */
    private Handler handler = new Handler();

    /**
     * The context parameter is not used; the listener, question and answer all go into the
     * arguments as Serializable values.
     */
    public static DefaultSubjectInputDialog newInstance(Context context, Question question, UserAnswer answer, SubjectInputListener listener) {
        DefaultSubjectInputDialog fragment = new DefaultSubjectInputDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("BkeySubjectInputListener", listener);
        bundle.putSerializable("BkeyQuestion", question);
        bundle.putSerializable("BkeyAnswer", answer);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogActivity);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_subject_input, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run after initView, because it writes into the body views and the edit field that
        // initView binds.
        loadArguments();

        // ADJUST_RESIZE shrinks the window while the keyboard is up, and STATE_HIDDEN keeps the
        // window from opening the keyboard by itself; showKeyboard opens it explicitly just below.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        showKeyboard(contentEdit, getActivity());
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        lineSpacing = (int) getResources().getDimension(R.dimen.subject_input_line_space);

        bindViews(contentView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_spread) {
            spreadLayout.setVisibility(View.GONE);
            retractLayout.setVisibility(View.VISIBLE);
            int lineCount = measureContentLines();
            ViewGroup.LayoutParams layoutParams = retractLayout.getLayoutParams();
            if (lineCount < 4) {
                // Below four lines the height is lines times line height plus the gaps between
                // them, so 2 lines give 2 heights plus 1 spacing. Four or more lines are capped at
                // 4 heights plus 3 spacings.
                layoutParams.height = (int) (lineCount * getResources().getDimension(R.dimen.subject_input_line_height) + (lineCount - 1) * lineSpacing);
            } else {
                layoutParams.height = (int) (4 * getResources().getDimension(R.dimen.subject_input_line_height) + 3 * lineSpacing);
            }
            retractLayout.setLayoutParams(layoutParams);
        } else if (id == R.id.tv_retract) {
            spreadLayout.setVisibility(View.VISIBLE);
            retractLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_commit) {
            // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
            String answerContent = contentEdit.getText().toString().trim();
            // A blank commit leaves an answer that had no text untouched, but overwrites an answer
            // that had text with the empty string.
            if (hasExistingAnswer || answerContent.length() > 0) {
                answer.setAnswer(answerContent);
            }
            if (listener != null) {
                // The listener receives the answer object read from the arguments, after the
                // update above.
                listener.onSubmit(answer);
            }
            dismiss();
        }
    }

    /**
     * 按屏幕宽度估算题干内容行数
     */
    private int measureContentLines() {
        // Divides the pixel width of retractBody's text at its text size by the first element of
        // ScreenUtils.getScreenSize, adds one and truncates. For example, 1500 px of text over 720
        // gives 2.08 + 1, so 3 lines.
        Paint paint = new Paint();
        paint.setTextSize(retractBody.getTextSize());
        int lineNum = (int) (paint.measureText(retractBody.getText().toString()) / ScreenUtils.getScreenSize((Context) getActivity())[0] + 1);
        return lineNum;
    }

    private void bindViews(View contentView) {
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        commitButton = (TextView) contentView.findViewById(R.id.tv_commit);
        contentEdit = (EditText) contentView.findViewById(R.id.et_quiz_content);
        lengthTips = (TextView) contentView.findViewById(R.id.tv_length_tips);
        spreadLayout = (RelativeLayout) contentView.findViewById(R.id.rl_spread);
        spreadButton = (TextView) contentView.findViewById(R.id.tv_spread);
        spreadBody = (TextView) contentView.findViewById(R.id.tv_spread_body);
        retractLayout = (RelativeLayout) contentView.findViewById(R.id.rl_retract);
        retractButton = (TextView) contentView.findViewById(R.id.tv_retract);
        retractBody = (TextView) contentView.findViewById(R.id.tv_retract_body);

        // Both body panels start hidden; loadArguments shows rl_spread only when a question is
        // present.
        spreadLayout.setVisibility(View.GONE);
        retractLayout.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        spreadButton.setOnClickListener(this);
        retractButton.setOnClickListener(this);

        // The watcher enforces maxLength and keeps the commit button and the length hint in step
        // with the text.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = contentEdit.getText();
                int len = editable.length();

                // Over the limit, for example pasting 30 characters into 480, gives 510, and the
                // text is cut to its first 500 characters.
                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLength);
                    // setText runs the watcher again, but the new length equals maxLength, so this
                    // branch is not entered a second time.
                    contentEdit.setText(newStr);
                    // setText replaces the Editable, so the new one has to be fetched before the
                    // selection is set on it.
                    editable = contentEdit.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // Clamps the old cursor end to the new length: a cursor at 510 moves to
                        // 500, while a cursor at 100 stays where it is.
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // updateLengthTips, called next, disables the button again when the text is empty.
                commitButton.setEnabled(true);
                updateLengthTips(contentEdit.getText().toString());
            }
        });
    }

    private void updateLengthTips(String input) {
        // Empty text, for example after deleting everything, disables commit.
        if (input.length() == 0) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }

        if (input.length() <= maxLength) {
            // Both hint strings take the current length and maxLength as format arguments and are
            // rendered as HTML; which one is used depends on whether the length is within the
            // limit.
            lengthTips.setText(Html.fromHtml(String.format(getResources().getString(R.string.input_length_hint1), input.length(), maxLength)));
        } else {
            lengthTips.setText(Html.fromHtml(String.format(getResources().getString(R.string.input_length_hint2), input.length(), maxLength)));
        }
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            listener = (SubjectInputListener) args.getSerializable("BkeySubjectInputListener");
            question = (Question) args.getSerializable("BkeyQuestion");
            answer = (UserAnswer) args.getSerializable("BkeyAnswer");

            if (question != null) {
                // Both panels get the same body text, and rl_spread is the one shown first.
                HtmlUtils.setHtmlText(spreadBody, 0, question.getBody(), getActivity());
                HtmlUtils.setHtmlText(retractBody, 0, question.getBody(), getActivity());
                spreadLayout.setVisibility(View.VISIBLE);

                // Measured on retractBody; a body estimated at one line or less hides tv_spread.
                int lineCount = measureContentLines();
                if (lineCount <= 1) {
                    spreadButton.setVisibility(View.GONE);
                }
            }

            // 仅在具有答案的情况下进行显示
            if (answer != null && answer.getAnswer().length() > 0) {
                // Expects getAnswer to be non-null whenever answer is. setText below also runs the
                // watcher, which enables commit and updates the hint.
                hasExistingAnswer = true;
                contentEdit.setText(answer.getAnswer());
            }
        } else {
            // Without arguments the dialog closes at once.
            dismiss();
        }
    }

    private void showKeyboard(final EditText edit, final Context context) {
        // 延迟一个时间
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        }, 250);
    }

    /**
     * Extends Serializable so that implementations can be stored in the fragment arguments.
     */
    public interface SubjectInputListener extends Serializable {
        /**
         * 提交作答结果
         */
        public void onSubmit(UserAnswer newAnswer);
    }
}
