/*
 * Supplies one PaperBodyPageFragment per paper page to a ViewPager, caching weak references by
 * position so a still-live fragment is returned instead of a new one. notifyDataSetChanged clears
 * that cache and arms a countdown so the next getItemPosition calls report POSITION_NONE, which
 * makes the pager recreate its existing pages.
 */
package com.nd.up91.module.exercise.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.nd.up91.module.exercise.data.Paper;

import java.lang.ref.WeakReference;

public class PaperBodyPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * 缓存fragments
     */
    private SparseArrayCompat<WeakReference<PaperBodyPageFragment>> fragmentCache;
    private int pendingRefreshCount = 0;
    private Paper paper;

    public PaperBodyPagerAdapter(FragmentManager fm, Paper paper) {
        super(fm);
        fragmentCache = new SparseArrayCompat<WeakReference<PaperBodyPageFragment>>();
        this.paper = paper;
    }

    @Override
    public Fragment getItem(int position) {
        // Because the cache holds weak references, a fragment that has been garbage-collected is
        // rebuilt and re-cached.
        return isFragmentCached(position) ? fragmentCache.get(position).get() : createFragment(position);
    }

    @Override
    public int getCount() {
        return paper.getPaperCount();
    }

    private PaperBodyPageFragment createFragment(int position) {
        PaperBodyPageFragment fragment = PaperBodyPageFragment.newInstance(paper.getPaperCount(), position);
        fragmentCache.put(position, new WeakReference<PaperBodyPageFragment>(fragment));

        return fragment;
    }

    private boolean isFragmentCached(int position) {
        WeakReference<PaperBodyPageFragment> fragmentRef = fragmentCache.get(position);

        return fragmentRef != null && fragmentRef.get() != null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Each later getItemPosition call uses up one unit of this counter. For example, with 5
        // pages the next 5 calls return POSITION_NONE, and later calls fall back to the default
        // result.
        pendingRefreshCount = getCount();
        fragmentCache.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }
}
