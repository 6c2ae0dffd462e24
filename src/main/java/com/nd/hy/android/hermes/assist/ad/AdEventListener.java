/*
 * Callback AdView invokes when an exam or assistant ad is tapped.
 */
package com.nd.hy.android.hermes.assist.ad;

/**
 * <p>Description : 广告点击事件的监听器</p>
 */
public interface AdEventListener {

    void onAdClick(AdInfo adInfo);

}
