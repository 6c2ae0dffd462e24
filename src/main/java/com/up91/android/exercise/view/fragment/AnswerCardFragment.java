/*
 * Shows the answer sheet as an embedded page instead of a dialog, listing each question index with
 * its answer state from the data policy. onBaseCreate reads the arguments, binds the list and
 * submit button, and builds the first list. setUserVisibleHint rebuilds the list from a freshly
 * fetched state map each time the page becomes visible. Both paths feed showAnswerCards, which
 * keeps one adapter bound to one shared list. Tapping an entry posts QUESTION_CHANGE_POSITION
 * without leaving the page. AnswerItem, the row model, is also used by the dialog version.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.view.adapter.AnswerCardAdapter3;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.IDataPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerCardFragment extends TrackAssistFragment implements View.OnClickListener {
    private ListView listView;
    private TextView submitButton;
    private IDataPolicy dataPolicy;
    private HashMap<String, AnswerState> answerStates;
    private int totalCount;
    private int currentPosition;
    private AnswerCardAdapter3 adapter;
    private ExerciseType exerciseType;
    /**
     * A single-element list whose only element is the current list of AnswerItems; the adapter
     * keeps this exact object.
     */
    private List<Object> answerCards;
    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Posts the tapped list position plus one. Unlike the dialog version, the page stays
            // open.
            EventBus2.sendEvent("QUESTION_CHANGE_POSITION", position + 1);
        }
    };

    private boolean readArguments() {
        Bundle arguments = getArguments();
        dataPolicy = (IDataPolicy) arguments.getSerializable("ANSWER_CARD_DATA_POLICY");
        totalCount = arguments.getInt("ANSWER_CARD_QUESTION_TOTAL_COUNT");
        exerciseType = (ExerciseType) arguments.getSerializable("EXERCISE_TYPE");
        currentPosition = arguments.getInt("ANSWER_CARD_CURRENT_POSITION");
        // Missing int arguments read as 0. Only a missing data policy stops setup.
        return dataPolicy != null;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        if (!readArguments()) {
            return;
        }

        bindViews();
        bindSubmitClick();
        loadAnswerData();
    }

    private void bindSubmitClick() {
        submitButton.setOnClickListener(this);
    }

    private void loadAnswerData() {
        List<AnswerItem> answerItems = new ArrayList<AnswerItem>();
        answerCards = new ArrayList<Object>();

        // The map is fetched here only if setUserVisibleHint has not already stored one.
        if (answerStates == null && dataPolicy != null) {
            answerStates = dataPolicy.getAnswerStateMap();
        }

        if (answerStates != null) {
            for (int i = 0; i < totalCount; ++i) {
                AnswerState state = answerStates.get(String.valueOf(i));
                AnswerItem item = new AnswerItem();
                // RACE_WRONG_EXPLAIN lists only entries that are not RIGHT, including indices with
                // no state at all.
                if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN) {
                    if (state != AnswerState.RIGHT) {
                        item.index = i;
                        item.state = state;
                        answerItems.add(item);
                    }
                } else {
                    item.index = i;
                    item.state = state;
                    answerItems.add(item);
                }
                // Only this path marks the item at currentPosition; an item filtered out above
                // stays unmarked in the list.
                if (i == currentPosition) {
                    item.current = true;
                }
            }
        }
        this.showAnswerCards(answerItems);
        if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN
                || exerciseType == ExerciseType.RACE_ALL_EXPLAIN) {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        listView = (ListView) getView().findViewById(R.id.lv_answer_card);
        submitButton = (TextView) getView().findViewById(R.id.tv_submit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answer_sheet;
    }

    /**
     * This can run before onBaseCreate. In that case dataPolicy is still null and nothing happens.
     * Once arguments are read, the views are already bound, so showAnswerCards can reach the list.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && dataPolicy != null) {
            // The map is fetched again on every visible event, so the list reflects the policy's
            // current states.
            answerStates = dataPolicy.getAnswerStateMap();
            List<AnswerItem> answerItems = new ArrayList<AnswerItem>();

            if (answerStates != null) {
                // The filter matches loadAnswerData, but current is never set, so after a refresh
                // no item is marked current.
                for (int i = 0; i < totalCount; ++i) {
                    AnswerState state = answerStates.get(String.valueOf(i));
                    AnswerItem item = new AnswerItem();
                    if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN) {
                        if (state != AnswerState.RIGHT) {
                            item.index = i;
                            item.state = state;
                            answerItems.add(item);
                        }
                    } else {
                        item.index = i;
                        item.state = state;
                        answerItems.add(item);
                    }
                }
                this.showAnswerCards(answerItems);
            }
        }
    }

    private void showAnswerCards(List<AnswerItem> answer) {
        if (answerCards != null) {
            answerCards.clear();
        } else {
            answerCards = new ArrayList<Object>();
        }
        // The adapter is created on the first call only. Later calls clear and refill the same
        // list, then notify.
        answerCards.add(answer);
        if (adapter == null) {
            adapter = new AnswerCardAdapter3(getActivity(), exerciseType, answerCards, itemClickListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_submit) {
            if (dataPolicy != null) {
                dataPolicy.doCommit(getActivity(), totalCount);
            }
        }
    }

    /**
     * Receives COMMIT_USER_ANSWER but takes no action, so the page stays as it is.
     */
    @ReceiveEvents(name = {"COMMIT_USER_ANSWER"})
    private void commitUserAnswer() {

    }

    /**
     * One answer sheet row: the question index, its state (null when the map has no entry), and
     * whether it is the position passed in the arguments.
     */
    public static class AnswerItem {
        public int index;
        public AnswerState state;
        public boolean current = false;
    }
}
