package com.nd.android.skin.base;

import com.nd.android.skin.Skin;

/**
 * A screen that owns a Skin; its fragments reach the skin through it.
 */
public interface SkinHolder {
    Skin getSkin();
}
