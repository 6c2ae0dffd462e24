/*
 * Activity that finishes at once when SignVerifier's check fails; otherwise it stays open and does
 * nothing more here.
 */
package com.nd.paysdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.nd.paysdk.sign.SignVerifier;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!SignVerifier.getInstance().verify(this)){
            finish();
        }
    }
}
