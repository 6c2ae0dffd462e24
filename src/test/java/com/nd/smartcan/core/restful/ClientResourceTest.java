/*
 * Exercises ClientResource against the local test server, both against success responses and
 * against error responses. setUp starts the server, creates an AppDelegate over the Robolectric
 * application, and binds the server URL to the global argument SmartcanBase. The tests can then
 * write URLs as ${SmartcanBase}/... instead of repeating the address. The first test posts an item
 * and finds it in the list read back. The second checks that error responses surface as
 * ResourceException with status, server code and message, and that a 401 succeeds once an
 * ErrorHandler sets an Authorization header and returns 1.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.core.security.ErrorHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The REST client core against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class ClientResourceTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // The server must be running before the binding below, because the bound value is its URL.
        server = StandInServer.start();
        new AppDelegate(RuntimeEnvironment.getApplication(), false);
        ClientResource.bindGlobalArgument("SmartcanBase", server.url());
    }

    @Test
    public void postedItemIsListedThroughGlobalBaseArgument() throws Exception {
        ClientResource post = new ClientResource("${SmartcanBase}/v1/smartcan/items");
        Map<String, Object> body = new HashMap<>();
        body.put("title", "Daily race");
        post.addField(body);
        // post(Map.class) decodes the response body into a Map, so the created item's fields can
        // be read directly.
        Map<?, ?> created = post.post(Map.class);
        assertEquals("Daily race", created.get("title"));

        Map<?, ?> list = new ClientResource("${SmartcanBase}/v1/smartcan/items").get(Map.class);
        List<?> items = (List<?>) list.get("items");
        assertTrue(String.valueOf(items).contains("Daily race"));
    }

    @Test
    public void errorsCarryStatusAndServerInfoAnd401IsRetriedWhenAHandlerAsksForIt() throws Exception {
        try {
            new ClientResource("${SmartcanBase}/v1/smartcan/items/99").get();
            fail("404 expected");
        } catch (ResourceException e) {
            assertEquals(404, e.getStatus().getCode());
            assertEquals("MAF/ITEM_NOT_FOUND", e.getExtraErrorInfo().getCode());
            assertEquals("item 99 not found", e.getMessage());
        }

        try {
            new ClientResource("${SmartcanBase}/v1/smartcan/private").get();
            fail("401 expected");
        } catch (ResourceException e) {
            assertEquals(401, e.getStatus().getCode());
        }

        // A one-element array lets the anonymous handler count its calls; exactly one call means
        // the handler saw the 401 and the retried request raised no further error.
        final int[] calls = {0};
        ErrorHandler signer = new ErrorHandler() {
            @Override
            public int handle(IRequestDelegate delegate, ResourceException e) {
                calls[0]++;
                if (e.getStatus().getCode() != 401) {
                    // Returning 0 leaves any other error to its normal path; only the 401 case
                    // sets the header and returns 1.
                    return 0;
                }
                delegate.setRequestHead("Authorization", "MAC id=\"t\"");
                return 1;
            }
        };
        SecurityDelegate.getInstance().addErrorHandler(signer);
        try {
            Map<?, ?> ok = new ClientResource("${SmartcanBase}/v1/smartcan/private").get(Map.class);
            assertEquals(Boolean.TRUE, ok.get("ok"));
            assertEquals(1, calls[0]);
        } finally {
            SecurityDelegate.getInstance().deleteErrorHandler(signer);
        }
    }
}
