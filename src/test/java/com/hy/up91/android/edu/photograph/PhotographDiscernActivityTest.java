package com.hy.up91.android.edu.photograph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.hy.up91.android.edu.view.activity.ScanActivity;
import com.hy.up91.android.edu.view.activity.SelectEnteringTypeActivity;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.assist.model.OcrPicResult;
import com.up591.android.R;
import com.up91.android.exercise.service.model.paper.Paper;
import com.king.zxing.CaptureHelper;
import com.up91.android.exercise.view.activity.PaperOnLineAnswerCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.AppDataRoutes;
import server.SmartcanRoutes;
import server.StandInServer;

/**
 * Photograph entry: the answer sheet of a scanned paper is photographed, recognised and
 * opened in the paper's answer cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotographDiscernActivityTest.SheetCamera.class)
public class PhotographDiscernActivityTest {

    /**
     * The picture bytes the shadow camera returns; the upload test expects the stored file to hold
     * exactly their Base64 form.
     */
    static final byte[] SHEET = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /** A camera whose picture is a (tiny) JPEG of the sheet; Robolectric's own gives no bytes. */
    @Implements(Camera.class)
    public static class SheetCamera extends ShadowCamera {
        /**
         * Calls only the JPEG callback, at once and with a null camera, so the activity gets SHEET
         * during the click itself, with no shutter or raw step.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(SHEET, null);
        }
    }

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Started once per class and never cleared here, so the assertions read the last stored
        // entry rather than the first.
        server = StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @Test
    public void photographedSheetOpensTheAnswerCartWithTheRecognisedAnswers() throws Exception {
        Paper paper = new Paper();
        paper.setPaperId(77);
        paper.setVersion(3);
        // The course id goes in as the String "101", yet the cart intent must carry it as the long
        // 101, so the activity has to convert it on the way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographDiscernActivity.class)
                .putExtra("SCAN_PAPER", paper).putExtra("COURSE_ID", "101");
        ActivityController<PhotographDiscernActivity> controller =
                Robolectric.buildActivity(PhotographDiscernActivity.class, intent).setup();
        PhotographDiscernActivity activity = controller.get();

        activity.findViewById(R.id.btn_take_photo).performClick();
        // getNextStartedActivity removes the intent it returns, so the poll keeps it in a
        // one-element array, which the lambda may write to because the array reference itself is
        // final.
        Intent[] started = new Intent[1];
        Loopers.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent next = started[0];

        assertEquals(PaperOnLineAnswerCartActivity.class.getName(), next.getComponent().getClassName());
        OcrPicResult result = (OcrPicResult) next.getSerializableExtra("OCRRESULT");
        assertEquals(2, result.getQuestionResult().size());
        assertEquals(101L, next.getLongExtra("COURSE_ID", 0));
        List<JSONObject> pics = server.stored(AppDataRoutes.ANSWER_SHEET_PICS);
        JSONObject pic = pics.get(pics.size() - 1);
        assertEquals(77, pic.getInt("paper_id"));
        assertEquals(3, pic.getInt("version"));
    }

    /** 扫描 → 拍照录入: the sheet's picture goes up to the content service; the recognition is given its address there. */
    @Test
    public void photographedSheetIsUploadedForTheRecognition() throws Exception {
        HomeActivty home = Walk.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Walk.touch(home, "扫描");
        Intent[] scan = new Intent[1];
        // Started intents that are not for ScanActivity are taken off the queue and skipped until
        // the scan screen's intent appears.
        Loopers.idleUntil(() -> (scan[0] = shadowOf(home).getNextStartedActivity()) != null && scan[0].getComponent().getClassName().equals(ScanActivity.class.getName()));
        Activity scanner = Screens.start(scan[0]);
        // no camera here: the paper's type-in link is handed on as the decoder would
        ((CaptureHelper) ReflectionHelpers.getField(scanner, "captureHelper")).onResult(
                "http://oia.studyhub.example/s?scheme_path=oia.studyhub.example%2Fapplink%2Fquestionbank%2F101%2Fpaper%2F501%2Ftypein%3Fv%3D1");
        // Hands the scanner's result code and intent back to home as if the scan screen had
        // finished, which leads home to start the entering-type choice.
        shadowOf(home).receiveResult(scan[0], shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent[] choice = new Intent[1];
        Loopers.idleUntil(() -> (choice[0] = shadowOf(home).getNextStartedActivity()) != null && choice[0].getComponent().getClassName().equals(SelectEnteringTypeActivity.class.getName()));
        Activity activity = Walk.tap(Screens.start(choice[0]), "拍照录入");

        activity.findViewById(R.id.btn_take_photo).performClick();
        Loopers.idleUntil(() -> shadowOf(activity).getNextStartedActivity() != null);

        List<JSONObject> files = server.stored(SmartcanRoutes.CS_FILES);
        assertEquals(java.util.Base64.getEncoder().encodeToString(SHEET), files.get(files.size() - 1).getString("bytes"));
        List<JSONObject> pics = server.stored(AppDataRoutes.ANSWER_SHEET_PICS);
        // The recognition gets the stored file's address: the server's URL, then /v0.1/static,
        // then the path the file was stored under.
        assertEquals(server.url() + "/v0.1/static" + files.get(files.size() - 1).getString("path"),
                pics.get(pics.size() - 1).getJSONArray("answer_pic_urls").getString(0));
    }
}
