/*
 * Robolectric tests of RefreshQuestionAdapter, run inside a plain FragmentActivity whose content
 * view is a RecyclerView with a LinearLayoutManager. The first test signs in through Walk.home(),
 * fetches a RefreshQuestion from the server through RefreshProcessUtils and feeds the adapter its
 * points. The second feeds one point built by hand. Both pass an item list whose first element is
 * an empty AnswerSpreadData, followed by points set to level 1. After the main looper is idled,
 * the shown texts are gathered depth-first and checked for the header rates and the row strings.
 */
package com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.util.RefreshProcessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** The refresh-question knowledge point list, from the server's answer spread. */
@RunWith(RobolectricTestRunner.class)
public class RefreshQuestionAdapterTest {

    @Before
    public void setUp() throws Exception {
        // Started before AppChain sets up services and the account, so both run with the server
        // up.
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    /**
     * Walks the views depth-first in child order and adds the text of each TextView. Views that
     * are neither TextViews nor groups add nothing, and the fixed order lets the header's first
     * four texts be checked as a sublist.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void headerShowsTheRatesAndRowsTheKnowledgePointsWithTheirAnswers() throws Exception {
        // the signed-in user's spread of their course
        com.hy.up91.android.edu.Walk.home();
        // Blocks the test thread until the Observable emits its first RefreshQuestion.
        RefreshQuestion rq = RefreshProcessUtils.fetchRefreshQuestion(0, 0, 0).toBlocking().first();
        // setup() and visible() give the activity a window, so the RecyclerView is laid out and
        // binds its rows.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);

        RefreshQuestionAdapter adapter = new RefreshQuestionAdapter(activity);
        // The header takes its rates and answered totals from this RefreshQuestion.
        adapter.setRefreshQuestion(rq);
        List<AnswerSpreadData> items = new ArrayList<>();
        // An empty item at position 0 sits ahead of the points.
        items.add(new AnswerSpreadData());
        for (AnswerSpreadData point : rq.getAnswerSpreadData().getChildren()) {
            // Every child point is set to level 1 before it is shown.
            point.setLevel(1);
            items.add(point);
        }
        adapter.setItems(items);
        list.setAdapter(adapter);
        // Runs the pending layout on the main looper so every row is bound before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // header: correct rate 71, mastery 48 (each above its word), 30 of 120 answered
        assertEquals(Arrays.asList("71%", "正确率", "48%", "掌握度"), shown.subList(0, 4));
        // The answered total, formatted from the string resource with 30 and 120.
        assertTrue(shown.toString(), shown.contains(activity.getString(com.up591.android.R.string.refresh_has_answer_total, 30, 120)));
        // rows: 15 of 20 right is 75%; 5 of 10 right is 50%
        assertTrue(shown.toString(), shown.contains("第一章 总论 "));
        assertTrue(shown.toString(), shown.contains("已答 20/40"));
        assertTrue(shown.toString(), shown.contains("75%"));
        assertTrue(shown.toString(), shown.contains("50%"));
    }

    @Test
    public void aRowWithSevenOfTenRightShowsSeventyPercent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        AnswerSpreadData point = new AnswerSpreadData();
        point.setLevel(1);
        point.setTitle("第二章 会计要素");
        point.setTotalCount(20);
        point.setAnswerCount(10);
        // Rate: 7 right out of 10 answered is 70%. The answered text pairs answerCount with
        // totalCount, giving 10/20.
        point.setAnswerRightCount(7);

        RefreshQuestionAdapter adapter = new RefreshQuestionAdapter(activity);
        adapter.setItems(new ArrayList<>(Arrays.asList(new AnswerSpreadData(), point)));
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        texts(list, shown);
        assertTrue(shown.toString(), shown.contains("已答 10/20"));
        assertTrue(shown.toString(), shown.contains("70%"));
    }
}
