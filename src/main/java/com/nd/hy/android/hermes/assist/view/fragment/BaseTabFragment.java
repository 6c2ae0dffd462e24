/*
 * Hosts up to three child fragments in a ViewPager under a row of radio-button tabs, with
 * subclasses supplying the fragments and titles. onBaseCreate reads the titles, then binds the
 * views, builds the pager adapter and labels the buttons. Tab and page stay in step both ways:
 * checking a button moves the pager to its index, and selecting a page checks the radio group's
 * child at that position. When the fragment becomes visible with needRefresh set, the first tab is
 * checked and the adapter is rebuilt from a fresh getFragments call.
 */
package com.nd.hy.android.hermes.assist.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.base.RxBaseFragment;

import java.util.ArrayList;
import java.util.List;


public abstract class BaseTabFragment extends RxBaseFragment implements ViewPager.OnPageChangeListener
        , View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TabPagerAdapter adapter;
    private RadioButton tabButton1;
    private RadioButton tabButton2;
    private RadioButton tabButton3;

    private RadioGroup radioGroup;
    private ViewPager viewPager;

    private ImageView backButton;


    /**
     * When true, the next setUserVisibleHint(true) rebuilds the adapter; setupAdapter resets it to
     * false after every build.
     */
    protected boolean needRefresh = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_tab;
    }

    private String[] tabTitles;

    private RelativeLayout tabContainer;


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Titles must be read before bindViews, which labels the tab buttons from them.
        tabTitles = getTabTitles();
        bindViews();
    }

    private void bindViews() {
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(showBackButton() ? View.VISIBLE : View.GONE);

        radioGroup = findView(R.id.rg_header_tab);
        viewPager = findView(R.id.vp_fragment);
        tabContainer = findView(R.id.rl_rb);
        tabButton1 = findView(R.id.rb_tab_1);
        tabButton2 = findView(R.id.rb_tab_2);
        tabButton3 = findView(R.id.rb_tab_3);
        radioGroup.setOnCheckedChangeListener(this);

        // setupAdapter uses tabContainer and viewPager, so it must run after the findView calls
        // above.
        setupAdapter();
        viewPager.setOnPageChangeListener(this);

        // A null title array leaves the buttons with their layout text, but the adapter has
        // already been set.
        if (tabTitles == null) {
            return;
        }

        // Each title labels the button at the same index; button 3 is shown only when a third
        // title exists.
        if (tabTitles.length > 0) {
            tabButton1.setText(tabTitles[0]);
        }
        if (tabTitles.length > 1) {
            tabButton2.setText(tabTitles[1]);
        }
        if (tabTitles.length > 2) {
            tabButton3.setVisibility(View.VISIBLE);
            tabButton3.setText(tabTitles[2]);
        }
    }

    private void setupAdapter() {
        final List<Fragment> fragments = getFragments();
        // The tab row shows only with two or more fragments; with one or none it is hidden, yet
        // the pager still gets an adapter. getFragments must return a non-null list because size()
        // is called directly.
        if (fragments.size() > 1) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }

        adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        needRefresh = false;
    }


    protected abstract String[] getTabTitles();

    protected abstract List<Fragment> getFragments();

    protected boolean showBackButton() {
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button id maps to a fixed page index (0, 1, 2); any other id leaves the pager where
        // it is.
        if (R.id.rb_tab_1 == checkedId) {
            viewPager.setCurrentItem(0);
        } else if (R.id.rb_tab_2 == checkedId) {
            viewPager.setCurrentItem(1);
        } else if (R.id.rb_tab_3 == checkedId) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Relies on the radio group's children being in page order, so page 1 checks child 1. A
        // child that is not a RadioButton leaves the check unchanged. Checking a button here fires
        // onCheckedChanged, which sets the same page again.
        final View view = radioGroup.getChildAt(position);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needRefresh) {
            // Checking the first tab moves the pager to page 0 through onCheckedChanged before the
            // new adapter replaces the pages.
            radioGroup.check(R.id.rb_tab_1);
            setupAdapter();
        }
    }

    /**
     * Serves pages from a fixed list; a null list is replaced by an empty one, so getCount returns
     * 0.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fragments != null) {
                this.fragments = fragments;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the end of the list return null instead of throwing.
            return position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as gone whenever the data changes, so the
            // pager recreates all pages instead of keeping them.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        closeActivity();
    }

    protected void closeActivity() {
        // Finishes the host activity; subclasses may override this to close some other way.
        getActivity().finish();
    }
}
