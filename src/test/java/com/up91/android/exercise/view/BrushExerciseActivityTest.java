package com.up91.android.exercise.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Screens;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;
import com.up91.android.exercise.view.widget.CustomViewPager;

import org.json.JSONObject;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Brush practice of a knowledge point: the screen builds a serial of questions, shows them, and
 * the answers given are posted when the user finishes from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushExerciseActivityTest {

    /**
     * Started once for the whole class; the test reads the serials and answer posts it stores.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() {
        server = StandInServer.start();
    }

    /**
     * Measures and lays out the window at a fixed 480×800 so list views create their child rows,
     * letting visible-text checks and `getChildAt` see the current content; content arrives
     * asynchronously, so callers repeat this inside idle loops.
     */
    private static void relayout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The answers of the serial submitted in one batch. */
    private static JSONObject posted(String serialId) {
        // Scans stored posts in order and returns the first with a matching serialId that also
        // carries `userAnswers`, skipping other posts for the same serial; returns null while none
        // has arrived, which makes it usable as an idle condition.
        for (JSONObject post : server.stored("serial_answers")) {
            if (serialId.equals(post.optString("serialId")) && post.has("userAnswers")) return post;
        }
        return null;
    }

    @Test
    public void aKnowledgePointsQuestionsAreAnsweredAndSubmitted() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        AnswerSpreadData point = new AnswerSpreadData();
        point.setCatalogId(77);
        point.setTitle("Optics");
        point.setBankId(3);
        // Three questions, matching the page count waited for below and the "/3" shown on screen.
        point.setTotalCount(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrushExerciseActivity.class)
                .putExtra("ANSWER_SPREAD_DATA", point);
        BrushExerciseActivity activity = Robolectric.buildActivity(BrushExerciseActivity.class, intent).setup().visible().get();
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.vp_exercise);
        // Waits first for the adapter to exist with three pages; only after that can the first
        // page's text be checked.
        Loopers.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // the first page shows question 1 of 3, a single choice, once the server's question arrives
        Loopers.idleUntil(() -> {
            relayout(activity);
            return Screens.visibleTexts(activity).containsAll(Arrays.asList("1", "/3", "单选题"));
        });

        // answer it (its first option) and finish from the menu: the serial's answers are posted
        ListView body = (ListView) pager.getChildAt(0).findViewById(R.id.lv_question_body);
        // Lays out again so the body list has built its rows before its second child is read.
        relayout(activity);
        // The body's second row (index 1) is the one holding the option list.
        ListView options = (ListView) body.getChildAt(1).findViewById(R.id.lv_question_option);
        // Clicks position 0, the first option; the post is expected to record it as "A".
        options.performItemClick(options.getChildAt(0), 0, 0);
        activity.findViewById(R.id.tv_menu_finish).performClick();
        // Takes the serialId from the last serial the server stored, the one this screen just
        // created.
        String serialId = server.stored("serials").get(server.stored("serials").size() - 1).getString("serialId");
        Loopers.idleUntil(() -> posted(serialId) != null);
        // The one answered question is the first entry of `userAnswers`.
        JSONObject posted = posted(serialId).getJSONArray("userAnswers").getJSONObject(0);
        assertEquals(1001, posted.getInt("questionId"));
        assertEquals("A", posted.getJSONArray("answers").getString(0));
        // Finishing from the menu also closes the screen.
        assertTrue(activity.isFinishing());
    }
}
