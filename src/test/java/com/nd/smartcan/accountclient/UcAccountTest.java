package com.nd.smartcan.accountclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.Code;
import com.nd.smartcan.accountclient.core.Role;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;
import server.UcRoutes;

/** The account facade against the stand-in account server, as BeikaoPlatformHelper.initAccount starts it. */
@RunWith(RobolectricTestRunner.class)
public class UcAccountTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        new AppDelegate(app, false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        // UCManager.init runs the manager's own init on a background executor.
        com.hy.up91.android.edu.AppChain.accountSdkReady();
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
        UCManager.releaseInstance();
    }

    /** A seeded user logs in through the facade and becomes the current user. */
    @Test
    public void seededUserLogsIn() throws Exception {
        Object result = login("zhangsan", "secret123");
        assertTrue(String.valueOf(result), result instanceof CurrentUser);
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        assertEquals(10001L, user.getUserId());
        assertNotNull(user.getMacToken().getAccessToken());
    }

    /** A wrong password fails with the server's code and leaves nobody signed in. */
    @Test
    public void wrongPasswordFails() throws Exception {
        Object result = login("zhangsan", "nope");
        assertTrue(String.valueOf(result), result instanceof AccountException);
        assertTrue(((AccountException) result).getCode().equals(Code.PASSWORD_NOT_CORRECT));
        assertNull(UCManager.getInstance().getCurrentUser());
    }

    /** A user who registers by mobile can then log in. */
    @Test
    public void registeredUserCanLogIn() throws Exception {
        User user = UCManager.getInstance().registerUser("13900000009", "pass9999", "123456", "beikao", null);
        assertNotNull(user);
        Object result = login("13900000009", "pass9999");
        assertTrue(String.valueOf(result), result instanceof CurrentUser);
    }

    /** The refresh swaps the tokens; a signed call carries a MAC the server accepts. */
    @Test
    public void refreshAndSignedRequest() throws Exception {
        login("zhangsan", "secret123");
        String before = UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken();
        assertTrue(UCManager.getInstance().refreshToken());
        String after = UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken();
        assertNotEquals(before, after);
        List<Role> roles = UCManager.getInstance().getCurrentUser().getRoles("uc.sdp.nd");
        assertEquals("member", roles.get(0).getRoleName());
    }

    /** A 401 AUTH_TOKEN_EXPIRED makes the client refresh its token and send the call again. */
    @Test
    public void expiredTokenIsRefreshedOn401() throws Exception {
        login("zhangsan", "secret123");
        String before = UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken();
        UcRoutes.findToken(server, "access_token", before).put("expired", true);
        List<Role> roles = UCManager.getInstance().getCurrentUser().getRoles("uc.sdp.nd");
        assertEquals(1, roles.size());
        assertNotEquals(before, UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken());
    }

    /** Users and organisations come from the directory; a looked-up user is kept in the cache. */
    @Test
    public void userAndOrganisationLookup() throws Exception {
        User user = UCManager.getInstance().getUserById(10002L, null);
        assertEquals("Li Si", user.getNickName());
        assertEquals(user, com.nd.smartcan.accountclient.utils.UCUserCacheManager.getInstance()
                .userInfoFromMemoryNotExpiredWithUid(10002L));
        com.nd.smartcan.accountclient.core.Organization org = new com.nd.smartcan.accountclient.core.Organization();
        org.setOrgId(501L);
        assertEquals(2L, org.getUserAmount());
    }

    /** A looked-up user's gender, real name and country are the ones the directory holds. */
    @Test
    public void lookedUpUserKeepsTheirGenderRealNameAndCountry() throws Exception {
        User user = UCManager.getInstance().getUserById(10002L, null);
        assertEquals("female", user.getOrgExInfo().get("gender"));
        assertEquals("李四", user.getOrgExInfo().get("real_name"));
        assertEquals("CN", user.getOrgExInfo().get("country_code"));
    }

    /** The organisation's nodes carry the organisation they belong to. */
    @Test
    public void orgNodesKeepTheirOrgId() throws Exception {
        com.nd.smartcan.accountclient.core.Organization org = new com.nd.smartcan.accountclient.core.Organization();
        org.setOrgId(501L);
        assertEquals(501L, org.getSubOrgNodes(0, 10).get(0).getOrgId());
    }

    /** Avatar addresses are built on the content service of the configured environment. */
    @Test
    public void avatarUrl() {
        String url = UCManager.getInstance().getAvatarWithUid(10002L, null, 80);
        assertTrue(url, url.startsWith(server.url()));
        assertTrue(url, url.contains("10002"));
    }

    static Object login(String name, String password) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        UCManager.getInstance().login(name, password, new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { result.set(currentUser); }
            @Override public void onCanceled() { result.set("canceled"); }
            @Override public void onFailed(AccountException e) { result.set(e); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
