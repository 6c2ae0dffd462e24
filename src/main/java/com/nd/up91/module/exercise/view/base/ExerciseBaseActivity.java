/*
 * Base activity that removes the title bar, records whether the device is a tablet, then sets the
 * subclass layout and calls initData, in that order.
 */
package com.nd.up91.module.exercise.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.nd.up91.module.exercise.utils.ScreenUtils;

public abstract class ExerciseBaseActivity extends FragmentActivity {
    protected boolean isTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ScreenUtils.isTablet(this))
        {
            isTablet = true;
        }

        setContentView(getLayoutId());
        initData(savedInstanceState);
    }

    protected abstract int getLayoutId();
    protected abstract void initData(Bundle savedInstanceState);

    protected void showToast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
