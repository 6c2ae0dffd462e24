/*
 * Runs a practice session over a list of previously missed questions for one knowledge node, and
 * can move on to later nodes within the same screen. isArgumentsValid reads the node from the
 * arguments and creates the exercise. requestExerciseData clears local notes, cache and answers,
 * then fetches the node's question ids and serial id and calls showExerciseReady.
 * prepareExerciseView builds the pager adapter once and refreshes it with that state.
 * onNextKnowledgeClick swaps in the next node and calls startLoading, while doBack submits the
 * serial id before finishing the activity.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.ErrorQuestionAction;
import com.up91.android.exercise.action.SubmitTextAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.ErrorQuestion;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.service.model.request.RequestErrorQuestion;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;

import java.util.List;

public class ErrorQuestionExerciseFragment extends BaseExerciseFragment {

    /**
     * Filled in isArgumentsValid from the argument stored under the same key; later nodes are
     * copied into this same object by onNextKnowledgeClick.
     */
    @Restore(value = "ERROR_QUESTION_KNOWLEDGE")
    private ErrowQuestionKnowledge errowQuestionKnowledge;
    private List<ErrorQuestion> errorQuestionList;
    private int questionType;
    private int catalogId;
    /**
     * Serial id returned with the question list; it is passed to the adapter as its source and
     * sent by doBack, and is reset to an empty string before a new node is fetched.
     */
    private String serialId;

    public static ErrorQuestionExerciseFragment newInstance(Bundle bundle){
        ErrorQuestionExerciseFragment fragment = new ErrorQuestionExerciseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void requestExerciseData() {
        // These three clears run before the request, so notes, cached questions and answers from
        // an earlier node are already gone when the new ids arrive.
        ExerciseDataManager.deleteNotes();
        ExerciseDataManager.clearExerciseCache();
        ExerciseDataManager.clearUserAnswers();
        executeRequest(new ErrorQuestionAction(questionType, catalogId),
            new RequestCallback<RequestErrorQuestion>() {
                @Override
                public void onSuccess(RequestErrorQuestion info) {
                    // A null response, null ids or zero ids all count as a load failure rather
                    // than an empty exercise.
                    if (null == info || null == info.getQuestionIds() || info.getQuestionIds().size() <= 0) {
                        showLoadFailed();
                    } else {
                        errorQuestionList = info.getErrorQuestionList();
                        serialId = info.getSerialId();
                        // questionIds is refilled in place rather than replaced, so the list
                        // instance already held by the exercise and the pager adapter stays the
                        // same one.
                        questionIds.clear();
                        questionIds.addAll(info.getQuestionIds());
                        totalCount = questionIds.size();
                        exercise.setQuestionIds(questionIds);
                        showExerciseReady();
                    }
                }

                @Override
                public void onFail(RequestCallback.MessageProvider messageProvider) {
                    showLoadFailed();
                }
            });
    }

    @Override
    public void loadQuestions() {

    }

    @Override
    protected void prepareExerciseView() {
        // The adapter is created only on the first call; for later nodes the existing adapter is
        // reused and only the setters below update it.
        if (null == exercisePagerAdapter) {
            exercisePagerAdapter = new QuestionPagerAdapter(getActivity(), getChildFragmentManager(),
                new ErrorQuestionFragment(), questionIds, exercise.getShowPolity());
        }
        exercisePagerAdapter.setQuestionIds(questionIds);
        exercisePagerAdapter.setTotalCount(totalCount);
        exercisePagerAdapter.setSource(serialId);
        exercisePagerAdapter.setErrorQuestions(errorQuestionList);
        exercisePagerAdapter.setNodeTitle(errowQuestionKnowledge.getNextKnowledgeTitle());
        exercisePagerAdapter.setHasNextNode(errowQuestionKnowledge.isLastKnowledge());
        exercisePager.setAdapter(exercisePagerAdapter);
        // On the last node the next-node menu item is hidden and the finish button is restyled.
        // Otherwise the menu label is built from the next_knowledge_title format string and the
        // next node's title.
        if (errowQuestionKnowledge.isLastKnowledge()) {
            tvMenuNextKnowledge.setVisibility(View.GONE);
            tvMenuFinish.setBackgroundResource(
                ThemeManager.getThemeResourceId(R.attr.btn_submit_answer_selector));
            tvMenuFinish.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));
        } else {
            tvMenuNextKnowledge.setText(String.format(getString(R.string.next_knowledge_title),
                errowQuestionKnowledge.getNextKnowledgeTitle()));
        }
    }


    @Override
    protected void loadNextPage() {

    }

    @Override
    protected void doBack() {
        loadingView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        // Both outcomes finish the activity. Only a successful submit clears stored user answers;
        // a failure shows the server message first.
        executeRequest(new SubmitTextAction(serialId), new RequestCallback<None>() {
            @Override
            public void onSuccess(None none) {
                ExerciseDataManager.clearUserAnswers();
                getActivity().finish();
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
                getActivity().finish();
            }
        });
    }

    @Override
    protected boolean isArgumentsValid() {
        final Bundle arguments = getArguments();
        // Without arguments the fragment reports invalid input before anything else is read.
        if (arguments == null) {
            return false;
        }
        errowQuestionKnowledge =
                (ErrowQuestionKnowledge) arguments.getSerializable("ERROR_QUESTION_KNOWLEDGE");
        // Type and catalog id are the two values ErrorQuestionAction needs to fetch this node's
        // questions.
        questionType = errowQuestionKnowledge.getType();
        catalogId = errowQuestionKnowledge.getCatalogId();

        exercise = new ComQuestionExercise();

        return true;
    }

    @Override
    protected void onNextKnowledgeClick() {
        List<ErrowQuestionKnowledge> knowledgeList = errowQuestionKnowledge.getNodeLevelData();
        // Does nothing when there is no further node to move to.
        if (null != knowledgeList && knowledgeList.size() > 0) {
            setCollectButtonsEnabled(false);
            serialId = "";
            // Copies the first pending node into the current knowledge object and then removes it
            // from the list read at the start of this call, so catalog id, type and title below
            // come from that node.
            errowQuestionKnowledge.cloneData(knowledgeList.get(0));
            knowledgeList.remove(0);
            catalogId = errowQuestionKnowledge.getCatalogId();
            questionType = errowQuestionKnowledge.getType();
            nextKnowledgeTitle.setText(errowQuestionKnowledge.getTitle());
            animateHeader(false);
            startLoading();
        }
    }

    @Override
    protected void showExerciseReady() {
        super.showExerciseReady();
        // The timer is hidden in this mode after the base class has shown the exercise.
        if (null != timerView) {
            timerView.setVisibility(View.GONE);
        }
    }
}
