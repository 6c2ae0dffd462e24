package com.nd.sdp.android.common.res;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.nd.android.skin.Skin;
import com.nd.sdp.android.common.res.widget.ptr.SDPPtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * Common UI kit: a screen on the kit's base takes the user's font level from the font
 * prefs; the two largest levels are kept for the China locale, elsewhere they read as large.
 * Its pull-to-refresh frame inflates even without content.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseCompatActivityTest {

    public static class KitScreen extends CommonBaseCompatActivity {
    }

    @Test
    public void screenTakesTheUsersFontLevel() {
        // the skin system's loader is not in the tree; this is the state it leaves once loaded
        Skin.initStatus = Skin.InitStatus.SUCCESS;
        Locale.setDefault(Locale.US);
        ActivityController<KitScreen> screen = Robolectric.buildActivity(KitScreen.class).setup();
        assertEquals(16f, fontSize16(screen.get()), 0.01f);

        FontPref.setFontStyle(R.style.FontStyle_Large);
        assertEquals(18f, fontSize16(screen.recreate().get()), 0.01f);

        FontPref.setFontStyleLevel(3);
        assertEquals(18f, fontSize16(screen.recreate().get()), 0.01f);
        assertEquals(2, FontPref.getFontStyleLevel());
    }

    /** A pull-to-refresh frame inflated with no content child keeps just its header. */
    @Test
    public void refreshFrameInflatesWithoutContent() {
        SDPPtrFrameLayout frame = new SDPPtrFrameLayout(RuntimeEnvironment.getApplication());
        ReflectionHelpers.callInstanceMethod(frame, "onFinishInflate");
        assertEquals(1, frame.getChildCount());
    }

    /** The theme's font_size_16 in sp. */
    private static float fontSize16(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(R.styleable.FontSize);
        float px = a.getDimension(R.styleable.FontSize_font_size_16, 0);
        a.recycle();
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
    }
}
