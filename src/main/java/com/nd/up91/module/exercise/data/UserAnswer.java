/*
 * Holds one user's answer to one question: answer text, checked option indices, a separate
 * completion answer for fill-in types, a stored result code, time, score and flags. The question
 * type converts between checked indices and answer text in both directions, so mType must be set
 * before checkAnswer or getAnswer run.
 */
package com.nd.up91.module.exercise.data;

import com.nd.up91.module.exercise.type.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户答案模型
 *
 */

public class UserAnswer implements Serializable {

    private int mQid;
    private QuestionType mType;

    private String mAnswer = "";               /*最终答案*/
    private CompletionAnswer mCompletionAnswer;    /*主要用于填空题等特殊类型*/
    /**
     * setAnswer stores 3 for non-objective types; isRight is true only for 1.
     */
    private int mResult = 0;                       /* 0:未做，1：正确，2：错误 */

    private int mUseSecs;
    private float mScore;

    private boolean mRemark;       /*是否留疑*/

    /**
     * Kept sorted for multiple choice; getChecks derives it from mAnswer when empty.
     */
    private List<Integer> mChecks = new ArrayList<Integer>();   /*获取用户的勾选后的索引*/

    private boolean mSubmited;

    public UserAnswer() {
    }

    public UserAnswer(int qid, QuestionType type) {
        this.mQid = qid;
        this.mType = type;
    }

    public int getResult() {
        return this.mResult;
    }

    /**
     * Single choice keeps at most one index, and unchecking clears it; multiple choice adds or
     * removes ind and sorts, e.g. [0, 2] plus check 1 gives [0, 1, 2]. A negative ind, with any
     * type, leaves checks untouched and only re-derives the text. Non-objective types with ind >=
     * 0 behave like single choice.
     */
    public void checkAnswer(int ind, boolean check) {

        if (ind >= 0 && this.mType.isObjective()) {
            int i = this.mChecks.indexOf(ind);
            if (this.mType.isSingleChoice()) {       /*单项选择题*/
                this.mChecks.clear();
                if (check) {
                    this.mChecks.add(ind);
                }
            } else if (this.mType.isMultChoice()) {  /*多项选择题*/
                if (i < 0 && check) {
                    this.mChecks.add(ind);
                } else if (i >= 0 && !check) {
                    // Boxed so List.remove deletes the value ind rather than the element at
                    // position ind.
                    this.mChecks.remove(new Integer(ind));
                }

                Collections.sort(this.mChecks);
            }

            String answer = this.mType.changeCheckToAnswer(this.mChecks);
            if (answer != null) {
                this.mAnswer = answer;
            }

        } else {
            if (ind >= 0) {
                int i = this.mChecks.indexOf(ind);

                this.mChecks.clear();
                if (check) {
                    this.mChecks.add(ind);
                }
            }

            String answer = this.mType.changeCheckToAnswer(this.mChecks);
            if (answer != null) {
                this.mAnswer = answer;
            }
        }
    }

    public int getQid() {
        return mQid;
    }

    public void setQid(int mQid) {
        this.mQid = mQid;
    }

    public QuestionType getType() {
        return mType;
    }

    public void setType(QuestionType mType) {
        this.mType = mType;
    }

    public int getUseSecs() {
        return mUseSecs;
    }

    public void setUseSecs(int mUseSecs) {
        this.mUseSecs = mUseSecs;
    }

    public float getScore() {
        return mScore;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    public boolean isRemark() {
        return mRemark;
    }

    public void setRemark(boolean mRemark) {
        this.mRemark = mRemark;
    }

    /**
     * Per-blank text for completion types; every other case, including a missing blank, gives an
     * empty string.
     */
    public String getAnswer(int subIndex) {

        String answer = "";
        if (this.mType.isCompletion() && this.mCompletionAnswer != null) {
            answer = this.mCompletionAnswer.getAnswerByIndex(subIndex);
        }

        return answer == null ? "" : answer;
    }

    /**
     * Completion types read the combined completion answer instead of mAnswer; Paper treats empty
     * text from here as unanswered.
     */
    public String getAnswer() {

        if (this.mType.isCompletion()) {
            return this.mCompletionAnswer == null ? "" : this.mCompletionAnswer.getAnswer();
        }

        return this.mAnswer;
    }

    public void setAnswer(CompletionAnswer answer) {
        this.mCompletionAnswer = answer;
    }

    /**
     * Creates the completion answer from the question on first use, then sets the blank at index.
     */
    public void setCompletionAnswer(Question question, int index, String answer) {
        if (this.mCompletionAnswer == null) {
            this.mCompletionAnswer = new CompletionAnswer(question);
        }

        this.mCompletionAnswer.setAnswerByIndex(index, answer);
    }

    public CompletionAnswer getCompletionAnswer() {
        return this.mCompletionAnswer;
    }





    /**
     * Without a type only the text is stored; with one, derived checks replace mChecks unless the
     * conversion returns null.
     */
    public void setAnswer(String userAnswer) {
        if (this.mType != null) {

            if (!this.mType.isObjective()) {
                this.mResult = 3;
            }

            List<Integer> cks = this.mType.changeAnswerToCheck(userAnswer);
            if (cks != null) {
                this.mChecks = cks;
            }
        }

        this.mAnswer = userAnswer;
    }

    /**
     * Grades afresh and maps RIGHT to 1, ERROR to 2, anything else or a null question to 0; the
     * stored result read by getResult() and isRight is not updated.
     */
    public int getResult(Question question) {
        if (question == null) {
            return 0;
        } else {
            int result = 0;

            AnswerResult res = question.checkResult(this);
            if (res == AnswerResult.RIGHT) {
                result = 1;

            } else if (res == AnswerResult.ERROR) {
                result = 2;
            }

            return result;
        }
    }

    public void setResult(int result) {
        this.mResult = result;
    }

    /**
     * Derives checks from the text only when the list is empty, text exists and a type is set,
     * then caches them.
     */
    public List<Integer> getChecks() {
        if (mChecks.size() == 0 && mAnswer.length() > 0 && mType != null) {
            List<Integer> cks = this.mType.changeAnswerToCheck(mAnswer);
            if (cks != null) {
                mChecks = cks;
            }
        }

        return mChecks;
    }

    public boolean isSubmited() {
        return mSubmited;
    }

    public void setSubmited(boolean submited) {
        this.mSubmited = submited;
    }

    public boolean isRight() {
        return this.mResult == 1;
    }
}
