package com.nd.sdp.hyacinthpush.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the push plugins' invisible helper screens; the manifest gives it a translucent theme.
 */
public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
