/*
 * Stores and grades a user's answer to one question. The object is an ActiveAndroid row whose
 * sub-answers are saved as JSON text and are also Jackson-mapped. getUserAnswer loads a saved
 * record through ExerciseDataManager or builds a new one with one SubUserAnswer per sub-question.
 * Option taps go through SubUserAnswer.check, which edits the checked option indexes and rebuilds
 * the answer string; parseAnswers rebuilds indexes from a stored string. isCorrectAnswer compares
 * each sub-answer with a reference answer and writes result codes, checkCorrectAnswer turns that
 * into RIGHT or WRONG, and genAnswerCode or genAnswerList produce the joined or list forms.
 * commitStatus decides whether the answer may still be checked.
 */
package com.up91.android.exercise.service.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.util.StringUtils2;
import com.up91.android.exercise.view.common.CommonConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAnswer extends Model implements Serializable {

    @Column
    @JsonProperty("QuestionId")
    private int questionId;
    @Column
    @JsonProperty("CostSeconds")
    private int costSeconds;
    @Column
    @JsonProperty("AnswerTime")
    private String answerTime;
    /**
     * Saved as JSON text in one column, with ArrayList as the collection type and SubUserAnswer as
     * the element type.
     */
    @Column(collection = ArrayList.class, element = SubUserAnswer.class, isJsonText = true)
    @JsonProperty("Answers")
    private List<SubUserAnswer> subUserAnswers;

    @Column(name = "uid")
    private String uid;
    private int commitStatus;


    @Column(name = "answerState")
    private AnswerState answerState;//当前题目的状态

    @Column
    private int courseId;
    @Column
    private int raceId;
    @Column
    private boolean isShowExplanation;
    @Column
    private boolean isSetIWill;
    @Column
    private String serialId;
    @Column
    private boolean isCommit;
    @Column
    private boolean isAnswerChange;

    /**
     * Not persisted. It indexes subUserAnswers for getSelSubUserAnswer and must stay within the
     * list's bounds.
     */
    private int selectPosition;

    public boolean isAnswerChange() {
        return isAnswerChange;
    }

    public void setAnswerChange(boolean isAnswerChange) {
        this.isAnswerChange = isAnswerChange;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setIsCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * Shallow copy: the new object shares the same subUserAnswers list. serialId, answerTime,
     * isCommit, isAnswerChange and selectPosition are not carried over and keep their defaults.
     */
    public UserAnswer copy() {
        UserAnswer ua = new UserAnswer();
        ua.questionId = this.questionId;
        ua.costSeconds = this.costSeconds;
        ua.answerState = this.answerState;
        ua.uid = this.uid;
        ua.courseId = this.courseId;
        ua.raceId = this.raceId;
        ua.subUserAnswers = this.subUserAnswers;
        ua.isShowExplanation = this.isShowExplanation;
        ua.isSetIWill = this.isSetIWill;
        ua.answerState = this.answerState;
        ua.commitStatus = this.commitStatus;
        return ua;
    }

    public boolean isSetIWill() {
        return isSetIWill;
    }

    public void setSetIWill(boolean isSetIWill) {
        this.isSetIWill = isSetIWill;
    }

    public boolean isShowExplanation() {
        return isShowExplanation;
    }

    public void setShowExplanation(boolean isShowExplanation) {
        this.isShowExplanation = isShowExplanation;
    }

    public UserAnswer() {
        super();
    }

    /**
     * 获取UserAnswer，已有则取已有的，否则新建
     */
    public static UserAnswer getUserAnswer(int questionId, String serialId, int subQuestionCount) {
        // A stored record for this question and serial id comes first. A fresh one is built only
        // when none is found.
        UserAnswer userAnswer = ExerciseDataManager.getUserAnswer(questionId, serialId);
        if (userAnswer == null) {
            userAnswer = newInstance(questionId, serialId, subQuestionCount);
        }
        return userAnswer;
    }

    public static UserAnswer newInstance(int queId, String serialId, int subQuestionCount) {
        UserAnswer userAnswer = new UserAnswer();
        // Appending "" turns the user id into the string form stored in the uid column.
        userAnswer.uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
        userAnswer.questionId = queId;
        userAnswer.subUserAnswers = new ArrayList<SubUserAnswer>();
        userAnswer.answerState = AnswerState.NONE;
        userAnswer.courseId = CommonConfig.screenWidth;
        userAnswer.raceId = CommonConfig.screenHeight;
        userAnswer.serialId = serialId;
        // Index i matches sub-question i. A count of 0 leaves the list empty.
        for (int i = 0; i < subQuestionCount; i++) {
            userAnswer.subUserAnswers.add(new SubUserAnswer());
        }
        return userAnswer;
    }

    public UserAnswer(int questionId, List<SubUserAnswer> subUserAnswers, AnswerState answerState) {
        super();
        this.questionId = questionId;
        this.subUserAnswers = subUserAnswers;
        this.answerState = answerState;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getCostSeconds() {
        return costSeconds;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public List<SubUserAnswer> getSubUserAnswers() {
        return subUserAnswers;
    }

    /**
     * Throws IndexOutOfBoundsException when selectPosition is outside the list.
     */
    public SubUserAnswer getSelSubUserAnswer() {
        return subUserAnswers.get(selectPosition);
    }

    public AnswerState getAnswerState() {
        return answerState;
    }


    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public void setAnswerState(AnswerState answerState) {
        this.answerState = answerState;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public String toString() {
        return "UserAnswer{" +
                "questionId=" + questionId +
                ", costSeconds=" + costSeconds +
                ", answerTime='" + answerTime + '\'' +
                ", subUserAnswers=" + subUserAnswers +
                ", uid='" + uid + '\'' +
                ", commitStatus=" + commitStatus +
                ", answerState=" + answerState +
                ", courseId=" + courseId +
                ", raceId=" + raceId +
                ", isShowExplanation=" + isShowExplanation +
                ", isSetIWill=" + isSetIWill +
                ", serialId='" + serialId + '\'' +
                ", isCommit=" + isCommit +
                ", isAnswerChange=" + isAnswerChange +
                ", selectPosition=" + selectPosition +
                '}';
    }

    /**
     * 整题，逐个判断子题
     *
     * @param subQuestions
     * @param answer       正确答案
     */
    public void checkCorrectAnswer(List<SubQuestion> subQuestions, UserAnswer answer) {
        // Besides setting the whole-question state, the call writes result 1 or 2 into each
        // sub-answer through isCorrectAnswer.
        setAnswerState(isCorrectAnswer(subQuestions, answer) ? AnswerState.RIGHT : AnswerState.WRONG);
    }

    /**
     * Each sub-answer is prefixed with "&" and the first character is then dropped. For example,
     * "A", "BC" and "" give "&A&BC&", which becomes "A&BC&". An empty list gives "".
     */
    public String genAnswerCode() {
        StringBuilder code = new StringBuilder();
        for (SubUserAnswer subUserAnswer : subUserAnswers) {
            code.append("&").append(subUserAnswer.answer);
        }
        return code.length() > 0 ? code.substring(1) : "";
    }

    public List<String> genAnswerList() {
        List<String> answers = new ArrayList<String>();
        for (SubUserAnswer subUserAnswer : subUserAnswers) {
            answers.add(subUserAnswer.getAnswer());
        }
        return answers;
    }

    /**
     * A size mismatch returns false before any result is written. The loop does not stop at the
     * first wrong sub-answer, so every sub-answer gets 1 for right or 2 for wrong. subQuestions
     * must have at least as many entries as subUserAnswers.
     */
    public boolean isCorrectAnswer(List<SubQuestion> subQuestions, UserAnswer answer) {
        if (this.subUserAnswers.size() != answer.subUserAnswers.size()) {
            return false;
        }
        boolean isRight = true;
        for (int i = subUserAnswers.size() - 1; i >= 0; i--) {
            boolean isSubRight = isSubCorrectAnswer(subQuestions.get(i).isObjective(),
                    subUserAnswers.get(i).answer, answer.subUserAnswers.get(i).answer);
            if (!isSubRight) {
                isRight = false;
                subUserAnswers.get(i).setResult(2);
            } else {
                subUserAnswers.get(i).setResult(1);
            }

        }
        return isRight;
    }

    /**
     * 子题：true:对了 false:错了
     * 此处判断答案，不同的题目类型，比较方式是不一样的。
     *
     * @param isObjective         是否客观题
     * @param mRightAnswer        我的答案
     * @param mRightAnswerContent 正确答案
     */
    private boolean isSubCorrectAnswer(boolean isObjective, String mRightAnswer,
                                       String mRightAnswerContent) {
        // For non-objective sub-questions only the user's own answer matters: it counts as right
        // only when it is "1". Objective answers must match exactly, so "BA" against "AB" is
        // wrong, and a null on either side is wrong.
        if (!isObjective) {
            if (!"1".equals(mRightAnswer)) {
                return false;
            }
        } else {
            if (mRightAnswer == null || mRightAnswerContent == null) {
                return false;
            }
            if (!mRightAnswer.equals(mRightAnswerContent)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A status of 0 means canCheck is true and hasCommit is false, and 1 or more reverses both. A
     * negative status makes both false.
     */
    public boolean hasCommit() {
        return commitStatus >= 1;
    }

    public void setCommitStatus(int commitStatus) {
        this.commitStatus = commitStatus;
    }

    public boolean canCheck() {
        return this.commitStatus == 0;
    }

    public int getCommitStatus() {
        return commitStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 判断整道题是否需要用户手动提交
     */
    public boolean needSubmitByUser(int questionType) {
        // Any question with more than one sub-question always needs a manual submit. A single
        // sub-question needs one unless it is single choice.
        if (this.subUserAnswers.size() > 1) {
            return true;
        }
        return !QuestionType.isSingleChoice(questionType);
    }

    /**
     * Commits at once only for a lone single-choice sub-question that already has one option
     * checked.
     */
    public boolean needCommitNow(int questionType) {
        if (this.subUserAnswers.size() > 1) {
            return false;
        }
        if (QuestionType.isSingleChoice(questionType)) {
            return this.subUserAnswers.get(0).checks.size() > 0;
        }
        return false;
    }

    public boolean isAnswerCanCommit() {
        // An empty list counts as not ready. Otherwise every sub-answer must have a non-empty
        // answer string.
        if (this.subUserAnswers.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (SubUserAnswer sua : this.subUserAnswers) {
            result &= (sua.answer.length() > 0);
        }
        return result;
    }

    /**
     * One sub-question's answer. It holds the answer code string, the checked option indexes
     * behind it, a result code (1 right, 2 wrong as set by isCorrectAnswer), the score earned and
     * the full marks.
     */
    public static class SubUserAnswer implements Serializable {
        @Column
        @JsonProperty("Answer")
        private String answer = "";

        @Column
        @JsonProperty("Checks")
        private List<Integer> checks = new ArrayList<Integer>();

        @Column
        @JsonProperty("Result")
        private int result;
        @Column
        @JsonProperty("Score")
        private float score;//子题用户获得的分数

        private float maxScore;//子题的满分值

        public float getMaxScore() {
            return maxScore;
        }

        /**
         * 子题是否答题错误
         */
        public boolean isAnswerWrong() {
            // With full marks the pass line is 60% of them. For example, maxScore 5 gives a line
            // of 3, so a score of 2.5 is wrong. When maxScore is 0 or less, a fixed line of 60
            // applies.
            if ((maxScore > 0) && score < maxScore * 0.6) {
                return true;
            }
            if (maxScore <= 0 && score < 60) {
                return true;
            }
            return false;
        }

        public void clearChecks() {
            if (checks != null) {
                checks.clear();
            }
        }

        public void setMaxScore(float score) {
            maxScore = score;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        private SubUserAnswer() {
        }

        private SubUserAnswer(String answer, int result) {
            super();
            this.answer = answer;
            this.result = result;
        }

        public List<Integer> getChecks() {
            return checks;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void resetAnswer(String answerStr, int questionType) {
            this.answer = answerStr;
            // parseAnswers appends to checks, so any indexes already there are kept alongside the
            // new ones.
            parseAnswers(questionType);
        }

        public boolean isRight(int questionType, String rightAnswer) {
            // Mirrors isSubCorrectAnswer: non-objective answers are right only when they are "1",
            // and objective answers must equal rightAnswer exactly.
            if (!QuestionType.isObjective(questionType)) {
                return "1".equals(answer);
            }
            return answer.equals(rightAnswer);
        }

        public String getAnswer() {
            return answer;
        }

        public void check(int questionType, int choice, boolean flagHasCheck) {
            // remove(index) below uses the int position overload, so it removes the entry at that
            // position, not the value equal to it.
            int index = checks.indexOf(choice);
            if (QuestionType.isSingleChoice(questionType)) {
                // Single choice keeps at most one index: checking replaces the list, and
                // unchecking removes the option if present. Multiple choice adds an option only
                // when it is absent, so no index appears twice.
                if (flagHasCheck) {
                    checks.clear();
                    checks.add(choice);
                } else if (index >= 0) {
                    checks.remove(index);
                }
            } else {
                if (flagHasCheck) {
                    if (index < 0) {
                        checks.add(choice);
                    }
                } else {
                    if (index >= 0) {
                        checks.remove(index);
                    }
                }
            }
            // Rebuilds answer right after every change, so the string always matches checks.
            genAnswerCode(questionType);
        }

        public void genAnswerCode(int questionType) {
            // No checks gives an empty answer. Single choice encodes only the first index through
            // createAnswerCode. Multiple choice turns each index into a letter (0 to 'A', 2 to
            // 'C'), so checks [2,0] give "CA", which is then passed through
            // StringUtils2.sortChars.
            if (checks.isEmpty()) {
                this.answer = "";
                return;
            }
            int c = checks.get(0);
            if (QuestionType.isSingleChoice(questionType)) {
                this.answer = createAnswerCode(questionType, c);
            } else {
                StringBuilder sb = new StringBuilder();
                for (Integer choice : checks) {
                    sb.append((char) (choice + 0x41));
                }
                answer = sb.toString();
                answer = StringUtils2.sortChars(answer);
            }
        }

        public void parseAnswers(int questionType) {
            if (!QuestionType.isObjective(questionType)) {
                // An answer longer than one character is stored as check 1. An empty answer first
                // takes the result code as text, so result 2 gives "2" and check 2. Text that is
                // not a number falls back to 1.
                if (this.answer.length() > 1) {
                    checks.add(1);
                } else {
                    try {
                        if (this.answer.equals("")) {
                            this.answer = String.valueOf(this.result);
                        }
                        checks.add(Integer.parseInt(this.answer));
                    } catch (NumberFormatException e) {
                        checks.add(1);
                    }
                }
            } else if (questionType != 30) {
                for (int i = 0; i < answer.length(); ++i) {
                    int ch = answer.charAt(i);
                    // Zero-based mapping, the same as in genAnswerCode.
                    int at = ch - 'A';//ABCD 对应 0123
                    checks.add(at);
                }
            }
        }

        @Override
        public String toString() {
            return "SubUserAnswer{" +
                    "answer='" + answer + '\'' +
                    ", result=" + result +
                    ", score=" + score +
                    ", checks=" + checks +
                    ", maxScore=" + maxScore +
                    '}';
        }
    }

    /**
     * value must be a valid index into the table used. Non-objective types read OLD_JUDGE_ANSWERS
     * and type 30 reads JUDGE_ANSWERS. Any other type gives a letter, so 3 gives "D".
     */
    public static String createAnswerCode(int questionType, int value) {
        if (!QuestionType.isObjective(questionType)) {
            return QuestionType.OLD_JUDGE_ANSWERS[value];
        } else {
            if (questionType == 30) {
                return QuestionType.JUDGE_ANSWERS[value];
            } else {
                return String.valueOf((char) ('A' + value));
            }
        }
    }

    /**
     * 判断整道题是否有被用户答过
     */
    public boolean isHasAnswerQuestion() {
        List<UserAnswer.SubUserAnswer> subUserAnswerList = getSubUserAnswers();
        // A null or empty list means the question is unanswered. Otherwise the check returns true
        // at the first non-empty sub-answer.
        if (subUserAnswerList != null && subUserAnswerList.size() > 0) {
            for (UserAnswer.SubUserAnswer answer : subUserAnswerList) {
                if (!TextUtils.isEmpty(answer.getAnswer())) {
                    return true;
                }
            }
        }

        return false;
    }
}
