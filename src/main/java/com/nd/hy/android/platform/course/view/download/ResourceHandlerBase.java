/*
 * Base for repository handlers. createBuilder wraps the subclass's buildResource and turns a
 * wrapped SysException into a DownloadException. findAvailableHost lets subclasses pick the first
 * download host that answers.
 */
package com.nd.hy.android.platform.course.view.download;

import android.util.Log;

import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.platform.course.data.exception.SysException;
import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public abstract class ResourceHandlerBase extends ResourceHandler {

    /**
     * Final, so subclasses supply buildResource instead.
     */
    @Override
    public final ResourceBuilder createBuilder(ResourceRepository resourceRepository, long downloadTaskID) throws Exception {
        try {
            return buildResource(resourceRepository, downloadTaskID);
        } catch (UndeclaredThrowableException e) {
            if (e.getCause() instanceof SysException) {
                throw new DownloadException(e.getCause().getMessage());
            } else {
                throw e;
            }
        }
    }

    abstract ResourceBuilder buildResource(ResourceRepository resourceRepository, long downloadTaskID) throws Exception;

    /**
     * Returns the first host that answers the test path with a 2xx status.
     */
    protected String findAvailableHost(List<String> hosts, String testPath) throws DownloadException {
        // Hosts are tried in list order, each joined directly with testPath, so callers supply any
        // separator. An empty list goes straight to the exception.
        for (String host : hosts) {
            try {
                URL url = new URL(host + testPath);
                HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(url.openConnection());
                // Waits up to 20 seconds to connect to each host.
                conn.setConnectTimeout(20000);
                conn.setInstanceFollowRedirects(true);
                // Asks for uncompressed content.
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Integer division accepts any 2xx status, e.g. 206 / 100 is 2, while 301 gives 3.
                if (conn.getResponseCode() / 100 == 2) {
                    return host;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("RepositoryHandler", e.getMessage());
            }
        }
        // Reached only when no host answered with a 2xx status.
        throw new DownloadException("Hosts Invalid");
    }

}
