/*
 * Lists the answer options of one sub-question as check boxes and writes each click back into the
 * question as a RequestAnswer. The constructor builds the options from the question type and
 * preselects those found in any saved answer. The click handler updates the selection flags across
 * all options and turns them into answer strings. It then either informs the
 * OnAnswerChangedListener or posts a full refresh so every box is rebound from the flags. Types
 * 10, 15, 18 and 30 get options; any other type yields none.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.FlaggedValue;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目选项
 */
public class QuestionOptionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Question type code, read in the constructor and again on each click to choose single or
     * multiple selection.
     */
    private int questionType;
    private Context context;
    private SubQuestion question;
    /**
     * One flag per option; bindData copies these flags into the check boxes.
     */
    private List<FlaggedValue> options = new ArrayList<>();
    private OnAnswerChangedListener onAnswerChangedListener;

    public QuestionOptionAdapter(SubQuestion question, Context context) {
        this.question = question;
        List<String> stems = question.getOptions();
        questionType = question.getType();

        FlaggedValue option = null;
        String label = null;
        RequestAnswer requestAnser = question.getRequestAnswer();
        switch (questionType) {
            case 10:
            case 15:
            case 18:
                // Types 10, 15 and 18 get one lettered option per stem, so four stems give A, B, C
                // and D.
                for (int i = 0; i < stems.size(); i++) {
                    char charValue = (char) ('A' + i);
                    label = String.valueOf(charValue);

                    option = new FlaggedValue(label);
                    if (requestAnser != null) {
                        List<String> optionValues = requestAnser.getA();
                        // Only the saved answer's first string is searched for each letter, so
                        // "AC" preselects A and C.
                        if (!optionValues.isEmpty() && optionValues.get(0).contains(label)) {
                            option.setSelected(true);
                        }

                    }
                    options.add(option);
                }
                break;
            // Type 30 has two options. A saved answer of V, √ or 对 selects the first, and X or 错
            // selects the second.
            case 30:
                // 判断题
                option = new FlaggedValue("√");
                options.add(option);
                option = new FlaggedValue("X");
                options.add(option);
                if (requestAnser != null) {
                    List<String> optionCodes = requestAnser.getA();
                    if (optionCodes.contains("V") || optionCodes.contains("√") || optionCodes.contains("对")) {
                        options.get(0).setSelected(true);
                    } else if (optionCodes.contains("X") || optionCodes.contains("错")) {
                        options.get(1).setSelected(true);
                    }
                }
        }

        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_single_check, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(options.get(position), position);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private class OptionViewHolder extends BaseViewHolder<FlaggedValue> {

        private CheckBox checkBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_option);
            checkBox.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_option_index));
            // Types 10 and 30 use the single-choice background; types 15 and 18 use the
            // multi-choice one.
            switch (questionType) {
                case 10:
                    checkBox.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_option_single_selector));
                    break;
                case 15:
                case 18:
                    checkBox.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_option_multi_selector));
                    break;
                case 30:
                    checkBox.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_option_single_selector));
                    break;
            }

            // The clicked label is matched case-insensitively. For every type except 15 and 18, an
            // option that is already selected keeps its flag even though its box was unchecked.
            // For types 10 and 30, the other options are cleared.
            checkBox.setOnClickListener(v -> {
                String selectValue = checkBox.getText().toString();
                for (FlaggedValue fv : options) {
                    if (fv.getLabel().equalsIgnoreCase(selectValue)) {
                        if (questionType != 18 &&
                                questionType != 15 && fv.isSelected()) {
                            // 单选题不允许取消选择自己
                            continue;
                        }
                        fv.setSelected(checkBox.isChecked());
                    } else if (questionType == 30 ||
                            questionType == 10) {
                        fv.setSelected(false);
                    }
                }

                // Answers are encoded per type: true/false becomes 错 or 对, type 10 becomes the
                // single label, and multi-choice becomes the selected labels joined in option
                // order, for example A and C give "AC".
                List<String> realOptions = new ArrayList<>();
                if (questionType == 30) {
                    if (selectValue.equalsIgnoreCase("X")) {
                        realOptions.add("错");
                    } else if (selectValue.equalsIgnoreCase("√") || selectValue.equalsIgnoreCase("V")) {
                        realOptions.add("对");
                    }
                } else if (questionType == 10) {
                    realOptions.add(selectValue);
                } else {
                    String realOption = "";
                    for (FlaggedValue fv : options) {
                        if (fv.isSelected()) {
                            realOption += fv.getLabel();
                        }
                    }
                    if (!StringUtils.isEmpty(realOption)) {
                        realOptions.add(realOption);
                    }
                }
                // A non-empty answer replaces the question's answer and marks it valid. If a
                // listener is set, it is called and the local refresh is skipped. Otherwise a
                // posted refresh rebinds every box from the flags, which re-checks a single-choice
                // box whose flag was kept.
                if (!realOptions.isEmpty()) {
                    RequestAnswer requestAnswer = new RequestAnswer(question.getQuestionId(), realOptions, 0);
                    question.setRequestAnswer((requestAnswer));
                    question.setIsvaild(true);

                    if (onAnswerChangedListener != null) {
                        onAnswerChangedListener.onAnswerChanged();
                        return;
                    }
                } else {
                    // When nothing is selected, the saved answer is cleared.
                    question.setRequestAnswer(null);
                }

                //延后刷新
                new Handler().post(() -> notifyDataSetChanged());
            });
        }

        @Override
        public void bindData(FlaggedValue option, int position) {
            // The box state always comes from the option's flag, not from the last click.
            checkBox.setText(option.getLabel());
            checkBox.setChecked(option.isSelected());
        }
    }

    public void setOnAnswerChangedListener(OnAnswerChangedListener onAnswerChangedListener) {
        this.onAnswerChangedListener = onAnswerChangedListener;
    }

    public interface OnAnswerChangedListener {
        void onAnswerChanged();
    }
}
