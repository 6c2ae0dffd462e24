/*
 * An X5-engine WebView that adds nothing but constructors; the two-argument one lets it be
 * inflated from an XML layout.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The promo page's web view (X5 engine). */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
