/*
 * Turns the user answers held by ExerciseDataManager into the shapes other code needs. These are a
 * position-to-state map for the answer sheet, numbered upload batches of at most 45 answers, brush
 * answers, and numbered batches of question ids for loading. The upload builders first remove
 * entries from the list that getUserAnswers or getUnsubmittedAnswers returned, using its iterator,
 * and then slice what remains into batches keyed from 0. The class also computes the unanswered
 * count that the commit dialog shows. Subclasses set the protected display flags and supply
 * getLocalQuestionIds, and setQuestionIds gives the fallback id list used when that returns
 * nothing.
 */
package com.up91.android.exercise.view.exercise;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.SubjectRequestAnswer;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.UserAnswer.SubUserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.request.BrushAnswer;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.view.fragment.CommitDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both policy interfaces, so one instance can answer both data and display queries;
 * ComQuestionExercise returns itself from both policy getters.
 */
public abstract class BaseExercise implements IDataPolicy, ShowPolicy, Serializable {
    private boolean isMyNoteType;

    /**
     * Fallback question order for getAnswerStateMap when getLocalQuestionIds returns null or an
     * empty list; it stays null until setQuestionIds is called.
     */
    private List<Integer> questionIdList;

    /**
     * Size of batch 0 in getQuestionIdMap, the ids taken first.
     */
    private static final int FIRST_QUESTION_SIZE = 3;
    /**
     * Size of each later id batch in getQuestionIdMap.
     */
    private static final int GET_QUESTION_SIZE = 50;
    /**
     * Upper bound on answers per upload batch in the request and brush answer maps.
     */
    private static final int SEND_USER_ANSWER_SIZE = 45;

    /**
     * Display flags set by subclasses; ComQuestionExercise derives them from the exercise type.
     */
    protected boolean mShowExplanation;
    protected boolean mShowOptionResult;
    protected boolean mSaveUserAnswer;
    protected boolean mShowSubTimer; // 子计时器
    protected boolean mShowTimer;

    protected boolean mTimeOut;
    protected boolean mIsStartResponse;

    public boolean isMyNoteType() {
        return isMyNoteType;
    }

    public void setIsMyNoteType(boolean isMyNoteType) {
        this.isMyNoteType = isMyNoteType;
    }

    public void setQuestionIds(List<Integer> questionIdList) {
        this.questionIdList = questionIdList;
    }

    //未答题数
    public int getUserAnswerUndoCount(int questionSize) {
        // Counts stored answers whose state reports a user answer and subtracts that from
        // questionSize, clamping at 0: 10 questions with 4 answered gives 6, while 3 questions
        // with 5 answered gives 0 rather than -2.
        int userAnswerCount = 0;
        for (UserAnswer userAnswer : ExerciseDataManager.getUserAnswers()) {
            if (userAnswer.getAnswerState().hasUserAnswer()) {
                userAnswerCount++;
            }
        }
        return questionSize >= userAnswerCount ? questionSize - userAnswerCount : 0;
    }

    @Override
    public HashMap<String, AnswerState> getAnswerStateMap() {
        // The subclass's local id list sets the positions; a null or empty list falls back to the
        // ids set through setQuestionIds.
        List<Integer> questionIds = getLocalQuestionIds();
        if (questionIds == null || questionIds.size() <= 0) {
            questionIds = questionIdList;
        }
        List<UserAnswer> answers = ExerciseDataManager.getUserAnswers();
        if (questionIds != null && answers != null) {
            HashMap<String, AnswerState> map = new HashMap<>();
            for (UserAnswer answer : answers) {
                // The key is the answer's position in the id list, as a string, so with ids [12,
                // 40, 7] an answer to question 40 is stored under "1"; answers to ids not in the
                // list are skipped.
                int questionIndex = questionIds.indexOf(answer.getQuestionId());
                if (questionIndex >= 0) {
                    map.put(String.valueOf(questionIndex), answer.getAnswerState());
                }
            }
            return map;
        }
        // Returns null, not an empty map, when either the id list or the answer list is missing.
        return null;
    }

    /**
     * Builds upload batches from answers not yet committed; returns null when nothing is left
     * after filtering, and otherwise batches keyed 0, 1, 2 and so on.
     */
    public HashMap<Integer, ArrayList<RequestAnswer>> getRequestAnswerMap() {
        HashMap<Integer, ArrayList<RequestAnswer>> map = new HashMap<>();
        List<UserAnswer> answers = ExerciseDataManager.getUserAnswers();
        // Only when the current course id equals 1771 are answers with any empty sub-answer text
        // dropped, before the common filter runs.
        if (AssistModule.INSTANCE.getUserState().getCourseId() == 1771 && answers != null && answers.size() > 0) {
            for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
                UserAnswer userAnswer = iterator.next();
                List<String> answerList = new ArrayList<>();
                for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                    answerList.add(subAnswer.getAnswer());
                }
                if (answerList.contains("")) {
                    iterator.remove();
                }
            }
        }
        if (answers != null && answers.size() > 0) {
            for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
                UserAnswer userAnswer = iterator.next();
                // Keeps an answer only if it was answered or changed and is not yet committed;
                // removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                if ((userAnswer.isHasAnswerQuestion() || userAnswer.isAnswerChange()) && !userAnswer.isCommit()) {
                    continue;
                } else {
                    iterator.remove();
                }
            }
        }
        // 不能没有答案
        if (answers != null && answers.size() > 0) {
            int answerSize = answers.size();
            // The batch count is answerSize / 45 + 1, and each batch starts at map.size() * 45.
            // map.size() equals i because one batch is stored per pass, so 100 answers give
            // batches covering 0..44, 45..89 and 90..99.
            for (int i = 0; i < answerSize / SEND_USER_ANSWER_SIZE + 1; i++) {
                ArrayList<RequestAnswer> model = new ArrayList<>();
                for (int j = map.size() * SEND_USER_ANSWER_SIZE;
                        j < map.size() * SEND_USER_ANSWER_SIZE + SEND_USER_ANSWER_SIZE
                                && j < answerSize;
                        j++) {
                    UserAnswer userAnswer = answers.get(j);
                    List<String> answerList = new ArrayList<>();
                    List<Float> scoreList = new ArrayList<>();
                    for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                        // Non-empty text that AnswerTextHelper flags is replaced by its converted
                        // form, and a conversion that yields nothing is sent as an empty string,
                        // so each sub-answer keeps its slot in the list.
                        if (!TextUtils.isEmpty(subAnswer.getAnswer()) && AnswerTextHelper.needsConversion(subAnswer.getAnswer())) {
                            String filledAnswer = AnswerTextHelper.convert(subAnswer.getAnswer());
                            if (!TextUtils.isEmpty(filledAnswer)) {
                                answerList.add(filledAnswer);
                            } else {
                                answerList.add("");
                            }
                        } else {
                            answerList.add(subAnswer.getAnswer());
                        }
                        scoreList.add(subAnswer.getScore());
                    }
                    model.add(new RequestAnswer(userAnswer.getQuestionId(), answerList, userAnswer.getCostSeconds()));
                }
                map.put(i, model);
            }
            return map;
        }
        return null;
    }

    /**
     * Filters and batches answers in 45s like getRequestAnswerMap, but for the paper with this
     * serialId, answers to questions flagged by isSubjectQuestion are sent as SubjectRequestAnswer
     * together with their scores.
     */
    public HashMap<Integer, ArrayList<RequestAnswer>> getPaperRequesAnswer(int serialId) {
        HashMap<Integer, ArrayList<RequestAnswer>> map = new HashMap<>();
        List<UserAnswer> answers = ExerciseDataManager.getUserAnswers();
        if (AssistModule.INSTANCE.getUserState().getCourseId() == 1771 && answers != null && answers.size() > 0) {
            for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
                UserAnswer userAnswer = iterator.next();
                List<String> answerList = new ArrayList<>();
                for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                    answerList.add(subAnswer.getAnswer());
                }
                if (answerList.contains("")) {
                    iterator.remove();
                }
            }
        }
        if (answers != null && answers.size() > 0) {
            for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
                UserAnswer userAnswer = iterator.next();
                if ((userAnswer.isHasAnswerQuestion() || userAnswer.isAnswerChange()) && !userAnswer.isCommit()) {
                    continue;
                } else {
                    iterator.remove();
                }
            }
        }
        // 不能没有答案
        if (answers != null && answers.size() > 0) {
            // Reads this user's stored Question rows for the given serialId from the local
            // database to learn which question ids isSubjectQuestion flags.
            QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                    .addCondition("serialId", serialId);

            List<Question> questions = new Select().from(Question.class).where(queryCondition.getSelection(), queryCondition.getArgs()).execute();
            List<Integer> subjectQuestionIds = new ArrayList<>();
            if (questions != null && questions.size() > 0) {
                for (Question question : questions) {
                    if (question.isSubjectQuestion()) {
                        subjectQuestionIds.add(question.getQuestionId());
                    }
                }
            }

            int answerSize = answers.size();
            // Here 45 equals SEND_USER_ANSWER_SIZE, so batches split at the same boundaries as in
            // getRequestAnswerMap.
            for (int i = 0; i < answerSize / 45 + 1; i++) {
                ArrayList<RequestAnswer> models = new ArrayList<>();
                for (int j = map.size() * 45;
                        j < map.size() * 45 + SEND_USER_ANSWER_SIZE && j < answerSize;
                        j++) {
                    UserAnswer userAnswer = answers.get(j);
                    List<String> answerList = new ArrayList<>();
                    List<Float> scoreList = new ArrayList<>();
                    for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                        if (!TextUtils.isEmpty(subAnswer.getAnswer())
                                && AnswerTextHelper.needsConversion(subAnswer.getAnswer())) {
                            String filledAnswer = AnswerTextHelper.convert(subAnswer.getAnswer());
                            if (!TextUtils.isEmpty(filledAnswer)) {
                                answerList.add(filledAnswer);
                            } else {
                                answerList.add("");
                            }
                        } else {
                            answerList.add(subAnswer.getAnswer());
                        }
                        scoreList.add(subAnswer.getScore());
                    }
                    // A flagged question id gets a SubjectRequestAnswer whose scores follow the
                    // same order as the answer texts; every other answer becomes a plain
                    // RequestAnswer.
                    if (subjectQuestionIds.size() > 0 && subjectQuestionIds.contains(userAnswer.getQuestionId())) {
                        models.add(new SubjectRequestAnswer(userAnswer.getQuestionId(),
                                answerList, userAnswer.getCostSeconds(), scoreList));
                    } else {
                        models.add(new RequestAnswer(userAnswer.getQuestionId(),
                                answerList, userAnswer.getCostSeconds()));
                    }

                }
                map.put(i, models);
            }
            return map;
        }
        return null;
    }

    /**
     * Builds one BrushAnswer per stored answer, in list order, with no filtering or text
     * conversion. It returns null when there are no answers, and ComQuestionExercise.doCommit
     * relies on that to pick the dialog.
     */
    public List<BrushAnswer> getAnswerList() {
        List<UserAnswer> answers = ExerciseDataManager.getUserAnswers();
        if (answers != null && answers.size() > 0) {
            List<BrushAnswer> models = new ArrayList<>();
            for (int i = 0; i < answers.size(); i++) {
                UserAnswer userAnswer = answers.get(i);
                List<String> answerList = new ArrayList<>();
                for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                    answerList.add(subAnswer.getAnswer());
                }
                models.add(new BrushAnswer(userAnswer.getQuestionId(), answerList, userAnswer.getCostSeconds(), userAnswer.getSerialId()));
            }
            return models;
        }
        return null;
    }

    /**
     * Batches unsubmitted answers into groups of at most 45 BrushAnswer entries carrying serial
     * ids; returns null when none survive the filter.
     */
    public HashMap<Integer, ArrayList<BrushAnswer>> getBrushAnswerMap() {
        HashMap<Integer, ArrayList<BrushAnswer>> map = new HashMap<>();
        List<UserAnswer> answers = ExerciseDataManager.getUnsubmittedAnswers();
        if (answers != null && answers.size() > 0) {
            for (Iterator<UserAnswer> iterator = answers.iterator(); iterator.hasNext(); ) {
                UserAnswer userAnswer = iterator.next();
                List<String> answerList = new ArrayList<>();
                for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                    answerList.add(subAnswer.getAnswer());
                }
                // An answer with an empty sub-answer is dropped unless its explanation was shown;
                // such shown answers are kept even when blank.
                if (answerList.contains("") && !userAnswer.isShowExplanation()) {
                    iterator.remove();
                }
            }
        }
        if (answers != null && answers.size() > 0) {
            int answerSize = answers.size();
            // Batching follows the same index arithmetic as getRequestAnswerMap, but texts are
            // sent as stored, without AnswerTextHelper conversion.
            for (int i = 0; i < answerSize / SEND_USER_ANSWER_SIZE + 1; i++) {
                ArrayList<BrushAnswer> models = new ArrayList<>();
                for (int j = map.size() * SEND_USER_ANSWER_SIZE;
                        j < map.size() * SEND_USER_ANSWER_SIZE + SEND_USER_ANSWER_SIZE
                                && j < answerSize;
                        j++) {
                    UserAnswer userAnswer = answers.get(j);
                    List<String> answerList = new ArrayList<>();
                    for (SubUserAnswer subAnswer : userAnswer.getSubUserAnswers()) {
                        answerList.add(subAnswer.getAnswer());
                    }
                    models.add(new BrushAnswer(userAnswer.getQuestionId(),
                            answerList, userAnswer.getCostSeconds(),
                            userAnswer.getSerialId()));
                }
                map.put(i, models);
            }
            return map;
        }
        return null;
    }

    /**
     * Opens the commit dialog using the given string resource ids; does nothing when the activity
     * is null.
     */
    public void showCommitDialogFragment(final CommitDialogType type, FragmentActivity activity, int questionSize, int dialogTitle,
            int dialogMessage, int questionNotEnough) {
        if (activity == null) {
            return;
        }
        final String title = activity.getResources().getString(dialogTitle);

        int count = 0;
        // The unanswered count is computed only when a message resource is given. A count of 0
        // switches to the questionNotEnough text, so with 20 questions and 20 answered, that text
        // replaces dialogMessage formatted with the count.
        if (dialogMessage > 0) {
            count = getUserAnswerUndoCount(questionSize);
        }
        final String message = count > 0 ?
                activity.getResources().getString(dialogMessage, count) :
                activity.getResources().getString(questionNotEnough);

        // Shown through DialogHelper under the tag commit_dialog; the CommitDialogType is passed
        // to CommitDialogFragment.newInstance together with the resolved title and message.
        DialogHelper.show(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return CommitDialogFragment.newInstance(type, title, message);
            }
        }, "commit_dialog");
    }

    /**
     * Returns a copy of questionIds without the answered ids, e.g. [5, 7, 9] with an answer to 7
     * gives [5, 9]. Null questionIds give null, and null or empty answers give an unchanged copy.
     */
    public List<Integer> buildWrongExplainExercise(List<Integer> questionIds, List<UserAnswer> userAnswers) {
        if (questionIds == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        ids.addAll(questionIds);
        if (userAnswers != null && userAnswers.size() > 0) {
            List<Integer> userAnswerQuestionIds = new ArrayList<>();
            for (UserAnswer userAnswer : userAnswers) {
                userAnswerQuestionIds.add(userAnswer.getQuestionId());
            }
            for (UserAnswer userAnswer : userAnswers) {
                try {
                    // Boxing to Integer selects List.remove(Object), which removes the first equal
                    // id; passing the int would call remove(int) and delete by index instead.
                    ids.remove(new Integer(userAnswer.getQuestionId()));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    /**
     * Splits ids into load batches: batch 0 holds the first 3 ids and each later batch up to 50.
     * questionIds must not be null, since its size is read first.
     */
    public HashMap<Integer, ArrayList<Integer>> getQuestionIdMap(List<Integer> questionIds) {
        int size = questionIds.size();
        HashMap<Integer, ArrayList<Integer>> map = new HashMap<>();
        // 首次进来缓存前3条
        ArrayList<Integer> model = new ArrayList<>();
        for (int i = 0; i < FIRST_QUESTION_SIZE && i < size; i++) {

            model.add(questionIds.get(i));
        }
        map.put(0, model);
        // The loop bound is (size - 3) / 50 + 2 and each start index is (map.size() - 1) * 50 + 3,
        // so 120 ids give batches 1..3 over indexes 3..52, 53..102 and 103..119. With 3 or fewer
        // ids, integer division gives a bound of 2, so batch 1 exists but is empty.
        for (int i = 1; i < (size - 3) / GET_QUESTION_SIZE + 2; i++) {
            ArrayList<Integer> items = new ArrayList<>();
            for (int j = (map.size() - 1) * GET_QUESTION_SIZE + FIRST_QUESTION_SIZE;
                    j < (map.size() - 1) * GET_QUESTION_SIZE + FIRST_QUESTION_SIZE + GET_QUESTION_SIZE
                            && j < size; j++) {
                items.add(questionIds.get(j));
            }
            map.put(i, items);
        }
        return map;
    }
}
