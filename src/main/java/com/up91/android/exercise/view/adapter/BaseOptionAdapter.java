/*
 * Base list adapter for the options of one sub-question. It holds the activity, the sub-question
 * and the whole UserAnswer, and on construction it seeds the question's per-option selection flags
 * from the matching sub-answer's checked indices. getView inflates or reuses a row, lets the
 * subclass bind it through bindOptionView, and then wires the self-grade bar and the input-answer
 * text. Subclasses can call getOptionBackground for the answering look and computeOptionResults to
 * mark each option RIGHT, WRONG or NONE. Every sub-answer lookup uses question.getIndexPosition(),
 * so the UserAnswer must hold a sub-answer at that index.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.fragment.InputAnswerDialogFragment;
import com.up91.android.exercise.view.widget.SelfGradeSeekbar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOptionAdapter extends BaseAdapter {

    protected FragmentActivity activity;
    protected SubQuestion question;
    protected UserAnswer answer;

    public BaseOptionAdapter(FragmentActivity activity, SubQuestion question, UserAnswer answer) {
        this.activity = activity;
        this.question = question;
        this.answer = answer;

        // Picks the sub-answer by the sub-question's index position, the same lookup that the
        // listeners and getOptionBackground use later.
        UserAnswer.SubUserAnswer subAnswer = answer.getSubUserAnswers().get(question.getIndexPosition());
        initOptionSelects(subAnswer);
    }

    public void setQuestion(SubQuestion question) {
        this.question = question;
    }

    @Override
    public int getCount() {
        return question.getOptions().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; the bind methods read option data from the question directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取题目选项文字标签
     */
    protected String getOptionLabel(int position) {
        // Adds the code of 'A' to the position, so 0 gives "A" and 3 gives "D".
        return String.valueOf((char) (position + 65));
    }

    /**
     * 初始化选项状态数据
     */
    public void initOptionSelects(UserAnswer.SubUserAnswer subAnswer) {
        // Starts from an empty list, so a missing sub-answer leaves every flag false.
        List<Integer> answers = new ArrayList<>();
        if (subAnswer != null) {
            answers = subAnswer.getChecks();
        }
        // Flags are built only once: if the question already has them, they are kept whatever
        // subAnswer is passed.
        if (question.getOptionSelects() == null) {
            int size = 2;
            if (QuestionType.isObjective(question.getType())) {
                //客观题选项为两种情况：对/错；或选择的个数
                size = QuestionType.isChoice(question.getType()) ? question.getOptions().size() : (question.getType() == 30) ? 2 : 0;
            }
            ArrayList<Boolean> optionSelects = new ArrayList<Boolean>();
            for (int i = 0; i < size; i++) {
                optionSelects.add(answers.contains(i));
            }
            question.setOptionSelects(optionSelects);
        }
    }

    /**
     * 计算每个选项的对错情况，并记录。结果会赋值给question对象的optionResult集合
     */
    protected void computeOptionResults(SubQuestion question, UserAnswer.SubUserAnswer subAnswer) {
        //单个子题集数据
        int type = question.getType();
        String subAnswerWord = question.getAnswer();
        String userAnswerWord = subAnswer.getAnswer();
        // Types 30 and 25 get two result slots, choice types get one slot per option, and every
        // other type gets none.
        int size = 0;
        if (type == 30 || type == 25) {
            size = 2;
        } else {
            if (QuestionType.isChoice(question.getType())) {
                size = question.getOptions().size();
            }
        }
        //初始化选项状态
        question.setOptionResult(new ArrayList<AnswerState>());
        for (int i = 0; i < size; i++) {
            question.getOptionResult().add(AnswerState.NONE);
        }
        // The objective check reads the adapter's own question field, while the marks are written
        // to the question passed in.
        if (QuestionType.isObjective(this.question.getType())) {
            if (type == 30) {
                //判断题
                if (indexOfAnswer(subAnswerWord) >= 0) {
                    // The correct word is mapped to a slot index, and the user's slot is marked
                    // WRONG only when it is not also the RIGHT one.
                    question.getOptionResult().set(indexOfAnswer(subAnswerWord), AnswerState.RIGHT);
                }
                int index = indexOfAnswer(userAnswerWord);
                if (index >= 0 && question.getOptionResult().get(index) != AnswerState.RIGHT) {
                    question.getOptionResult().set(index, AnswerState.WRONG);
                }
            } else if (QuestionType.isChoice(question.getType())) {
                //选择题
                for (int i = 0; i < subAnswerWord.length(); i++) {
                    // Each letter of the correct answer becomes an index from 'A'. For a correct
                    // answer "AC", slots 0 and 2 are RIGHT; a user answer of "AB" then marks slot
                    // 1 WRONG and leaves slot 0 RIGHT.
                    int index = subAnswerWord.charAt(i) - 65;
                    question.getOptionResult().set(index, AnswerState.RIGHT);
                }
                for (int i = 0; i < userAnswerWord.length(); i++) {
                    int index = userAnswerWord.charAt(i) - 65;
                    if (question.getOptionResult().get(index) != AnswerState.RIGHT) {
                        question.getOptionResult().set(index, AnswerState.WRONG);
                    }
                }
            }
        }
    }

    protected int indexOfAnswer(String answer) {
        // Looks in judgeAnswerList first, then in oldJudgeAnswerList, and returns -1 when the word
        // is in neither.
        int idx = QuestionType.judgeAnswerList.indexOf(answer);
        if (idx < 0)
            idx = QuestionType.oldJudgeAnswerList.indexOf(answer);
        return idx;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.list_item_sub_question_option, null);
            holder.indexView = (TextView) convertView.findViewById(R.id.tv_option_index);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_option_content);
            holder.correctIcon = (ImageView) convertView.findViewById(R.id.iv_exercise_right_answer);
            holder.inputAnswerView = (TextView) convertView.findViewById(R.id.tv_input_answer);
            holder.optionIndexLayout = (RelativeLayout) convertView.findViewById(R.id.rl_option_index);
            holder.selfGradeBar = (SelfGradeSeekbar) convertView.findViewById(R.id.self_grade_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The subclass binds the row content before the shared listeners are attached.
        bindOptionView(holder, position);

        // The listener is set again on every bind and acts on the adapter's current answer and
        // question, not on the row position.
        holder.selfGradeBar.setListener(new SelfGradeSeekbar.GradeChangeListener() {
            @Override
            public void onGradeChanged(int index) {
                // The grade index is stored directly as the score, so a grade of 3 becomes 3.0f.
                answer.getSubUserAnswers().get(question.getIndexPosition()).setScore(index * 1.0f);
                List<UserAnswer.SubUserAnswer> subAnswers = answer.getSubUserAnswers();
                if (subAnswers != null && subAnswers.size() > 0) {
                    // The overall state starts as RIGHT and becomes WRONG at the first sub-answer
                    // that reports itself wrong; an empty or null list leaves the state unchanged.
                    answer.setAnswerState(AnswerState.RIGHT);
                    for (UserAnswer.SubUserAnswer subAnswer : subAnswers) {
                        if (subAnswer.isAnswerWrong()) {
                            answer.setAnswerState(AnswerState.WRONG);
                            break;
                        }
                    }
                }
                // Marks the answer as changed and saves it, then posts the question id under
                // UPDATE_SUBJECT_ANSWER_DATA.
                answer.setAnswerChange(true);
                answer.save();
                //主观题评分之后，发送消息通知在答题卡中的答题情况也进行更新
                EventBus2.post("UPDATE_SUBJECT_ANSWER_DATA", answer.getQuestionId());
            }
        });

        holder.inputAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which sub-question is being edited before opening the dialog, because
                // the dialog receives the whole answer.
                answer.setSelectPosition(question.getIndexPosition());
                showInputAnswerDialog(answer);
            }
        });
        return convertView;
    }

    /**
     * 根据不同题目类型和作答情况的组合，显示不同的选项（输入框、选项、）
     */
    protected abstract void bindOptionView(ViewHolder holder, int position);

    /**
     * 不同题目类型切换之间，背景资源的选择
     */
    @SuppressWarnings("deprecation")
    protected int getOptionBackground(ViewHolder holder, int position) {
        // The grade bar is always hidden here; the method returns 0 for type 25 and for any type
        // not matched below.
        holder.selfGradeBar.setVisibility(View.GONE);
        int optionResource = 0;
        UserAnswer.SubUserAnswer subAnswer = answer.getSubUserAnswers().get(question.getIndexPosition());
        if (question.getType() == 25) {
            //填空题
            holder.inputAnswerView.setVisibility(View.VISIBLE);
            holder.optionIndexLayout.setVisibility(View.GONE);
            // The answer text is set only when it is non-empty; the colour shows whether an answer
            // exists.
            if (!TextUtils.isEmpty(subAnswer.getAnswer())) {
                holder.inputAnswerView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
                holder.inputAnswerView.setText(subAnswer.getAnswer());
            } else {
                holder.inputAnswerView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
            }
        } else {
            holder.inputAnswerView.setVisibility(View.GONE);
            holder.optionIndexLayout.setVisibility(View.VISIBLE);
            if (question.getType() == 10) {
                //单选题
                if (question.getOptionSelects() == null) {
                    optionResource = ThemeManager.getThemeResourceId(R.attr.option_single_normal);
                } else {
                    // The chosen background depends on this position's selection flag, so the flag
                    // list must reach this position.
                    optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_single_select : R.attr.option_single_normal);
                }
            } else if (QuestionType.isMultiChoice(question.getType())) {
                //多选题
                if (question.getOptionSelects() == null) {
                    optionResource = ThemeManager.getThemeResourceId(R.attr.option_multi_normal_bg);
                } else {
                    optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_multi_select_bg : R.attr.option_multi_normal_bg);
                }
            } else if (question.getType() == 30) {
                //判断题
                if (question.getOptionSelects() == null) {
                    optionResource = ThemeManager.getThemeResourceId(R.attr.option_judge_normal_bg);
                } else {
                    optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_judge_select_bg : R.attr.option_judge_normal_bg);
                }
            }
        }
        return optionResource;
    }

    /**
     * 选项列表项的视图缓存
     */
    public static class ViewHolder {
        TextView indexView;
        TextView contentView;
        ImageView correctIcon;
        TextView inputAnswerView;
        RelativeLayout optionIndexLayout;
        SelfGradeSeekbar selfGradeBar;
    }

    private void showInputAnswerDialog(final UserAnswer answer) {
        // Does nothing when there is no answer or no activity to host the dialog.
        if (answer == null || activity == null) {
            return;
        }
        DialogHelper.show(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The dialog receives the answer and the question body. When it saves, the list
                // rebinds through notifyDataSetChanged and the question id is posted under
                // AFTER_INPUT_QUESTION_ANSWER; the dialog is shown under the tag
                // "InputAnswerDialogFragment".
                InputAnswerDialogFragment inputAnswerDialogFragment = InputAnswerDialogFragment.newInstance(answer, question.getBody());
                inputAnswerDialogFragment.setListener(new InputAnswerDialogFragment.OnAnswerSavedListener() {
                    @Override
                    public void onAnswerSaved() {
                        notifyDataSetChanged();
                        //填空题输入答案之后，发送消息通知在答题卡中的答题情况也进行更新
                        EventBus2.post("AFTER_INPUT_QUESTION_ANSWER", answer.getQuestionId());
                    }
                });
                return inputAnswerDialogFragment;
            }
        }, "InputAnswerDialogFragment");
    }
}
