package com.hy.up91.android.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.action.ActionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Does the host's part for the start and the tests: starts screens, reads their texts, draws them. */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity an intent names, through its whole create/start/resume. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Lets the main looper run for a while, and returns the next activity the screen started, if any. */
    public static Intent next(Activity activity, Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the work the screens started on the app's threads (requests, image loads) and runs
     * what it hands to the main looper (the screens' callbacks), so that none of it runs in a later test.
     */
    public static void settle() {
        Loopers.idleUntil(() -> idle(ActionHandler.INSTANCE.getRequestManager(), "executor") && imagesLoaded()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean imagesLoaded() {
        Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        return engine == null || idle(engine, "taskDistributor") && idle(engine, "taskExecutor")
                && idle(engine, "taskExecutorForCachedImages");
    }

    private static boolean idle(Object owner, String executor) {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(owner, executor);
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a person sees on the screen laid out at phone size, in layout order. */
    public static List<String> laidOutTexts(Activity activity) {
        laidOut(activity.getWindow().getDecorView());
        return visibleTexts(activity);
    }

    /** A window's views laid out at phone size. */
    public static View laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen at phone size into a PNG file. */
    public static File draw(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
