/*
 * Holds one exercise paper: the ordered question ids that define it, the loaded Question objects,
 * the user's answers, and a map from each id to its display position. Questions are found by id
 * through getQuestionByQid, which also searches one level of group sub-questions.
 * getUserAnswerByQid builds on that lookup and creates a blank answer the first time a known
 * question is read, so both adding questions and reading answers grow mUserAnswers. Scoring runs
 * per question through checkUserAnswerResult and across the whole id list through
 * getUserAnswerResult, grading each answer against its Question. setState prunes the stored
 * answers when the paper restarts or only wrong items are redone.
 */
package com.nd.up91.module.exercise.data;

import android.util.Log;

import com.nd.up91.module.exercise.type.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 试卷模型
 */
public class Paper implements Serializable {

    /**
     * Filled separately from mQuestionIds, by addQuestionToList or setQuestions; null until then.
     */
    private List<Question> mQuestions;
    /**
     * Paper order of question ids; its size is the paper count and the total used by
     * getUserAnswerResult.
     */
    private List<Integer> mQuestionIds;

    /**
     * Maps a question id to its zero-based position in the paper; built by setQuestionIds(List) or
     * supplied by the two-argument overload.
     */
    private Map<Integer, Integer> mQuesionShowIndex;

    /**
     * addUserAnswerToList replaces any entry with the same qid; lookups return the first match.
     */
    private List<UserAnswer> mUserAnswers;

    private List<PaperStructure> mStructure;

    private String mId;
    private String mTitle;
    private String mSummary;

    private float mScore;
    private int mSecs;
    private int mCurrentIndex;

    private boolean mShowResultImmediately;

    /**
     * Change it through setState to get its answer pruning; setmState assigns without it.
     */
    private PaperStatus mState = PaperStatus.NEW_PAPER;

    private boolean mIsGetAllQuestion;

    private List<Integer> mRightQuestions;


    public List<Integer> getRightQuestions() {
        return this.mRightQuestions;
    }

    public void setRightQuestions(List<Integer> rightQuestions) {
        this.mRightQuestions = rightQuestions;
    }


    /**
     * Returns null, not -1, when no map has been built or the id is not in it.
     */
    public Integer getShowIndexByQid(int qid) {
        return this.mQuesionShowIndex == null ? null : this.mQuesionShowIndex.get(qid);
    }

    public int getPaperCount() {
        return this.mQuestionIds == null ? 0 : this.mQuestionIds.size();
    }

    public int getShowIndexCount() {
        return this.mQuesionShowIndex == null ? 0 : this.mQuesionShowIndex.size();
    }

    /**
     * An out-of-range index or unset id list yields 0 rather than an exception; getQuestionByIndex
     * then looks up qid 0, which gives null unless some question has that id.
     */
    public Integer getQuestionIdByIndex(int index) {
        if (this.mQuestionIds == null || index < 0 || index >= this.mQuestionIds.size()) {
            return 0;
        }
        return this.mQuestionIds.get(index);
    }

    /**
     * Two passes: top-level questions first, so a top-level id wins over an equal sub-question id,
     * then one level of sub-questions; deeper nesting is not searched.
     */
    public Question getQuestionByQid(int qid) {
        if (this.mQuestions == null) {
            return null;
        }

        for (Question question : this.mQuestions) {
            if (question.getQid() == qid) {
                return question;
            }
        }

        for (Question question : this.mQuestions) {
            if (question.getSubQuestions() != null) {
                for (Question item : question.getSubQuestions()) {
                    if (item.getQid() == qid) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    public Question getQuestionByIndex(int index) {
        return this.getQuestionByQid(this.getQuestionIdByIndex(index));
    }

    /**
     * Ignores a question whose qid is already known, at top level or as a sub-question. After
     * adding, getUserAnswerByQid finds the new question and creates a blank answer if none is
     * stored, so every added question, and each sub-question of a group, ends up with an answer
     * entry. Answers stored earlier with type UNKNOWN take the question's type.
     */
    public void addQuestionToList(Question question) {
        int qid = question.getQid();
        Question item = this.getQuestionByQid(qid);
        if (item != null) {
            return;
        }

        if (this.mQuestions == null) {
            this.mQuestions = new ArrayList<Question>();
        }
        this.mQuestions.add(question);

        UserAnswer uanswer = this.getUserAnswerByQid(qid);
        if (uanswer != null) {
            if (uanswer.getType().getTypeId() == QuestionType.UNKNOWN.getTypeId()) {
                uanswer.setType(question.getType());
            }
        }

        // A group-type question must carry a non-null sub-question list when added.
        if (question.getType().isGroup()) {
            for (Question subquestion : question.getSubQuestions()) {
                UserAnswer usubanswer = this.getUserAnswerByQid(subquestion.getQid());
                if (usubanswer != null) {
                    if (usubanswer.getType().getTypeId() == QuestionType.UNKNOWN.getTypeId()) {
                        usubanswer.setType(subquestion.getType());
                    }
                }
            }
        }
    }

    /**
     * Replaces any answer with the same qid and appends the new one, so list order follows
     * insertion rather than paper order. Null is ignored.
     */
    public void addUserAnswerToList(UserAnswer userAnswer) {
        if (userAnswer == null) {
            return;
        }
        if (this.mUserAnswers == null) {
            this.mUserAnswers = new ArrayList<UserAnswer>();
        }

        // When nothing is stored but the question is known, this lookup first creates a blank
        // answer, which is removed right away, so the net result is still a single entry.
        UserAnswer ua = this.getUserAnswerByQid(userAnswer.getQid());
        if (ua != null) {
            this.mUserAnswers.remove(ua);
        }
        this.mUserAnswers.add(userAnswer);
    }

    /**
     * Returns the first stored answer for qid. Otherwise, when the question is known, it creates,
     * stores and returns a blank answer typed like the question, so reads have a side effect.
     * Returns null only when neither an answer nor the question exists.
     */
    public UserAnswer getUserAnswerByQid(int qid) {
        if (this.mUserAnswers != null) {
            for (UserAnswer uanswer : this.mUserAnswers) {
                if (uanswer.getQid() == qid) {
                    return uanswer;
                }
            }
        }

        Question question = this.getQuestionByQid(qid);
        if (question == null) {
            return null;
        }

        UserAnswer uanswer = new UserAnswer(question.getQid(), question.getType());
        if (this.mUserAnswers == null) {
            this.mUserAnswers = new ArrayList<UserAnswer>();
        }
        this.mUserAnswers.add(uanswer);

        return uanswer;
    }


    /**
     * A null answer or unknown question counts as UNDO; non-group questions are graded by their
     * type through Question.checkResult.
     */
    public AnswerResult checkUserAnswerResult(UserAnswer uanswer) {
        if (uanswer == null) {
            return AnswerResult.UNDO;
        }

        Question question = this.getQuestionByQid(uanswer.getQid());
        if (question == null) {
            return AnswerResult.UNDO;
        }

        AnswerResult result;
        if (question.getType().isGroup()) {

            // Group rule: RIGHT only when every sub-question grades 1, UNDO when none grades above
            // 0, ERROR otherwise. Example: three subs grading 1, 2, 0 give doneCnt 2 and rightCnt
            // 1, so ERROR; an empty sub list gives 0 == 0 and RIGHT.
            int doneCnt = 0;
            int rightCnt = 0;

            for (Question subquestion : question.getSubQuestions()) {
                UserAnswer usubanswer = this.getUserAnswerByQid(subquestion.getQid());
                int res = usubanswer.getResult(subquestion);
                if (res > 0) {
                    doneCnt += 1;
                }

                if (res == 1) {
                    rightCnt += 1;
                }
            }

            if (rightCnt == question.getSubQuestions().size()) {
                result = AnswerResult.RIGHT;
            } else {
                if (doneCnt == 0) {
                    result = AnswerResult.UNDO;

                } else {
                    result = AnswerResult.ERROR;

                }
            }
        } else {
            result = question.checkResult(uanswer);

        }

        return result;
    }

    /**
     * Counts over mQuestionIds: total is its size, a question is done when graded 1 or 2 and right
     * when graded 1. Ids whose question is missing or untyped are logged and skipped but still
     * count toward the total. Unlike checkUserAnswerResult, answers with empty text are not
     * graded.
     */
    public UserAnswerResult getUserAnswerResult() {

        UserAnswerResult result = new UserAnswerResult();
        result.setTotalCnt(this.mQuestionIds.size());

        int doneCnt = 0;
        int rightCnt = 0;

        for (Integer qid : this.mQuestionIds) {
            Question question = this.getQuestionByQid(qid);
            if (question == null || question.getType() == null) {
                Log.e("Exercise:", "question.getType() is null.");
                continue;
            }

            if (question.getType().isGroup()) {

                if (question.getSubQuestions() != null) {
                    // A group is done when any sub-question is done, and right only when every
                    // sub-question grades 1. Example: subs graded 1 and unanswered give sDoneCnt
                    // 1, sRecCnt 1 and sIndex 2, so the group is done but not right.
                    int sIndex = 0;
                    int sDoneCnt = 0;
                    int sRecCnt = 0;

                    for (Question squestion : question.getSubQuestions()) {
                        // Sub-answers are looked up by the sub-question's own getQid, as in
                        // checkUserAnswerResult.
                        UserAnswer usquestion = this.getUserAnswerByQid(squestion.getQid());
                        if (usquestion != null && usquestion.getAnswer().length() > 0) {
                            int res = usquestion.getResult(squestion);
                            if (res > 0) {
                                sDoneCnt += 1;
                            }

                            if (res == 1) {
                                sRecCnt += 1;
                            }
                        }
                        sIndex += 1;

                    }

                    if (sDoneCnt > 0) {
                        doneCnt += 1;
                    }

                    if (sRecCnt == sIndex) {
                        rightCnt += 1;
                    }
                }

            } else {

                // Creates a blank answer on first read if none is stored, so an unseen question
                // has empty text and is neither done nor right.
                UserAnswer uanswer = this.getUserAnswerByQid(qid);
                if (uanswer.getAnswer().length() > 0) {
                    int res = uanswer.getResult(question);
                    if (res > 0) {
                        doneCnt += 1;
                    }

                    if (res == 1) {
                        rightCnt += 1;
                    }
                }

            }

        }

        result.setDoneCnt(doneCnt);
        result.setRightCnt(rightCnt);

        return result;
    }

    public List<PaperStructure> getStructure() {
        return this.mStructure;
    }

    public void setStructure(List<PaperStructure> structureList) {
        this.mStructure = structureList;
    }

    /**
     * Creates the list on first use; entries keep insertion order.
     */
    public void addStructure(PaperStructure structure) {
        if (this.mStructure == null) {
            this.mStructure = new ArrayList<PaperStructure>();
        }

        this.mStructure.add(structure);
    }

    public String getId() {
        return this.mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSummary() {
        return this.mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public float getScore() {
        return this.mScore;
    }

    public void setScore(float score) {
        this.mScore = score;
    }

    public int getSecs() {
        return mSecs;
    }

    public void setSecs(int secs) {
        this.mSecs = secs;
    }

    public List<Question> getQuestions() {
        return this.mQuestions;
    }

    public void setQuestions(List<Question> questions) {
        this.mQuestions = questions;
    }

    public List<UserAnswer> getUserAnswers() {
        return this.mUserAnswers;
    }

    public void setUserAnswers(List<UserAnswer> userAnswers) {
        this.mUserAnswers = userAnswers;
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    public void setCurrentIndex(int currIndex) {
        this.mCurrentIndex = currIndex;
    }


    public List<Integer> getQuestionIds() {
        return this.mQuestionIds;
    }

    /**
     * qids must not be null. Rebuilds the position map from scratch; for a repeated id the later
     * position wins, e.g. [7, 9, 7] maps 7 to 2 and 9 to 1.
     */
    public void setQuestionIds(List<Integer> qids) {
        this.mQuestionIds = qids;

        this.mQuesionShowIndex = new HashMap<Integer, Integer>();
        for (int i = 0, l = qids.size(); i < l; i++) {
            int qid = qids.get(i);
            this.mQuesionShowIndex.put(qid, i);
        }
    }

    /**
     * Takes the position map as given without checking it against qids; a null map keeps the
     * previous one, which may then describe an older id list.
     */
    public void setQuestionIds(List<Integer> qids, Map<Integer, Integer> qinds) {
        this.mQuestionIds = qids;
        if (qinds != null) {
            this.mQuesionShowIndex = qinds;
        }
    }

    public PaperStatus getState() {
        return this.mState;
    }

    /**
     * NEW_PAPER drops all answers, which later lookups recreate blank; RE_WRONG_PAPER keeps only
     * answers whose stored result is right, so wrong and unanswered items start over. Other states
     * leave answers alone. Pruning reads the stored result, not a fresh grade.
     */
    public void setState(PaperStatus mState) {
        this.mState = mState;

        if (this.mState == PaperStatus.NEW_PAPER) {
            mUserAnswers = null;

        } else if (this.mState == PaperStatus.RE_WRONG_PAPER) {

            if (mUserAnswers != null) {
                // Iterator.remove is used because removing through the list during the loop would
                // throw ConcurrentModificationException.
                Iterator<UserAnswer> iter = mUserAnswers.iterator();
                while (iter.hasNext()) {
                    UserAnswer userAnswer = iter.next();
                    if (!userAnswer.isRight()) {
                        iter.remove();
                    }
                }
            }
        }
    }


    /**
     * 获取回答正确的题目列表
     */

    public List<Integer> getUserRightAnswer() {
        // Reads stored results only, in mUserAnswers order; a new list is built on each call and
        // is empty when there are no answers.
        List<Integer> list = new ArrayList<Integer>();
        if (mUserAnswers != null) {
            for (UserAnswer answer : mUserAnswers) {
                if (answer.isRight()) {
                    list.add(answer.getQid());
                }
            }
        }

        return list;
    }

    public boolean isShowResultImmediately() {
        return mShowResultImmediately;
    }

    public void setShowResultImmediately(boolean isShowResult) {
        this.mShowResultImmediately = isShowResult;
    }


    public boolean isGetAllQuestion() {
        return mIsGetAllQuestion;
    }

    public void setIsGetAllQuestion(boolean isGetAll) {
        this.mIsGetAllQuestion = isGetAll;
    }

    /**
     * The m-prefixed accessors use the same fields as the plain ones but skip their side effects:
     * setmQuestionIds does not rebuild the position map and setmState does not prune answers.
     */
    public List<Integer> getmQuestionIds() {
        return mQuestionIds;
    }

    public void setmQuestionIds(List<Integer> mQuestionIds) {
        this.mQuestionIds = mQuestionIds;
    }

    public Map<Integer, Integer> getmQuesionShowIndex() {
        return mQuesionShowIndex;
    }

    public void setmQuesionShowIndex(Map<Integer, Integer> mQuesionShowIndex) {
        this.mQuesionShowIndex = mQuesionShowIndex;
    }

    public List<PaperStructure> getmStructure() {
        return mStructure;
    }

    public void setmStructure(List<PaperStructure> mStructure) {
        this.mStructure = mStructure;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSummary() {
        return mSummary;
    }

    public void setmSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public float getmScore() {
        return mScore;
    }

    public void setmScore(float mScore) {
        this.mScore = mScore;
    }

    public int getmSecs() {
        return mSecs;
    }

    public void setmSecs(int mSecs) {
        this.mSecs = mSecs;
    }

    public List<Question> getmQuestions() {
        return mQuestions;
    }

    public void setmQuestions(List<Question> mQuestions) {
        this.mQuestions = mQuestions;
    }

    public List<UserAnswer> getmUserAnswers() {
        return mUserAnswers;
    }

    public void setmUserAnswers(List<UserAnswer> mUserAnswers) {
        this.mUserAnswers = mUserAnswers;
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    public void setmCurrentIndex(int mCurrentIndex) {
        this.mCurrentIndex = mCurrentIndex;
    }

    public boolean ismShowResultImmediately() {
        return mShowResultImmediately;
    }

    public void setmShowResultImmediately(boolean mShowResultImmediately) {
        this.mShowResultImmediately = mShowResultImmediately;
    }

    public PaperStatus getmState() {
        return mState;
    }

    public void setmState(PaperStatus mState) {
        this.mState = mState;
    }

    public boolean ismIsGetAllQuestion() {
        return mIsGetAllQuestion;
    }

    public void setmIsGetAllQuestion(boolean mIsGetAllQuestion) {
        this.mIsGetAllQuestion = mIsGetAllQuestion;
    }

    public List<Integer> getmRightQuestions() {
        return mRightQuestions;
    }

    public void setmRightQuestions(List<Integer> mRightQuestions) {
        this.mRightQuestions = mRightQuestions;
    }
}
