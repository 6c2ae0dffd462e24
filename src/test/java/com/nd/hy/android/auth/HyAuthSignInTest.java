/*
 * Drives the auth module's account sign-in, token renewal and client-token refresh against the
 * server started by StandInServer.start. setUp starts that server before HyAuthModule.init is
 * given the fixed app id and key. register creates an account through AuthClient; the other tests
 * log in through AuthFacade and read back what AuthSession and PreferenceStore kept, or call
 * AuthClient's checks directly. The client token is saved by a background task, so those tests
 * poll with awaitClientToken and idle the main looper on each pass. A token's age is faked by
 * rewriting the stored create_timestamp.
 */
package com.nd.hy.android.auth;

import android.content.Context;
import android.os.Looper;

import com.nd.hy.android.auth.auth.AuthClient;
import com.nd.hy.android.auth.auth.AuthSession;
import com.nd.hy.android.auth.cache.PreferenceStore;
import com.nd.hy.android.auth.entity.ClientToken;
import com.nd.hy.android.auth.facade.AuthFacade;
import com.nd.hy.android.auth.module.PicVerifyCodeResultType;
import com.nd.hy.android.auth.utils.AccessTokenChecker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account sign-in against the stand-in auth server. */
@RunWith(RobolectricTestRunner.class)
public class HyAuthSignInTest {

    /**
     * Passed to every init, register, login and renewal call. The token-request test expects
     * APP_KEY to be the only client_secret the server receives.
     */
    private static final int APP_ID = 1001;
    private static final String APP_KEY = "app-key";

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        HyAuthModule.INSTANCE.init(context, APP_ID, APP_KEY, false);
    }

    /**
     * A successful registration returns a user access token and no refresh token. The returned
     * token is what the session then holds as the user access token, as
     * refreshReplacesTheUserTokenAndCheckAcceptsIt reads it back.
     */
    private String register(String name, String password) {
        // register's arguments go in the server's order: session id, verify code, ..., user name
        ClientToken token = AuthClient.INSTANCE.register(context, APP_ID, APP_KEY, password, null, null,
                PicVerifyCodeResultType.Default, false, name, null, null, null, null);
        assertNull(token.getRefreshToken());
        return token.getAccessToken();
    }

    @Test
    public void registerThenLogInWithPassword() {
        assertNotNull(register("alice", "secret-1"));

        ClientToken login = new AuthFacade().authenticate(context, "alice", "secret-1", APP_ID, APP_KEY,
                null, null, null, null);

        assertNotNull(login.getAccessToken());
        // On success the refresh-token field is null. On failure the same field carries the
        // server's error text instead (see unknownAccountFailsWithVerifyPicture).
        assertNull(login.getRefreshToken());
        AuthSession session = new AuthSession(context);
        assertEquals(login.getAccessToken(), session.getUserAccessToken());
        // The session records the account name that was used for the last login.
        assertEquals("alice", session.getLastAccount());
        assertTrue(AucUserRecord.INSTANCE.hasLogin());
    }

    @Test
    public void logInKeepsNoPassword() {
        register("carol", "secret-3");
        new AuthFacade().authenticate(context, "carol", "secret-3", APP_ID, APP_KEY, null, null, null, null);

        assertNull(new AuthSession(context).getPassword());
    }

    @Test
    public void refreshReplacesTheUserTokenAndCheckAcceptsIt() throws Exception {
        register("bob", "secret-2");
        AuthSession session = new AuthSession(context);
        String before = session.getUserAccessToken();

        // renewal uses the user refresh token kept in the PreferenceStore under
        // user_refresh_token; lapsedTokensAreRefused overwrites that key to make it fail. The new
        // token replaces the session's user token.
        String renewed = AuthClient.INSTANCE.renewal(context, APP_ID, APP_KEY);

        assertNotEquals(before, renewed);
        assertEquals(renewed, session.getUserAccessToken());
        // verifyAuth hands back the token it accepted, so equality means the server recognised the
        // renewed token.
        assertEquals(renewed, AuthClient.INSTANCE.verifyAuth(renewed));
        assertTrue(AuthClient.INSTANCE.isCanModifyPwd(renewed));
    }

    @Test
    public void unknownAccountFailsWithVerifyPicture() {
        ClientToken login = new AuthFacade().authenticate(context, "nobody", "whatever", APP_ID, APP_KEY,
                null, null, null, null);

        assertNull(login.getAccessToken());
        // A failed login returns no access token and puts the server's error message in the
        // refresh-token field. The session keeps a verify image and a session id, which a retry
        // with a picture code needs.
        assertEquals("帐号或密码错误", login.getRefreshToken());
        assertNotNull(new AuthSession(context).getVerifyImage());
        assertNotNull(new AuthSession(context).getSessionId());
    }

    /** The client token the tasks keep: a value other than the one given, once the task has run. */
    private String awaitClientToken(String other) throws InterruptedException {
        PreferenceStore store = new PreferenceStore(context);
        // On timeout it returns whatever is stored, even null or the unchanged token, so the
        // caller's assertion reports the failure.
        for (int i = 0; i < 400; i++) { // up to 20 s: the task runs on a background thread
            shadowOf(Looper.getMainLooper()).idle();
            String token = store.getString("client_access_token");
            if (token != null && !token.equals(other)) {
                return token;
            }
            Thread.sleep(50);
        }
        return store.getString("client_access_token");
    }

    @Test
    public void clientTokenIsRefreshedInItsLastQuarterOnly() throws Exception {
        // Passing null accepts any token, which waits for the client token saved after setUp's
        // init.
        String first = awaitClientToken(null);
        assertNotNull(first);
        PreferenceStore store = new PreferenceStore(context);

        // 7200 s token made 1 h ago: half left, kept
        store.setLong("create_timestamp", System.currentTimeMillis() - 3_600_000L);
        AccessTokenChecker.ensureAccessToken(context, APP_ID, APP_KEY);
        // The sleep plus idle gives a refresh, if one were wrongly started, time to land before
        // the unchanged token is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, store.getString("client_access_token"));

        // made 1 h 50 min ago: under a quarter left, refreshed with the stored refresh token
        store.setLong("create_timestamp", System.currentTimeMillis() - 6_600_000L);
        // A quarter of 7200 s is 1800 s; 6600 s elapsed leaves 600 s, so the checker must renew.
        AccessTokenChecker.ensureAccessToken(context, APP_ID, APP_KEY);
        assertNotEquals(first, awaitClientToken(first));
    }

    @Test
    public void clientTokenRequestsCarryTheAppKey() throws Exception {
        String first = awaitClientToken(null);
        // The token is aged into its last quarter so that a refresh_token request follows the
        // initial client_credentials request, and both are inspected below.
        new PreferenceStore(context).setLong("create_timestamp", System.currentTimeMillis() - 6_600_000L);
        AccessTokenChecker.ensureAccessToken(context, APP_ID, APP_KEY);
        awaitClientToken(first);

        Set<String> secrets = new HashSet<>();
        // Only the two client-token grant types are counted. optString with a null default adds
        // null for a form without client_secret, which would break the singleton equality.
        for (JSONObject form : server.stored("auth.token.requests")) {
            if (form.optString("grant_type").matches("client_credentials|refresh_token")) {
                secrets.add(form.optString("client_secret", null));
            }
        }
        assertEquals(Collections.singleton(APP_KEY), secrets);
    }

    @Test
    public void lapsedTokensAreRefused() {
        try {
            // A lapsed access token makes verifyAuth throw with the server's error code as the
            // message; a lapsed refresh token makes renewal throw with "invalid_request".
            AuthClient.INSTANCE.verifyAuth("expired-access-token");
            fail("lapsed access token accepted");
        } catch (Exception e) {
            assertEquals("invalid_token", e.getMessage());
        }
        new PreferenceStore(context).setString("user_refresh_token", "expired-refresh-token");
        try {
            AuthClient.INSTANCE.renewal(context, APP_ID, APP_KEY);
            fail("lapsed refresh token accepted");
        } catch (Exception e) {
            assertEquals("invalid_request", e.getMessage());
        }
    }
}
