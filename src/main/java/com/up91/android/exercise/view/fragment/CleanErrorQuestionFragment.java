/*
 * Shows one question page inside the wrong-question pager. Becoming visible locks answering and
 * starts the timer. applyTextSizes receives the loaded question, renders its header and options,
 * sets the commit button state and loads notes. Once an answer is committed, it is graded and
 * saved, then the done and right flags are updated. The UPDATE_MENU_DATA event is posted, and
 * onExplanationShown sends the result to the server. State such as question, exerciseParam,
 * answerLocked and isGroupVisible is shared with the base fragment.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.CheckQuestionAction;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.adapter.QuestionListAdapter;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;

/**
 * 刷错题练习答题界面。
 */
public class CleanErrorQuestionFragment extends BaseQuestionFragment {

    /**
     * The parameter is stored under "EXERCISE_CONTAINER", presumably for the base fragment to read
     * back.
     */
    public static CleanErrorQuestionFragment newInstance(QuestionParam exerciseParam) {
        CleanErrorQuestionFragment f = new CleanErrorQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", exerciseParam);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // answerLocked mirrors visibility, and startTime marks the moment the page became visible.
        answerLocked = isVisibleToUser;
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis();
        }
        // The question may not be loaded yet when visibility first changes. In that case
        // applyTextSizes shows the guide once loading finishes.
        if (exerciseParam != null && question != null) {
            if (isVisibleToUser && !exerciseParam.getShowPolicy().isShowExplanation()) {
                GuideDialogHelper.showMultiChoiceGuide(getActivity(), question.getBaseQuestionType());
                // Clearing isGroupVisible stops applyTextSizes from showing the same guide a
                // second time.
                isGroupVisible = false;
            }

        }
    }

    @Override
    protected void applyTextSizes(QuestionParam param, Question q) {
        super.applyTextSizes(param, q);
        hideLoading();
        question = q;

        if (getActivity() != null && question != null) {
            if (answerLocked) {
                // The guide is shown only on the visible page, only before explanations are shown,
                // and only once.
                if (isGroupVisible
                        && !exerciseParam.getShowPolicy().isShowExplanation()) {
                    GuideDialogHelper.showMultiChoiceGuide(getActivity(), question.getBaseQuestionType());
                    isGroupVisible = false;
                }
            }
            showQuestionHeader(question);

            questionAdapter = new QuestionListAdapter(getActivity(), param, question, itemClickListener);
            questionListView.setAdapter(questionAdapter);

            // Commit button states: hidden once the explanation shows, and visible and enabled for
            // a non-single-choice question with an answer state. It is visible for a
            // non-single-choice question with no answer, and hidden for single choice.
            if (this.question.getUserAnswer().isShowExplanation()) { // 已显示解析，隐藏提交答案按钮
                commitButton.setVisibility(View.GONE);

            } else if (this.question.getUserAnswer().getAnswerState() != AnswerState.NONE && !QuestionType.isSingleChoice(this.question.getBaseQuestionType())) {
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(true);

            } else if (!QuestionType.isSingleChoice(this.question.getBaseQuestionType())) { // 如果实在是没有答案记录
                commitButton.setVisibility(View.VISIBLE);
            } else { // 说明可能是单选题，则隐藏提交答案按钮
                commitButton.setVisibility(View.GONE);
            }
        }

        // Notes load only when a question was supplied. Already fetched notes are reloaded, and
        // otherwise they are fetched.
        if (this.question == null) {
            return;
        }
        if (this.question.isHasGetNoteData()) {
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
                // call() grades the answer against the sub-questions and the correct answer, tags
                // it with the serial id and saves it. The view updates wait for onSuccess.
                question.getUserAnswer().checkCorrectAnswer(question.getSubQuestions(), question.getCorrectAnswer());
                question.getUserAnswer().setSerialId(question.getSerialId());

                question.getUserAnswer().save();
                return null;
            }

            @Override
            protected void onSuccess(Void obj) throws Exception {
                super.onSuccess(obj);
                questionAdapter.notifyDataSetChanged();
                // Everything below runs only when grading left the explanation shown.
                if (question.getUserAnswer().isShowExplanation()) {
                    if (question.isHasGetNoteData()) {
                        reloadNotes();

                    } else {
                        loadNotes();
                    }
                    // 显示解析
                    if (question.isGroup()) {
                        // 滚动到最顶部
                        questionListView.smoothScrollToPosition(0);
                    }
                    if (!question.isHasDone()) {
                        question.setHasDone(true);
                    }

                    // The answer-change flag saved here is what the dialog's finishWithResult
                    // counts as answered.
                    question.getUserAnswer().setAnswerChange(true);
                    question.getUserAnswer().save();


                    // Subjective questions skip the right or wrong bookkeeping.
                    if (!question.isSubjectQuestion()) {

                        // isAnswerChange is true only on a first right answer or a right-to-wrong
                        // flip. Wrong then right gives true, right twice gives false, and wrong
                        // twice gives false.
                        if (AnswerState.RIGHT == question.getUserAnswer().getAnswerState()) {
                            if (!question.isHasRight()) { // 第一次做对
                                question.setHasRight(true);
                                question.setIsAnswerChange(true);
                            } else { // 无需更新
                                question.setIsAnswerChange(false);
                            }
                        } else if (AnswerState.WRONG == question.getUserAnswer().getAnswerState()) {
                            if (question.isHasRight()) { // 由对变错，更新
                                question.setHasRight(false);
                                question.setIsAnswerChange(true);
                            } else { // 因为当前是错，上一次也是错，无需更新，故取消掉
                                question.setIsAnswerChange(false);
                            }
                        }
                        question.save();
                    }


                    // 发送消息更新答题结果
                    EventBus2.post("UPDATE_MENU_DATA", question);
                    // The commit button is hidden because the answer is already graded.
                    commitButton.setVisibility(View.GONE);

                    onExplanationShown();
                }
            }
        }.execute();


    }

    @Override
    protected void onListScrolled(){
        if (question == null)
            return;

        if(question.isGroup()) {
            // In a group question, scrolling back to the top collapses the group panel and hides
            // its button. Further down, the button and a one-time guide appear only while the
            // panel is hidden.
            if (questionListView.getFirstVisiblePosition() == 0) {
                animateGroupPanel(false);
                setGroupButtonVisible(false);

            } else {
                if (groupLayout.getVisibility() != View.VISIBLE) { // 仅在Header隐藏时显示
                    setGroupButtonVisible(true);
                    if (!exerciseParam.getShowPolicy().isShowExplanation() && !hasLoaded) { // 首次加载提示界面
                        // hasLoaded takes the helper's return value, so the guide is retried until
                        // the helper reports it as shown.
                        hasLoaded = GuideDialogHelper.showGroupPointGuideIfNeeded(
                                getActivity(), question.getBaseQuestionType());
                    }
                }
            }
        } else {
            if (questionListView.getFirstVisiblePosition() == 0) {
                // Non-group questions show the header divider only when scrolled past the first
                // row and the group layout is hidden.
                headerDivider.setVisibility(View.GONE);
            } else if (groupLayout.getVisibility() != View.VISIBLE) {
                headerDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @ReceiveEvents(name = "UPDATE_FONT_SIZE")
    private void updateFontSize(int index) {
        // Stores the new font index, redraws the options and resizes the question body text.
        FontManager.setFontIndex(index);
        if (questionAdapter != null) {
            questionAdapter.notifyDataSetChanged();
        }
        complexText.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_16));
    }

    /**
     * 显示题目头部：题号、题型和题干
     */
    private void showQuestionHeader(Question q) {
        commitButton.setText(getText(R.string.check_question_answer));
        getView().findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
        // The page number comes from the question's index in the full list plus one. For id 9 in
        // [3,7,9] this gives "3" and "/3". An id not in the list would show "0".
        positionText.setText("" + (exerciseParam.getAllQuestionIds().indexOf(Integer.valueOf(questionId)) + 1));
        totalText.setText("/" + exerciseParam.getAllQuestionIds().size());
        questionTypeText.setText(QuestionType.getTypeName(q.getBaseQuestionType()));
        if (q.isGroup()) {
            // A group question renders its shared body only when it is non-empty. Other questions
            // render the body of their first sub-question.
            if(!TextUtils.isEmpty(q.getComplexBody())) {
                ComplexBodyRenderer.render(complexText, 0, q.getComplexBody(), getActivity(), true);
            }
        } else {
            ComplexBodyRenderer.render(complexText, 0, q.getSubQuestions().get(0).getBody(),
                    getActivity(), true);
        }

    }

    /**
     * 通知计时器更新，并提交本题的答题结果。
     */
    @Override
    protected void onExplanationShown() {
        // Asks the header timer to update, then submits this question through CheckQuestionAction.
        EventBus2.post("UPDATE_HEADER_TIMER");

        // A successful reply is ignored. Only failures reach the user, as a toast.
        executeRequest(new CheckQuestionAction(question), new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFail(MessageProvider error) {
                showToast(error.getMessage());
            }
        });
    }
}
