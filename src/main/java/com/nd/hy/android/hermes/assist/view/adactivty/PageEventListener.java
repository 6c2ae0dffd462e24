/*
 * Callbacks a page host gets when a URL starts loading, is redirected, or finishes.
 */
package com.nd.hy.android.hermes.assist.view.adactivty;

interface PageEventListener {
    void onPageFinished(String url);

    void onUrlLoading(String url);

    void onPageStarted(String url);
}
