package com.hy.up91.android.edu;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import server.StandInServer;

/**
 * Starts the app as a launcher does, through the Application of the manifest, with the stand-in
 * server: opens the LAUNCHER activity, follows the activities each screen starts, prints each one's
 * title and visible texts and writes a PNG of it to target/screens/.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int MAX_SCREENS = 8;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void hostServices() {
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Activity screen = Screens.start(intent);
            String name = screen.getClass().getSimpleName();
            System.out.println("== screen " + n + ": " + name + "  title: " + screen.getTitle());
            for (String text : Screens.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            File png = Screens.draw(screen, new File("target/screens/" + n + "-" + name + ".png"));
            System.out.println("   picture: " + png);
            intent = Screens.next(screen, Duration.ofSeconds(5));
        }
    }
}
