/*
 * Reports page start and end to MobclickAgent under the canonical class name only while the dialog
 * is both resumed and user-visible. Resume and pause report when the visible hint is set, and a
 * hint change reports only while resumed.
 */
package com.nd.hy.android.hermes.assist.view.base;

import com.umeng.analytics.MobclickAgent;

public abstract class TrackAssistDialogFragment extends AssistDialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            trackPageVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            trackPageVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: the hint turning false while resumed ends the page now, so the later onPause,
        // seeing false, does not end it twice.
        if (isResumed()) {
            trackPageVisibility(isVisibleToUser);
        }
    }

    /**
     * All three callers route through here, so an override changes every report.
     */
    protected void trackPageVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(getClass().getCanonicalName());
        } else {
            MobclickAgent.onPageEnd(getClass().getCanonicalName());
        }
    }
}
