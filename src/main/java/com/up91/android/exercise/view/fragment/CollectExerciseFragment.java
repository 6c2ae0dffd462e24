/*
 * Runs a practice session over one collection catalog and hands each question page to
 * CollectQuestionFragment. isArgumentsValid reads the serialized catalog. loadQuestions builds the
 * per-user, per-course, per-catalog cache key and the cache, and both must exist before
 * requestExerciseData reads them. requestExerciseData clears cached notes, questions and answers,
 * then asks SpCollectSerialAction for the serial and its question ids. Its success callback fills
 * questionIds, stores a progress record under the key, and keeps the last answered position, which
 * prepareExerciseView uses to place the pager. The COLLECTION_QUESTION_DONW event re-reads the
 * record that the question pages write under the same cache name, and doBack submits the serial
 * before finishing the activity.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.SpCollectSerialAction;
import com.up91.android.exercise.action.SubmitTextAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.CollectCataloge;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.SpCollectQuestion;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;

import java.util.List;

public class CollectExerciseFragment extends BaseExerciseFragment {
    private int catalogId;
    /**
     * Comes from the catalog and is sent with catalogId to SpCollectSerialAction; it is replaced
     * when the next catalog is taken.
     */
    private int markResult;
    /**
     * Set from the loaded serial, given to the pager adapter as its source and submitted by
     * doBack; onNextKnowledgeClick resets it to an empty string before reloading.
     */
    private String serialId;

    private CollectCataloge catalog;

    public ObjectCache<String, SpCollectQuestion> cache;
    /**
     * For user 7, course 3 and catalog 12 this becomes "COLLECTION_QUESTION_7_3_12".
     */
    public String cacheKey;
    /**
     * Progress record read from the cache before the request and passed to it; it may be null
     * until the first successful load.
     */
    public SpCollectQuestion collectQuestion;
    /**
     * Index of the last answered question as the server reports it; a negative value means the
     * pager keeps its default page.
     */
    private int lastAnswerPosition;

    public static CollectExerciseFragment newInstance(Bundle bundle) {
        CollectExerciseFragment tab = new CollectExerciseFragment();
        tab.setArguments(bundle);
        return tab;
    }

    /**
     * Left empty because the success callback of requestExerciseData receives the whole id list in
     * one response.
     */
    @Override
    protected void loadNextPage() {
    }

    @Override
    public void loadQuestions() {
        // Despite its name, state holds the course id and becomes the third part of the key.
        int state = AssistModule.INSTANCE.getUserState().getCourseId();
        long userId = AssistModule.INSTANCE.getUserState().getUserId();
        CommonConfig.setScreenSize(state, catalogId);
        cacheKey = new StringBuffer("COLLECTION_QUESTION").append("_")
                .append(String.valueOf(userId)).append("_")
                .append(String.valueOf(state)).append("_")
                .append(String.valueOf(catalogId)).toString();

        cache = new ObjectCache<String, SpCollectQuestion>(getActivity(),
                "COLLECTION_QUESTION", SpCollectQuestion.class);
    }

    @Override
    protected void showAnswerCard() {
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                new DialogHelper.DialogBuilder<DialogFragment>() {
                    @Override
                    public DialogFragment build() {
                        // The dialog gets the total question count and the pager's current 0-based
                        // page so it can mark where the user is.
                        return AnswerCardDialogFragment.newInstance(exercise.getExerciseType(),
                                exercise.getDataPolity(), questionIds.size(),
                                exercisePager.getCurrentItem());
                    }
                }, "answercard_dialog");
    }

    /** The card's tapped number, 1-based, selects its question. */
    @ReceiveEvents(name = "QUESTION_CHANGE_POSITION")
    private void changeQuestionPosition(Object object) {
        // Tapping 3 on the card moves the pager to page 2.
        exercisePager.setCurrentItem((Integer) object - 1);
    }

    @Override
    protected boolean isArgumentsValid() {
        Bundle extra = getArguments();
        // Without arguments the fragment reports itself invalid; a bundle that lacks
        // "collect_catalog" would instead throw at getMarkResult.
        if (extra == null)
            return false;
        catalog = (CollectCataloge) extra.getSerializable("collect_catalog");
        markResult = catalog.getMarkResult();
        catalogId = catalog.getCatalogId();

        // Created here so that the success callback has an exercise to give the question ids to.
        exercise = new ComQuestionExercise();
        return true;
    }

    @Override
    protected void requestExerciseData() {
        // 移除缓存的笔记
        ExerciseDataManager.deleteNotes();
        // Clears stored answers and questions before the request so pages of the new serial never
        // show state left from an earlier session.
        ExerciseDataManager.clearCachedQuestions();
        ExerciseDataManager.clearUserAnswers();

        // Null on a first visit; the action receives whatever the cache holds.
        collectQuestion = cache.get(cacheKey);
        executeRequest(new SpCollectSerialAction(markResult, catalogId, collectQuestion),
                new RequestCallback<ExerciseSerial>() {
                    @Override
                    public void onFail(RequestCallback.MessageProvider provider) {
                        showLoadFailed();
                    }

                    @Override
                    public void onSuccess(ExerciseSerial result) {
                        if (result == null) {
                            showLoadFailed();
                            return;
                        }

                        serialId = result.getSerialId();
                        // The list is cleared and refilled in place rather than replaced, so the
                        // adapter and exercise that hold this same list see the new ids.
                        questionIds.clear();
                        questionIds.addAll(result.getQuestionIds());
                        totalCount = questionIds.size();

                        exercise.setQuestionIds(questionIds);

                        // Ensures a record exists under the key after every successful load, even
                        // when nothing was cached before.
                        collectQuestion = (collectQuestion == null) ? new SpCollectQuestion() : collectQuestion;
                        cache.put(cacheKey, collectQuestion);

                        lastAnswerPosition = result.getLastAnswerQuestionPosition();

                        showExerciseReady();
                    }
                });
    }

    @Override
    protected void prepareExerciseView() {
        // The adapter is built once and reused when the next catalog loads; the setters below
        // refresh it each time.
        if (exercisePagerAdapter == null) {
            CollectQuestionFragment menageFragment = new CollectQuestionFragment();
            exercisePagerAdapter = new QuestionPagerAdapter(getActivity(), getChildFragmentManager(),
                    menageFragment, questionIds, exercise.getShowPolity());
        }
        exercisePagerAdapter.setQuestionIds(questionIds);
        exercisePagerAdapter.setTotalCount(totalCount);
        exercisePagerAdapter.setSource(serialId);
        exercisePagerAdapter.setNodeTitle(catalog.getNextKnowledgeTitle());
        exercisePagerAdapter.setHasNextNode(catalog.isLastKnowledge());
        exercisePager.setAdapter(exercisePagerAdapter);
        ((View) ibAnswerCard.getParent()).setVisibility(View.VISIBLE); // the header's 答题卡 (with its word) shows where it opens a card

        // On the last catalog the next button is hidden and the finish button takes the submit
        // styling.
        if (catalog.isLastKnowledge()) {
            tvMenuNextKnowledge.setVisibility(View.GONE);
            tvMenuFinish.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.btn_submit_answer_selector));
            tvMenuFinish.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));

        } else {
            tvMenuNextKnowledge.setText(String.format(getString(R.string.next_knowledge_title), catalog.getNextKnowledgeTitle()));
        }

        // 定位未完成答题的第一题
        if (lastAnswerPosition >= 0) {
            // With lastAnswerPosition 4 the pager opens on page 5, the question after the last
            // answered one.
            exercisePager.setCurrentItem(lastAnswerPosition + 1);
            showToast(getString(R.string.continue_to_answer));
        }
    }

    @Override
    protected void doBack() {
        // Shows the loading view without its text while the serial is being submitted.
        loadingView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        executeRequest(
                new SubmitTextAction(serialId),
                new RequestCallback<None>() {
                    @Override
                    public void onFail(RequestCallback.MessageProvider provider) {
                        // A failed submit still closes the activity, after showing the server
                        // message; only success clears the stored answers.
                        showToast(provider.getMessage());
                        getActivity().finish();
                    }

                    @Override
                    public void onSuccess(None result) {
                        ExerciseDataManager.clearUserAnswers();
                        getActivity().finish();
                    }
                }
        );
    }

    @Override
    protected void showExerciseReady() {
        super.showExerciseReady();
        if (timerView != null) {
            // Hides the timer that the base ready view may have shown.
            timerView.setVisibility(View.GONE);
        }
    }


    /**
     * When the record points at firstVisibleQuestionId, it moves the record one entry back in its
     * own id list, or clears the cache at index 0; a stored id of 0 never matches. With list [11,
     * 22, 33], index 2 and stored id 33, a call with 33 stores 22.
     */
    public void removeCollectedQuestion(int firstVisibleQuestionId) {
        if (collectQuestion != null) {
            int questionId = collectQuestion.getQuestionId();
            if (questionId != 0 && firstVisibleQuestionId == questionId) {
                if (collectQuestion.getQuestionIdIndex() == 0) {
                    cache.clear();
                } else {
                    int tempId = collectQuestion.getQuestionIdList().get(collectQuestion.getQuestionIdIndex() - 1);
                    collectQuestion.setQuestionId(tempId);
                    cache.put(cacheKey, collectQuestion);
                }
            }
        }
    }

    @ReceiveEvents(name = "COLLECTION_QUESTION_DONW")
    public void onCollectionQuestionDone() {
        // Picks up the record that a question page has just written to the cache.
        collectQuestion = cache.get(cacheKey);
    }

    @Override
    protected void onNextKnowledgeClick() {
        // The next catalog is the head of the node-level list, and removing it lets each click
        // advance one step; an empty or null list leaves the screen unchanged.
        List<CollectCataloge> list = catalog.getNodeLevelData();
        if (list != null && list.size() > 0) {
            setCollectButtonsEnabled(false);
            serialId = "";
            // Copies the next catalog into the current one so that prepareExerciseView reads the
            // new titles and flags.
            catalog.cloneData(list.get(0));
            list.remove(0);
            catalogId = catalog.getCatalogId();
            markResult = catalog.getMarkResult();
            nextKnowledgeTitle.setText(catalog.getTitle());
            animateHeader(false);
            // Restarts loading with the new catalogId and markResult.
            startLoading();
        }
    }
}
