/*
 * Describes one question: body, explanation, options, score, expected time, standard answer and
 * optional sub-questions for group items. Grading goes to the handler that QuestionTypeFactory
 * returns for the question's type. The type also converts the standard answer text into option
 * indices when that answer is set.
 */
package com.nd.up91.module.exercise.data;

import com.nd.up91.module.exercise.type.QuestionType;
import com.nd.up91.module.exercise.type.QuestionTypeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目模型
 *
 */
public class Question implements Serializable {

    private int mQid;
    private String mBody;     /*题目本身*/
    private String mExplan;   /*题目解析*/

    private QuestionType mType;

    private List<String> mOptions;  /*选择题的备选答案*/

    private float mScore;
    private int mSeconds;   /*该题的理论耗时*/

    private Answer mStdAnswer;

    private List<Question> mSubQuestions;

    private Question mParentQuestion;


    public Question() { }


    /**
     * Decides grouping from a non-empty sub-question list, whereas Paper decides it from the
     * type's isGroup().
     */
    public Boolean isQuestionGroup() {
        if (mSubQuestions != null && mSubQuestions.size() > 0) {
            return true;
        }
        return false;
    }

    public AnswerResult checkResult(UserAnswer userAnswer) {
        // Looks up the type's handler on each call; the result depends on that handler and the
        // given answer.
        return QuestionTypeFactory.INSTANCE.getQuestionType(this.mType).checkResult(this, userAnswer);
    }


    /**
     * Creates the list on first use; the child's parent link is not set here.
     */
    public void addSubQuestion(Question question) {
        if (this.mSubQuestions == null) {
            this.mSubQuestions = new ArrayList<Question>();
        }

        this.mSubQuestions.add(question);
    }

    public int getQid() {
        return mQid;
    }

    public void setQid(int mQid) {
        this.mQid = mQid;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getExplan() {
        return mExplan;
    }

    public void setExplan(String mExplan) {
        this.mExplan = mExplan;
    }

    public QuestionType getType() {
        return mType;
    }

    public void setType(QuestionType mType) {
        this.mType = mType;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public void setOptions(List<String> mOptions) {
        this.mOptions = mOptions;
    }

    public float getScore() {
        return mScore;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    public int getSeconds() {
        return mSeconds;
    }

    public void setSeconds(int mSeconds) {
        this.mSeconds = mSeconds;
    }

    public Answer getStdAnswer() {
        return mStdAnswer;
    }

    /**
     * Set the type first: only then are the answer's option-index checks derived from its text.
     * Without a type the answer is stored unchanged.
     */
    public void setStdAnswer(Answer mStdAnswer) {
        if (this.mType != null) {
            mStdAnswer.setChecks(this.mType.changeAnswerToCheck(mStdAnswer.getAnswer()));
        }
        this.mStdAnswer = mStdAnswer;
    }

    public List<Question> getSubQuestions() {
        return mSubQuestions;
    }

    public void setSubQuestions(List<Question> mSubQuestions) {
        this.mSubQuestions = mSubQuestions;
    }

    public Question getParentQuestion() {
        return mParentQuestion;
    }

    public void setParentQuestion(Question mParentQuestion) {
        this.mParentQuestion = mParentQuestion;
    }


}
