/*
 * Serves resources from a skin package by turning app resource IDs or names into identifiers
 * inside that package's Resources. Overloads taking an int ID map it through getSkinResId and
 * return null or 0, with a warning, when the skin lacks it. Overloads taking a name resolve it
 * with getIdentifier against skinPackageName and return null or 0 when it is missing. The skin is
 * default when no package name is set or it equals the app's own package, and then IDs pass
 * through unchanged.
 */
package com.nd.android.skin.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

public class SkinResourceProviderImpl implements SkinResourceProvider {

    /**
     * appContext supplies the app's own resources, theme and package name. skinResources and
     * skinPackageName identify the skin package used for every name lookup.
     */
    private Context appContext;
    private Resources skinResources;
    private String skinPackageName;

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public Context getSkinContext() {
        return appContext;
    }


    @Override
    public Resources.Theme getTheme() {
        // The default skin uses the app's theme. Otherwise each call builds a new theme from the
        // skin Resources.
        if (isDefaultSkin()) {
            return appContext.getTheme();
        } else {
            return createSkinTheme(appContext);
        }
    }

    @Override
    public Resources getResources() {
        return skinResources;
    }

    @Override
    public boolean isDefaultSkin() {

        // A null or empty package name means no skin has been chosen.
        if (TextUtils.isEmpty(skinPackageName)){
            return true;
        }

        // A skin package equal to the app's own package is also treated as the default skin.
        return skinPackageName.equals(appContext.getPackageName());
    }

    @Override
    public Drawable getDrawable3(String resName) {
        // getIdentifier returns 0 for an absent name, and that is checked here instead of catching
        // an exception.
        int resId = skinResources.getIdentifier(resName, "drawable", skinPackageName);
        Drawable drawable = null;
        if (resId != 0) {
            // From API 22 on, the two-argument getDrawable with a null theme is used. Older levels
            // use the one-argument form.
            if (Build.VERSION.SDK_INT < 22) {
                drawable = skinResources.getDrawable(resId);
            } else {
                drawable = skinResources.getDrawable(resId, null);
            }
        } else {
            Logger.w(SkinResourceProviderImpl.class, "the resource " + resName + " is not exists in this skin package");
        }
        return drawable;
    }

    @Override
    public Drawable getDrawable2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getDrawable() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.getDrawable(rid);
    }

    @Override
    public int getColor3(String resName) {

        // There is no check for 0 here. A missing name makes getColor throw NotFoundException,
        // which is caught and yields 0, so 0 also stands for any missing colour.
        int resId = skinResources.getIdentifier(resName, "color", skinPackageName);
        int color = 0;
        try {
            color = skinResources.getColor(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }

    @Override
    public int getColor2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getColor() could not find resId at skin file:" + resId);
            return 0;
        }
        // Only a missing mapping is handled here. A failed load from the skin Resources propagates
        // to the caller.
        return skinResources.getColor(rid);
    }

    @Override
    public ColorStateList getColorStateList3(String resName) {
        int resId = skinResources.getIdentifier(resName, "color", skinPackageName);
        ColorStateList colors = null;
        // A missing name and a failed load both leave the result null. The failed load also logs
        // the exception message.
        if (0 != resId) {
            try {
                colors = skinResources.getColorStateList(resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Logger.w(getClass(), "resName = " + resName + " NotFoundException :" + e.getMessage());
            }
        } else {
            Logger.w(Resources.class, "the resource " + resName + " is not exists in this skin package");
        }
        return colors;
    }

    @Override
    public ColorStateList getColorStateList2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0 && rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getColorStateList() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.getColorStateList(rid);
    }

    @Override
    public TypedArray getTypedArray(String resName) {
        // A missing name gives ID 0, which obtainTypedArray rejects with NotFoundException. That
        // is caught, and null is returned.
        int resId = skinResources.getIdentifier(resName, "array", skinPackageName);
        TypedArray typedArray = null;
        try {
            typedArray = skinResources.obtainTypedArray(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return typedArray;
    }

    @Override
    public TypedArray getTypedArray(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "obtainTypedArray() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.obtainTypedArray(rid);
    }

    @Override
    public int[] getIntArray3(String resName) {
        // Same pattern as the other name lookups: a missing array ends in a caught
        // NotFoundException and a null result.
        int resId = skinResources.getIdentifier(resName, "array", skinPackageName);
        int[] intArray = null;
        try {
            intArray = skinResources.getIntArray(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return intArray;
    }

    @Override
    public int[] getIntArray2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getIntArray() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.getIntArray(rid);
    }

    @Override
    public String[] getStringArray3(String resName) {
        int resId = skinResources.getIdentifier(resName, "array", skinPackageName);
        String[] strPackage = null;
        try {
            strPackage = skinResources.getStringArray(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return strPackage;
    }

    @Override
    public String[] getStringArray2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getStringArray() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.getStringArray(rid);
    }

    @Override
    public CharSequence[] getTextArray3(String resName) {
        int resId = skinResources.getIdentifier(resName, "array", skinPackageName);
        CharSequence[] charSequence = null;
        try {
            charSequence = skinResources.getTextArray(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return charSequence;
    }

    @Override
    public CharSequence[] getTextArray2(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getTextArray() could not find resId at skin file:" + resId);
            return null;
        }
        return skinResources.getTextArray(rid);
    }

    /**
     * @return 皮肤包的attr ID
     */
    @Override
    public int getAttrId(String resName) {
        return skinResources.getIdentifier(resName, "attr", skinPackageName);
    }

    @Override
    public int getAttrId(int resId) {
        // Attribute IDs go through the same type-and-name mapping as any other resource, so an app
        // attr resolves to the skin's attr of the same name.
        int attrId = getSkinResId(resId);
        return attrId;
    }

    @Override
    public int getStyleId(String resName) {
        int styleId = skinResources.getIdentifier(resName, "style", skinPackageName);
        return styleId;
    }

    @Override
    public float getDimension2(String resName) {
        int resId = skinResources.getIdentifier(resName, "dimen", skinPackageName);
        // Returns 0 when the dimen is missing, the same value as a real zero dimension.
        float dimen = 0;
        try {
            dimen = skinResources.getDimension(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return dimen;
    }

    @Override
    public float getDimension3(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getDimension() could not find resId at skin file:" + resId);
            return 0f;
        }
        return skinResources.getDimension(rid);
    }

    @Override
    public int getDimensionPixelSize(String resName) {
        int resId = skinResources.getIdentifier(resName, "dimen", skinPackageName);
        int dimenPix = 0;
        try {
            dimenPix = skinResources.getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return dimenPix;
    }

    @Override
    public int getDimensionPixelSize(int resId) {
        int rid = getSkinResId(resId);
        if (rid == 0){
            Logger.w(SkinResourceProviderImpl.class, "getDimension() could not find resId at skin file:" + resId);
            return 0;
        }
        return skinResources.getDimensionPixelSize(rid);
    }

    @Override
    public int getSkinResId(int resId) {
        if (isDefaultSkin()) {
            return resId;
        }
        // Example: an app ID of type color named text_main becomes
        // skinResources.getIdentifier("text_main", "color", skinPackageName). The result is 0 when
        // the skin has no such entry, which callers treat as not found. An ID the app does not
        // know throws NotFoundException here.
        String typeName = appContext.getResources().getResourceTypeName(resId);

        String resName = appContext.getResources().getResourceEntryName(resId);
        int resourceId = skinResources.getIdentifier(resName, typeName, skinPackageName);
        return resourceId;
    }

    private Resources.Theme createSkinTheme(Context context) {
        // Takes the app's manifest theme and its entry name, then applies the skin package's style
        // of that name to a fresh theme from the skin Resources. The true flag forces the style's
        // values over any already set.
        int themeId = appContext.getApplicationInfo().theme;
        String themeName = appContext.getResources().getResourceEntryName(themeId);
        Resources.Theme theme = getResources().newTheme();
        int skinThemeId = getStyleId(themeName);
        theme.applyStyle(skinThemeId, true);
        return theme;
    }


}
