/*
 * Loads and shows the ranking for a paper. On creation it requests ranks only when the network is
 * connected, otherwise showing state 1. The request uses the course and paper ids of the restored
 * mPaper. The response fills the inherited rankList, and a trailing statistics entry for the
 * current user drives the my-rank panel. State 0 follows loaded data and state 2 a failed request.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.ExerciseListAction;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.view.adapter.RankAdapter;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PaperRankFragment extends RankFragment {

    @Restore("paper_has_finish")
    private Paper mPaper;
    /**
     * Current user's statistics, taken from the end of a rank response.
     */
    protected PaperStatistics statistics;


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        if (CommonUtils.isNetworkConnected(getActivity())) {
            loadRankData();
        } else {
            showState(1);
        }
    }


    @Override
    protected void loadRankData() {
        loadingIndicator.showLoading();
        requestRank();
    }


    private void requestRank() {
        // mPaper must already be restored here, since its ids are read while building the request.
        executeRequest(new ExerciseListAction(
                        mPaper.getCourseId(),
                        mPaper.getPaperId(),
                        20),
                new RequestCallback<ArrayList<Object>>() {
                    @Override
                    public void onSuccess(ArrayList<Object> response) {
                        // A null or empty response hides the loader and shows the no-rank layout,
                        // leaving the previous list untouched.
                        if (response != null && response.size() > 0) {
                            showState(0);
                            // the last element carries the current user's statistics
                            if (response.get(response.size() - 1) instanceof PaperStatistics) {
                                // For a response of 11 items ending in statistics, the statistics
                                // are taken off and 10 entries go to the list.
                                statistics = (PaperStatistics) response.get(response.size() - 1);
                                response.remove(response.size() - 1);
                            }
                            // Without statistics the my-rank panel is hidden.
                            if (statistics != null) {
                                showMyRank();
                            } else {
                                myRankLayout.setVisibility(View.GONE);
                            }
                            // The list is cleared and refilled in place, so the same rankList
                            // object is handed to the adapter each time.
                            rankList.clear();
                            rankList.addAll(response);
                            showRankList();
                        } else {
                            loadingIndicator.hideLoading();
                            noRankLayout.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onFail(MessageProvider provider) {
                        // Failure shows the request's message as a toast and switches to state 2.
                        showToast(provider.getMessage());
                        showState(2);
                    }
                });
    }


    protected void showRankList() {
        // The adapter is created on the first call only, which is also when the list header is
        // revealed; later calls reset the items and notify.
        if (rankAdapter == null) {
            listHeaderLayout.setVisibility(View.VISIBLE);
            rankAdapter = new RankAdapter(getActivity());
            rankRecyclerView.setAdapter(rankAdapter);
            rankAdapter.setItems(rankList);
        } else {
            rankAdapter.setItems(rankList);
            rankAdapter.notifyDataSetChanged();
        }
    }


    protected void showMyRank() {
        // Requires statistics to be non-null; the column header and my-rank labels switch to
        // score, and the list title to rank.
        supplyRaceText.setVisibility(View.GONE);
        rightCountHeaderText.setText(R.string.score);

        listHeaderTitleText.setText(R.string.rank);

        myRankLayout.setVisibility(View.VISIBLE);
        myRightText.setText(R.string.score);
        usernameText.setText(statistics.getNickName());


        rankingNumberText.setText(statistics.getUserPosition() + "");
        // The avatar is loaded with the application context, cropped to a circle, with the default
        // circular face as placeholder.
        Glide.with(AppContextHolder.getContext()).load(statistics.getLargeAvatar())
                .placeholder(R.drawable.user_face_default_circle)
                .bitmapTransform(new CropCircleTransformation(AppContextHolder.getContext()))
                .into(faceImage);

        rightCountText.setText(statistics.getUserScore() + "");
        // Cost seconds are formatted for display through CommonUtils.formatUseTime.
        userTimeText.setText(CommonUtils.formatUseTime(statistics.getUserCostSeconds()));
    }
}
