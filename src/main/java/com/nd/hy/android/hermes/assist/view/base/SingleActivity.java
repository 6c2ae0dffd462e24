/*
 * Reports each Activity to MobclickAgent as a page named by its canonical class name, started
 * before super.onResume and ended before super.onPause.
 */
package com.nd.hy.android.hermes.assist.view.base;

import com.umeng.analytics.MobclickAgent;

public abstract class SingleActivity extends AssistActivity {

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        super.onPause();
    }
}
