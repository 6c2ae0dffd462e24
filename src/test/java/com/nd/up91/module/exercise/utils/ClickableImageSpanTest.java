package com.nd.up91.module.exercise.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StandInServer;
import uk.co.senab.photoview.PhotoView;

/**
 * J4: a picture in question HTML is loaded from the server; one wider than the text is shrunk to
 * fit, and tapping it opens the enlarged picture in a lightbox dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ClickableImageSpanTest {

    /**
     * Shared by both tests; url() gives the base that picture paths are appended to.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Test
    public void tapOnShrunkPictureOpensLightbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host starts Universal Image Loader at app start.
        if (!ImageLoader.getInstance().isInited()) {
            // ImageLoader is a process-wide singleton, so only the first test in the JVM
            // configures it.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView body = new TextView(activity);
        String html = "<p>看图作答<img src=\"" + server.url() + "/paper/images/1200x300.png\"/></p>";

        Spanned text = HtmlUtils.setHtmlText(body, 0, html, activity);
        // Takes the first clickable span, which this HTML, with its single picture, is expected to
        // yield.
        ClickableImageSpan span = text.getSpans(0, text.length(), ClickableImageSpan.class)[0];
        // The cast assumes that the image span's drawable is the module's HtmlImageDrawable, which
        // reports when its picture was scaled.
        HtmlImageDrawable drawable = (HtmlImageDrawable) text.getSpans(0, text.length(),
                android.text.style.ImageSpan.class)[0].getDrawable();
        // Polls at most 600 times with 50 ms between attempts, about 30 seconds in all. Idling the
        // main looper each time lets the loader's main-thread delivery run, and the loop stops as
        // soon as the picture is scaled.
        for (int i = 0; i < 600 && !drawable.isScaled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(drawable.isScaled());

        // The tap only queues the dialog's fragment transaction; the idle below commits it.
        span.onClick(body);
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the same tag that the second test uses to show the lightbox.
        ClickableImageSpan.ImgLightBoxFragment lightbox = (ClickableImageSpan.ImgLightBoxFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment");
        assertNotNull(lightbox);
        assertTrue(lightbox.getView() instanceof PhotoView);
        assertNotNull(((PhotoView) lightbox.getView()).getDrawable());
    }

    @Test
    public void lightboxClosesWhenItsScreenIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HtmlImageDrawable drawable = new HtmlImageDrawable();
        // Gives the drawable a picture directly, with no server involved, so the lightbox can be
        // shown at once.
        drawable.setImage(host.get(), Bitmap.createBitmap(1200, 300, Bitmap.Config.ARGB_8888), 100);
        ClickableImageSpan.ImgLightBoxFragment.newInstance(new ImageSpan(drawable))
                .show(host.get().getSupportFragmentManager(), "ImgLightBoxFragment");
        shadowOf(Looper.getMainLooper()).idle();

        // rotated while the lightbox is up: the rebuilt lightbox has lost its picture
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, no fragment is left under the lightbox's tag.
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment"));
    }
}
