/*
 * Saves one race for the signed-in user, then runs RaceRemindService's handler three times: with
 * that race's id, with an unknown id, and with no race extra. Only the first call may post. The
 * notification must be keyed by the race id, and the stored row must be marked reminded
 * afterwards.
 */
package com.hy.up91.android.edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.hy.up91.android.edu.AppChain;
import com.up91.android.exercise.service.model.race.Race;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The race reminder posts a notification for a stored race of the user and marks it reminded. */
@RunWith(RobolectricTestRunner.class)
public class RaceRemindServiceTest {

    @Test
    public void storedRaceIsNotifiedOnceAndMarked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppChain.initServicesAndAccount(app);
        Race race = new Race();
        // The uid must be the signed-in user's id, or the service would not treat the race as the
        // user's.
        race.setUid(String.valueOf(com.nd.hy.android.hermes.assist.AssistModule.INSTANCE.getUserState().getUserId()));
        race.setRaceId(77);
        race.setTitle("每日一练");
        race.save();

        RaceRemindService service = Robolectric.buildService(RaceRemindService.class).create().get();
        // The race id travels as the String "77", while the notification id is the number 77.
        service.onHandleIntent(new Intent(app, RaceRemindService.class).putExtra("race", "77"));
        // an unknown race and an intent without a race post nothing
        service.onHandleIntent(new Intent(app, RaceRemindService.class).putExtra("race", "78"));
        service.onHandleIntent(new Intent(app, RaceRemindService.class));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A count of one shows that the calls with id 78 and with no extra posted nothing.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(77);
        assertNotNull(n);
        assertEquals("比赛提醒", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().contains("每日一练"));
        // Re-read from the table, because the service updates its own copy of the row, not this
        // object.
        Race stored = new Select().from(Race.class).where("raceId = ?", "77").executeSingle();
        assertTrue(stored.isRemind());
    }
}
