package com.nd.smartcan.content.base;

import com.nd.smartcan.content.base.bean.Host;
import com.nd.smartcan.content.base.dao.GetDownHostDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the content service's download hosts (fetched once from the service, for failover). */
public final class CsBaseManager {

    private static volatile Host sHost;

    private CsBaseManager() {
    }

    /** Fetches the host list in the background. */
    public static void initialize(Object unused) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHost();
            }
        }, "CsBaseManager").start();
    }

    private static synchronized Host loadHost() {
        if (sHost == null) {
            sHost = new GetDownHostDao().getHost();
        }
        return sHost;
    }

    /** The download hosts (session or plain); empty when the service gave none. */
    public static List<String> getDownloadHost(boolean isSession) {
        Host host = loadHost();
        if (host == null) {
            return Collections.emptyList();
        }
        List<String> hosts = isSession ? host.getSessionHosts() : host.getHosts();
        return hosts == null ? Collections.<String>emptyList() : new ArrayList<String>(hosts);
    }

    public static synchronized void onDestroy() {
        sHost = null;
    }
}
