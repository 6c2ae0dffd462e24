/*
 * Stores the font-size choice as an int from 0 to 4 under a per-user key and maps it to and from
 * the FontStyle style resources. The style-based and level-based getters and setters share that
 * one key. Outside the China locale, levels 3 and 4 are rewritten to 2 when read, matching
 * getMaxFontStyleLevel. The style and name arrays are matched by index to give a display name.
 */
package com.nd.sdp.android.common.res;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;

import com.tumblr.remember.Remember;

import java.util.Locale;

/**
 * 字号样式管理
 */
public class FontPref {
    
    private static final int PREF_SMALL = 0;
    private static final int PREF_MEDIUM = 1;
    private static final int PREF_LARGE = 2;
    
    private static final int PREF_XLARGE = 3;
    private static final int PREF_XXLARGE = 4;
    
    public static final String KEY_FONT_STYLE = "sdp_common_font_style_%s";
    
    /**
     * Set by setUserId. Until then, String.format writes the null as the text "null" into the key,
     * so each user id keeps its own choice.
     */
    public static String KEY_UID;
    
    public static void setUserId(String str) {
        KEY_UID = str;
    }
    
    public static void setFontStyle(@StyleRes int styleRes) {
        int type;
        
        if (styleRes == R.style.FontStyle_Small) {
            type = PREF_SMALL;
        } else if (styleRes == R.style.FontStyle_Medium) {
            type = PREF_MEDIUM;
        } else if (styleRes == R.style.FontStyle_Large) {
            type = PREF_LARGE;
        } else if (styleRes == R.style.FontStyle_XLarge) {
            type = PREF_XLARGE;
        } else if (styleRes == R.style.FontStyle_XXLarge) {
            type = PREF_XXLARGE;
        } else {
            // Any style not in the list is stored as medium.
            type = PREF_MEDIUM;
        }
        
        Remember.putInt(String.format(KEY_FONT_STYLE, KEY_UID), type);
    }
    
    @StyleRes
    public static int getFontStyle() {
        int type = Remember.getInt(String.format(KEY_FONT_STYLE, KEY_UID), PREF_MEDIUM);        
        
        switch (type) {
        case PREF_SMALL:
            return R.style.FontStyle_Small;
        case PREF_MEDIUM:
            return R.style.FontStyle_Medium;
        case PREF_LARGE:
            return R.style.FontStyle_Large;
        case PREF_XLARGE:
            // Example: a stored 3 outside Locale.CHINA rewrites the preference to 2 and returns
            // FontStyle_Large, so the next read returns Large directly.
            if (Locale.CHINA.equals(Locale.getDefault())) {
                return R.style.FontStyle_XLarge;
            }
            
            setFontStyle(R.style.FontStyle_Large);
            return R.style.FontStyle_Large;
        case PREF_XXLARGE:
            if (Locale.CHINA.equals(Locale.getDefault())) {
                return R.style.FontStyle_XXLarge;
            }
            
            setFontStyle(R.style.FontStyle_Large);
            return R.style.FontStyle_Large;
        }
        
        // Reached for a stored value outside 0 to 4; such a value is returned as medium but left
        // unchanged in storage.
        return R.style.FontStyle_Medium;
    }
    
    //----------------------------- 控制字体等级方法 ---------------------
    
    public static int getFontStyleLevel() {
        // Same key as getFontStyle, so a level and a style choice are the same stored number.
        int level = Remember.getInt(String.format(KEY_FONT_STYLE, KEY_UID), PREF_MEDIUM);
        
        switch (level) {
        case PREF_SMALL:
        case PREF_MEDIUM:
        case PREF_LARGE:
            return level;
        case PREF_XLARGE:
            if (Locale.CHINA.equals(Locale.getDefault())) {
                return 3;
            }
            
            setFontStyleLevel(2);
            return 2;
        case PREF_XXLARGE:
            if (Locale.CHINA.equals(Locale.getDefault())) {
                return 4;
            }
            
            setFontStyleLevel(2);
            return 2;
        }
        
        return 1;
    }
    
    public static void setFontStyleLevel(int level) {
        if (level < 0) {
            level = 0;
        }
        
        // Clamps to 0..4, e.g. -1 stores 0 and 9 stores 4. A 3 or 4 set outside the China locale
        // drops to 2 on the next getFontStyleLevel.
        if (level > 4) {
            level = 4;
        }
        
        Remember.putInt(String.format(KEY_FONT_STYLE, KEY_UID), level);
    }
    
    public static int getMaxFontStyleLevel() {
        if (Locale.CHINA.equals(Locale.getDefault())) {
            return 4;
        }
        
        return 2;
    }
    
    public static int getMinFontStyleLevel() {
        return PREF_SMALL;
    }

    public static int getSizeByLevel(Context ctx, @StyleRes int resId, @StyleableRes int pos) {
        // Reads attribute index pos of the FontSize styleable from style resId, defaulting to 0
        // pixels, and recycles the TypedArray before returning.
        TypedArray a = ctx.obtainStyledAttributes(resId, R.styleable.FontSize);

        int size = a.getDimensionPixelSize(pos, 0);
        
        a.recycle();
        return size;
    }
    /**
     * 以Resource为主 内容需要一一对应
     */
    public static @StyleRes int[] getStyleResArray(Resources resources) {
        // A name array of length 3 selects the three smaller styles and any other length gives all
        // five, so FontStyleName entries must line up with these by index.
        if ( getStyleNameArray(resources).length ==3 ) {
            return new int[]{R.style.FontStyle_Small, R.style.FontStyle_Medium, R.style.FontStyle_Large};
        } else {
            return new int[]{R.style.FontStyle_Small, R.style.FontStyle_Medium, R.style.FontStyle_Large,
                            R.style.FontStyle_XLarge,R.style.FontStyle_XXLarge};
        }

    }
    
    public static String[] getStyleNameArray(Resources resources) {
        return resources.getStringArray(R.array.FontStyleName);
    }
    
    public static String getFontStyleName(Resources resources) {
        int fontStyle = getFontStyle();
        int[] styleResArray = getStyleResArray(resources);
        String[] styleNameArray = getStyleNameArray(resources);
        for (int i = 0; i < styleResArray.length; ++i) {
            if (styleResArray[i] == fontStyle)
                return styleNameArray[i];
        }
        // Empty when the current style has no entry, e.g. FontStyle_XLarge while the name array
        // holds only three names.
        return "";
    }
}
