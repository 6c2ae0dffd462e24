/*
 * Shows a full-screen answer sheet dialog that lists each question's answer state, built from the
 * arguments that newInstance packs. onBaseCreate reads those arguments, binds the views and the
 * submit and back buttons, then builds one AnswerItem per question index from the data policy's
 * state map and hands the list to AnswerCardAdapter3. Tapping an entry posts
 * QUESTION_CHANGE_POSITION and closes the dialog. Submit hands off to the data policy's doCommit,
 * and a COMMIT_USER_ANSWER event also closes the dialog.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.view.adapter.AnswerCardAdapter3;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.IDataPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerCardDialogFragment extends AssistDialogFragment implements android.view.View.OnClickListener {
    private ListView answerListView;
    private TextView submitButton;
    private ImageButton backButton;
    private IDataPolicy dataPolicy;
    /**
     * The list the adapter is bound to; it holds a single element, which is the whole list of
     * AnswerItems.
     */
    private List<Object> answerCards;
    /**
     * Answer states keyed by the question index as a string. The map is fetched from the data
     * policy only once, the first time loadAnswerCards runs.
     */
    private HashMap<String, AnswerState> answerStates;
    private int totalCount;
    private ExerciseType exerciseType;
    private int currentPosition;
    private RelativeLayout headerLayout;
    private AnswerCardAdapter3 adapter;
    /**
     * Posts the tapped list position plus one, then closes the dialog. dismissAllowingStateLoss
     * avoids the exception that a plain dismiss throws if the host's state has already been saved.
     */
    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventBus2.sendEvent("QUESTION_CHANGE_POSITION", position + 1);
            AnswerCardDialogFragment.this.dismissAllowingStateLoss();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    /**
     * The argument keys written here must match the ones readArguments reads back.
     */
    public static AnswerCardDialogFragment newInstance(final ExerciseType exerciseType, final IDataPolicy dataPolicy,
                                                       final int totalCount, final int currentPosition) {
        AnswerCardDialogFragment o = new AnswerCardDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXERCISE_TYPE", exerciseType);
        args.putSerializable("ANSWER_CARD_DATA_POLICY", dataPolicy);
        args.putInt("ANSWER_CARD_QUESTION_TOTAL_COUNT", totalCount);
        args.putInt("ANSWER_CARD_CURRENT_POSITION", currentPosition);
        o.setArguments(args);
        return o;
    }

    /**
     * A missing int key reads as 0. The method returns false only when there is no data policy, so
     * totalCount and currentPosition may still be 0.
     */
    private boolean readArguments() {
        Bundle arguments = getArguments();
        dataPolicy = (IDataPolicy) arguments.getSerializable("ANSWER_CARD_DATA_POLICY");
        totalCount = arguments.getInt("ANSWER_CARD_QUESTION_TOTAL_COUNT");
        exerciseType = (ExerciseType) arguments.getSerializable("EXERCISE_TYPE");
        currentPosition = arguments.getInt("ANSWER_CARD_CURRENT_POSITION");

        return dataPolicy != null;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Without a data policy nothing is bound, so the list stays empty and the buttons have no
        // listeners.
        if (!readArguments()) {
            return;
        }

        bindViews();
        bindListeners();
        loadAnswerCards();
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void loadAnswerCards() {
        List<AnswerCardFragment.AnswerItem> answerItems = new ArrayList<AnswerCardFragment.AnswerItem>();
        answerCards = new ArrayList<Object>();

        // The field starts out null, so the first call loads the map; any later call reuses the
        // same map.
        if (answerStates == null && dataPolicy != null) {
            answerStates = dataPolicy.getAnswerStateMap();
        }
        if (answerStates != null) {
            // Indices run from 0 to totalCount - 1. An index with no entry in the map gives a null
            // state.
            for (int i = 0; i < totalCount; ++i) {
                AnswerState state = answerStates.get(String.valueOf(i));
                AnswerCardFragment.AnswerItem item = new AnswerCardFragment.AnswerItem();
                // In RACE_WRONG_EXPLAIN mode, only entries that are not RIGHT are kept, and null
                // states count as not RIGHT. For example, with totalCount 3 and states {0: RIGHT,
                // 1: WRONG}, items 1 and 2 are listed.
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
                // The current flag is set even on an item that was filtered out above. That item
                // is not in the list, so no entry is marked.
                if (i == currentPosition) {
                    item.current = true;
                }
            }
        }
        showAnswerCards(answerItems);
        if (exerciseType == ExerciseType.RACE_WRONG_EXPLAIN
                || exerciseType == ExerciseType.RACE_ALL_EXPLAIN) {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        answerListView = (ListView) getView().findViewById(R.id.lv_answer_card);
        submitButton = (TextView) getView().findViewById(R.id.tv_submit);
        headerLayout = (RelativeLayout) getView().findViewById(R.id.layout_header);
        headerLayout.setVisibility(View.VISIBLE);
        backButton = (ImageButton) getView().findViewById(R.id.ib_back);
    }

    /**
     * The adapter is created once, with the same answerCards list object. Later calls clear that
     * list, refill it and only notify, so the list reference must not be replaced once the adapter
     * exists.
     */
    private void showAnswerCards(List<AnswerCardFragment.AnswerItem> answerCards) {
        if (this.answerCards != null) {
            this.answerCards.clear();
        } else {
            this.answerCards = new ArrayList<Object>();
        }
        this.answerCards.add(answerCards);
        if (adapter == null) {
            adapter = new AnswerCardAdapter3(getActivity(), exerciseType, this.answerCards,  itemClickListener);
            answerListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_answer_sheet;
    }


    /**
     * Submit does nothing when there is no data policy. Back uses a plain dismiss, unlike the
     * other two closing paths.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_submit) {
            if (dataPolicy != null) {
                dataPolicy.doCommit(getActivity(), totalCount);
            }
        } else if (v.getId() == R.id.ib_back) {
            this.dismiss();
        }
    }

    /**
     * Closes the dialog when the COMMIT_USER_ANSWER event arrives.
     */
    @ReceiveEvents(name = {"COMMIT_USER_ANSWER"})
    private void commitUserAnswer() {
        this.dismissAllowingStateLoss();
    }
}
