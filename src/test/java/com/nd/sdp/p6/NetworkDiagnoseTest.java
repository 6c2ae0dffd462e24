package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.sdp.plutodiagnose.bean.RemoteInfo;
import com.nd.sdp.plutodiagnose.impl.AbsNetworkSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 8 (network diagnose): a domain is resolved, the socket probe reports each address's connect
 * attempts (port 80 of the loopback host refuses: two I/O errors in a row end the probe). The report
 * upload goes through the exception reporter of com.nd.android.exception, whose upload host nothing
 * sets yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseTest {

    @Test
    public void resolveAndProbe() throws Exception {
        RemoteInfo remote = new RemoteInfo("127.0.0.1", true);
        assertEquals("127.0.0.1", remote.getRemoteIpList().get(0));

        List<String> lines = AbsNetworkSocket.getInstance(false, remote.getRemoteInet(), remote.getRemoteIpList()).exec();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("connect to 127.0.0.1"));
        assertTrue(lines.get(0), lines.get(0).contains("2's io exception") || lines.get(0).contains("'s time="));
    }
}
