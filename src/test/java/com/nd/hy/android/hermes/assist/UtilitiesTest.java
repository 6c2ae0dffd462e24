package com.nd.hy.android.hermes.assist;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nd.hy.android.hermes.assist.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

/** The time texts the screens show, and the server time formats they read. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void relativeTimeTextsAndServerTimes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtil.formatDate(context, now - 30 * 1000));
        assertEquals("刚刚", TimeUtil.formatDate(context, now + 60 * 60 * 1000));
        long lastYear = now - 400L * 24 * 3600 * 1000;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lastYear), TimeUtil.formatDate(context, lastYear));

        // Server times are Beijing time, with or without fractions; empty reads as 0.
        long expected = TimeUtil.parseJavaServerTime("2016-05-01T08:00:00");
        assertEquals(expected, TimeUtil.parseJavaServerTime("2016-05-01T08:00:00.123"));
        assertEquals(0, TimeUtil.parseJavaServerTime(""));
    }
}
