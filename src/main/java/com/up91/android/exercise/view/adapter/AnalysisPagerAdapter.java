/*
 * Supplies a pager with two pages: position 0 builds an evaluation analysis fragment and position
 * 1 a race ranking fragment. Each fragment is created new whenever the pager asks for that page.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.up91.android.exercise.view.fragment.EvaluationAnalysysFragment;
import com.up91.android.exercise.view.fragment.RaceRankFragment;

/**
 * 评测分析FragmentPager
 */

public class AnalysisPagerAdapter extends FragmentStatePagerAdapter {
    public int currentIndex = 0;

    public AnalysisPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /*
    * 根据position返回相应的Fragment
    * */
    @Override
    public Fragment getItem(int position) {
        TrackAssistFragment fragment = null;

        // Any position other than 0 or 1 falls through and returns null. The fixed count of 2
        // keeps the pager asking only for 0 and 1.
        switch (position) {

            case 0:
                fragment = new EvaluationAnalysysFragment();
                break;

            case 1:
                fragment = new RaceRankFragment();
                break;

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
