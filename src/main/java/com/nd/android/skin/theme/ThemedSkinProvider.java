/*
 * SkinResourceProvider decorator that pairs a context, and with it the context's theme, with
 * another provider. Almost every resource lookup is forwarded unchanged to the delegate, while the
 * three name-keyed array getters return empty arrays. When the delegate reports a non-default
 * skin, getTheme and getAppContext build a theme from the delegate's resources. That theme copies
 * the delegate's theme and then overlays the style named like this context's theme. Layers can be
 * chained, as Skin and AppCompatSkinFactory do, each adding one context's theme.
 */
package com.nd.android.skin.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThemedSkinProvider implements SkinResourceProvider {
    /**
     * The context whose theme this layer adds; getSkinContext returns it as is.
     */
    private Context context;
    private SkinResourceProvider delegate;

    public ThemedSkinProvider(Context context, SkinResourceProvider skinResources) {
        this.context = context;
        this.delegate = skinResources;
    }

    @Override
    public Context getAppContext() {
        // For the default skin the plain context is enough; otherwise a new wrapper carrying skin
        // resources and theme is built on every call.
        if (isDefaultSkin()) {
            return context;
        } else {
            return wrapWithTheme(context);
        }
    }

    @Override
    public Context getSkinContext() {
        return context;
    }

    @Override
    public Resources.Theme getTheme() {
        // Builds a new Theme on every call when the skin is not the default.
        if (isDefaultSkin()) {
            return context.getTheme();
        } else {
            return buildTheme(context);
        }
    }

    @Override
    public Resources getResources() {
        return delegate.getResources();
    }

    @Override
    public boolean isDefaultSkin() {
        return delegate.isDefaultSkin();
    }

    @Override
    public Drawable getDrawable3(String resourceName) {
        return delegate.getDrawable3(resourceName);
    }

    @Override
    public Drawable getDrawable2(int resourceId) {
        return delegate.getDrawable2(resourceId);
    }

    @Override
    public int getColor3(String resourceName) {
        return delegate.getColor3(resourceName);
    }

    @Override
    public int getColor2(int resourceId) {
        return delegate.getColor2(resourceId);
    }

    @Override
    public ColorStateList getColorStateList3(String resourceName) {
        return delegate.getColorStateList3(resourceName);
    }

    @Override
    public ColorStateList getColorStateList2(int resourceId) {
        return delegate.getColorStateList2(resourceId);
    }

    @Override
    public TypedArray getTypedArray(String resourceName) {
        return delegate.getTypedArray(resourceName);
    }

    @Override
    public TypedArray getTypedArray(int resourceId) {
        return delegate.getTypedArray(resourceId);
    }

    @Override
    public int[] getIntArray3(String resourceName) {
        return new int[0];
    }

    @Override
    public int[] getIntArray2(int resourceId) {
        return delegate.getIntArray2(resourceId);
    }

    @Override
    public String[] getStringArray3(String resourceName) {
        return new String[0];
    }

    @Override
    public String[] getStringArray2(int resourceId) {
        return delegate.getStringArray2(resourceId);
    }

    @Override
    public CharSequence[] getTextArray3(String resourceName) {
        return new CharSequence[0];
    }

    @Override
    public CharSequence[] getTextArray2(int resourceId) {
        return delegate.getTextArray2(resourceId);
    }

    @Override
    public int getAttrId(String resourceName) {
        return delegate.getAttrId(resourceName);
    }

    @Override
    public int getAttrId(int resourceId) {
        return delegate.getAttrId(resourceId);
    }

    @Override
    public int getStyleId(String resourceName) {
        return delegate.getStyleId(resourceName);
    }

    @Override
    public float getDimension2(String resourceName) {
        return delegate.getDimension2(resourceName);
    }

    @Override
    public float getDimension3(int resourceId) {
        return delegate.getDimension3(resourceId);
    }

    @Override
    public int getDimensionPixelSize(String resourceName) {
        return delegate.getDimensionPixelSize(resourceName);
    }

    @Override
    public int getDimensionPixelSize(int resourceId) {
        return delegate.getDimensionPixelSize(resourceId);
    }

    @Override
    public int getSkinResId(int originResId) {
        return delegate.getSkinResId(originResId);
    }

    /**
     * Both branches end with a ContextThemeWrapper that uses the skin's resources. The constructor
     * taking a Theme exists from API 23, so older versions start from theme 0 and set mTheme by
     * reflection.
     */
    private Context wrapWithTheme(Context context) {
        Resources.Theme theme = buildTheme(context);
        ContextThemeWrapper wrapper;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            wrapper = new ContextThemeWrapper(context, theme);
            setFieldValue(wrapper, "mResources", getResources());
        } else {
            wrapper = new ContextThemeWrapper(context, 0);
            setFieldValue(wrapper, "mResources", getResources());
            setFieldValue(wrapper, "mTheme", theme);
        }

        return wrapper;
    }

    /**
     * Writes a private ContextThemeWrapper field; a missing field or denied access is printed, and
     * the wrapper keeps its own value.
     */
    private void setFieldValue(Object context, String fieldName, Object value) {
        try {
            Field field = ContextThemeWrapper.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(context, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the delegate's theme into a new theme from the skin resources, then applies, with
     * force, the skin style whose entry name matches the context's theme: a context themed with a
     * style named AppTheme gets the skin's AppTheme. A theme id of 0 skips the overlay.
     */
    private Resources.Theme buildTheme(Context context) {
        int themeId = getThemeResId(context);
        Resources.Theme theme = getResources().newTheme();
        theme.setTo(delegate.getTheme());
        if (themeId != 0) {
            String themeName = context.getResources().getResourceEntryName(themeId);
            theme.applyStyle(getStyleId(themeName), true);
        }

        return theme;
    }

    /**
     * Calls the hidden Context.getThemeResId by reflection; any failure prints the exception and
     * returns 0, which makes buildTheme skip the overlay.
     */
    public static int getThemeResId(Context context) {
        int resultKey = 0;
        try {
            Resources.Theme theme = context.getTheme();
            Class<?> clazz = Context.class;
            Method method = clazz.getDeclaredMethod("getThemeResId");
            method.setAccessible(true);

            Object result = method.invoke(context);
            resultKey = (int) result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultKey;
    }

    /**
     * The SkinManager's current provider, used by Skin as the innermost layer.
     */
    public static SkinResourceProvider getDefaultProvider(){
        return SkinManager.getInstance().getSkinResources();
    }
}
