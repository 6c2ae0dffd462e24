package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nd.hy.android.hermes.frame.Loopers;
import com.up591.android.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A user's taps from the launcher: splash, guide, sign-in as the seeded user, on to the screen after it. */
public final class Walk {

    private Walk() {
    }

    /** Opens the LAUNCHER activity as the launcher does and returns the screen it goes on to. */
    public static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Screens.start(Screens.next(Screens.start(launch), Duration.ofSeconds(5)));
    }

    /** The screen that the current screen starts next, started, waiting for background work. */
    public static Activity next(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        Loopers.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return Screens.start(next[0]);
    }

    /** Taps a view and returns the screen that it starts. */
    public static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(screen);
    }

    /** From the launcher: guide, 登录, zhangsan / secret123, 登录; returns the screen after sign-in. */
    public static Activity signIn() throws Exception {
        Activity guide = launch();
        Activity login = tap(guide, R.id.btn_login);
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        return tap(login, R.id.btn_login);
    }
}
