/*
 * Shows one collected question in the exercise pager and records progress in a shared cache.
 * applyTextSizes binds a loaded question: header, option list, commit button and notes. bindHeader
 * also opens the COLLECTION_QUESTION cache and reads the progress record. onAnswerCommitted grades
 * and saves the answer off the main thread, then, once the explanation is shown, writes this
 * question id and the id list into the record and posts COLLECTION_QUESTION_DONW so
 * CollectExerciseFragment re-reads it. onExplanationShown then submits the question.
 * setUserVisibleHint sets answerLocked, which gates both the guide dialog and the scroll handling.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.SubmitQuestionAction;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SpCollectQuestion;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.view.adapter.QuestionListAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.util.ArrayList;
import java.util.List;

public class CollectQuestionFragment extends BaseQuestionFragment {
    private String cacheKey;
    private ObjectCache<String, SpCollectQuestion> cache;
    private SpCollectQuestion collectQuestion;

    public static CollectQuestionFragment newInstance(QuestionParam param) {
        CollectQuestionFragment tab = new CollectQuestionFragment();
        Bundle extra = new Bundle();
        extra.putSerializable("EXERCISE_CONTAINER", param);
        tab.setArguments(extra);
        return tab;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // answerLocked is true only while this page is the visible one, and startTime restarts
        // each time the page is shown.
        this.answerLocked = isVisibleToUser;
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis();
        }

        if (exerciseParam != null && question != null)
            return;

    }

    @Override
    protected void applyTextSizes(QuestionParam param, Question question) {
        super.applyTextSizes(param, question);
        hideLoading();
        this.question = question;
        if (getActivity() == null || question == null)
            return;
        // The multi-choice guide appears only on the visible page, only when the policy hides
        // explanations, and only once, because isGroupVisible is cleared after it is shown.
        if (answerLocked && isGroupVisible && !exerciseParam.getShowPolicy().isShowExplanation()) {
            GuideDialogHelper.showMultiChoiceGuide(getActivity(), question.getBaseQuestionType());
            isGroupVisible = false;
        }

        bindHeader(question);

        questionAdapter = new QuestionListAdapter(getActivity(), param, question, itemClickListener);
        questionListView.setAdapter(questionAdapter);

        // If the explanation is already shown, the button is hidden. If the question is unanswered
        // or single choice, it is hidden for single choice and shown otherwise. An answered
        // question of another type gets a visible, enabled button.
        if (this.question.getUserAnswer().isShowExplanation()) {
            commitButton.setVisibility(View.GONE);
        } else if (this.question.getUserAnswer().getAnswerState() == AnswerState.NONE
                || QuestionType.isSingleChoice(this.question.getBaseQuestionType())) {
            commitButton.setVisibility(QuestionType.isSingleChoice(this.question.getBaseQuestionType()) ?
                    View.GONE : View.VISIBLE);
        } else {
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setEnabled(true);
        }

        // Notes already fetched for this question are re-bound; otherwise they are loaded for the
        // first time.
        if (this.question.isHasGetNoteData()) {
            reloadNotes();
        } else {
            loadNotes();
        }
    }


    private void bindHeader(Question question) {
        // 题目头部信息显示内容
        getView().findViewById(R.id.rl_header).setVisibility(View.VISIBLE);

        // The position is 1-based: the id at index 0 shows "1", beside "/total"; an id missing
        // from the list shows "0".
        positionText.setText(String.valueOf(exerciseParam.getAllQuestionIds().indexOf(questionId) + 1));
        totalText.setText("/" + exerciseParam.getTotalCount());

        String name = QuestionType.getTypeName(question.getBaseQuestionType());
        questionTypeText.setText(name);

        // Group questions show their shared complex body when it is non-empty; other questions
        // show the body of their first sub-question.
        if (question.isGroup()) {
            String body = question.getComplexBody();
            if (!TextUtils.isEmpty(body)) {
                ComplexBodyRenderer.render(complexText, 0, question.getComplexBody(), getActivity(), true);
            }
        } else {
            List<SubQuestion> subQuestions = question.getSubQuestions();
            if (subQuestions != null) {
                ComplexBodyRenderer.render(complexText, 0, subQuestions.get(0).getBody(), getActivity(), true);
            }
        }

        int state = AssistModule.INSTANCE.getUserState().getCourseId();
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        // The key ends in CommonConfig.screenHeight, while CollectExerciseFragment's key ends in
        // catalogId after it calls CommonConfig.setScreenSize(courseId, catalogId); both use the
        // COLLECTION_QUESTION cache name.
        cacheKey = new StringBuffer("COLLECTION_QUESTION").append("_")
                .append(String.valueOf(uid)).append("_")
                .append(String.valueOf(state)).append("_")
                .append(String.valueOf(CommonConfig.screenHeight)).toString();

        cache = new ObjectCache<String, SpCollectQuestion>(getActivity(),
                "COLLECTION_QUESTION", SpCollectQuestion.class);
        // The record may be null here; onAnswerCommitted creates one when it first needs it.
        collectQuestion = cache.get(cacheKey);
    }

    @Override
    protected void onAnswerCommitted() {
        // Grading and saving run in call(), off the main thread, and every view update waits for
        // onSuccess.
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                question.getUserAnswer().checkCorrectAnswer(question.getSubQuestions(), question.getCorrectAnswer());
                question.getUserAnswer().save();
                return null;
            }

            @Override
            protected void onSuccess(Void v) throws Exception {
                super.onSuccess(v);

                questionAdapter.notifyDataSetChanged();

                // Progress is stored only once the explanation is shown, so an answer that is not
                // yet final is never recorded as the resume point.
                if (question.getUserAnswer().isShowExplanation()) {
                    collectQuestion = (collectQuestion == null) ? new SpCollectQuestion() : collectQuestion;
                    collectQuestion.setQuestionIdList(exerciseParam.getQuestionIds());
                    collectQuestion.setQuestionId(questionId);
                    cache.put(cacheKey, collectQuestion);
                    // Tells CollectExerciseFragment to re-read the record that was just put into
                    // the cache.
                    EventBus2.postEvent("COLLECTION_QUESTION_DONW");
                    if (question.isHasGetNoteData()) {
                        reloadNotes();
                    } else {
                        loadNotes();
                    }
                    onExplanationShown();
                    commitButton.setVisibility(View.GONE);
                    // 可能是组的题目
                    if (question.isGroup()) {
                        // Scrolls a group question back to its first row.
                        questionListView.setSelection(0);
                    }
                    EventBus2.postEvent("UPDATE_HEADER_TIMER");
                }

            }
        }.execute();
    }


    @Override
    protected void onListScrolled() {
        // Pages that are not visible ignore scrolling.
        if (!answerLocked)
            return;

        if (question != null) {
            if (question.isGroup()) {
                // For a group question, being at the top hides the group panel and its button.
                // Scrolling down shows the button, unless the panel is already open.
                if (questionListView.getFirstVisiblePosition() == 0) {
                    animateGroupPanel(false);
                    setGroupButtonVisible(false);
                } else {
                    if (groupLayout.getVisibility() != View.VISIBLE) {
                        setGroupButtonVisible(true);
                    }
                }
            } else {
                // For other questions only the header divider follows the scroll: hidden at the
                // top, shown below it unless the group panel is visible.
                if (questionListView.getFirstVisiblePosition() == 0) {
                    headerDivider.setVisibility(View.GONE);
                } else {
                    if (groupLayout.getVisibility() != View.VISIBLE) {
                        headerDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onExplanationShown() {
        UserAnswer answer = question.getUserAnswer();
        List answerList = new ArrayList<>();
        for (UserAnswer.SubUserAnswer subAnswer : answer.getSubUserAnswers()) {
            answerList.add(subAnswer.getAnswer());
        }
        executeRequest(new SubmitQuestionAction(question), new RequestCallback<Boolean>() {
            @Override
            public void onFail(RequestCallback.MessageProvider provider) {
                // Failure messages stay silent when null or when they contain the
                // save_collect_result_error text; every other failure is shown as a toast.
                if (provider.getMessage() != null && !(provider.getMessage().contains(getString(R.string.save_collect_result_error)))) {
                    showToast(provider.getMessage());
                }
            }
            @Override
            public void onSuccess(Boolean result) {
            }
        });
    }
}
