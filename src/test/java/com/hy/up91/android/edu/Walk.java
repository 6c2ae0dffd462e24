package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.view.activity.CoursePackageActivity;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.fragment.MainWrapperFragment;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up591.android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** A user's taps from the launcher: splash, guide, sign-in as the seeded user, on to the screen after it. */
public final class Walk {

    private Walk() {
    }

    /** Opens the LAUNCHER activity as the launcher does and returns the screen it goes on to. */
    public static Activity launch() throws Exception {
        freshProcess();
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

    /** Taps the word where the screen shows it and returns the screen that it starts. */
    public static Activity tap(Activity screen, String word) throws Exception {
        touch(screen, word);
        return next(screen);
    }

    /** A finger on the word where the window (laid out at its own size) shows it: the view under it that takes taps gets it. */
    public static void touch(Activity screen, String word) {
        touch(screen.getWindow().getDecorView(), word);
    }

    /** A finger on the word where this window (a screen's or a dialog's decor view) shows it. */
    public static void touch(View window, String word) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        window.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        View shown = found.stream().filter(v -> v.isShown() && word.equals(((TextView) v).getText().toString()))
                .findFirst().orElseThrow(() -> new AssertionError(word + " is not on the screen"));
        finger(shown);
    }

    /** A finger down and up on the middle of a view, in its window laid out at its own size (as on a panel that shows no word). */
    public static void finger(View view) {
        View window = view.getRootView();
        window.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on the window at (x, fromY), drawn to toY and lifted. */
    public static void drag(View window, float x, float fromY, float toY) {
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * 11, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Signs in and arrives at the home screen with the special's first course as the current course:
     * a user with no special chosen taps the first seeded special on the first-time choice.
     */
    public static HomeActivty home() throws Exception {
        Activity next = Screens.start(signInIntent());
        if (next instanceof CoursePackageActivity) {
            next = choose(next, 0);
        }
        HomeActivty home = (HomeActivty) next;
        Loopers.idleUntil(() -> UserStudyRecord.getCurrentCourse() != null);
        // home's personal info, once loaded, opens the survey (DimensionActivity) for a user who answered none: it comes
        // here, next after home, not in the middle of a later tap's screens
        MainWrapperFragment wrapper = (MainWrapperFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainWrapperFragment).findFirst().get();
        Loopers.idleUntil(() -> !ReflectionHelpers.<Boolean>getField(wrapper, "loadingPersonalInfo"));
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** On the first-time choice of the exam subject, taps the special of the row and returns home. */
    public static Activity choose(Activity choice, int row) throws Exception {
        ListView list = choice.findViewById(R.id.lv_course_package);
        Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        return next(choice);
    }

    /**
     * A launch is a fresh process: the in-memory special and course that Robolectric keeps in
     * static fields from an earlier test are dropped (what the app stored stays stored).
     */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(SpecialRecord.class, "currentSpecial", null);
        ReflectionHelpers.setStaticField(SpecialRecord.class, "spSpecial", new ObjectCache<String, SimpleSpecial>(
                RuntimeEnvironment.getApplication(), "SIMPLE_SPECIAL", SimpleSpecial.class));
        ReflectionHelpers.setStaticField(UserStudyRecord.class, "currentCourse", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "specialId", 0);
        AssistSession.getInstance().setStatus(AppConfig.getSpecialId());
    }
}
