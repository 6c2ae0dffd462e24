package com.up91.android.exercise.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.ErrorQuestionCheckAction;
import com.up91.android.exercise.action.SubmitQuestionAction;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.request.ErrorQuestionId;
import com.up91.android.exercise.view.adapter.QuestionListAdapter;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.widget.CircleView;

import java.util.ArrayList;
import java.util.List;

public class ErrorQuestionFragment extends BaseQuestionFragment implements View.OnClickListener {

    private CircleView firstCircle;
    private CircleView secondCircle;
    private CircleView thirdCircle;
    private RelativeLayout errorTypeLayout;
    private TextView isOkText;
    private int errorQuestionType;

    public ErrorQuestionFragment() {
    }

    public static ErrorQuestionFragment newInstance(final QuestionParam param) {
        final ErrorQuestionFragment fragment = new ErrorQuestionFragment();
        final Bundle args = new Bundle();
        args.putSerializable("EXERCISE_CONTAINER", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        errorTypeLayout = (RelativeLayout) getView().findViewById(R.id.rl_error_question_type);
        firstCircle = (CircleView) getView().findViewById(R.id.cv_first);
        secondCircle = (CircleView) getView().findViewById(R.id.cv_second);
        thirdCircle = (CircleView) getView().findViewById(R.id.cv_third);
        errorActionBar = (RelativeLayout) bottomView.findViewById(R.id.rl_question_is_ok);
        isOkText = (TextView) bottomView.findViewById(R.id.tv_question_is_ok);
        errorActionBar.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // answerLocked mirrors page visibility here; it decides whether the guide dialog is shown
        // and whether scroll handling runs.
        answerLocked = isVisibleToUser;
        if (isVisibleToUser) {
            startTime = System.currentTimeMillis();
        }
        if (null != exerciseParam && null != question) {
            return;
        }
    }

    @Override
    protected void applyTextSizes(final QuestionParam param, final Question question) {
        super.applyTextSizes(param, question);
        hideLoading();
        // The question is stored before the null check, so a null question also clears the field.
        this.question = question;
        if (getActivity() == null || question == null) {
            return;
        }
        errorQuestionType = this.question.getErrorQuestionType();
        // Both branches rebuild the bottom bar. The second branch also shows an enabled commit
        // button when an answer is already started on a question that is not single choice.
        if (question.getUserAnswer() != null && question.getUserAnswer().isShowExplanation()) {
            initAnswerLists();
        } else {
            initAnswerLists();
            if (this.question.getUserAnswer().getAnswerState() != AnswerState.NONE && !QuestionType.isSingleChoice(
                this.question.getBaseQuestionType())) {
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(true);
            }
        }
        editNote(this.question.getErrorQuestionType());
        // The guide is shown only for the page currently visible to the user.
        if (answerLocked) {
            GuideDialogHelper.showErrorQuestionGuide(getActivity());
        }
        showQuestionHeader(question);
        questionAdapter = new QuestionListAdapter(getActivity(), param, question, itemClickListener);
        questionListView.setAdapter(questionAdapter);
        // Single-choice questions never keep the commit button, even if the branch above made it
        // visible.
        if (QuestionType.isSingleChoice(this.question.getBaseQuestionType())) {
            commitButton.setVisibility(View.GONE);
        }
        // Notes already fetched for this question are reloaded; otherwise they are loaded for the
        // first time.
        if (this.question.isHasGetNoteData()) {
            reloadNotes();
        } else {
            loadNotes();
        }
    }

    @Override
    protected void onAnswerCommitted() {
        // call() does the answer check and the saves, and onSuccess runs applyResult for the view
        // updates.
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                return saveAnswer();
            }

            @Override
            protected void onSuccess(Void result) throws Exception {
                applyResult(result);
            }

            public Void saveAnswer() throws Exception {
                question.getUserAnswer().checkCorrectAnswer(question.getSubQuestions(), question.getCorrectAnswer());
                // The value changes only once the explanation is showing. A right answer raises it
                // by one up to 3, and a wrong answer resets it to 1. For example 2 then right
                // gives 3, 3 then right stays 3, and 3 then wrong gives 1.
                if (question.getUserAnswer().isShowExplanation()) {
                    if (AnswerState.RIGHT == question.getUserAnswer().getAnswerState()) {
                        if (question.getErrorQuestionType() < 3) {
                            final int mErrorQuestionType = question.getErrorQuestionType();
                            question.setErrorQuestionType(mErrorQuestionType + 1);
                        }
                    } else {
                        question.setErrorQuestionType(1);
                    }
                    errorQuestionType = question.getErrorQuestionType();
                    question.save();
                }
                // The user answer is saved on every commit, even when the explanation is not yet
                // shown.
                question.getUserAnswer().save();
                return null;
            }

            protected void applyResult(Void result) throws Exception {
                super.onSuccess(result);
                questionAdapter.notifyDataSetChanged();
                if (question.getUserAnswer().isShowExplanation()) {
                    if (question.isHasGetNoteData()) {
                        reloadNotes();
                    } else {
                        loadNotes();
                    }
                    onExplanationShown();
                    initAnswerLists();
                    editNote(question.getErrorQuestionType());
                    // A group question is scrolled back to its first item after the explanation
                    // appears.
                    if (question.isGroup()) {
                        questionListView.setSelection(0);
                    }
                    EventBus2.post("UPDATE_COLLECTION");
                }

            }
        }.execute();
    }

    @ReceiveEvents(name = {"UPDATE_SUBJECT_ANSWER_DATA"})
    private void updateSubjectAnswerData(int questionId) {
        if (question != null && question.getQuestionId() == questionId) {
            if (AnswerState.RIGHT == question.getUserAnswer().getAnswerState()) {
                if (question.getErrorQuestionType() < 3) {
                    final int mErrorQuestionType = question.getErrorQuestionType();
                    question.setErrorQuestionType(mErrorQuestionType + 1);
                }
            } else {
                question.setErrorQuestionType(1);
                question.getUserAnswer().setSetIWill(false);
                question.getUserAnswer().save();
            }
            errorQuestionType = question.getErrorQuestionType();
            question.save();
            initAnswerLists();
            editNote(question.getErrorQuestionType());
        }
    }

    @Override
    protected void onListScrolled() {
        // No header changes while the page is not the visible one.
        if (!answerLocked) {
            return;
        }
        if (question != null) {
            if (question.isGroup()) {
                // At the top of the list the group panel and its button are hidden. Once scrolled
                // away, the button is shown unless the group panel is already open. Non-group
                // questions toggle only the header divider the same way.
                if (questionListView.getFirstVisiblePosition() == 0) {
                    animateGroupPanel(false);
                    setGroupButtonVisible(false);
                } else {
                    if (groupLayout.getVisibility() != View.VISIBLE) {
                        setGroupButtonVisible(true);
                    }
                }
            } else {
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

    /**
     * All three circles are first reset to colour 4, then the circle matching errorType gets that
     * colour; for example 2 colours only the second circle. Values outside 1 to 3 leave all three
     * at 4.
     */
    private void editNote(int errorType) {
        firstCircle.setColor(4);
        secondCircle.setColor(4);
        thirdCircle.setColor(4);
        if (1 == errorType) {
            firstCircle.setColor(errorType);
        } else if (2 == errorType) {
            secondCircle.setColor(errorType);
        } else if (3 == errorType) {
            thirdCircle.setColor(errorType);
        }
    }

    private void showQuestionHeader(Question question) {
        getView().findViewById(R.id.rl_header).setVisibility(View.VISIBLE);
        errorTypeLayout.setVisibility(View.VISIBLE);
        // Shows the 1-based position of this question id in the full id list; indexOf gives -1 for
        // an id not in the list, which displays as 0.
        positionText.setText(
            "" + (exerciseParam.getAllQuestionIds().indexOf(Integer.valueOf(questionId)) + 1));
        totalText.setText("/" + exerciseParam.getTotalCount());
        questionTypeText.setText(QuestionType.getTypeName(question.getBaseQuestionType()));

        // A group question renders its complex body only when it is non-empty; a single question
        // renders the body of its first sub-question.
        if (question.isGroup()) {
            if (!TextUtils.isEmpty(question.getComplexBody())) {
                ComplexBodyRenderer.render(complexText, 0, question.getComplexBody(), getActivity(), true);
            }
        } else {
            ComplexBodyRenderer.render(complexText, 0, question.getSubQuestions().get(0).getBody(), getActivity(), true);
        }
    }

    private void parseArguments() {
        this.loader.show();
        int wantOfFlag = question.getUserAnswer().isSetIWill() ? 0 : 1;
        executeRequest(new ErrorQuestionCheckAction(new ErrorQuestionId(questionId, wantOfFlag)),
            new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean info) {
                    loader.dismiss();
                    // Local state changes only when the server answers true; on false nothing
                    // changes beyond dismissing the loader.
                    if (info) {
                        new SafeAsyncTask2<Void>() {
                            @Override
                            public Void call() throws Exception {
                                return updateIWill();
                            }

                            @Override
                            protected void onSuccess(Void result) throws Exception {
                                applyResult(result);
                            }

                            public Void updateIWill() throws Exception {
                                if (question != null) {
                                    // Turning the flag off restores errorQuestionType from the
                                    // field, and turning it on forces the value to 3.
                                    if (question.getUserAnswer().isSetIWill()) {
                                        question.getUserAnswer().setSetIWill(false);
                                        question.getUserAnswer().save();
                                        question.setErrorQuestionType(errorQuestionType);
                                    } else {
                                        question.getUserAnswer().setSetIWill(true);
                                        question.setErrorQuestionType(3);
                                        question.getUserAnswer().save();
                                    }
                                }
                                return null;
                            }

                            protected void applyResult(Void result) throws Exception {
                                super.onSuccess(result);
                                // Skips view updates if the question or its user answer went away
                                // while the task ran.
                                if (question == null || question.getUserAnswer() == null) {
                                    return;
                                }
                                initAnswerLists();
                                editNote(question.getErrorQuestionType());
                                errorActionBar.setEnabled(true);
                            }
                        }.execute();

                    }
                }

                @Override
                public void onFail(RequestCallback.MessageProvider messageProvider) {
                    loader.dismiss();
                    showToast(messageProvider.getMessage());
                }
            });
    }

    private void initAnswerLists() {
        if (question.getUserAnswer().isShowExplanation()) {
            errorActionBar.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.GONE);
        } else {
            errorActionBar.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
        }
        if (question.getUserAnswer().isSetIWill()) {
            isOkText.setTextColor(ThemeManager.getThemeColor(R.attr.common_white_bg_black));
            final Drawable drawable = getActivity().getResources()
                .getDrawable(ThemeManager.getThemeResourceId(R.attr.ic_error_question_iwill_select));
            // Bounds are set here because setCompoundDrawables draws a drawable with whatever
            // bounds it already has.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            isOkText.setCompoundDrawables(drawable, null, null, null);
            errorActionBar.setBackgroundResource(
                ThemeManager.getThemeResourceId(R.attr.paper_prepare_btn_blue_bg_selector));
        } else {
            isOkText.setTextColor(ThemeManager.getThemeColor(R.attr.color_question_position));
            final Drawable drawable = getActivity().getResources()
                .getDrawable(ThemeManager.getThemeResourceId(R.attr.ic_error_question_iwill_normal));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            isOkText.setCompoundDrawables(drawable, null, null, null);
            errorActionBar.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_set_iwll_selector));
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.rl_question_is_ok && question != null) {
            parseArguments();
        }
    }

    @Override
    protected void onExplanationShown() {
        UserAnswer userAnswer = question.getUserAnswer();
        List<String> userAnswers = new ArrayList<String>();
        for (UserAnswer.SubUserAnswer subUserAnswer : userAnswer.getSubUserAnswers()) {
            userAnswers.add(subUserAnswer.getAnswer());
        }
        // Sends the question to the server; a success needs no action, and a failure only shows
        // the server message.
        executeRequest(new SubmitQuestionAction(question), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean info) {
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
            }
        });
    }
}
