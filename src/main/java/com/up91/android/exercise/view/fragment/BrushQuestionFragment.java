/*
 * Shows one question in practice mode, where the user checks an answer and then sees its
 * explanation. newInstance packs a QuestionParam. When question data arrives, applyTextSizes fills
 * the header, builds the option list and loads notes. After a commit, onAnswerCommitted runs a
 * SafeAsyncTask2 that grades and saves the user answer. Its onSuccess refreshes the list and, if
 * an explanation is to be shown, marks the question done through updateBrushQuestionData and calls
 * onExplanationShown, which sends a check request. Scrolling toggles the group panel or the header
 * divider, and guide dialogs appear when the page is shown.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.CheckQuestionAction;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.adapter.QuestionListAdapter;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.util.List;

public class BrushQuestionFragment extends BaseQuestionFragment {
    public static BrushQuestionFragment newInstance(QuestionParam param) {
        BrushQuestionFragment f = new BrushQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", param);
        f.setArguments(args);

        return f;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // answerLocked mirrors visibility, and startTime restarts each time the page becomes
        // visible.
        answerLocked = isVisibleToUser;
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis();
        }
        if (null != exerciseParam && null != question) {
            // The choice guide appears only when explanations are not shown. isGroupVisible is
            // then cleared, which keeps applyTextSizes from showing it again.
            if (isVisibleToUser && !exerciseParam.getShowPolicy().isShowExplanation()) {
                GuideDialogHelper.showMultiChoiceGuide(getActivity(), question.getBaseQuestionType());
                isGroupVisible = false;
            }
        }
    }

    private void showQuestionHeader(final Question question) {
        commitButton.setText(getText(R.string.check_question_answer));
        getView().findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
        // The position is the question's index among all ids plus one. For example, index 4 shows
        // "5", and an id that is not in the list gives -1 + 1, which shows "0".
        positionText.setText(
                "" + (exerciseParam.getAllQuestionIds().indexOf(questionId) + 1)
        );

        totalText.setText("/" + exerciseParam.getAllQuestionIds().size());
        questionTypeText.setText(QuestionType.getTypeName(question.getBaseQuestionType()));
        // A group question shows its complex body only when that body is non-empty. Any other
        // question renders its first sub-question's body.
        if (question.isGroup()) {
            if (!TextUtils.isEmpty(question.getComplexBody())) {
                ComplexBodyRenderer.render(complexText, 0, question.getComplexBody(), getActivity(), true);
            }
        } else {
            List<SubQuestion> subQuestions = question.getSubQuestions();
            if (subQuestions != null)
                ComplexBodyRenderer.render(complexText, 0, subQuestions.get(0).getBody(), getActivity(), true);
        }

    }

    @Override
    protected void applyTextSizes(final QuestionParam param, final Question question) {
        super.applyTextSizes(param, question);
        hideLoading();
        this.question = question;
        if (null != getActivity() && null != question) {
            // This covers question data that arrives while the page is already visible: the guide
            // is shown here only if setUserVisibleHint has not already cleared isGroupVisible.
            if (answerLocked && isGroupVisible && !exerciseParam.getShowPolicy().isShowExplanation()) {
                GuideDialogHelper.showMultiChoiceGuide(getActivity(), question.getBaseQuestionType());
                isGroupVisible = false;
            }
            showQuestionHeader(question);

            questionAdapter = new QuestionListAdapter(getActivity(), param, question, itemClickListener);
            questionListView.setAdapter(questionAdapter);
            updateCommitButton();
        }
        // With no question, nothing else is set up and notes are skipped.
        if (null == question) {
            return;
        }
        // If note data has already been fetched, the notes are reloaded; otherwise they are loaded
        // for the first time.
        if (question.isHasGetNoteData()) {
            reloadNotes();
        } else {
            loadNotes();
        }
    }

    @Override
    protected void onAnswerCommitted() {
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                // The serial id is copied onto the user answer before it is saved below.
                question.getUserAnswer().checkCorrectAnswer(question.getSubQuestions(), question.getCorrectAnswer());
                question.getUserAnswer().setSerialId(question.getSerialId());

                // 主观题：已作答的小题记 60 分，整题标记为正确
                if (question.isSubjectQuestion()) {
                    List<UserAnswer.SubUserAnswer> subUserAnswers = question.getUserAnswer().getSubUserAnswers();
                    // Every sub-answer with non-empty text scores 60.0, and the whole question is
                    // set to RIGHT whatever the content is.
                    if (null != subUserAnswers && subUserAnswers.size() > 0) {
                        for (UserAnswer.SubUserAnswer answer : subUserAnswers) {
                            if (!TextUtils.isEmpty(answer.getAnswer())) {
                                answer.setScore(60.0f);
                            }
                        }
                    }
                    question.getUserAnswer().setAnswerState(AnswerState.RIGHT);
                }

                question.getUserAnswer().save();

                return null;
            }

            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                questionAdapter.notifyDataSetChanged();
                // The follow-up steps run only when the graded answer says the explanation should
                // be shown. Otherwise only the list is refreshed.
                if (question.getUserAnswer().isShowExplanation()) {
                    if (question.isHasGetNoteData()) {
                        reloadNotes();
                    } else {
                        loadNotes();
                    }
                    if (question.isGroup()) {
                        // Group questions jump back to the first row so that the explanation
                        // starts from the top.
                        questionListView.setSelection(0);
                    }
                    // Passing this page's own questionId makes the id check in
                    // updateBrushQuestionData pass.
                    updateBrushQuestionData(questionId);
                    // 隐藏提交按钮
                    commitButton.setVisibility(View.GONE);
                    onExplanationShown();
                }
            }
        }.execute();
    }

    /**
     * Also runs on UPDATE_SUBJECT_ANSWER_DATA events. An event carrying another question's id is
     * ignored.
     */
    @ReceiveEvents(name = {"UPDATE_SUBJECT_ANSWER_DATA"})
    private void updateBrushQuestionData(final int questionId) {
        if (this.questionId != questionId) {
            return;
        }

        // 更新该题已做状态
        if (!question.isHasDone()) {
            question.setHasDone(true);
        }

        // 更新该题改变 is_change
        question.getUserAnswer().setAnswerChange(true);
        question.getUserAnswer().save();
        // The change flag is true only when hasRight flips. A first RIGHT after not right, or a
        // WRONG after right, sets it true; repeating the same result sets it false. Any other
        // state leaves it untouched, and subjective questions skip this block.
        if (!question.isSubjectQuestion()) {
            if (AnswerState.RIGHT == question.getUserAnswer().getAnswerState()) {
                if (!question.isHasRight()) {
                    question.setHasRight(true);
                    question.setIsAnswerChange(true);
                } else {
                    question.setIsAnswerChange(false);
                }
            } else if (AnswerState.WRONG == question.getUserAnswer().getAnswerState()) {
                if (question.isHasRight()) {
                    question.setHasRight(false);
                    question.setIsAnswerChange(true);
                } else {
                    question.setIsAnswerChange(false);
                }
            }
        }
        question.save();
        // The updated question is posted only after both the user answer and the question have
        // been saved.
        EventBus2.postEvent("UPDATE_MENU_DATA", question);

        // 隐藏提交按钮
        commitButton.setVisibility(View.GONE);
    }

    @Override
    protected void onListScrolled() {
        if (null != question) {
            if (question.isGroup()) {
                // 处理浮动布局
                if (questionListView.getFirstVisiblePosition() == 0) {
                    animateGroupPanel(false);
                    setGroupButtonVisible(false);
                } else if (groupLayout.getVisibility() != View.VISIBLE) {
                    setGroupButtonVisible(true);
                    // 有注释表示显示了注释一次就不显示答题提示了
                    if (!exerciseParam.getShowPolicy().isShowExplanation() && !hasLoaded) {
                        hasLoaded = GuideDialogHelper
                                .showGroupPointGuideIfNeeded(getActivity(), question.getBaseQuestionType());
                    }
                }
            } else {
                // For a single question, the header divider is hidden at the top and shown once
                // the list has scrolled, unless the group layout is visible.
                if (questionListView.getFirstVisiblePosition() == 0) {
                    headerDivider.setVisibility(View.GONE);
                } else if (this.groupLayout.getVisibility() != View.VISIBLE) {
                    headerDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onExplanationShown() {
        EventBus2.postEvent("UPDATE_HEADER_TIMER");
        // The answer is marked committed only after the check request succeeds. On failure the
        // message is shown as a toast, and isCommit is left unchanged.
        executeRequest(new CheckQuestionAction(question), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                question.getUserAnswer().setIsCommit(true);
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
            }
        });
    }
}
