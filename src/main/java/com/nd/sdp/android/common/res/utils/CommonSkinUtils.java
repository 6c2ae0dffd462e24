/*
 * Resolves drawables, colors, color state lists, arrays, attribute ids, dimensions, resource ids
 * and bitmaps, first from the active skin's resources reached through the SkinManager singleton
 * and then, where a Context or Resources is passed, from the app's own resources if the skin
 * yields nothing. Each kind has overloads by id and by name. The overloads without a Context ask
 * the skin alone, and the Context overloads add the app fallback. A Context-and-name overload
 * turns the name into an app id with getIdentifier and hands it to the Context-and-id overload, so
 * the skin is asked a second time, by id, before the app is. Misses are signalled by null, or by 0
 * for numbers, and only Resources.NotFoundException is caught and printed, so any other exception
 * reaches the caller.
 */
package com.nd.sdp.android.common.res.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.nd.android.skin.theme.SkinManager;

/**
 * Holds no state: every helper fetches SkinManager.getInstance().getSkinResources() anew on each
 * call, so a skin switch between two calls changes what the next call sees.
 */
public final class CommonSkinUtils {
    /**
     * Asks the skin alone. A NotFoundException leaves the result null, so callers of this overload
     * must handle null.
     */
    public static Drawable getDrawable(@DrawableRes int id) {
        Drawable drawable = null;

        try {
            drawable = SkinManager.getInstance().getSkinResources().getDrawable2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * The app is only consulted when the skin gave null. A non-null skin drawable is returned even
     * if the app defines the same id, and with a null context a skin miss simply returns null.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        Drawable drawable = getDrawable(id);

        if (drawable == null && context != null) {
            try {
                drawable = ContextCompat.getDrawable(context, id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * A null or empty name returns null before the skin is touched. Otherwise the skin resolves
     * the name itself through getDrawable3.
     */
    public static Drawable getDrawable(String name) {
        Drawable drawable = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            drawable = SkinManager.getInstance().getSkinResources().getDrawable3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Lookup order is skin by name, then skin by the app id, then ContextCompat by the app id. The
     * first non-null result stops the chain.
     */
    public static Drawable getDrawable(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        Drawable drawable = getDrawable(name);

        if (drawable == null && context != null) {
            try {
                // getIdentifier searches only the caller's package under type "drawable" and
                // returns 0 for an unknown name. That 0 is passed on unchanged, and the platform
                // reports id 0 as NotFoundException, which the id overload catches.
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                drawable = getDrawable(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * 0 doubles as the miss value, so a skin color that really is 0 (fully transparent) cannot be
     * told apart from a miss.
     */
    public static int getColor(@ColorRes int id) {
        int color = 0;

        try {
            color = SkinManager.getInstance().getSkinResources().getColor2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * Example: a skin value of 0xFF336699 is returned as is. A skin value of 0, whether a miss or
     * transparent, sends the same id to ContextCompat.getColor, and the app's value replaces it.
     */
    public static int getColor(Context context, @ColorRes int id) {
        int color = getColor(id);

        if (color == 0 && context != null) {
            try {
                color = ContextCompat.getColor(context, id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * An empty name returns 0 without consulting the skin, the same value as a miss.
     */
    public static int getColor(String name) {
        int color = 0;

        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        try {
            color = SkinManager.getInstance().getSkinResources().getColor3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * Same chain as the drawable name lookup: skin by name, then skin and app by the resolved id,
     * with 0 meaning nothing was found.
     */
    public static int getColor(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        int color = getColor(name);

        if (color == 0 && context != null) {
            try {
                // An unknown name gives id 0, which is handed to getColor(context, 0), where the
                // app lookup's NotFoundException is caught, so the result stays 0.
                int resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
                color = getColor(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return color;
    }

    /**
     * Asks the skin only, and returns null when it reports the id as not found.
     */
    public static ColorStateList getColorStateList(@ColorRes int id) {
        ColorStateList colorStateList = null;

        try {
            colorStateList = SkinManager.getInstance().getSkinResources().getColorStateList2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return colorStateList;
    }

    /**
     * Null from the skin is the only trigger for the ContextCompat lookup. A context of null
     * returns the skin result, possibly null.
     */
    public static ColorStateList getColorStateList(Context context, @ColorRes int id) {
        ColorStateList colorStateList = getColorStateList(id);

        if (colorStateList == null && context != null) {
            try {
                colorStateList = ContextCompat.getColorStateList(context, id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return colorStateList;
    }

    /**
     * An empty name short-circuits to null. Otherwise the skin resolves it by name through
     * getColorStateList3.
     */
    public static ColorStateList getColorStateList(String name) {
        ColorStateList colorStateList = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            colorStateList = SkinManager.getInstance().getSkinResources().getColorStateList3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return colorStateList;
    }

    /**
     * The first non-null result wins: skin by name, then skin by id, then the app by id.
     */
    public static ColorStateList getColorStateList(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        ColorStateList colorStateList = getColorStateList(name);

        if (colorStateList == null && context != null) {
            try {
                // Color state lists are looked up under resource type "color", the same type the
                // plain color overloads use.
                int resId = context.getResources().getIdentifier(name, "color", context.getPackageName());
                colorStateList = getColorStateList(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return colorStateList;
    }

    /**
     * A TypedArray from Resources.obtainTypedArray is meant to be recycled once read. These
     * helpers hand it to the caller unrecycled, so recycling is the caller's duty.
     */
    public static TypedArray obtainTypedArray(@ArrayRes int id) {
        TypedArray typedArray = null;

        try {
            typedArray = SkinManager.getInstance().getSkinResources().getTypedArray(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return typedArray;
    }

    /**
     * The fallback calls Resources.obtainTypedArray on the app resources with the same id only
     * when the skin gave null.
     */
    public static TypedArray obtainTypedArray(Context context, @ArrayRes int id) {
        TypedArray typedArray = obtainTypedArray(id);

        if (typedArray == null && context != null) {
            try {
                typedArray = context.getResources().obtainTypedArray(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return typedArray;
    }

    /**
     * An empty name returns null. Otherwise the skin's name-based getTypedArray is used.
     */
    public static TypedArray obtainTypedArray(String name) {
        TypedArray typedArray = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            typedArray = SkinManager.getInstance().getSkinResources().getTypedArray(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return typedArray;
    }

    /**
     * Skin by name comes first, then the name is resolved to an app id and passed through the
     * Context-and-id path.
     */
    public static TypedArray obtainTypedArray(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        TypedArray typedArray = obtainTypedArray(name);

        if (typedArray == null && context != null) {
            try {
                // All array overloads resolve names under type "array", which covers int, string
                // and typed arrays alike.
                int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
                typedArray = obtainTypedArray(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return typedArray;
    }

    /**
     * Returns null when the skin reports the id as not found. The array is returned as the skin
     * gives it.
     */
    public static int[] getIntArray(@ArrayRes int id) {
        int[] intArray = null;

        try {
            intArray = SkinManager.getInstance().getSkinResources().getIntArray2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return intArray;
    }

    /**
     * The fallback reads Resources.getIntArray for the same id only if the skin result is null. An
     * empty skin array is not null, so it is returned as is.
     */
    public static int[] getIntArray(Context context, @ArrayRes int id) {
        int[] intArray = getIntArray(id);

        if (intArray == null && context != null) {
            try {
                intArray = context.getResources().getIntArray(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return intArray;
    }

    /**
     * An empty name returns null without asking the skin.
     */
    public static int[] getIntArray(String name) {
        int[] intArray = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            intArray = SkinManager.getInstance().getSkinResources().getIntArray3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return intArray;
    }

    /**
     * Name lookup runs through the skin first, then getIdentifier under type "array", then the
     * Context-and-id overload.
     */
    public static int[] getIntArray(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        int[] intArray = getIntArray(name);

        if (intArray == null && context != null) {
            try {
                int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
                intArray = getIntArray(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return intArray;
    }

    /**
     * Skin only, with null meaning not found.
     */
    public static String[] getStringArray(@ArrayRes int id) {
        String[] stringArray = null;

        try {
            stringArray = SkinManager.getInstance().getSkinResources().getStringArray2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return stringArray;
    }

    /**
     * Falls back to Resources.getStringArray only for a null skin result and a non-null context.
     */
    public static String[] getStringArray(Context context, @ArrayRes int id) {
        String[] stringArray = getStringArray(id);

        if (stringArray == null && context != null) {
            try {
                stringArray = context.getResources().getStringArray(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return stringArray;
    }

    /**
     * An empty name yields null before any lookup.
     */
    public static String[] getStringArray(String name) {
        String[] stringArray = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            stringArray = SkinManager.getInstance().getSkinResources().getStringArray3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return stringArray;
    }

    /**
     * Same three-step chain as the other name overloads: skin by name, skin by id, app by id.
     */
    public static String[] getStringArray(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String[] stringArray = getStringArray(name);

        if (stringArray == null && context != null) {
            try {
                int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
                stringArray = getStringArray(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return stringArray;
    }

    /**
     * Skin only. Text arrays keep any styled text as CharSequence rather than flattening it to
     * String.
     */
    public static CharSequence[] getTextArray(@ArrayRes int id) {
        CharSequence[] charSequences = null;

        try {
            charSequences = SkinManager.getInstance().getSkinResources().getTextArray2(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return charSequences;
    }

    /**
     * Resources.getTextArray is asked only when the skin returned null.
     */
    public static CharSequence[] getTextArray(Context context, @ArrayRes int id) {
        CharSequence[] charSequences = getTextArray(id);

        if (charSequences == null && context != null) {
            try {
                charSequences = context.getResources().getTextArray(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return charSequences;
    }

    /**
     * An empty name returns null at once.
     */
    public static CharSequence[] getTextArray(String name) {
        CharSequence[] charSequences = null;

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            charSequences = SkinManager.getInstance().getSkinResources().getTextArray3(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return charSequences;
    }

    /**
     * Follows the shared chain, with the name resolved under type "array".
     */
    public static CharSequence[] getTextArray(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        CharSequence[] charSequences = getTextArray(name);

        if (charSequences == null && context != null) {
            try {
                int resId = context.getResources().getIdentifier(name, "array", context.getPackageName());
                charSequences = getTextArray(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return charSequences;
    }

    /**
     * Unlike the other id overloads, a miss returns the input id unchanged rather than 0 or null,
     * so the result is always usable as an attribute id.
     */
    public static int getAttrIdentifier(@AttrRes int id) {
        int attrIdentifier = id;

        try {
            attrIdentifier = SkinManager.getInstance().getSkinResources().getAttrId(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return attrIdentifier;
    }

    /**
     * A name miss or an empty name returns 0, not an id.
     */
    public static int getAttrIdentifier(String name) {
        int attrIdentifier = 0;

        if (TextUtils.isEmpty(name)) {
            return attrIdentifier;
        }

        try {
            attrIdentifier = SkinManager.getInstance().getSkinResources().getAttrId(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return attrIdentifier;
    }

    /**
     * There is no Context-and-id overload for attributes. Example: a name unknown to the skin
     * gives 0 from the skin, so the app attr id N is found through getIdentifier and passed back
     * through the skin mapping, which returns N itself if the skin throws.
     */
    public static int getAttrIdentifier(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        int attrIdentifier = getAttrIdentifier(name);

        if (attrIdentifier == 0 && context != null) {
            try {
                int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
                attrIdentifier = getAttrIdentifier(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return attrIdentifier;
    }

    /**
     * The id overload asks the skin through getDimension3, while the name overload below uses
     * getDimension2.
     */
    public static float getDimension(@DimenRes int id) {
        // Dimension misses return 0, and the Context overloads fall back when the value is 0 or
        // below.
        float dimension = 0;

        try {
            dimension = SkinManager.getInstance().getSkinResources().getDimension3(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return dimension;
    }

    /**
     * Example: a skin value of 12.5 is returned untouched. A skin value of -2 makes the app value
     * for the same id win, but if the app lookup throws, -2 is what comes back.
     */
    public static float getDimension(Context context, @DimenRes int id) {
        float dimension = getDimension(id);

        // The fallback runs for 0, as the color overloads do, and for a negative value.
        if (dimension <= 0 && context != null) {
            try {
                dimension = context.getResources().getDimension(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return dimension;
    }

    /**
     * An empty name returns 0, the same value as a skin miss.
     */
    public static float getDimension(String name) {
        float dimension = 0;

        if (TextUtils.isEmpty(name)) {
            return dimension;
        }

        try {
            dimension = SkinManager.getInstance().getSkinResources().getDimension2(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return dimension;
    }

    /**
     * A skin value above 0 is final. Otherwise the name is resolved under type "dimen" and the id
     * path retries the skin before the app.
     */
    public static float getDimension(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        float dimension = getDimension(name);

        if (dimension <= 0 && context != null) {
            try {
                int resId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
                dimension = getDimension(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return dimension;
    }

    /**
     * Skin pixel size by id, with 0 on a NotFoundException.
     */
    public static int getDimensionPixelSize(@DimenRes int id) {
        int size = 0;

        try {
            size = SkinManager.getInstance().getSkinResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return size;
    }

    public static int getDimensionPixelSize(Context context, @DimenRes int id) {
        int size = getDimensionPixelSize(id);

        // The same rule as getDimension: a size of 0 or below triggers the app fallback.
        if (size <= 0 && context != null) {
            try {
                size = context.getResources().getDimensionPixelSize(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Skin pixel size by name. An empty name returns 0 before any lookup.
     */
    public static int getDimensionPixelSize(String name) {
        int size = 0;

        if (TextUtils.isEmpty(name)) {
            return size;
        }

        try {
            size = SkinManager.getInstance().getSkinResources().getDimensionPixelSize(name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * The fallback passes the resolved app id to the Context-and-id overload, which asks the skin
     * once more and then the app resources.
     */
    public static int getDimensionPixelSize(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        int dimension = getDimensionPixelSize(name);

        // A name with no skin value returns 0 here, and 0 triggers the fallback.
        if (dimension <= 0 && context != null) {
            try {
                int resId = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
                dimension = getDimensionPixelSize(context, resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return dimension;
    }

    /**
     * Maps an id to the skin's matching id. If the skin throws NotFoundException, the original id
     * is returned, so callers always get some id back.
     */
    public static int getResourceId(int id) {
        int result = id;

        try {
            result = SkinManager.getInstance().getSkinResources().getSkinResId(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The skin bitmap is decoded from the skin's Resources using the mapped id.
     * BitmapFactory.decodeResource returns null when the data cannot be decoded, and that null
     * also triggers the fallback.
     */
    public static Bitmap decodeResource(Resources res, @DrawableRes int id) {
        Bitmap bitmap = null;

        try {
            int resId = getResourceId(id);

            bitmap = BitmapFactory.decodeResource(SkinManager.getInstance().getSkinResources().getResources(), resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // The fallback decodes the original, unmapped id against the caller's Resources. A null
        // res means a skin failure returns null.
        if (bitmap == null && res != null) {
            try {
                bitmap = BitmapFactory.decodeResource(res, id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}
