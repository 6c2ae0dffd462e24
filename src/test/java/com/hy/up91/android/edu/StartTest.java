/*
 * Checks the first hop from the launcher. The launch intent opens SplashActivity, which within
 * five seconds of main-looper time starts GuideActivity and finishes itself, and the guide then
 * shows 备考 among its texts. The StandInServer is started once for the class, before any screen is
 * built.
 */
package com.hy.up91.android.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.hy.up91.android.edu.view.user.GuideActivity;
import com.hy.up91.android.edu.view.user.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void hostServices() {
    }

    @Test
    public void splashGoesOnToGuideWhenNobodyIsSignedIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Screens.start(launch);
        assertEquals(SplashActivity.class, splash.getClass());

        // Screens.next idles the main looper for five seconds of Robolectric's clock, then returns
        // the intent the splash started, or null if it started none.
        Intent next = Screens.next(splash, Duration.ofSeconds(5));
        assertNotNull("splash started nothing", next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Starts the guide through its whole lifecycle and reads its visible text views in layout
        // order. The match is on a whole trimmed text, not on a substring.
        assertTrue(Screens.visibleTexts(Screens.start(next)).contains("备考"));
    }
}
