/*
 * Keeps the chosen font style for each user as an index into a fixed table of four style
 * resources. The index is cached in a static field and stored in shared preferences under a key
 * suffixed with the current user id. getFontStyle loads it lazily on first use, and setFontIndex
 * writes it through and also sets a recent-change flag. resetFontIndex drops the cache so the next
 * read goes back to preferences.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.content.Context;
import android.content.res.TypedArray;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public class FontManager {

    /**
     * -1 means the index has not been read from preferences yet; any other value is a valid index
     * into fontStyles.
     */
    private static int fontIndex = -1;

    private static PreferenceStore prefs;

    public static final int[] fontStyles = {
            R.style.Beikao_FontStyle_Medium,
            R.style.Beikao_FontStyle_Small,
            R.style.Beikao_FontStyle_Large,
            R.style.Beikao_FontStyle_XLarge};

    public static int getFontIndex() {
        return fontIndex;
    }

    public static void setFontIndex(int index) {
        // Out-of-range input falls back to the first style, so setFontIndex(7) and
        // setFontIndex(-2) both store 0.
        if (index >= 0 && index < fontStyles.length) FontManager.fontIndex = index;
        else FontManager.fontIndex = 0;
        saveFontPreferences();
    }

    public static void resetFontIndex() {
        fontIndex = -1;
    }

    public static int getFontStyle() {
        // A missing key reads as 0 through PreferenceStore.getInt, so a user with no saved choice
        // gets the first style.
        if (fontIndex == -1) fontIndex = loadFontIndex();
        return fontStyles[fontIndex];
    }

    private static void saveFontPreferences() {
        getPreferences().saveInt("CurrentFontThemeId_" + AssistModule.INSTANCE.getUserState().getUserId(), fontIndex);
        getPreferences().saveBoolean("RecentFontThemeChange_" + AssistModule.INSTANCE.getUserState().getUserId(), true);
    }

    public static PreferenceStore getPreferences() {
        if (prefs == null) {
            prefs = new PreferenceStore(AppContextHolder.getContext(), FontManager.class.getSimpleName());
        }
        return prefs;
    }

    private static int loadFontIndex() {
        return getPreferences().getInt("CurrentFontThemeId_" + AssistModule.INSTANCE.getUserState().getUserId());
    }

    public static float getFontSize(Context context, int index) {
        // The FontSize attributes are resolved against the current style, and index picks the
        // attribute within R.styleable.FontSize. The pixel dimension, 0 if absent, is turned into
        // sp with the screen's scaledDensity.
        TypedArray array = AppContextHolder.getContext().obtainStyledAttributes(getFontStyle(), R.styleable.FontSize);
        float intVale = DisplayUtil.px2sp(array.getDimension(index, 0F), AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity);
        array.recycle();
        return intVale;
    }

}
