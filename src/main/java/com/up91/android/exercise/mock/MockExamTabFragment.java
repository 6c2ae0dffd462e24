/*
 * Builds the mock exam tab screen from two CurrentMockExamFragment pages. The first page shows the
 * current exams, and the second page, given IS_HISTORY true, shows the paged history. Tab titles
 * come from a string array resource and must match the fragment list in order. The day theme adds
 * a background drawable, and a back button is shown.
 */
package com.up91.android.exercise.mock;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.fragment.BaseTabFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.current.CurrentMockExamFragment;

import java.util.ArrayList;
import java.util.List;

public class MockExamTabFragment extends BaseTabFragment {
    @Override
    protected String[] getTabTitles() {
        String[] pages = AppContextHolder.getContext().getResources().getStringArray(R.array.mock_exam_page_tabs);
        return pages;
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CurrentMockExamFragment());
        Fragment fragment = new CurrentMockExamFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_HISTORY", true);
        fragments.add(fragment);
        // The arguments are attached before the pager creates the fragment's views, so the history
        // page still reads IS_HISTORY.
        fragment.setArguments(bundle);
        return fragments;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);

        if (ThemeManager.isDayTheme()) {
            getView().setBackgroundDrawable(AppContextHolder.getContext().getResources().getDrawable(R.drawable.bk_bg_current_mock_exam));
        }
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }
}
