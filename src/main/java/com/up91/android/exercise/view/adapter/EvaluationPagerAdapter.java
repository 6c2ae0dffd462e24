/*
 * Supplies the two pages of an evaluation pager: page 0 is an analysis fragment and page 1 a rank
 * fragment. The constructor fixes, once, whether each page uses the mock-exam variant or the
 * ordinary paper variant; it checks only for a SIMULATE_EXAM key in the bundle and ignores its
 * value. Every fragment created receives that same bundle as its arguments.
 */
package com.up91.android.exercise.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.up91.android.exercise.mock.evaluation.MockExamEvaluationAnalysysFragment;
import com.up91.android.exercise.mock.evaluation.MockExamRankFragment;
import com.up91.android.exercise.view.fragment.PaperEvaluationAnalysysFragment;
import com.up91.android.exercise.view.fragment.PaperRankFragment;

public class EvaluationPagerAdapter extends FragmentStatePagerAdapter {

    private Bundle arguments;

    private boolean simulateExam;


    public EvaluationPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        this.arguments = args;
        simulateExam = arguments != null && arguments.containsKey("SIMULATE_EXAM");
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (simulateExam) {
                    fragment = new MockExamEvaluationAnalysysFragment();
                } else {
                    fragment = new PaperEvaluationAnalysysFragment();
                }
                break;
            case 1:
                if (simulateExam) {
                    fragment = new MockExamRankFragment();
                } else {
                    fragment = new PaperRankFragment();
                }
                break;
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // With two pages, getItem is only asked for positions 0 and 1.
        return 2;
    }
}
