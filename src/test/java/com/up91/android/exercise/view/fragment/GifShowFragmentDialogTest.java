/*
 * Tests the GIF dialog and the picture lightbox under Robolectric, each shown over a
 * FragmentActivity and found again through the tag given to show(). showGif builds an ImageSpan
 * over a ScaledImageDrawable that holds a 20x10 bitmap, shows the dialog and drains the main
 * looper. One test expects the dialog's sdv_gif view; the other recreates the activity and expects
 * no fragment under the tag. The lightbox test repeats the recreate check with a ColorDrawable
 * span and no server.
 */
package com.up91.android.exercise.view.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.style.ImageSpan;

import com.nd.hy.android.hermes.assist.view.d.ScaledImageDrawable;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** A tapped GIF in a question opens enlarged in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class GifShowFragmentDialogTest {

    /** The dialog of a GIF that the question text shows (its drawable holds the image shown). */
    private static ActivityController<FragmentActivity> showGif() {
        // Stores the application in AppContextHolder before the drawable and dialog are built, so
        // hermes code that asks the holder for a context finds one.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ScaledImageDrawable drawable = new ScaledImageDrawable();
        // setImage is called through ReflectionHelpers, not directly; its three arguments are the
        // host activity, a 20x10 ARGB_8888 bitmap and the int 300.
        ReflectionHelpers.callInstanceMethod(ScaledImageDrawable.class, drawable, "setImage",
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, host.get()),
                ReflectionHelpers.ClassParameter.from(Bitmap.class, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)),
                ReflectionHelpers.ClassParameter.from(int.class, 300));
        // The span's source string is built from the url() of the server that
        // StandInServer.start() returns, followed by an image path.
        GifShowFragmentDialog.newInstance(new ImageSpan(drawable, StandInServer.start().url() + "/paper/images/1200x300.png"))
                .show(host.get().getSupportFragmentManager(), "GifShowFragmentDialog");
        // show() only queues a fragment transaction; draining the main looper commits it so the
        // dialog exists and has a view before a test looks it up.
        ShadowLooper.idleMainLooper();
        // Returns the controller rather than the activity so a test can call recreate() on it.
        return host;
    }

    @Test
    public void aTappedGifOpens() {
        ActivityController<FragmentActivity> host = showGif();
        // The cast holds because the tag is the one showGif passed to show().
        GifShowFragmentDialog dialog = (GifShowFragmentDialog) host.get().getSupportFragmentManager().findFragmentByTag("GifShowFragmentDialog");
        // getView() is non-null only after the dialog has created its view, which the looper drain
        // in showGif brings about.
        assertNotNull(dialog.getView().findViewById(com.up91.android.exercise.R.id.sdv_gif));
    }

    @Test
    public void anOpenGifClosesWhenItsScreenIsRecreated() {
        ActivityController<FragmentActivity> host = showGif();
        host.recreate(); // turned while the GIF is up: the dialog has lost its image
        // Drains the looper again so fragment work queued while the activity was recreated has run
        // before the lookup.
        ShadowLooper.idleMainLooper();
        // The lookup goes to the new activity's fragment manager, since host.get() now returns the
        // recreated activity.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("GifShowFragmentDialog"));
    }

    @Test
    public void anOpenPictureClosesWhenItsScreenIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A plain ColorDrawable is enough here: the lightbox gets no bitmap, URL or
        // AppContextHolder setup.
        ImgLightBoxFragment.newInstance(new ImageSpan(new android.graphics.drawable.ColorDrawable()))
                .show(host.get().getSupportFragmentManager(), "ImgLightBoxFragment");
        // Commits the queued show() transaction so the lightbox is attached before the activity is
        // recreated.
        ShadowLooper.idleMainLooper();
        host.recreate(); // turned while the picture is up: the dialog has lost its image
        ShadowLooper.idleMainLooper();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment"));
    }
}
