package com.nd.android.lesson.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.lesson.R;
import com.nd.android.lesson.view.fragment.ShareFriendsFragment;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;

/**
 * Hosts ShareFriendsFragment under a titled header.
 */
public class ShareLessonActivity extends BaseActivity {
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_share;
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        initHeader();
        setHeaderTitle(getString(R.string.title_activity_share_course));
        showShareFragment();
    }

    /**
     * A new fragment is added only when the container holds none. commitAllowingStateLoss lets the commit
     * go through even after state has been saved, and that commit may be lost.
     */
    private void showShareFragment() {
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.ll_container) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ShareFriendsFragment shareFriendsFragment = new ShareFriendsFragment();
        fragmentTransaction.add(R.id.ll_container, shareFriendsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
