package com.nd.sdp.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nd.sdp.plutodiagnose.bean.RemoteInfo;
import com.nd.sdp.plutodiagnose.impl.AbsNetworkSocket;
import com.nd.sdp.plutodiagnose.impl.PlutoDiagnoseUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 8 (network diagnose): a domain is resolved, the socket probe reports each address's connect
 * attempts (port 80 of the loopback host refuses: two I/O errors in a row end the probe), and the
 * report upload ends with the success toast.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnoseTest {

    @Test
    public void resolveProbeAndReport() throws Exception {
        RemoteInfo remote = new RemoteInfo("127.0.0.1", true);
        assertEquals("127.0.0.1", remote.getRemoteIpList().get(0));

        List<String> lines = AbsNetworkSocket.getInstance(false, remote.getRemoteInet(), remote.getRemoteIpList()).exec();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("connect to 127.0.0.1"));
        assertTrue(lines.get(0), lines.get(0).contains("2's io exception") || lines.get(0).contains("'s time="));

        Context context = RuntimeEnvironment.getApplication();
        PlutoDiagnoseUploader uploader = new PlutoDiagnoseUploader();
        uploader.upload(context, "ping 127.0.0.1 ok");
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Diagnose report sent", ShadowToast.getTextOfLatestToast());
    }
}
