/*
 * Gives an action-menu item's text the colour the active skin sets for amTextColor, once, while
 * the view is built. A themed provider is made over the view's context. For the default skin
 * nothing changes. Otherwise the attribute is mapped into the skin package, resolved against the
 * skin theme, and the result is set as the text colour.
 */
package com.nd.android.skin.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.AttributeSet;

import com.nd.android.skin.R;
import com.nd.android.skin.theme.SkinResourceProvider;
import com.nd.android.skin.theme.ThemedSkinProvider;

public class SkinActionMenuItemView extends ActionMenuItemView {

    /**
     * Uses actionMenuTextAppearance as the default style attribute, so the two-argument
     * constructor styles the view like a stock menu item.
     */
    public SkinActionMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.actionMenuTextAppearance);
    }

    public SkinActionMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, so the skin colour replaces whatever the superclass constructor set.
        applySkin(context);
    }

    private void applySkin(Context context) {
        SkinResourceProvider resourceProvider = new ThemedSkinProvider(context, ThemedSkinProvider.getDefaultProvider());

        if (resourceProvider.isDefaultSkin()) {
            return;
        }

        // Holds one entry, the skin-side ID for amTextColor, so index 0 below refers to it.
        int[] attrsArray = new int[]{
                resourceProvider.getSkinResId(R.attr.amTextColor)
        };

        TypedArray a = resourceProvider.getTheme().obtainStyledAttributes(null, attrsArray, 0, 0);

        try {
            int amTextColorId = a.getResourceId(0, -1);
            if (amTextColorId != -1) {
                ColorStateList colorStateList = resourceProvider.getResources().getColorStateList(amTextColorId);
                // A colour-state list wins. The plain colour is only a fallback, and a value of 0
                // there is taken as no colour and ignored.
                if (colorStateList == null) {
                    int color = resourceProvider.getResources().getColor(amTextColorId);
                    if (color != 0) {
                        setTextColor(color);
                    }
                } else {
                    setTextColor(colorStateList);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

}
