/*
 * A fragment for the next knowledge node; the only code with effects is newInstance, which packs
 * the next node's title and a last-node flag into its arguments.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.up91.android.exercise.R;

public class NextKnowledgeNodeFragment extends TrackAssistFragment implements View.OnClickListener {

    /**
     * The title goes under "next_knowledge_title" and the flag under "IS_LAST_KNOWLEDGE".
     */
    public static NextKnowledgeNodeFragment newInstance(String nextKnowledgeNodeTitle, boolean isLastKnowledge) {
        Bundle args = new Bundle();
        args.putString("next_knowledge_title", nextKnowledgeNodeTitle);
        args.putBoolean("IS_LAST_KNOWLEDGE", isLastKnowledge);
        NextKnowledgeNodeFragment fragment = new NextKnowledgeNodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_next_knowledge_node;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views are set up before the arguments are read.
        setupViews();
        loadArguments();
    }

    private void loadArguments() {
        getArguments();
    }

    private void setupViews() {
    }

    /**
     * Registered for slide-tip update events.
     */
    @ReceiveEvents(name = "UPDATE_SLIDE_TIP")
    private void updateSlideTip(boolean isShowSlideTip) {
    }
}
