/*
 * Callbacks that mark when an advertisement load starts and deliver the loaded advertisement.
 */
package com.nd.hy.android.hermes.assist.callback;

import com.nd.hy.android.hermes.assist.model.Advertisement;

public interface AdvertisementListener {

    void onStart();

    void onAdLoaded(Advertisement advertisement);
}
