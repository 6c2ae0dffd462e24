/*
 * Skins the text field inside a search view. Under a non-default skin it reads svTextColor and
 * svTextCursorDrawable from the skin theme and applies them at construction. The cursor drawable
 * is written by reflection into the TextView's editor object. Each attribute has its own try
 * block, so a missing resource for one still lets the other apply.
 */
package com.nd.android.skin.compat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

import com.nd.android.skin.R;
import com.nd.android.skin.theme.SkinResourceProvider;
import com.nd.android.skin.theme.ThemedSkinProvider;
import com.nd.android.skin.util.ReflectUtil;

import java.lang.reflect.Field;

public class SkinSearchAutoComplete extends SearchView.SearchAutoComplete {

    public SkinSearchAutoComplete(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    public SkinSearchAutoComplete(Context context, AttributeSet attrs ,int defStyle){
        super(context, attrs, defStyle);
        applySkin(context);
    }

    private void applySkin(Context context) {
        SkinResourceProvider resourceProvider = new ThemedSkinProvider(context, ThemedSkinProvider.getDefaultProvider());

        if (resourceProvider.isDefaultSkin()) {
            return;
        }

        // Order matters: index 0 is the text colour and index 1 the cursor drawable, as read
        // below.
        int[] attrsArray = new int[]{
                resourceProvider.getSkinResId(R.attr.svTextColor),
                resourceProvider.getSkinResId(R.attr.svTextCursorDrawable),
        };

        TypedArray a = resourceProvider.getTheme().obtainStyledAttributes(null, attrsArray, 0, 0);

        try {
            int textColorId = a.getResourceId(0, -1);
            if (textColorId != -1) {
                int textColor = resourceProvider.getResources().getColor(textColorId);
                setTextColor(textColor);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            int backgroundId = a.getResourceId(1, -1);
            if (backgroundId != -1) {
                Drawable background = resourceProvider.getResources().getDrawable(backgroundId);
                setCursorDrawable(background);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the mEditor field through ReflectUtil, then stores the drawable as both entries of the
     * editor's mCursorDrawable array. Any reflection failure is printed and leaves the cursor
     * unchanged. A null drawable is ignored.
     */
    private void setCursorDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        try {
            Field mEditor = ReflectUtil.findField(this, "mEditor");
            if (mEditor == null) {
                return;
            } else {
                mEditor.setAccessible(true);
            }
            ReflectUtil.setField(mEditor.get(this), "mCursorDrawable", new Drawable[]{drawable, drawable});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
