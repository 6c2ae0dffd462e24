package com.torsavio.smartbaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.android.compat.ApiCompatibility;
import com.j256.ormlite.android.compat.JellyBeanApiCompatibility;
import com.jakewharton.rxbinding2.a.RxTextView;
import com.jakewharton.rxbinding2.a.TextViewTextChangeEvent;
import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.NetDao;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.net.network.NetworkEventMonitor;
import com.torsavio.smartbaseutils.net.network.constants.ConnectivityStatus;
import com.torsavio.smartbaseutils.net.network.events.ConnectivityChangedEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmallLibrariesTest {

    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    /**
     * Unknown JSON fields are skipped, so only title and price are bound and extra fields do not
     * fail the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Goods extends MarsNetEntity {
        public String title;
        public String price;
    }

    /** A typed GET endpoint, as the app's DAOs subclass NetDao. */
    static class GoodsDao extends NetDao<Goods, Void> {
        /**
         * Inserted as-is into the query string of the resource URI.
         */
        final String itemId;

        GoodsDao(String itemId) {
            this.itemId = itemId;
        }

        @Override
        protected Goods doNet(Void request) throws MarsNetException {
            // get() reads the resource URI and binds the JSON body to Goods.
            return get();
        }

        @Override
        protected String getResourceUri() {
            return server.url() + "/goodsinfo/api.php?itemid=" + itemId;
        }
    }

    /** NetDao: JSON read into the bound type; an HTTP error carries its code; Rx retries 3 times. */
    @Test
    public void netDaoReadsTypedJsonAndRetriesFailures() throws Exception {
        // The request type is Void, so null is the only argument.
        Goods goods = new GoodsDao("kf_9999_123").request(null);
        assertEquals("考前冲刺班", goods.title);
        assertEquals("199", goods.price);

        try {
            // The server has no goods with this id and answers 404.
            new GoodsDao("none").request(null);
            fail("a 404 must throw");
        } catch (MarsNetException e) {
            assertEquals(404, e.getCode());
        }

        // The server logs each request to the "goods" store, so the growth of that log counts the
        // attempts.
        int before = server.stored("goods").size();
        List<Throwable> errors = new ArrayList<>();
        // The assertions follow directly, which relies on the observable finishing before
        // subscribe returns. One error and three new log entries show three attempts before the
        // error was delivered.
        new GoodsDao("none").getObservable(null).subscribe(g -> { }, errors::add);
        assertEquals(1, errors.size());
        assertEquals(3, server.stored("goods").size() - before);
    }

    /** Connectivity events: broadcasts become status events on the bus, repeats are dropped. */
    @Test
    public void connectivityBroadcastsBecomeEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is made the active one, so the monitor reads the state as
        // connected over Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        List<Object> events = new ArrayList<>();
        // Registering with the bus is a no-op here; each posted event is only recorded.
        NetworkEventMonitor monitor = new NetworkEventMonitor(app, new NetworkEventMonitor.BusWrapper() {
            @Override
            public void register(Object object) {
            }

            @Override
            public void unregister(Object object) {
            }

            @Override
            public void post(Object object) {
                events.add(object);
            }
        });
        // Receivers listen only between start and stop; the idle runs between them so the queued
        // broadcasts are delivered first.
        monitor.start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same state a second time yields no new event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The internet-state broadcast with the extra set to true raises the status to Wi-Fi with
        // internet.
        app.sendBroadcast(new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED")
                .putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", true));
        shadowOf(Looper.getMainLooper()).idle();
        monitor.stop();

        // Three broadcasts produce two events, because the repeated one was dropped.
        assertEquals(2, events.size());
        assertEquals(ConnectivityStatus.WIFI_CONNECTED, ((ConnectivityChangedEvent) events.get(0)).getStatus());
        assertEquals(ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET, ((ConnectivityChangedEvent) events.get(1)).getStatus());
    }

    /** ORMLite's raw query through the monitored path, with and without a cancellation hook. */
    @Test
    public void ormliteRawQueryGoesThroughTheMonitor() {
        // A null path gives an in-memory database that disappears once it is closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table t(name text)");
        db.execSQL("insert into t values('a'), ('b')");
        ApiCompatibility compat = new JellyBeanApiCompatibility();
        // Both cursors close at the end of the try block. The first query passes a cancellation
        // hook and the second passes null, so both paths are covered.
        try (Cursor all = compat.rawQuery(db, "select name from t", null, compat.createCancellationHook());
             Cursor one = compat.rawQuery(db, "select name from t where name=?", new String[]{"b"}, null)) {
            assertEquals(2, all.getCount());
            assertTrue(one.moveToFirst());
            assertEquals("b", one.getString(0));
        }
    }

    /** RxBinding: the current text first, then each change. */
    @Test
    public void textChangeEventsFollowTheText() {
        // The EditText is created with a started activity as its context.
        EditText input = new EditText(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        input.setText("a");
        List<TextViewTextChangeEvent> changes = new ArrayList<>();
        // Subscribing first emits the current text "a", and each later change adds one event.
        RxTextView.textChangeEvents(input).subscribe(changes::add);
        input.setText("ab");
        assertEquals(2, changes.size());
        assertEquals("a", changes.get(0).text().toString());
        assertEquals("ab", changes.get(1).text().toString());
    }
}
