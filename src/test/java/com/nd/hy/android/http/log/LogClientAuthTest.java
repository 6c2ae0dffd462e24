/*
 * Signs a UC user in, then sends a GET through LogClient and checks the Authorization header the
 * server captured. That header must be a MAC header built from the signed-in user's access token.
 * tearDown force-logs-out and releases UCManager after each test, so no user or manager state
 * carries into the next one.
 */
package com.nd.hy.android.http.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCEnv;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConfiguration;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.frame.AppDelegate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import server.StandInServer;

/** A request through LogClient is signed with the signed-in UC user's MAC token. */
@RunWith(RobolectricTestRunner.class)
public class LogClientAuthTest {

    @After
    public void tearDown() {
        // Logout runs on the live instance before releaseInstance drops it; in the other order the
        // logout would act on a fresh, empty manager.
        UCManager.getInstance().logoutForce();
        UCManager.releaseInstance();
    }

    @Test
    public void signedInRequestCarriesMacAuthorization() throws Exception {
        StandInServer server = StandInServer.start();
        // The route handler writes the header into this holder, and the test reads it only after
        // execute has returned.
        AtomicReference<String> auth = new AtomicReference<>();
        server.route("GET", "/v1/echo", (call, srv) -> {
            // The header is looked up under the lowercase key "authorization".
            auth.set(call.headers.get("authorization"));
            return StandInServer.Reply.json(new JSONObject().put("ok", true));
        });
        // The delegate, manager init, environment choice and accountSdkReady are set up in this
        // order before login is called.
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        UCManager.getInstance().init(UCManagerConfiguration.createDefault());
        UCManager.getInstance().setEnv(UCEnv.Product);
        com.hy.up91.android.edu.AppChain.accountSdkReady();
        AtomicReference<Object> result = new AtomicReference<>();
        UCManager.getInstance().login("zhangsan", "secret123", new LoginCallback() {
            @Override public void onSuccess(CurrentUser currentUser) { result.set(currentUser); }
            @Override public void onCanceled() { result.set("canceled"); }
            @Override public void onFailed(AccountException e) { result.set(e); }
        });
        // Up to 400 rounds of 50 ms, about 20 s. Each round idles the main looper so callbacks
        // posted there can run, and the loop stops as soon as any of the three callbacks has set a
        // result.
        for (int i = 0; i < 400 && result.get() == null; i++) { // up to 20 s for the sign-in call
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The failure message is the result's text, so a failure shows the exception or "canceled"
        // instead of a bare false.
        assertTrue(String.valueOf(result.get()), result.get() instanceof CurrentUser);

        // The request carries no headers and no body, so any Authorization header the server sees
        // was added by LogClient.
        Response response = new LogClient(new OkHttpClient()).execute(
                new Request("GET", server.url() + "/v1/echo", new ArrayList<Header>(), null));

        assertEquals(200, response.getStatus());
        String token = UCManager.getInstance().getCurrentUser().getMacToken().getAccessToken();
        // After trimming, the header must begin with MAC id="<access token>",nonce=" and nothing
        // else before it.
        assertTrue(auth.get(), auth.get().trim().startsWith("MAC id=\"" + token + "\",nonce=\""));
        // A mac field must be present and must not be empty.
        assertTrue(auth.get(), auth.get().contains("mac=\"") && !auth.get().contains("mac=\"\""));
    }
}
