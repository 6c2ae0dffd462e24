/*
 * FragmentActivity base that creates an unthemed Skin after the platform onCreate and destroys it
 * after the platform onDestroy.
 */
package com.nd.android.skin.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nd.android.skin.Skin;

public class BaseFragmentActivity extends FragmentActivity {
    protected Skin skin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skin = Skin.create(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        skin.destroy();
    }
}
