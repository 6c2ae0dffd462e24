package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up591.android.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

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
        return Screens.start(signInIntent());
    }

    private static Intent signInIntent() throws Exception {
        Activity guide = launch();
        Activity login = tap(guide, R.id.btn_login);
        ((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        Loopers.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in and arrives at the home screen with the special's first course as the current course. */
    public static HomeActivty home() throws Exception {
        Intent next = signInIntent();
        // until the first-time choice of a subject is joined to the start, the course is set here
        List<Course> courses = AppClient.getRxApi()
                .getSpecialWithCourses(AppConfig.getSpecialId(), true, true, AppConfig.productId)
                .toBlocking().first().getData().getCourses();
        CourseSelector.INSTANCE.selectCourse(courses.get(0), false);
        HomeActivty home = (HomeActivty) Screens.start(next);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
