/*
 * Runs the cache logger end to end under Robolectric and checks where a logged row ends up. init
 * makes the io scheduler immediate before LogInitializer.init, and resetHooks puts RxJava's hooks
 * back after each test. Each test sets the connectivity the appender sees through network, logs
 * through the CacheLogger singleton, and then polls with await. It polls until rows reach the
 * DbDataBean table or the day file under files/cachelog. The second test lowers the "cachedb"
 * appender's report threshold to show that rows stay stored while Wi-Fi is down and leave the
 * table once Wi-Fi is up.
 */
package com.nd.hy.androd.cache.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.hy.androd.cache.log.appender.CustomSQLiteAppender;
import com.nd.hy.androd.cache.log.core.LogInitializer;
import com.nd.hy.androd.cache.log.model.DbDataBean;
import com.nd.hy.android.logger.core.appender.AppenderRegistry;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CacheLoggerTest {
    private Application app;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // The SQLite appender recounts its rows on the io scheduler when it activates; run that count in place, so
        // that a late count cannot overwrite the rows logged after it (the appender's documented race).
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        LogInitializer.init(app);
    }

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    /**
     * Mobile is reported as connected in every case and only Wi-Fi follows the flag, so the flag
     * alone decides whether the appender sees a Wi-Fi network.
     */
    private void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls every 50 ms for at most 20 s and returns quietly on timeout, so the assertion that
     * follows each call is what reports a failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * Reads the first file in the directory as UTF-8. It expects listFiles to be non-null and
     * non-empty, which the await predicate checks before calling it. An IOException yields "",
     * which keeps the predicate false instead of failing the poll.
     */
    private static String dayFile(File dir) {
        try {
            return new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Reads every DbDataBean row through a DBFlow Select, so the counts below cover the whole
     * table.
     */
    private static List<DbDataBean> rows() {
        return new Select().from(DbDataBean.class).queryList();
    }

    @Test
    public void logRowIsStoredInTheCacheLogDatabaseAndTheDayFile() throws Exception {
        network(false);
        CacheLogger.getInstance().log(3, Collections.singletonMap("page", "home"));

        await(() -> rows().size() == 1);
        List<DbDataBean> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getLogType());
        assertEquals("{\"page\":\"home\"}", rows.get(0).getLogContent());
        assertTrue(rows.get(0).getDeviceStateMessage().startsWith("{"));

        File dir = new File(app.getFilesDir(), "cachelog");
        // The map is first serialized to {"page":"home"}, and that string is escaped again when
        // the row is written as JSON into the day file. The file therefore holds
        // "logContent":"{\"page\":\"home\"}".
        String row = "\"logContent\":\"{\\\"page\\\":\\\"home\\\"}\"";
        await(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dayFile(dir).contains(row)); // after the file's init line
        assertTrue(dayFile(dir), dayFile(dir).contains(row));
    }

    @Test
    public void rowsAreReportedAndClearedOnlyOnWifiPastTheThreshold() throws Exception {
        ((CustomSQLiteAppender) AppenderRegistry.getAppender("cachedb")).setReportCondition(1);
        network(false);
        CacheLogger.getInstance().log(1, "a");
        CacheLogger.getInstance().log(1, "b");
        await(() -> rows().size() == 2);
        assertEquals(2, rows().size());

        // The two rows logged offline must still be in the table at this point; logging "c" with
        // Wi-Fi up is what lets the appender report them and empty the table.
        network(true);
        CacheLogger.getInstance().log(1, "c");
        await(() -> rows().isEmpty());
        assertEquals(0, rows().size());
    }
}
