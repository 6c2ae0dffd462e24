package com.hy.up91.android.edu.support;

import static org.junit.Assert.assertEquals;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.frame.Loopers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The online params (which customer service to use, ...) are loaded from the app's server and kept. */
@RunWith(RobolectricTestRunner.class)
public class OnlineParamLoaderTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void paramsAreLoadedAndReadByName() throws Exception {
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        OnlineParamLoader.loadOnlineParams();
        // Loading is asynchronous, so the test polls until css reads xiaoneng; activity_enable is
        // read only after that.
        Loopers.idleUntil(() -> "xiaoneng".equals(OnlineParamUtils.getParamValueWithParamName("css")));
        assertEquals("1", OnlineParamUtils.getParamValueWithParamName("activity_enable"));
    }
}
