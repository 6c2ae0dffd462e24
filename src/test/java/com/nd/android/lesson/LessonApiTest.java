package com.nd.android.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.service.api.ApiService;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.service.api.facade.LiveScheduleApi;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.logging.NoOpLogConfig;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;

import retrofit.RetrofitError;

import server.StandInServer;

/**
 * Lesson data layer: the facades read courses and live schedules from the lesson server
 * through AppClient, label live dates by server time, and mirror the live schedules into the
 * user's local rows, keeping the alarm flag the user set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class LessonApiTest {

    @Before
    public void setUp() {
        StandInServer.start();
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        Loopers.idleUntil(() -> app.backgroundInitDone);
        ActiveAndroid.initialize(app);
        // the account SDK signs the requests; the app's start initializes it (nobody signed in here)
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        AssistModule.INSTANCE.setUserState(new NoOpLogConfig() {
            @Override
            public long getUserId() {
                return 42;
            }

            @Override
            public String getToken() {
                return "t42";
            }
        });
    }

    @After
    public void tearDown() {
        UCManager.releaseInstance();
    }

    @Test
    public void readsCourseAndLiveDetails() throws Exception {
        CourseInfo course = CourseApi.getCourseInfo(301);
        assertEquals("Accounting basics", course.getTitle());
        assertEquals("Teacher Wang", course.getTeachers().get(0).getName());

        LiveCourseDetail live = CourseApi.getLiveCourseDetail("9001", true);
        assertEquals("http://127.0.0.1/record?id=9001", live.getRecordUrl());
        assertEquals("k9001", live.getkValues());
        // nobody is signed in: the lesson server has no personal info for the token, the user id stands in
        assertEquals("42", live.getNickName());

        List<LiveCourseSchedules> schedules = CourseApi.getLiveSchedules(1, true, true, 20, 1, true)
                .toBlocking().first();
        assertEquals("今天", schedules.get(0).getLiveDate());
        assertEquals("明天", schedules.get(schedules.size() - 1).getLiveDate());
    }

    @Test
    public void syncKeepsTheUsersAlarmFlag() throws Exception {
        LiveScheduleApi.syncLiveSchedules(301);
        List<LiveCourseSchedules> rows = new Select().from(LiveCourseSchedules.class).where("uid = ?", "42").execute();
        assertEquals(2, rows.size());
        LiveCourseSchedules first = rows.get(0);
        assertFalse(first.isSetAlarm());
        first.setIsSetAlarm(true);
        first.save();

        LiveScheduleApi.syncLiveSchedules(301);
        rows = new Select().from(LiveCourseSchedules.class).where("uid = ?", "42").orderBy("liveId").execute();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isSetAlarm());
        assertFalse(rows.get(1).isSetAlarm());
        assertEquals(1, rows.get(0).getStatus());
    }

    /** A sync whose fetch fails (the lesson server out of reach) leaves the user's schedules and alarm flags as they were. */
    @Test
    public void aFailedSyncKeepsTheUsersSchedules() throws Exception {
        LiveScheduleApi.syncLiveSchedules(301);
        LiveCourseSchedules first = new Select().from(LiveCourseSchedules.class).where("uid = ?", "42").orderBy("liveId").executeSingle();
        first.setIsSetAlarm(true);
        first.save();

        ApiService api = AppClient.INSTANCE.getApi();
        ReflectionHelpers.setStaticField(AppClient.class, "api", Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
                    throw RetrofitError.networkError("/livecourseschedules/recent", new IOException("unreachable"));
                }));
        try {
            LiveScheduleApi.syncLiveSchedules(301);
        } finally {
            ReflectionHelpers.setStaticField(AppClient.class, "api", api);
        }

        List<LiveCourseSchedules> rows = new Select().from(LiveCourseSchedules.class).where("uid = ?", "42").orderBy("liveId").execute();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isSetAlarm());
        // the rows stay in the process's database: the other sync test starts without them
        new Delete().from(LiveCourseSchedules.class).where("uid = ?", "42").execute();
    }
}
