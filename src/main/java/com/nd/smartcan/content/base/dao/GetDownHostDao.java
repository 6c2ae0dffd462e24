/*
 * Fetches the host description from the content base URL and checks whether a given host answers a
 * request. Both public paths use the private get, which sends a method-0 request through the
 * shared networkClient and reads the whole response into a string. isHttpOk counts any response
 * that arrives without an exception as success and ignores the body. getHost parses the body as
 * JSON into a Host and returns null for an empty body or any failure.
 */
package com.nd.smartcan.content.base.dao;

import android.text.TextUtils;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.bean.Host;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

/**
 * 获取下载地址的dao
 *
 */
public class GetDownHostDao {
    private static final String TAG = GetDownHostDao.class.getSimpleName();
    //network client
    private NetworkClient networkClient = new NetworkClientOkImpl();

    protected String getResourceUri() {
        return GlobalHttpConfig.getArgument("ContentBaseUrl") + "hosts";
    }

    public boolean isHttpOk(String downHost) {
        return isHttpOk(downHost, true);
    }

    public boolean isHttpOk(String downHost, boolean resetUrl) {
        if (TextUtils.isEmpty(downHost)) {
            return false;
        }
        boolean state;
        if(resetUrl){
            if(!downHost.toLowerCase().startsWith("http://") && !downHost.toLowerCase().startsWith("https://")){
                downHost = "http://" + downHost;
            }
            if(!downHost.endsWith("/")){
                downHost += "/";
            }
        }
        Logger.i(GetDownHostDao.class.getSimpleName(), "验证当前域名是否可用---------------" + downHost);
        String result;
        try {
            // The result string is only logged, and the return value depends only on whether get
            // throws.
            result = get(downHost);
            state = true;
            Logger.i(GetDownHostDao.class.getSimpleName(), "验证结果---------------" + result);
        } catch (Exception e) {
            state = false;
            result = e.getMessage();
            Logger.w(GetDownHostDao.class.getSimpleName(), "验证失败" + result);
        }
        return state;
    }

    //Http get请求返回结果
    public final Host getHost() {
        Logger.i(TAG, "get host ==============");
        Host ret = null;
        String str;
        try {

            str = get(getResourceUri());
            Logger.i(TAG, "get host, str=" + str);

            // An empty body leaves ret null, the same value a failed request or a parse error
            // returns.
            if (!TextUtils.isEmpty(str))
                ret = Json2Std.getObectMapper().readValue(str, Host.class);
        } catch (Exception e) {
            Logger.e(TAG, "getHost出现异常,url:" + getResourceUri() + ",message:" + e.getMessage());
        }
        return ret;
    }

    private String get(String url) throws PerformException {
        NetworkRequest request = new NetworkRequest();
        request.resetUrl(url);
        request.method(0);
        // performRequest may throw PerformException, which each caller catches as a generic
        // Exception.
        return ClientResourceUtils.readFromInputStream(networkClient.performRequest(request));
    }

}
