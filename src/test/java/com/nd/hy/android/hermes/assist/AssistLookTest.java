/*
 * Checks `ThemeManager` switching between its day and night themes, reading colours and drawables
 * through theme attributes, and keeping the choice in its `PreferenceStore`. Theme state persists
 * between tests, so the first test forces the day theme at its start and returns to it at its end.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.hy.android.hermes.assist.view.d.PreferenceStore;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Day/night theme through ThemeManager's attrs, kept in the preference store. */
@RunWith(RobolectricTestRunner.class)
public class AssistLookTest {

    /**
     * Every test sets the application context before it calls `ThemeManager`.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
    }

    @Test
    public void switchingThemeTogglesDayAndNightColoursAndIsStored() {
        // Starts from the day theme whatever an earlier run left stored.
        if (!ThemeManager.isDayTheme()) ThemeManager.switchTheme();
        assertTrue(ThemeManager.isDayTheme());
        assertEquals(0xDE000000, ThemeManager.getThemeColor(R.attr.primary_textcolor));

        ThemeManager.switchTheme();
        assertFalse(ThemeManager.isDayTheme());
        assertEquals(R.style.Theme_App_Night, ThemeManager.getThemeId());
        assertEquals(0xDEFFFFFF, ThemeManager.getThemeColor(R.attr.primary_textcolor));
        PreferenceStore prefs = ThemeManager.getPreferences();
        // After the switch to night, the stored id is 1 and the recent-change flag is set.
        assertEquals(1, prefs.getInt("CurrentThemeId"));
        assertTrue(prefs.getBoolean("RecentThemeChange"));

        // Two themes: switching again wraps round to the day theme; setting the same id reports no change.
        ThemeManager.switchTheme();
        assertTrue(ThemeManager.isDayTheme());
        assertFalse(ThemeManager.setThemeId(R.style.Theme_App_Days));
        assertTrue(ThemeManager.setThemeId(R.style.Theme_App_Night));
        // Puts the day theme back, so later tests start from it.
        ThemeManager.setThemeId(R.style.Theme_App_Days);
    }

    @Test
    public void themeResourceAttrsResolveToDrawables() {
        int icon = ThemeManager.getThemeResourceId(R.attr.ic_ad_point_selected);
        // A result of 0 would mean the attribute did not resolve to any resource.
        assertTrue(icon != 0);
        assertEquals("drawable", RuntimeEnvironment.getApplication().getResources().getResourceTypeName(icon));
    }
}
