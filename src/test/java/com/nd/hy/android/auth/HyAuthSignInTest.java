package com.nd.hy.android.auth;

import android.content.Context;

import com.nd.hy.android.auth.auth.AuthClient;
import com.nd.hy.android.auth.auth.AuthSession;
import com.nd.hy.android.auth.cache.PreferenceStore;
import com.nd.hy.android.auth.entity.ClientToken;
import com.nd.hy.android.auth.facade.AuthFacade;
import com.nd.hy.android.auth.module.PicVerifyCodeResultType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 16: account sign-in against the stand-in auth server. */
@RunWith(RobolectricTestRunner.class)
public class HyAuthSignInTest {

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
        assertNull(login.getRefreshToken());
        AuthSession session = new AuthSession(context);
        assertEquals(login.getAccessToken(), session.getUserAccessToken());
        assertEquals("alice", session.getLastAccount());
        assertTrue(AucUserRecord.INSTANCE.hasLogin());
    }

    @Test
    public void refreshReplacesTheUserTokenAndCheckAcceptsIt() throws Exception {
        register("bob", "secret-2");
        AuthSession session = new AuthSession(context);
        String before = session.getUserAccessToken();

        String renewed = AuthClient.INSTANCE.renewal(context, APP_ID, APP_KEY);

        assertNotEquals(before, renewed);
        assertEquals(renewed, session.getUserAccessToken());
        assertEquals(renewed, AuthClient.INSTANCE.verifyAuth(renewed));
        assertTrue(AuthClient.INSTANCE.isCanModifyPwd(renewed));
    }

    @Test
    public void unknownAccountFailsWithVerifyPicture() {
        ClientToken login = new AuthFacade().authenticate(context, "nobody", "whatever", APP_ID, APP_KEY,
                null, null, null, null);

        assertNull(login.getAccessToken());
        assertEquals("帐号或密码错误", login.getRefreshToken());
        assertNotNull(new AuthSession(context).getVerifyImage());
        assertNotNull(new AuthSession(context).getSessionId());
    }

    @Test
    public void lapsedTokensAreRefused() {
        try {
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
