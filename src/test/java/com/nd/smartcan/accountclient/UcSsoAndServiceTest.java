/*
 * Covers two ways other apps share the sign-in. In the first, setSso succeeds only once another
 * app both answers the login intent and exposes an account provider, and the current user is then
 * taken from that provider's row. In the second, after a normal login, the bound UC service
 * returns the current user as JSON with a matching account id and access token. setUp repeats the
 * app's account start order for each test, and tearDown drops the manager singleton so no state
 * leaks between tests.
 */
package com.nd.smartcan.accountclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.nd.smartcan.accountclient.service.IUcService;
import com.nd.smartcan.accountclient.service.UcService;
import com.nd.smartcan.frame.AppDelegate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The sign-in shared by another app through its account provider; the UC service. */
@RunWith(RobolectricTestRunner.class)
public class UcSsoAndServiceTest {

    /** The other app's account provider (content://com.nd.pad.smartcan.framework/account_info). */
    public static class SharedAccountProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one fixed row whatever the URI or selection. The columns are whatever projection
         * the client asks for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // MatrixCursor throws IllegalArgumentException if the row length differs from the
            // projection, so the client must request exactly these eight columns in this order.
            // The user id and access token come first, and the test asserts both.
            c.addRow(new Object[]{"10002", "ATshared", "2030-01-01T00:00:00.000+0800", "RTshared", "k1",
                    "hmac-sha-256", "2026-12-13T10:00:00.000+0800", 0L});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are accepted but change nothing: insert echoes the URI, and delete and update
         * report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The AppDelegate is created before UCManager.init, following the order the app itself
        // uses.
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        // Blocks until the background init has finished, so later calls do not race it.
        com.hy.up91.android.edu.AppChain.accountSdkReady(); // UCManager.init runs the manager's own init on a background executor
    }

    @After
    public void tearDown() {
        // Releases the singleton so the next test gets a fresh manager and not this test's SSO or
        // login state.
        UCManager.releaseInstance();
    }

    @Test
    public void ssoTakesTheSharedSignIn() {
        // No app yet answers the login intent, so turning SSO on fails.
        assertFalse(UCManager.getInstance().setSso(true));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.nd.pad.smartcan";
        info.activityInfo.name = "LoginActivity";
        // Making another package resolve "com.nd.maf.login" and registering its provider authority
        // are both in place before the second setSso call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.nd.maf.login"), info);
        Robolectric.setupContentProvider(SharedAccountProvider.class, "com.nd.pad.smartcan.framework");

        // With both in place, setSso adopts the provider's row as the current user: id 10002 and
        // token "ATshared".
        assertTrue(UCManager.getInstance().setSso(true));
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        assertEquals(10002L, user.getUserId());
        assertEquals("ATshared", user.getMacToken().getAccessToken());
    }

    @Test
    public void serviceGivesTheCurrentUserToOtherProcesses() throws Exception {
        // Reuses UcAccountTest's login helper, which waits for the callback.
        UcAccountTest.login("zhangsan", "secret123");
        // The service is created and bound in-process. Stub.asInterface turns the returned binder
        // into the AIDL interface.
        IUcService service = IUcService.Stub.asInterface(
                Robolectric.buildService(UcService.class).create().get().onBind(new Intent()));
        JSONObject user = new JSONObject(service.getCurrentUser());
        assertEquals("10001", user.getString("account_id"));
        assertEquals(UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken(), user.getString("access_token"));
    }
}
