/*
 * Tests the reader module. openReader builds a Reader inside a FrameLayout on a bare
 * FragmentActivity, loads its plugins, and keeps the DocLoadingListener the reader passes to its
 * delegate. The first test feeds that listener an image document and checks the pager, page
 * counts, page number and title. It then opens a second reader over the same document to check
 * that the last page is remembered. The other two tests drive PhotoGestureListener directly on a
 * PhotoViewAttacher over a 100×100 bitmap.
 */
package com.nd.hy.android.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.reader.image.widget.photoview.PhotoGestureListener;
import com.nd.hy.android.reader.image.widget.photoview.PhotoViewAttacher;
import com.nd.hy.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The document reader: plugins from reader_configuration.xml, an image document opened in the
 * image pager, page turns remembered per document.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private FragmentActivity activity;
    private FrameLayout container;
    /**
     * Overwritten on every openReader call, so after a second reader is opened it belongs to that
     * reader.
     */
    private DocLoadingListener listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        // The container needs an id, because the reader is told where to place its views through
        // setContainerId.
        container.setId(0x7e000001);
        activity.setContentView(container);
    }

    private Reader openReader() {
        Reader reader = new Reader.Builder().setContainerId(container.getId())
                .setContainer(new ReaderHost<FragmentActivity>(activity) {
                    boolean active;

                    @Override
                    public boolean isActive() {
                        return active;
                    }

                    @Override
                    public void setActive(boolean isActive) {
                        active = isActive;
                    }

                    @Override
                    public Context getContext() {
                        return hostReference.get();
                    }

                    @Override
                    public FragmentManager getFragmentManager() {
                        return hostReference.get().getSupportFragmentManager();
                    }
                }).build();
        // Extras are set before loadPlugin, and the delegate is set after it.
        reader.setExtras(new android.os.Bundle());
        reader.loadPlugin();
        // The delegate only records the listener, so the test can play the part of the document
        // loader.
        reader.setDelegate(new ReaderDelegate() {
            @Override
            public void setDocEventListener(DocLoadingListener l) {
                listener = l;
            }
        });
        return reader;
    }

    /**
     * Pages are numbered from 1, with URLs "1.png" to "N.png" under "/sdcard/doc/"; pages = 4
     * gives four pages.
     */
    private Document imageDocument(String title, int pages) {
        Document doc = new Document(title);
        doc.setDocType(Document.Type.IMAGE);
        doc.setDocUri("/sdcard/doc/");
        for (int i = 1; i <= pages; i++) {
            Page page = new Page();
            page.setNumber(i);
            page.setPageUrl(i + ".png");
            doc.addPage(page);
        }
        return doc;
    }

    @Test
    public void opensImageDocumentAndRemembersPage() {
        Reader reader = openReader();
        assertNotNull(listener);
        listener.onDocLoadingStart();
        listener.onDocLoadingComplete(imageDocument("Chapter 1", 4));
        // Idling runs the main-thread work the load posted before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) container.findViewById(R.id.reader_view);
        // A missing pager means no plugin rendered the document as images.
        assertNotNull("the image render plugin took the document", pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, reader.getPageCount());
        assertEquals(1, reader.getPageNumber());
        assertEquals("Chapter 1", ((TextView) container.findViewById(R.id.tv_title)).getText().toString());

        reader.gotoPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reader.getPageNumber());
        assertEquals("3", ((TextView) container.findViewById(R.id.tv_page_number)).getText().toString());
        // The total-pages view comes from the lesson module's resources, not the reader's.
        assertEquals("4", ((TextView) container.findViewById(com.nd.android.lesson.R.id.tv_page_total)).getText().toString());
        // The first reader is released before the second one is opened.
        reader.release();

        // A second reader over the same document opens at the remembered page.
        Reader again = openReader();
        // The same title and pages are fed again, and the second reader is expected to open at
        // page 3 instead of page 1.
        listener.onDocLoadingComplete(imageDocument("Chapter 1", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, again.getPageNumber());
    }

    /** Double taps on a page's picture zoom it to medium, then maximum, then back to minimum. */
    @Test
    public void doubleTapsCycleThePictureZoom() {
        ImageView picture = new ImageView(activity);
        picture.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        PhotoViewAttacher attacher = new PhotoViewAttacher(picture);
        PhotoGestureListener taps = new PhotoGestureListener(attacher);
        // One ACTION_DOWN event at the centre (50, 50) is reused for all three double taps.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        taps.onDoubleTap(tap);
        // Each double tap moves the scale to the next step: medium, then maximum, then back to
        // minimum, checked to within 0.01.
        assertEquals(attacher.getMediumScale(), attacher.getScale(), 0.01f);
        taps.onDoubleTap(tap);
        assertEquals(attacher.getMaximumScale(), attacher.getScale(), 0.01f);
        taps.onDoubleTap(tap);
        assertEquals(attacher.getMinimumScale(), attacher.getScale(), 0.01f);
    }

    /** A single tap gives the view tap listener pixels and the photo tap listener image fractions. */
    @Test
    public void singleTapGivesViewPixelsAndPhotoFractions() {
        ImageView picture = new ImageView(activity);
        picture.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        PhotoViewAttacher attacher = new PhotoViewAttacher(picture);
        // Slot 0 receives the view-tap x in pixels, and slot 1 receives the photo-tap x as a
        // fraction of the picture.
        final float[] got = new float[2];
        attacher.setOnViewTapListener((v, x, y) -> got[0] = x);
        attacher.setOnPhotoTapListener((v, x, y) -> got[1] = x);
        // Taps are placed relative to the displayed picture's width, not the view's width.
        float width = attacher.getDisplayRect().width();
        new PhotoGestureListener(attacher).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 4, 1, 0));
        // A tap a quarter of the way across the width must give the photo listener 0.25.
        assertEquals(0.25f, got[1], 0.01f);
        // At twice the width the tap lies outside the picture, and the view listener still
        // receives the raw pixel x.
        new PhotoGestureListener(attacher).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width * 2, 1, 0));
        assertEquals(width * 2, got[0], 0.01f);
    }
}
