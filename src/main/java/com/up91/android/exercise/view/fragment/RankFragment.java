/*
 * Provides the shared view set, layout states and retry handling for a rank screen, leaving
 * loadRankData to subclasses. Views are bound in onBaseCreate, and showState switches between the
 * list, network-failure and load-failure layouts. A click on the load-failure layout or a resume
 * while the network-failure layout is showing reloads the data, but only when a network connection
 * is present.
 */
package com.up91.android.exercise.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackBaseFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.up91.android.exercise.R;
import com.up91.android.exercise.view.adapter.RankAdapter;

import java.util.ArrayList;

public abstract class RankFragment extends TrackBaseFragment implements View.OnClickListener {

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_race_rank;
  }

  @Override
  protected void onBaseCreate(Bundle savedInstanceState) {
    bindViews();
    initTypeface();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Views are bound in onBaseCreate, so this returns if that has not run yet.
    if (networkFailLayout == null) {
      return;
    }
    // Reloads only after a network failure was shown, and only once the network is back.
    if (networkFailLayout.getVisibility() == View.VISIBLE) {
      if (CommonUtils.isNetworkConnected(getActivity())) {
        loadRankData();
      }
    }
  }

  protected void bindViews() {
    myRankLayout = (LinearLayout)findView(R.id.rl_my_rank_result);
    supplyRaceText = (TextView)findView(R.id.tv_supply_race);
    rankingNumberText = (TextView)findView(R.id.tv_ranking_number);
    rightCountHeaderText = (TextView)findView(R.id.tv_list_header_rigth_count);
    myRightText = (TextView)findView(R.id.tv_myrank_right);
    listHeaderTitleText = (TextView)findView(R.id.tv_rank_list_header_title);
    faceImage = (ImageView)findView(R.id.iv_face);
    usernameText = (TextView)findView(R.id.tv_username);
    userTimeText = (TextView)findView(R.id.tv_user_time_number);
    rightCountText = (TextView)findView(R.id.tv_right_count);
    rankRecyclerView = (RecyclerView)findView(R.id.rv_rank);
    listHeaderLayout = (RelativeLayout)findView(R.id.rb_list_header);
    loadFailLayout = (RelativeLayout)findView(R.id.rl_load_fail);
    networkFailLayout = (RelativeLayout)findView(R.id.rl_network_connet_fail);
    noRankLayout = (RelativeLayout)findView(R.id.rl_no_rank);
    rankLayout = (LinearLayout)findView(R.id.ll_rank);
    layoutManager = new LinearLayoutManager(getActivity());
    rankRecyclerView.setHasFixedSize(true);
    rankRecyclerView.setLayoutManager(layoutManager);
    loadingIndicator = (ProgressBarCircularIndeterminate)findView(R.id.pb_loading);
    // Only the load-failure layout is given this click listener, so onClick handles just that
    // retry.
    loadFailLayout.setOnClickListener(this);
  }

  protected abstract void loadRankData();

  protected void initTypeface() {
    final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "time.otf");
    rankingNumberText.setTypeface(typeface);
  }

  /**
   * The loading indicator is hidden for every state, and a value that matches no state does
   * nothing more.
   */
  protected void showState(final int state) {
    loadingIndicator.hide();
    if (state == stateList) {
      rankLayout.setVisibility(View.VISIBLE);
      loadFailLayout.setVisibility(View.GONE);
      networkFailLayout.setVisibility(View.GONE);
    } else if (state == stateNetworkFail) {
      rankLayout.setVisibility(View.GONE);
      networkFailLayout.setVisibility(View.VISIBLE);
      loadFailLayout.setVisibility(View.GONE);
    } else if (state == stateLoadFail) {
      rankLayout.setVisibility(View.GONE);
      loadFailLayout.setVisibility(View.VISIBLE);
      networkFailLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // With a connection the data is reloaded; without one the network-failure layout replaces the
    // failure view.
    if (CommonUtils.isNetworkConnected(getActivity())) {
      loadRankData();
      return;
    }
    showState(stateNetworkFail);
  }

  public RecyclerView rankRecyclerView;

  public TextView usernameText;

  public TextView rankingNumberText;

  public TextView userTimeText;

  public ImageView faceImage;

  public TextView rightCountText;

  public LinearLayout myRankLayout;

  public RelativeLayout listHeaderLayout;

  public TextView rightCountHeaderText;

  public TextView myRightText;

  public TextView listHeaderTitleText;

  protected LinearLayout rankLayout;

  protected RelativeLayout loadFailLayout;

  protected RelativeLayout networkFailLayout;

  protected RelativeLayout noRankLayout;

  public TextView supplyRaceText;

  protected RankAdapter rankAdapter;

  protected RecyclerView.LayoutManager layoutManager;

  public ProgressBarCircularIndeterminate loadingIndicator;

  /**
   * The user's rank shown in the header, set by subclasses when they pick out the user's entry.
   */
  protected int rankNumber;

  protected final int stateList = 0;

  protected final int stateNetworkFail = 1;

  protected final int stateLoadFail = 2;

  /**
   * Size of one rank request; RaceRankFragment also keeps the user's entry in the list only for
   * positions up to 20.
   */
  protected final int pageSize = 20;

  /**
   * Backing list handed to the adapter and refilled in place on each successful load.
   */
  protected ArrayList<Object> rankList = new ArrayList<>();
}
