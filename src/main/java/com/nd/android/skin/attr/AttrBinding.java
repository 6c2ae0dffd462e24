/*
 * Remembers one view attribute's resource name and type together with its AttrApplier, so apply
 * can re-run the applier against whichever SkinResourceProvider is passed; AppCompatSkinFactory
 * calls it right after inflation.
 */
package com.nd.android.skin.attr;

import android.view.View;

import com.nd.android.skin.theme.SkinResourceProvider;

public class AttrBinding{
    protected AttrApplier applier;
    protected View view;
    protected String resourceType ;
    protected String resourceName ;

    public AttrBinding(View view, AttrApplier applier, String resourceType, String resourceName) {
        this.view = view;
        this.applier = applier;
        this.resourceType = resourceType;
        this.resourceName = resourceName;
    }

    public void apply(SkinResourceProvider skinResources) {
        applier.apply(skinResources, view, resourceName, resourceType);
    }
}
