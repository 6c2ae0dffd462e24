package com.hy.up91.android.edu.service.remote;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;
import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.service.model.RaceHonor;
import com.nd.smartcan.accountclient.UCManager;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

/** The daily competition's races, finished races and honor are synced into the app's tables. */
@RunWith(RobolectricTestRunner.class)
public class RaceServiceTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        Walk.signIn(); // the seeded user, whose races and sittings these are
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    @Test
    public void racesAreStoredWithoutTheEndedOnesAndBothFinishedListsSideBySide() throws Exception {
        RaceService.syncRaces(101, "", "", true);
        List<Race> races = new Select().from(Race.class).where("courseId = ?", 101).execute();
        assertEquals(2, races.size()); // the race under way and the one two hours ahead
        assertEquals(501, races.get(1).getRaceId());

        // page 1 of size 2 holds the third finished race; the user's own list is kept apart
        assertEquals(Integer.valueOf(3), RaceService.syncFinishRaces(101, "", "", 0, 2, false, true));
        RaceService.syncFinishRaces(101, "", "", 1, 2, false, true);
        assertEquals(Integer.valueOf(1), RaceService.syncMyFinishRaces(101, 0, 20, false, true));
        assertEquals(3, new Select().from(FinishRace.class).where("dataType = ?", "finish").execute().size());
        assertEquals(1, new Select().from(FinishRace.class).where("dataType = ?", "my_finish").execute().size());

        RaceService.syncRaceHonor(101);
        RaceHonor honor = new Select().from(RaceHonor.class).where("courseId = ?", 101).executeSingle();
        assertEquals(3, honor.getBestRank()); // the user's sitting of 模拟考试 十一月
    }
}
