/*
 * AppCompat activity base whose setTheme only records the id. The Skin, created with the AppCompat
 * delegate before super.onCreate, applies that recorded theme itself through setSysTheme.
 * applyThemeStyle is an empty hook that runs between creating the Skin and the base onCreate.
 */
package com.nd.android.skin.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nd.android.skin.Skin;
import com.nd.android.skin.SysThemeSetter;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements SysThemeSetter, SkinHolder {
    protected Skin mSkin;
    private int mThemeId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSkin = Skin.createWithDelegate(this, getDelegate(), mThemeId);
        applyThemeStyle();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSkin.destroy();
    }

    @Override
    public Skin getSkin() {
        return mSkin;
    }

    @Override
    public void setTheme(int resid) {
        mThemeId = resid;
    }

    @Override
    public void setSysTheme(int resid) {
        super.setTheme(resid);
    }

    protected void applyThemeStyle() {

    }
}
