package com.nd.hy.android.hermes.assist.view.adactivty;

import android.os.Bundle;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

/**
 * Web page for ads, notices and promotions. Extras: "url", "title" and "is_share_all"; they
 * become the page fragment's arguments. Back goes back in the page's history first.
 */
public class AdvertisementActivity extends AssistSingleFragmentActivity<X5AdFragment> implements PageEventListener {

    /** The page fragment's back handling. */
    public interface OnActivityListener {
        void openCouponPage();
    }

    @Override
    protected X5AdFragment createFragment() {
        X5AdFragment fragment = new X5AdFragment();
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment.setArguments(args);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof OnActivityListener) {
            ((OnActivityListener) currentFragment).openCouponPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onUrlLoading(String url) {
    }

    @Override
    public void onPageStarted(String url) {
    }
}
