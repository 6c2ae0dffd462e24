/*
 * Covers RequestCommand delivering a result or an error to its CommandCallback. It also covers
 * business-context values flagged ADD_HTTP_HEADER travelling as HTTP headers on a ClientResource
 * request that names the context. setUp starts the server and creates AppDelegate before each
 * test. Commands run on the calling thread through DIRECT, and idling the main looper after post
 * delivers the callback, so each check runs without waiting.
 */
package com.nd.smartcan.frame.command;

import android.app.Application;

import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.frame.AppDelegate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

import server.SmartcanRoutes;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The command bus of the page base, and the business-context relay into request headers. */
@RunWith(RobolectricTestRunner.class)
public class CommandBusTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        new AppDelegate(app, false);
    }

    /** Runs the command on the caller, so the callback lands on the main looper right after. */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /**
     * Fetches the JSON item at the given URL and returns its title; a 404 makes ClientResource
     * throw, and the test expects that to arrive in onFail.
     */
    private static class ItemTitleCommand extends RequestCommand<String> {
        private final String url;

        ItemTitleCommand(String url) {
            this.url = url;
        }

        @Override
        public String execute() throws Exception {
            // String.valueOf turns a missing title into the text "null" instead of throwing.
            return String.valueOf(new ClientResource(url).get(Map.class).get("title"));
        }

        @Override
        public Executor getExecutor() {
            return DIRECT;
        }
    }

    @Test
    public void requestCommandReportsSuccessOrFailureToItsCallback() {
        // Slot 0 keeps the last success value and slot 1 the last failure message. The same
        // callback serves both commands, so the failing run only fills slot 1.
        final String[] result = new String[2];
        CommandCallback<String> callback = new CommandCallback<String>() {
            @Override
            public void onSuccess(String data) {
                result[0] = data;
            }

            @Override
            public void onFail(Exception e) {
                result[1] = e.getMessage();
            }
        };
        new ItemTitleCommand(server.url() + "/v1/smartcan/items/1").post(callback);
        // Idling runs the callback that post queued on the main looper; before this the result
        // slots are still empty.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("Chapter 1 practice", result[0]);
        assertNull(result[1]);

        new ItemTitleCommand(server.url() + "/v1/smartcan/items/77").post(callback);
        shadowOf(app.getMainLooper()).idle();
        // The failure message is the server's error text for the missing item, carried through the
        // exception.
        assertEquals("item 77 not found", result[1]);
    }

    @Test
    public void bizContextHeadersTravelWithTheRequestNamingIt() throws Exception {
        IBizContext biz = BizContextManager.getInstance().createBizContext();
        // Only the flagged value should reach the request; local-only is stored without the flag
        // and must stay off the wire.
        biz.putValue("Sdp-Biz-Type", "exam", BizConstant.BizFlag.ADD_HTTP_HEADER);
        biz.putValue("local-only", "x");

        ClientResource resource = new ClientResource(server.url() + "/v1/smartcan/items");
        // The _maf_biz_context option names the context by id, which is how the request finds the
        // headers to add.
        resource.setOptions(Collections.<String, Object>singletonMap("_maf_biz_context", biz.getId()));
        resource.get();

        // The server records each request's headers under HEADERS; the lookup uses the lowercase
        // header name.
        JSONObject headers = server.stored(SmartcanRoutes.HEADERS).get(0);
        assertEquals("exam", headers.optString("sdp-biz-type"));
        assertTrue(!headers.has("local-only"));
    }
}
