/*
 * Models one exam question as both an ActiveAndroid row and a Jackson-mapped server object:
 * @Column fields go to the local table, and those also tagged @JsonProperty are filled from the
 * server's JSON keys. Sub-questions sit in a JSON-text column and are decorated on every
 * getSubQuestions call. The user's answer is loaded lazily through UserAnswer on the first
 * getUserAnswer call, and checkAnswer, parseAnswers and isSubTimeOut then work on that cached
 * instance. getCorrectAnswer builds and caches a separate answer from each sub-question's stored
 * answer.
 */
package com.up91.android.exercise.service.model.question;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.util.Log;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.up91.android.exercise.service.model.UserAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question extends Model implements Serializable {

    @Column
    @JsonProperty("Id")
    private int questionId;

    @Column
    @JsonProperty("ComplexBody")
    private String complexBody;

    @Column
    @JsonProperty("ComplexExplanation")
    private String complexExplanation;

    @Column
    @JsonProperty("CompletionSeconds")
    private int completionSeconds;

    @Column
    @JsonProperty("SubjectQuestionTypeTitle")
    private String subjectQuestionTypeTitle;

    @Column
    @JsonProperty("CorrectRate")
    private String correctRate;

    @Column
    @JsonProperty("EasyWrongAnswer")
    private String easyWrongAnswer;

    @Column
    @JsonProperty("SerialId")
    private String serialId;

    @Column
    @JsonProperty("CatalogName")
    private String catalogName;

    @Column(collection = ArrayList.class, element = SubQuestion.class, isJsonText = true)
    @JsonProperty("SubQuestions")
    private List<SubQuestion> subQuestions;

    @Column
    @JsonProperty("BaseQuestionType")
    private int type;

    @Column
    @JsonProperty("HasDone")
    private boolean hasDone;

    @Column
    @JsonProperty("HasRight")
    private boolean hasRight;

    @Column
    private int ErrorQuestionType;

    //解析视频
    @Column(isJsonText = true, element = AnalysisVideo.class)
    @JsonProperty("AnalysisVideo")
    private AnalysisVideo analysisVideo;

    @Column
    private boolean hasGetNoteData;

    @Column
    private int collectResult;
    /*
     *是不是收藏的
     */
    @Column
    private boolean isCollectType;


    @Column
    private String uid;

    @Column
    private boolean isNewAnswerDone;

    @Column
    private boolean isAnswerChange;

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public boolean isHasGetNoteData() {
        return hasGetNoteData;
    }

    public void setHasGetNoteData(boolean hasGetNoteData) {
        this.hasGetNoteData = hasGetNoteData;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public int getCollectResult() {
        return collectResult;
    }

    public void setCollectResult(final int collectResult) {
        this.collectResult = collectResult;
    }

    /**
     * Decides by the first sub-question alone: true when there is at least one and it is
     * completion or brief, false for a null or empty list; each of the three getSubQuestions calls
     * reruns its decoration.
     */
    public boolean isSubjectQuestion() {
        return getSubQuestions() != null && getSubQuestions().size() > 0 && !getSubQuestions().get(0).isObjective();
    }

    public boolean isNewAnswerDone() {
        return isNewAnswerDone;
    }

    public void setNewAnswerDone(boolean newAnswerDone) {
        isNewAnswerDone = newAnswerDone;
    }

    public void setIsAnswerChange(boolean isAnswerChange) {
        this.isAnswerChange = isAnswerChange;
    }

    public boolean isAnswerChange() {
        return isAnswerChange;
    }

    public boolean isCollectType() {
        return isCollectType;
    }

    public void setIsCollectType(boolean isCollectType) {
        this.isCollectType = isCollectType;
    }

    /**
     * 收藏结果是否已判定（-2 表示未判定）
     */
    public boolean hasFavorResult() {
        // Any value other than -2 counts as decided, including the field's initial -1.
        return mFavorResult != -2;
    }

    public boolean isHasDone() {
        return hasDone;
    }

    public void setHasDone(boolean hasDone) {
        this.hasDone = hasDone;
    }

    public int getErrorQuestionType() {
        return ErrorQuestionType;
    }

    public void setErrorQuestionType(int errorQuestionType) {
        ErrorQuestionType = errorQuestionType;
    }

    /**
     * 是否已收藏
     *
     * @return true 如果 mFavorResult 不为负
     */
    public boolean hasFavor() {
        // Values 0 and up count as favored, while -1 and -2 both count as not favored.
        return mFavorResult > -1;
    }

    // 收藏结果
    private int mFavorResult = -1;

    private UserAnswer mUserAnswer;
    private UserAnswer mCorrectUserAnswer;

    public UserAnswer getCurrentUserAnswer() {
        return mUserAnswer;
    }

    /**
     * Loads once from UserAnswer, keyed by question id, serial id and sub-question count, then
     * reuses it; it stays null while subQuestions is null, so callers that chain on the result
     * need sub-questions set first.
     */
    public UserAnswer getUserAnswer() {
        if (mUserAnswer == null && subQuestions != null) {
            mUserAnswer = UserAnswer.getUserAnswer(questionId, serialId, subQuestions.size());
        }
        return mUserAnswer;
    }

    public void setUserAnswer(UserAnswer userAnswer) {
        mUserAnswer = userAnswer;
    }

    /**
     * 原始的标准答案
     *
     * @return 标准答案
     */
    public UserAnswer getCorrectAnswer() {
        // Requires subQuestions to be non-null; the result is built once and cached, so later
        // changes to a sub-question's answer are not reflected in it.
        if (mCorrectUserAnswer == null) {
            mCorrectUserAnswer = UserAnswer.newInstance(questionId, serialId, subQuestions.size());
            final List<UserAnswer.SubUserAnswer> subUserAnswers = mCorrectUserAnswer.getSubUserAnswers();
            final int count = subUserAnswers.size();
            // Walks indices from the end, pairing sub-answer i with sub-question i and loading
            // that sub-question's stored answer by its type; subQuestions must hold at least as
            // many entries as the new answer has sub-answers.
            for (int i = count - 1; i >= 0; i--) {
                final SubQuestion subQuestion = subQuestions.get(i);
                subUserAnswers.get(i).resetAnswer(subQuestion.getAnswer(), subQuestion.getType());
            }
            mCorrectUserAnswer.setCommitStatus(2);
        }
        return mCorrectUserAnswer;
    }

    /**
     * 按各子题的题型解析用户答案
     */
    public void parseAnswers() {
        // getUserAnswer returns null when subQuestions is null, so this needs sub-questions set;
        // each sub-answer i is parsed with the type of sub-question i.
        final List<UserAnswer.SubUserAnswer> subUserAnswers = getUserAnswer().getSubUserAnswers();
        for (int i = subQuestions.size() - 1; i >= 0; i--) {
            subUserAnswers.get(i).parseAnswers(subQuestions.get(i).getType());
        }
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getComplexBody() {
        return complexBody;
    }

    public String getComplexExplanation() {
        return complexExplanation;
    }

    public int getCompletionSeconds() {
        return completionSeconds;
    }

    public String getSubjectQuestionTypeTitle() {
        return subjectQuestionTypeTitle;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public int getBaseQuestionType() {
        return type;
    }

    public void setSubQuestions(List<SubQuestion> subQuestions) {
        this.subQuestions = subQuestions;
    }

    public List<SubQuestion> getSubQuestions() {
        // Applies only to single, multiple and true-or-false questions with both statistics
        // present, with X_CHOICE left out; only the first sub-question receives the values.
        if ((type == QuestionType.MULTIPLE_CHOICE || type == QuestionType.SINGLE_CHOICE ||
                type == QuestionType.TRUE_OR_FALSE)
                && !TextUtils.isEmpty(correctRate)
                && !TextUtils.isEmpty(easyWrongAnswer)
                && subQuestions != null && subQuestions.size() > 0) {
            SubQuestion subQuestion = subQuestions.get(0);
            subQuestion.setCorrectRate(correctRate);
            subQuestion.setEasyWrongAnswer(easyWrongAnswer);
        }
        // Each group member gets its list position as indexPosition, which checkAnswer later uses
        // to pick the sub-answer; for a three-item group the positions become 0, 1 and 2, and each
        // indexOf call scans the list from the start.
        if (type == QuestionType.GROUP) {
            for (SubQuestion subQuestion : subQuestions) {
                subQuestion.setIndexPosition(subQuestions.indexOf(subQuestion));
            }
        }
        return subQuestions;
    }

    public int getFavorResult() {
        return mFavorResult;
    }

    public void setFavorResult(int result) {
        mFavorResult = result;
    }

    /**
     * A negative option index or a negative indexPosition is ignored. The sub-answer is chosen by
     * the sub-question's indexPosition, which getSubQuestions assigns for group questions;
     * otherwise it holds whatever was set, 0 by default, so a plain question checks sub-answer 0.
     */
    public void checkAnswer(SubQuestion subQuestion, int index, boolean selectState) {
        if (index < 0) {
            return;
        }
        int position = subQuestion.getIndexPosition();
        if (position < 0) {
            return;
        }
        getUserAnswer().getSubUserAnswers().get(position).check(subQuestion.getType(), index, selectState);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Compares against the whole question's completionSeconds, so a cost of 60 against a limit of
     * 60 already counts as timed out; the log line also triggers the lazy answer load.
     */
    public boolean isSubTimeOut() {
        Log.i("LLL", getUserAnswer().getCostSeconds() + " " + completionSeconds);
        return getUserAnswer().getCostSeconds() >= completionSeconds;
    }

    public boolean isGroup() {
        return type == QuestionType.GROUP;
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

    public AnalysisVideo getAnalysisVideo() {
        return analysisVideo;
    }

    public void setAnalysisVideo(AnalysisVideo analysisVideo) {
        this.analysisVideo = analysisVideo;
    }
}
