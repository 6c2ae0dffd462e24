/*
 * Supplies a ViewPager with one ExamPaperBodyPageFragment per paper entry, and takes the count
 * from ExamPaper.getPaperCount(). Fragments are cached by position through weak references.
 * getItem therefore returns a fragment that is still alive instead of creating a duplicate, and
 * once that fragment has been collected it creates a new one and caches it in place of the old
 * entry.
 */
package com.nd.hy.android.exercise.exam.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.nd.hy.android.exercise.exam.data.ExamPaper;

import java.lang.ref.WeakReference;

/**
 * 题目主区域Adapter
 */
public class ExamPaperPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The references are weak, so fragments the state adapter drops can still be
     * garbage-collected.
     */
    private SparseArrayCompat<WeakReference<ExamPaperBodyPageFragment>> fragmentCache = new SparseArrayCompat<>();
    private ExamPaper paper;

    public ExamPaperPagerAdapter(FragmentManager fm, ExamPaper paper) {
        super(fm);
        this.paper = paper;
    }


    @Override
    public Fragment getItem(int position) {
        // For example, if the fragment for position 3 has been collected, createFragment builds a
        // new one and overwrites the cache entry.
        return hasLiveFragment(position) ? fragmentCache.get(position).get() : createFragment(position);
    }

    @Override
    public int getCount() {
        return paper.getPaperCount();
    }

    private ExamPaperBodyPageFragment createFragment(int position) {
        ExamPaperBodyPageFragment bodyPageFragment = ExamPaperBodyPageFragment.newInstance(paper.getPaperCount(), position);
        fragmentCache.put(position, new WeakReference<ExamPaperBodyPageFragment>(bodyPageFragment));
        return bodyPageFragment;
    }

    // fragment 是否是活跃状态
    private boolean hasLiveFragment(int position) {
        WeakReference<ExamPaperBodyPageFragment> wrf = fragmentCache.get(position);
        return (wrf != null && wrf.get() != null);
    }

}
