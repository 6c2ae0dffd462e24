/*
 * Checks the photo dialog's camera path. With both permissions granted, a click starts an
 * image-capture intent that has a content `Uri` as output, and a successful result gives the
 * listener a `.jpg` under a temp folder. With permissions denied, only the permission request
 * starts, and a denied result shows a toast and leaves the listener uncalled. `setUp` shows a new
 * dialog for each test, so `result` starts empty every time.
 */
package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.nd.hy.android.hermes.assist.view.fragment.PhotoSelectFragmentDialog;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import org.devio.takephoto.model.TResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The photo picker takes a camera photo once permissions are there, and says why it can't when they are refused. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    private FragmentActivity activity;
    private PhotoSelectFragmentDialog dialog;
    /**
     * A one-element array the listener lambda can write into.
     */
    private final TResult[] result = new TResult[1];

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new PhotoSelectFragmentDialog();
        // The listener stores the `TResult`, so each test can check whether it was called.
        dialog.setListener(r -> result[0] = r);
        dialog.show(activity.getSupportFragmentManager(), "photo");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraPhotoComesBackToTheListener() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getView().findViewById(R.id.tv_take_photo).performClick();

        // Takes the intent the click started for a result; it should be the camera capture.
        Intent capture = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());

        // The result is fed in by hand with request code 1003 and null data, so the photo path
        // must come from the dialog's own output file.
        dialog.onActivityResult(1003, Activity.RESULT_OK, null);
        assertNotNull(result[0]);
        assertTrue(result[0].getImage().getOriginalPath().endsWith(".jpg"));
        assertTrue(result[0].getImage().getOriginalPath().contains("/temp/"));
    }

    @Test
    public void refusedPermissionsShowTheReason() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions are denied, so the click asks for them instead of opening the camera.
        dialog.getView().findViewById(R.id.tv_take_photo).performClick();
        // Only the permission prompt is started, not the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        // The queue is empty after the permission request, so the camera was never started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // The camera is denied while storage is granted; that one denial is enough for the toast.
        dialog.onRequestPermissionsResult(2000,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("没有使用相机的权限，请在权限管理中开启"));
        // The listener is never called when the camera permission is refused.
        assertNull(result[0]);
    }
}
