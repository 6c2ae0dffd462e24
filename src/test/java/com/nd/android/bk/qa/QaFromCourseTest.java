package com.nd.android.bk.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** Q&A from a course's detail: like another's question, then delete one's own from "my questions". */
@RunWith(RobolectricTestRunner.class)
public class QaFromCourseTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** The view, once the screen (laid out at phone size) shows it. */
    private static View waitFor(Activity screen, int id) {
        View root = screen.getWindow().getDecorView();
        Loopers.idleUntil(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            return screen.findViewById(id) != null && screen.findViewById(id).isShown();
        });
        return screen.findViewById(id);
    }

    /** The row of a question list that shows the title. */
    private static View row(Activity list, String title) {
        RecyclerView rows = list.findViewById(R.id.rl_question_list);
        Loopers.idleUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 1600);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_question_title)).getText().toString().trim().equals(title)) return true;
            }
            return false;
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_question_title)).getText().toString().trim().equals(title)) return row;
        }
        throw new AssertionError(title);
    }

    private static JSONObject question(StandInServer server, int id) {
        for (JSONObject q : server.stored("qa_questions")) {
            if (q.optInt("id") == id) return q;
        }
        return null;
    }

    @Test
    public void likeAQuestionAndDeleteOnesOwnFromMyQuestions() throws Exception {
        Activity detail = com.nd.android.lesson.course.CourseBuyTest.detail(304, "财务管理入门");
        waitFor(detail, R.id.recyclerView);
        RecyclerView page = detail.findViewById(R.id.recyclerView);
        // the question section is further down the detail page: scroll to it as a user does
        Loopers.idleUntil(() -> {
            page.scrollBy(0, 300);
            waitFor(detail, R.id.recyclerView);
            return detail.findViewById(R.id.tv_question_title) != null;
        });
        // the second question has no answer: its answer line stays hidden
        assertFalse(detail.findViewById(R.id.tv_answer_2).isShown());
        ((View) detail.findViewById(R.id.tv_question_title).getParent()).findViewById(R.id.rl_total).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity list = Walk.next(detail);

        row(list, "现值和终值有什么区别？").performClick();
        Activity other = Walk.next(list);
        waitFor(other, R.id.tv_like).performClick();
        Loopers.idleUntil(() -> "4".equals(((TextView) other.findViewById(R.id.tv_like)).getText().toString()));
        assertEquals(4, question(server, 505).optInt("like_count"));

        row(list, "第二章的复利公式怎么推导？").findViewById(R.id.tv_my_ask_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity mine = Walk.next(list);
        row(mine, "第二章的复利公式怎么推导？").performClick();
        Activity own = Walk.next(mine);
        waitFor(own, R.id.tv_delete).performClick();
        Loopers.idleUntil(own::isFinishing);
        assertEquals(null, question(server, 506));
        assertFalse(question(server, 505) == null);
    }
}
