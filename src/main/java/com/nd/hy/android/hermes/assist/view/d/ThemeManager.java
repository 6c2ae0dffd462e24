/*
 * Holds the app's global theme, a choice between a day style and a night style. The choice is an
 * index cached in a static field and saved in shared preferences. getThemeId loads the index
 * lazily, and switchTheme cycles to the next style and stores it through setThemeId, which also
 * sets a recent-change flag. The current style is also used to resolve theme attributes into
 * resource ids or colors. applyTheme, or a restart of the activity without animation, makes a
 * change visible.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public final class ThemeManager {

    /**
     * -1 until loaded; after that, an index into themeIds.
     */
    private static int themeIndex = -1;

    private static PreferenceStore prefs;

    public static final int[] themeIds = {R.style.Theme_App_Days, R.style.Theme_App_Night};

    public static final int DAY_THEME_ID = R.style.Theme_App_Days;

    public static int getThemeId() {
        if (themeIndex == -1) themeIndex = loadThemeIndex();
        return themeIds[themeIndex];
    }

    public static boolean isDayTheme() {
        return getThemeId() == DAY_THEME_ID;
    }

    public static PreferenceStore getPreferences() {
        if (prefs == null) {
            prefs = new PreferenceStore(AppContextHolder.getContext(), ThemeManager.class.getSimpleName());
        }
        return prefs;
    }

    private static int loadThemeIndex() {
        // The stored value is matched either as a style resource id (when it is larger than the
        // table length) or as a plain index. A stored 1 gives index 1, and the default 0 or any
        // unknown value gives index 0, the day theme.
        int themeId = getPreferences().getInt("CurrentThemeId");
        int len = themeIds.length;
        for (int i = 0; i < len; ++i) {
            if (themeId > len && themeId == themeIds[i]) {
                themeIndex = i;
                return themeIndex;
            }

            if (themeId < len && themeId == i) {
                themeIndex = i;
                return themeIndex;
            }
        }
        return 0;
    }

    private static void saveThemeIndex() {
        getPreferences().saveInt("CurrentThemeId", themeIndex);
        getPreferences().saveBoolean("RecentThemeChange", true);
    }

    public static void switchTheme() {
        int currentThemeId = getThemeId();
        int len = themeIds.length;
        for (int i = 0; i < len; i++) {
            int itemId = themeIds[i];
            if (currentThemeId != itemId) continue;
            // With two themes, index 0 moves to 1 and index 1 wraps to 0. The decrement turns len
            // into the last index for the wrap check, and break ensures it happens only once.
            if (i < --len) {
                currentThemeId = themeIds[++i];
            } else if (i == len) {
                currentThemeId = themeIds[0];
            }
            setThemeId(currentThemeId);
            break;
        }
    }

    private static int indexOfTheme(int id) {
        for (int i = 0; i < themeIds.length; i++) {
            if (themeIds[i] == id) return i;
        }
        return 0;
    }

    /**
     * 全局主题改变
     *
     * @param id 主题id
     * @return 主题是否改变
     */
    public static boolean setThemeId(int id) {
        // Requires themeIndex to be loaded, for example through getThemeId. The comparison uses
        // the current style before the index moves, and an id missing from the table maps to index
        // 0.
        boolean flag = id == themeIds[themeIndex];
        themeIndex = indexOfTheme(id);
        // Saved even when the theme is unchanged, so the recent-change flag is set either way.
        saveThemeIndex();
        return !flag;
    }

    /**
     * 应用主题,在调用{@link Activity#setContentView}方法之前调用
     *
     * @param activity activity
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(getThemeId());
    }

    /**
     * 获取主题中的资源id
     */
    public static int getThemeResourceId(int attrRes) {
        int resourceId = 0;
        // Resolves attrRes within the current theme style. The result is 0 if the attribute is
        // absent or is not a reference.
        TypedArray a = AppContextHolder.getContext().getTheme().obtainStyledAttributes(
                getThemeId(), new int[]{attrRes});
        resourceId = a.getResourceId(0, 0);
        a.recycle();
        return resourceId;
    }

    /**
     * 获取颜色
     */
    public static int getThemeColor(int colorId) {
        int color = 0;
        TypedArray a = AppContextHolder.getContext().getTheme().obtainStyledAttributes(
                getThemeId(), new int[]{colorId});
        color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * 重新创建Activity
     */
    public static void recreateActivity(Activity activity) {
        restartActivity(activity, null);
    }

    public static void restartActivity(Activity activity, Bundle state) {
        // Reuses the activity's own intent, so the new instance starts with the same extras plus
        // any taken from state.
        Intent intent = activity.getIntent();
        if (state != null) {
            intent.putExtras(state);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        // Calling overridePendingTransition(0, 0) after both startActivity and finish suppresses
        // the opening and closing animations.
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

}
