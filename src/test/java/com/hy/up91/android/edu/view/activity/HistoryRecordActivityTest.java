package com.hy.up91.android.edu.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.stickylist.StickyListHeadersListView;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up591.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Job 14: the study history screen of the current course, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Course course = new Course();
        course.setCourseId(101);
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.getUserState().getUserId(), course);
    }

    @Test
    public void historyScreenOpensWithItsTitleAndAnEmptySectionedList() {
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("历史记录", ((TextView) history.findViewById(R.id.tv_header_title)).getText().toString());
        StickyListHeadersListView list = history.findViewById(R.id.lv_history_record);
        // the adapter is attached before any data arrives; the fetched page is not shown yet
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getCount());
    }
}
