/*
 * ViewPager adapter that builds one Fragment per StudyTabItem by reflection and titles each page
 * from the item's string resource. It returns POSITION_NONE for every item. Before each
 * instantiateItem it also removes any fragment already registered under that slot's tag. Together
 * these make pages get rebuilt from the current tab list instead of reused, and setTabs replaces
 * that list.
 */
package com.nd.hy.android.platform.course.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.nd.hy.android.platform.course.view.common.StudyTabItem;

import java.util.List;

public class StudyTabPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<StudyTabItem> tabs;

    FragmentManager fragmentManager;

    public StudyTabPagerAdapter(Context context, FragmentManager fm, List<StudyTabItem> tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        this.fragmentManager = fm;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getString throws Resources.NotFoundException if the item's resource id does not exist.
        int titleResId = tabs.get(position).getTitleResId();
        return context.getString(titleResId);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * The fragment class needs an accessible no-arg constructor. If newInstance throws
     * InstantiationException or IllegalAccessException, the trace is printed and null is returned
     * through getItem. Arguments are applied only when the tab supplies a non-null Bundle.
     */
    private Fragment createFragment(int position) {

        StudyTabItem studyTabItem = tabs.get(position);


        Fragment fragment;
        try {
            fragment = (Fragment) studyTabItem.getFragmentClazz().newInstance();
            if (studyTabItem.getArguments() != null) {
                fragment.setArguments(studyTabItem.getArguments());
            }

        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-instantiate every page on
        // notifyDataSetChanged, so a changed tab list is shown instead of the old fragments.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // FragmentPagerAdapter reuses a fragment it finds under this tag. Removing that fragment
        // first forces getItem to build a new one.
        removeExistingFragment(container, position);

        return super.instantiateItem(container, position);
    }

    private void removeExistingFragment(ViewGroup container, int position) {
        String fTag = makeFragmentTag(container.getId(), position);
        Fragment existingFragment = fragmentManager.findFragmentByTag(fTag);

        if (existingFragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(existingFragment);
            trans.commitAllowingStateLoss();
            // Running the pending transaction now applies the removal before super.instantiateItem
            // searches by tag. commitAllowingStateLoss lets the commit proceed even after the
            // activity state has been saved.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The tag must match the format FragmentPagerAdapter uses, or no fragment is found and nothing
     * is removed. For example, container id 100 and position 2 give "android:switcher:100:2".
     */
    private String makeFragmentTag(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }


    public List<StudyTabItem> getTabs() {
        return tabs;
    }

    public void setTabs(List<StudyTabItem> tabs) {
        this.tabs = tabs;
    }
}
