/*
 * Declares how skin resources are fetched: by an app resource ID, which is mapped to the
 * same-named resource in the skin package, or by resource name. It also exposes the contexts,
 * theme and Resources behind the skin.
 */
package com.nd.android.skin.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public interface SkinResourceProvider {

    /**
     * In SkinResourceProviderImpl this keeps the resource type and entry name and returns the skin
     * package's ID for them, or 0 if the skin has none.
     */
    int getSkinResId(int resId);

    Context getAppContext();

    Context getSkinContext();

    Resources.Theme getTheme();

    Resources getResources();

    /**
     * True when no separate skin is in effect. The compat views skip all skinning in that case.
     */
    boolean isDefaultSkin(); // 是否是默认主题

    Drawable getDrawable2(int resId);

    Drawable getDrawable3(String resName);

    int getColor2(int resId);

    int getColor3(String resName);

    ColorStateList getColorStateList2(int resId);

    ColorStateList getColorStateList3(String resName);

    TypedArray getTypedArray(String resName);

    TypedArray getTypedArray(int resId);

    int[] getIntArray3(String resName);

    int[] getIntArray2(int resId);

    String[] getStringArray3(String resName);

    String[] getStringArray2(int resId);

    CharSequence[] getTextArray3(String resName);

    CharSequence[] getTextArray2(int resId);

    /**
     * @return 皮肤包的attr ID
     */
    int getAttrId(String resName);

    int getAttrId(int resId);

    int getStyleId(String resName);

    float getDimension2(String resName);

    float getDimension3(int resId);

    int getDimensionPixelSize(String resName);

    int getDimensionPixelSize(int resId);

}
