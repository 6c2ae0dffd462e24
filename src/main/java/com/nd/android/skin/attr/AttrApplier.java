/*
 * Applies one skinned resource, given by name and type, to a view using the supplied provider.
 */
package com.nd.android.skin.attr;

import android.view.View;

import com.nd.android.skin.theme.SkinResourceProvider;

public abstract class AttrApplier {
    public abstract void apply (SkinResourceProvider skinResources, View view, String resourceName, String resourceType);
}
