package com.hy.up91.android.edu.photograph;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hy.up91.android.edu.AppChain;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.assist.model.OcrPicResult;
import com.up591.android.R;
import com.up91.android.exercise.service.model.paper.Paper;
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

import java.util.List;

import server.AppDataRoutes;
import server.StandInServer;

/**
 * Photograph entry: the answer sheet of a scanned paper is photographed, recognised and
 * opened in the paper's answer cart.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotographDiscernActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographDiscernActivity.class)
                .putExtra("SCAN_PAPER", paper).putExtra("COURSE_ID", "101");
        ActivityController<PhotographDiscernActivity> controller =
                Robolectric.buildActivity(PhotographDiscernActivity.class, intent).setup();
        PhotographDiscernActivity activity = controller.get();

        activity.findViewById(R.id.btn_take_photo).performClick();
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
}
