package com.hy.up91.android.edu.view.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.Loopers;
import com.up591.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The daily race list of the current course, synced from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DailyCompetitionFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Course course = new Course();
        course.setCourseId(101);
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.getUserState().getUserId(), course);
    }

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
    public void listShowsTheUpcomingRaceTheFinishedRacesAndTheHonor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DailyCompetitionFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.daily_recycler_view);
        List<String> shown = new ArrayList<>();
        Loopers.idleUntil(() -> {
            shown.clear();
            texts(list, shown);
            // the honor header comes from its own loader, which may finish after the list
            return shown.contains("周赛 第一期")
                    && ((TextView) activity.findViewById(R.id.tv_join_race_count)).getText().length() > 0;
        });
        // the race two hours ahead is still to come; the one that ended in 2000 is not listed as upcoming
        assertTrue(shown.toString(), shown.contains("即将开始"));
        assertTrue(shown.toString(), shown.contains("每日一赛 第一场"));
        assertTrue(shown.toString(), !shown.contains("每日一赛 已结束"));
        // the header of a user with no sittings (none signed in here)
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_join_race_count)).getText().toString());
        assertEquals("0%", ((TextView) activity.findViewById(R.id.tv_correct_rate)).getText().toString());
    }
}
