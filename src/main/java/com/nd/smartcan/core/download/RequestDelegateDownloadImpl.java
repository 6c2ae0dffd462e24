/*
 * Adapts a DownloadManager request to the IRequestDelegate interface, so security code can read
 * the target host and path of a download URL and add headers to its request.
 */
package com.nd.smartcan.core.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.os.Build;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.security.IRequestDelegate;

import java.net.URI;

public class RequestDelegateDownloadImpl implements IRequestDelegate {
    private DownloadManager.Request request;
    private String url;
    public RequestDelegateDownloadImpl(DownloadManager.Request request,String url){
        this.request = request;
        this.url = url;
    }

    /**
     *
     * 返回当前请求的主机信息
     * @return String
     */
    @Override
    public String getHost() {
        try {
            // A malformed URL makes URI.create throw, which yields "", while a URL with no
            // authority can give null from getHost.
            URI uri = URI.create(url);
            return uri.getHost();
        } catch (Exception e) {
            Logger.w(getClass(),""+e.getMessage());
            return "";
        }
    }


    /**
     * 返回当前请求的URL信息
     * @return String
     */
    @Override
    public String getURI() {
        String host = getHost();
        if(host == null || host.isEmpty()){
            return "";
        }

        int indexOfHost = url.indexOf(host);
        if(indexOfHost == -1){
            //不可能的情况
            return "";
        }

        return url.substring(indexOfHost+host.length());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void setRequestHead(String key, String value) {
        request.addRequestHeader(key,value);
    }

    @Override
    public int getMethod() {
        // Returns a fixed 0 for every download request.
        return 0;
    }
}
