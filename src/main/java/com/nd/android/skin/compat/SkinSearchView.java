/*
 * Applies skin resources to a support SearchView once, at construction: the query field
 * background, the magnifier icon and the close icon. Attribute IDs are mapped into the skin
 * package and resolved against the skin theme together with the layout attributes. Each value is
 * then pushed into SearchView's private child views by reflection on its declared fields. The
 * three steps sit in separate try blocks, so a missing resource skips only its own step. Nothing
 * happens when the provider reports the default skin.
 */
package com.nd.android.skin.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.skin.R;
import com.nd.android.skin.theme.SkinResourceProvider;
import com.nd.android.skin.theme.ThemedSkinProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SkinSearchView extends SearchView {

    public SkinSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.searchViewStyle);
    }

    public SkinSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySkin(context, attrs);
    }

    @SuppressLint("ResourceType")
    private void applySkin(Context context, AttributeSet attrs) {
        SkinResourceProvider resourceProvider = new ThemedSkinProvider(context, ThemedSkinProvider.getDefaultProvider());

        if (resourceProvider.isDefaultSkin()) {
            return;
        }

        // Index order is relied on below: 0 is the query background, 1 the search icon, 2 the
        // close icon.
        int[] attrsArray = new int[]{
                resourceProvider.getSkinResId(R.attr.svQueryBackground),
                resourceProvider.getSkinResId(R.attr.svSearchIcon),
                resourceProvider.getSkinResId(R.attr.svCloseIcon),
        };

        // The layout's attrs are passed as well, so a resolved value can come from the layout as
        // well as from the skin theme.
        TypedArray a = resourceProvider.getTheme().obtainStyledAttributes(attrs, attrsArray, 0, 0);

        try {
            int queryBackgroundId = a.getResourceId(0, -1);
            if (queryBackgroundId != -1) {
                // The resource type picks the route. A colour tints the existing search-plate
                // background, a drawable replaces it, and any other type is ignored.
                String queryBackgroundType = resourceProvider.getResources().getResourceTypeName(queryBackgroundId);
                if ("color".equals(queryBackgroundType)) {
                    int queryBackground = resourceProvider.getResources().getColor(queryBackgroundId);
                    // A colour of 0 returns from applySkin entirely, so the search and close icons
                    // below are skipped too.
                    if (queryBackground == 0) {
                        return;
                    }
                    setQueryBackground(queryBackground);
                } else if ("drawable".equals(queryBackgroundType)) {
                    Drawable queryBackground = resourceProvider.getResources().getDrawable(queryBackgroundId);
                    // A null drawable likewise returns from applySkin and skips both icon steps.
                    if (queryBackground == null) {
                        return;
                    }
                    setQueryBackground(queryBackground);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            int searchIconId = a.getResourceId(1, -1);
            if (searchIconId != -1) {
                Drawable searchIcon = resourceProvider.getResources().getDrawable(searchIconId);
                setSearchIcon(searchIcon);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            int closeIconId = a.getResourceId(2, -1);
            if (closeIconId != -1) {
                Drawable closeIcon = resourceProvider.getResources().getDrawable(closeIconId);
                setCloseIcon(closeIcon);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        a.recycle();

    }

    /**
     * 给搜索框背景着色
     */
    private void setQueryBackground(@ColorInt int color) {
        // Finds the plate by the support library's search_plate ID and tints a mutated copy of its
        // background with SRC_ATOP. The shape is kept while its pixels take the colour, and other
        // users of the shared drawable are not tinted.
        try {
            View searchPlate = findViewById(R.id.search_plate);
            if (searchPlate == null) {
                return;
            }

            Drawable searchPlateBackground = searchPlate.getBackground();
            if (searchPlateBackground == null) {
                return;
            }

            searchPlateBackground.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            searchPlate.setBackgroundDrawable(searchPlateBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置搜索框背景
     */
    private void setQueryBackground(Drawable drawable) {
        // Reads SearchView's private mSearchPlate field rather than looking the view up by ID,
        // then sets the drawable as its background. A missing field is only printed.
        try {
            Field mSearchPlateField = SearchView.class.getDeclaredField("mSearchPlate");
            mSearchPlateField.setAccessible(true);
            Object mSearchPlate = mSearchPlateField.get(this);
            if (mSearchPlate == null) {
                return;
            }
            ((View) mSearchPlate).setBackgroundDrawable(drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置放大镜
     */
    private void setSearchIcon(Drawable drawable) {
        // Sets the icon on the collapsed icon and the search button, then replaces mSearchHintIcon
        // and calls the private updateQueryHint so the hint is rebuilt. A null collapsed icon or
        // null search button returns early and skips every later step.
        try {
            Field mCollapsedIconField = SearchView.class.getDeclaredField("mCollapsedIcon");
            mCollapsedIconField.setAccessible(true);
            Object mCollapsedIcon = mCollapsedIconField.get(this);
            if (mCollapsedIcon == null) {
                return;
            }
            ((ImageView) mCollapsedIcon).setImageDrawable(drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mSearchButtonField = SearchView.class.getDeclaredField("mSearchButton");
            mSearchButtonField.setAccessible(true);
            Object mSearchButton = mSearchButtonField.get(this);
            if (mSearchButton == null) {
                return;
            }
            ((ImageView) mSearchButton).setImageDrawable(drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mSearchHintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchHintIconField.setAccessible(true);
            mSearchHintIconField.set(this, drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Method updateQueryHintMethod = SearchView.class.getDeclaredMethod("updateQueryHint");
            updateQueryHintMethod.setAccessible(true);
            updateQueryHintMethod.invoke(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置关闭按钮
     */
    private void setCloseIcon(Drawable drawable) {
        // Sets the drawable on the private mCloseButton image view. If the field is missing or
        // null, nothing changes.
        try {
            Field mCloseButtonField = SearchView.class.getDeclaredField("mCloseButton");
            mCloseButtonField.setAccessible(true);
            Object mCloseButton = mCloseButtonField.get(this);
            if (mCloseButton == null) {
                return;
            }
            ((ImageView) mCloseButton).setImageDrawable(drawable);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
