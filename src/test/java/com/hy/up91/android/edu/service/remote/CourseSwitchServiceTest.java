package com.hy.up91.android.edu.service.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.activeandroid.query.Select;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.base.config.ProductConfig;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** Switching the exam package loads its courses from the app's server and keeps them for the user. */
@RunWith(RobolectricTestRunner.class)
public class CourseSwitchServiceTest {

    /**
     * One server for the class; each test sets up services and the account again.
     */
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
        AppConfig.isSpecialMode = ProductConfig.isSpecialMode;
        AppConfig.productId = ProductConfig.productId;
    }

    /**
     * Ids of the Course rows stored for the signed-in user, in the order the query returns them.
     */
    private static List<Integer> storedCourseIds() {
        String userId = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());
        List<Course> courses = new Select().from(Course.class).where("userId = ?", userId).execute();
        List<Integer> ids = new ArrayList<>();
        for (Course c : courses) {
            ids.add(c.getCourseId());
        }
        return ids;
    }

    @Test
    public void productSpecialThenAnotherSpecialReplaceTheStoredCourses() throws Exception {
        // a product build (no special mode) asks for the courses of its own special (c118)
        AppConfig.isSpecialMode = false;
        AppConfig.setSpecialId(0); // forget the resolved id
        AppConfig.productId = "c118";
        CourseSwitchService.switchCourseSpecial(0);
        assertEquals(java.util.Arrays.asList(101, 102), storedCourseIds());

        // in special mode the chosen special's courses replace them
        AppConfig.isSpecialMode = true;
        // The list goes from [101, 102] to [201], so the switch replaces the earlier rows rather
        // than adding to them.
        CourseSwitchService.switchCourseSpecial(137);
        assertEquals(java.util.Collections.singletonList(201), storedCourseIds());
    }

    @Test
    public void unknownSpecialFailsWithTheServerMessageAndKeepsTheCourses() throws Exception {
        AppConfig.isSpecialMode = true;
        // Stores 137's courses first, so the failing call's effect on them can be checked.
        CourseSwitchService.switchCourseSpecial(137);
        try {
            // The server's error message reaches the caller as a BizException.
            CourseSwitchService.switchCourseSpecial(99);
            fail("special 99 does not exist");
        } catch (BizException e) {
            assertEquals("专题不存在", e.getMessage());
        }
        // Still [201]: a failed switch leaves the stored courses as they were.
        assertEquals(java.util.Collections.singletonList(201), storedCourseIds());
    }
}
