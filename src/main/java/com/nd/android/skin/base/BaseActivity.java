/*
 * Activity base that creates a Skin with no theme after the platform onCreate and destroys it
 * after the platform onDestroy.
 */
package com.nd.android.skin.base;

import android.app.Activity;
import android.os.Bundle;

import com.nd.android.skin.Skin;

public abstract class BaseActivity extends Activity implements SkinHolder {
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
