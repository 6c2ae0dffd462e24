/*
 * Hosts one main fragment under a fixed tag. afterCreate first sets up the content layout through
 * updateLastActiveTime. It then reuses the fragment the manager already holds under that tag, as
 * after recreation, or builds one with createFragment, and places it with
 * LayoutUtils.replaceFragment.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.d.LayoutUtils;

/**
 * 基于{@link AssistActivity}，含有一个main Fragment。使用者需实现{@link #createFragment()}方法以
 * 构造这一个Main Fragment
 */
public abstract class AssistSingleFragmentActivity<F extends Fragment> extends AssistActivity {

    protected Fragment currentFragment;

    /**
     * 重置最后一次激活/工作的时间戳
     */
    @Override
    public void updateLastActiveTime(){
        super.updateLastActiveTime();
        // Every call sets up the content layout again, not only the timestamp, including calls
        // made after creation.
        LayoutUtils.setupContentLayout(this);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Replaces AssistActivity.afterCreate entirely, so getLayoutId is never inflated; the
        // layout comes from LayoutUtils.
        updateLastActiveTime();
        // 查找是否有Fragment存在，如果有则继续沿用之前的，否则创建一个新的Fragment。
        currentFragment = getSupportFragmentManager().findFragmentByTag(
                getFragmentTag());
        if (currentFragment == null) {
            currentFragment = createFragment();
        }
        LayoutUtils.replaceFragment(this, currentFragment, getFragmentTag());
    }

    /**
     * The same tag is used for both the lookup and the replace, so an override changes both
     * together.
     */
    protected String getFragmentTag() {

        return "_main";
    }

    protected abstract F createFragment();

    @Override
    protected int getLayoutId(){
        return 0;
    }
}
