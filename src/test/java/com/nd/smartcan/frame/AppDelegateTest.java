/*
 * Verifies that constructing AppDelegate over the Robolectric application sets up the framework.
 * It checks the app context, the shared ObjectMapper, JSON parsing through Json2Std and the
 * business-context store. It also makes one ClientResource GET against the test server, started
 * first so its URL can be used.
 */
package com.nd.smartcan.frame;

import android.app.Application;

import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.frame.util.AppContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Framework bootstrap (AppDelegate wires the facades, the context and the network client). */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

    @Test
    public void appDelegateWiresFrameworkSoARestCallWorks() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();

        new AppDelegate(app, false);

        assertSame(app, AppContextUtils.getContext());
        assertNotNull(ObjectMapperHelper.getObjectMapper());
        assertTrue(new Json2Std("{\"a\":1}").isMap());
        // A created context is kept by its id, so looking it up again returns the value putValue
        // stored.
        IBizContext bizContext = BizContextManager.getInstance().createBizContext();
        assertTrue(bizContext.putValue("org", "up591"));
        assertEquals("up591", BizContextManager.getInstance().getBizContext(bizContext.getId()).getValue("org"));

        ClientResource resource = new ClientResource(server.url() + "/v1/smartcan/items/${id}");
        // bindArgument fills ${id} in the URL, so the GET goes to /items/2, the item titled Mock
        // exam.
        resource.bindArgument("id", 2);
        Map<?, ?> item = resource.get(Map.class);
        assertEquals("Mock exam", item.get("title"));
    }
}
