/*
 * Robolectric tests of the chat window's plus menu. Each entry is tapped by its position in the
 * functions row and the activity it starts is checked. The picked, taken or recorded media is then
 * fed back as an activity result. Success is judged by counting the server's stored upload records
 * by action, polled through ChatSdkTest.await. Setup matches ChatMediaTest: one server per class
 * and a fresh SDK on Wi-Fi before each test.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message2.SdkManager2;
import cn.xiaoneng.video.RecordVideoActivity;
import server.StandInServer;

/** The plus menu's album, camera, rating and video entries; a picked or taken picture, or a recorded video, is sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatPlusMenuTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void freshSdk() {
        new ChatSdkTest().wifi();
    }

    /**
     * Clicks the child at the given index of the functions row (the tests use 0 for album, 1 for
     * camera, 2 for rating). It returns the next intent the window started, or null if none.
     */
    static Intent tap(ChatActivity window, int index) {
        ((LinearLayout) window.findViewById(com.xiaoneng.xnchatui.R.id.xn_chat_functions)).getChildAt(index).performClick();
        return shadowOf(window).getNextStartedActivity();
    }

    static long uploads(String action) {
        // optString gives an empty string for a record without an action, so such a record never
        // matches a real action name.
        return server.stored("upload").stream().filter(u -> action.equals(u.optString("action"))).count();
    }

    @Test
    public void albumAndCameraPicturesAreSentAndRatingOpens() throws Exception {
        ChatActivity window = ChatSdkTest.openWindow();

        Intent album = tap(window, 0);
        assertEquals(ShowAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The picker is built from the very intent the menu sent, so it sees whatever extras the
        // chat window put in.
        ShowAlbumActivity picker = Robolectric.buildActivity(ShowAlbumActivity.class, album).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(ChatSdkTest.app().getFilesDir(), "album1.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // The pick is answered with a file URI to the written picture; the picker must then finish
        // and the picture must be uploaded exactly once.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(picker.isFinishing());
        ChatSdkTest.await(() -> uploads("uploadimage") == 1);

        // Upload counts build up within the test, so after the camera photo the expected image
        // count is 2, not 1.
        Intent camera = tap(window, 1);
        assertEquals(ShowCameraActivity.class.getName(), camera.getComponent().getClassName());
        ShowCameraActivity shooter = Robolectric.buildActivity(ShowCameraActivity.class, camera).setup().get();
        Intent capture = shadowOf(shooter).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo where it was asked to (a content address of the app's provider)
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The activity's private photo field is the file behind that content URI; writing to it
        // does what the camera app would.
        File photo = ReflectionHelpers.getField(shooter, "photo");
        Files.write(photo.toPath(), new byte[]{4, 5, 6, 7});
        // RESULT_OK with no data, as an image capture to EXTRA_OUTPUT returns, so the activity
        // must read the photo from its own file.
        shadowOf(shooter).receiveResult(capture, Activity.RESULT_OK, null);
        ChatSdkTest.await(() -> uploads("uploadimage") == 2);

        // The rating entry only opens ValuationActivity; nothing is uploaded for it.
        assertEquals(ValuationActivity.class.getName(), tap(window, 2).getComponent().getClassName());
    }

    /** The video entry: the camera app answers with a content address, and the video behind it is what is uploaded and sent. */
    @Test
    public void aRecordedVideoIsSentFromItsContent() throws Exception {
        ChatSdkTest.openWindow();
        // The recorder is built directly rather than through the menu, and it must start a video
        // capture on its own.
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        Intent record = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        Uri recorded = Uri.parse("content://media/external/video/media/7");
        // The content resolver serves three known bytes for the URI, and the metadata retriever
        // returns a 4x4 frame at time 0. This lets the activity copy the video and take its first
        // frame.
        shadowOf(recorder.getContentResolver()).registerInputStream(recorded, new ByteArrayInputStream(new byte[]{7, 8, 9}));
        ShadowMediaMetadataRetriever.addFrame(recorder, recorded, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(recorder).receiveResult(record, Activity.RESULT_OK, new Intent().setData(recorded));
        ChatSdkTest.await(() -> uploads("uploadvideo") == 1); // its first frame goes up ahead of it
        ChatSdkTest.await(() -> SdkManager2.getInstance().getCurrentSession().messages.stream().anyMatch(m -> m instanceof VideoMessage));
        VideoMessage sent = (VideoMessage) SdkManager2.getInstance().getCurrentSession().messages.stream()
                .filter(m -> m instanceof VideoMessage).findFirst().get();
        // The message's local file must hold exactly the bytes served for the content URI, showing
        // that the video was copied out of the content rather than referred to by URI.
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(sent.videoLocal).toPath()));
    }
}
