package com.nd.android.skin.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Wraps a context in the theme ThemedSkinProvider chooses for it and carries the skin provider
 * along, so holders of this context can reach skin resources.
 */
public class SkinContextWrapper extends ContextThemeWrapper {

    private SkinResourceProvider skinResources;

    public SkinContextWrapper(Context base, SkinResourceProvider skinResources) {
        super(base, ThemedSkinProvider.getThemeResId(base));
        this.skinResources = skinResources;
    }

    public SkinResourceProvider getSkinResources() {
        return skinResources;
    }
}
