/*
 * Loads and shows the ranking of one race whose id comes from intent extras or saved state. The
 * list is fetched in one request of pageSize entries, sorted, and the current user's entry is
 * pulled into a separate header row before the rest fills the adapter.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.ImageLoaderHelper;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.up91.android.exercise.action.RankListAction;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.race.Rank;
import com.up91.android.exercise.view.adapter.RankAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class RaceRankFragment extends RankFragment {

  @Override
  protected void onBaseCreate(Bundle savedInstanceState) {
    // The base call binds the views that loadRankData and its callbacks use, so it must come
    // first.
    super.onBaseCreate(savedInstanceState);
    Bundle bundle;
    if (savedInstanceState == null) {
      bundle = getActivity().getIntent().getExtras();
    } else {
      bundle = savedInstanceState;
    }
    resolveRaceId(bundle);
    loadRankData();
  }

  private void resolveRaceId(Bundle bundle) {
    // A non-zero id is kept as is, so a known id is not replaced by the bundle's.
    if (raceId != 0) {
      return;
    }
    FinishRace finishRace = (FinishRace)bundle.getSerializable("finish_race");
    Race race = (Race)bundle.getSerializable("race");
    // A FinishRace under "finish_race" wins over a Race under "race".
    if (finishRace != null) {
      raceId = finishRace.getRaceId();
    } else {
      raceId = race.getRaceId();
    }
  }

  @Override
  protected void loadRankData() {
    loadingIndicator.show();
    // Requests up to pageSize (20) ranks for the resolved race id.
    executeRequest(new RankListAction(raceId, pageSize), new RequestCallback<ArrayList<Rank>>() {
      @Override
      public void onSuccess(ArrayList<Rank> ranks) {
        if (ranks != null && ranks.size() > 0) {
          // Sorted before the user's position is taken, since rankNumber comes from the index in
          // the sorted list.
          Collections.sort(ranks);
          showState(stateList);
          extractMyRank(ranks);
          if (myRank != null) {
            showMyRank();
          } else {
            myRankLayout.setVisibility(View.GONE);
          }
          rankList.clear();
          rankList.addAll(ranks);
          // The adapter is created once; later loads swap its items and notify it.
          if (rankAdapter == null) {
            listHeaderLayout.setVisibility(View.VISIBLE);
            rankAdapter = new RankAdapter(getActivity());
            rankRecyclerView.setAdapter(rankAdapter);
            rankAdapter.setItems(rankList);
          } else {
            rankAdapter.setItems(rankList);
            rankAdapter.notifyDataSetChanged();
          }
        } else {
          // An empty or null result hides the indicator and shows the no-rank layout without
          // calling showState.
          loadingIndicator.hide();
          noRankLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFail(RequestCallback.MessageProvider messageProvider) {
        showToast(messageProvider.getMessage());
        showState(stateLoadFail);
      }
    });
  }

  private void showMyRank() {
    myRankLayout.setVisibility(View.VISIBLE);
    usernameText.setText(myRank.getNickName());
    rankingNumberText.setText("" + rankNumber);
    ImageLoader.getInstance().displayImage(myRank.getLargeAvatar(), faceImage,
        ImageLoaderHelper.CIRCLE_USER_fACE.getOptions());
    rightCountText.setText("" + myRank.getSubCorrectCount());
    userTimeText.setText(CommonUtils.formatUseTime(myRank.getCostSeconds()));
    if (myRank.isFormal()) {
      supplyRaceText.setVisibility(View.GONE);
    } else {
      supplyRaceText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Scans every entry; if the user id matches more than once, the last match is kept.
   */
  private void extractMyRank(ArrayList<Rank> ranks) {
    for (Rank rank : ranks) {
      if (rank.getUserId() == AssistModule.INSTANCE.getUserState().getUserId()) {
        myRank = rank;
        // One-based index, e.g. the fifth entry of the sorted list gives 5.
        rankNumber = ranks.indexOf(rank) + 1;
      }
    }
    if (myRank == null) {
      return;
    }
    if (!myRank.isFormal() || myRank.getPositionNumber() > 20) {
      // 非正赛或正赛但排名超过前20名
      ranks.remove(myRank);
      rankNumber = myRank.getPositionNumber();
    }
  }

  @Restore
  private int raceId;

  protected Rank myRank;
}
