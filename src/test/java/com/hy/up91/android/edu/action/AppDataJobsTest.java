/*
 * Runs three of the app's actions directly through execute() and checks the models they return
 * against what the StandInServer serves. Before each test, setUp waits for the app's init chain
 * and drains the main looper, so the actions start with the services in place. After each test the
 * account is force-logged out, so a sign-in made by one test does not carry into the next. Only
 * the history test signs in; the other two run without a user.
 */
package com.hy.up91.android.edu.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.HistoryRecord;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.smartcan.accountclient.UCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Jobs of the app's data layer run through its actions against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppDataJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** The course-package screen's page of exam packages. */
    @Test
    public void coursePackagePageListsTheSpecials() throws Exception {
        CoursePackage cp = (CoursePackage) new CoursePackageAction(0, 20).execute();
        // The page holds two specials, and the first has package id 118.
        assertEquals(118, cp.getSpecials().get(0).getPackageId());
        assertEquals(2, cp.getSpecials().size());
    }

    /** The signed-in user's study history of the current course, one page at a time. */
    @Test
    public void historyRecordPagesTheCurrentCoursesHistory() throws Exception {
        // Goes through launch, guide and login as the seeded user, because the history is the
        // signed-in user's.
        Walk.signIn();
        Course course = new Course();
        course.setCourseId(101);
        // HistoryRecordAction is given no course id, so course 101 is saved as this user's current
        // course before it runs, keyed by the signed-in user id.
        UserStudyRecord.saveCurrentCourse(AssistModule.INSTANCE.getUserState().getUserId(), course);

        HistoryRecord page = (HistoryRecord) new HistoryRecordAction(1, 2).execute();
        // The total counts all the course's records while the page holds only its share: three in
        // all, one on this page.
        assertEquals(3, page.getTotalCount());
        assertEquals(1, page.getItems().size());
        assertEquals("模拟试卷 一", page.getItems().get(0).getTitle());
    }

    /** A video resource from the video cloud; an unknown code fails with the server's message. */
    @Test
    public void videoResourceComesFromTheCloudAndUnknownCodesFail() throws Exception {
        VideoResource video = (VideoResource) new VideoResourceAction("v-1001").execute();
        assertEquals("第一章 总论 精讲", video.getTitle());
        // The unknown code must throw. fail runs only if execute returns normally, and the
        // BizException's message must carry the server's text.
        try {
            new VideoResourceAction("v-0").execute();
            fail("v-0 does not exist");
        } catch (BizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("视频不存在"));
        }
    }
}
