/*
 * Represents one sub-question. Its type, text, options and stored answer come from server JSON;
 * callers set the option selections, results, statistics, positions and validity flag. getOptions
 * swaps in shared fixed lists for non-objective and true-or-false types. isValidAnswer checks a
 * candidate answer against the option letters and records the outcome in a flag that later calls
 * and isValid read.
 */
package com.up91.android.exercise.service.model.question;

import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.utils.StringUtils;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.List;

public class SubQuestion implements Serializable {

    @Column
    @JsonProperty("BaseQuestionType")
    private int type;

    @Column
    @JsonProperty("SubjectQuestionTypeTitle")
    private String typeName;

    @Column
    @JsonProperty("Options")
    private List<String> options;

    @Column
    @JsonProperty("Body")
    private String body;

    @Column
    @JsonProperty("Explanation")
    private String explanation;

    @Column
    @JsonProperty("Answer")
    private String answer;
    /**
     * 选择项的打钩对错
     */
    private List<Boolean> optionSelects;

    private List<AnswerState> optionResult;

    private String correctRate;

    private String easyWrongAnswer;

    //子题在全部题里哪一个坐标
    private int indexPosition;

    private int parentIndexPosition;

    private int questionId;

    /**
     * Starts true and is changed by isValidAnswer and setIsvaild; when isValidAnswer gets an empty
     * answer, it returns the flag untouched.
     */
    private boolean isvaild = true;
    private RequestAnswer requestAnswer;

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    public int getParentIndexPosition() {
        return parentIndexPosition;
    }

    public void setParentIndexPosition(int parentIndexPosition) {
        this.parentIndexPosition = parentIndexPosition;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getBody() {
        return body;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Completion and brief get the one-entry shared list and true-or-false the two-entry shared
     * list, ignoring server options; changing a returned shared list changes it for every
     * sub-question. Other types return the server list, which may be null.
     */
    public List<String> getOptions() {
        if (!isObjective()) {
            return QuestionType.OBJECTIVE_OPTIONS;
        } else if (type == QuestionType.TRUE_OR_FALSE) {
            return QuestionType.TRUE_OR_FALSE_OPTIONS;
        }
        return options;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSingleChoice() {
        return QuestionType.isSingleChoice(type);
    }

    public boolean isObjective() {
        return QuestionType.isObjective(type);
    }

    public List<Boolean> getOptionSelects() {
        return optionSelects;
    }

    public void setOptionSelects(List<Boolean> optionSelects) {
        this.optionSelects = optionSelects;
    }

    /**
     * Does nothing while optionSelects is null, so setOptionSelects must run first; passing the
     * same list object empties it, because clear runs before addAll.
     */
    public void updateOptionSelects(List<Boolean> list) {
        if (optionSelects != null) {
            optionSelects.clear();
            optionSelects.addAll(list);
        }
    }

    public List<AnswerState> getOptionResult() {
        return optionResult;
    }

    public void setOptionResult(List<AnswerState> optionResult) {
        this.optionResult = optionResult;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getEasyWrongAnswer() {
        return easyWrongAnswer;
    }

    public void setEasyWrongAnswer(String easyWrongAnswer) {
        this.easyWrongAnswer = easyWrongAnswer;
    }

    public RequestAnswer getRequestAnswer() {
        return requestAnswer;
    }

    public void setRequestAnswer(RequestAnswer requestAnswer) {
        this.requestAnswer = requestAnswer;
    }

    public boolean isValidAnswer(String answer) {
        if (StringUtils.isEmpty(answer)) {
            return isvaild;
        }
        char[] answerArray = answer.toCharArray();
        // Option letters run from A (65) to A plus the option count minus one, so four options
        // allow A to D. This branch only clears the flag and never sets it back to true, so an
        // earlier false sticks; "E" or "AB" clears it.
        if (type == QuestionType.SINGLE_CHOICE) {
            if (answerArray.length != 1) {
                isvaild = false;
            }
            if (answerArray[0] < 65 || answerArray[0] > (65 + options.size() - 1)) {
                isvaild = false;
            }

        } else if (type == QuestionType.MULTIPLE_CHOICE || type == QuestionType.X_CHOICE) {
            // The flag is reset first, and then any one in-range letter makes the answer valid:
            // with four options "AZ" passes and "XY" fails.
            isvaild = false;
            for (char anAnswerArray : answerArray) {
                if (anAnswerArray >= 65 && anAnswerArray <= (65 + options.size() - 1)) {
                    isvaild = true;
                }
            }
        } else if (type == QuestionType.TRUE_OR_FALSE) {
            // This branch compares the stored answer as well as the given one, and like single
            // choice it can only clear the flag.
            if (answer.length() != 1) {
                isvaild = false;
            }
            if (!"V".equalsIgnoreCase(this.answer) && !"X".equalsIgnoreCase(this.answer) && "\u221A".equalsIgnoreCase(answer)) {
                isvaild = false;
            }
        }
        // Completion, brief and unknown types skip every branch and get the previous flag back.
        return isvaild;
    }

    /**
     * Keeps in-range option letters in their original order, duplicates included, and drops the
     * rest, so with three options "AxCD" gives "AC"; both answer and options must be non-null.
     */
    public String filterInalidAnswer(String answer) {
        String tag = "";
        for (char item : answer.toCharArray()) {
            if (item >= 65 && item <= (65 + options.size() - 1)) {
                tag += item;
            }
        }
        return tag;
    }

    public boolean isValid() {
        return isvaild;
    }

    public void setIsvaild(boolean isvaild) {
        this.isvaild = isvaild;
    }

}
