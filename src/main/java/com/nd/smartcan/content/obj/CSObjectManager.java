/*
 * Builds direct download URLs for content service files and passes initialization and shutdown on
 * to CsBaseManager. getDownloadUrlByDentryId resolves the base address through GlobalHttpConfig
 * and adds credentials from the given token or session provider; getDirectUrlByCsUrl rewrites an
 * existing content service URL into its direct download form.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.util.UUID;

/**
 * 内容中心 对象管理SDK 的功能接口
 */
@SuppressWarnings("unused")
public final class CSObjectManager {
    private static final String TAG = "CSObjectManager";

    private static volatile CSObjectManager instance = null;

    protected static CSObjectManager getInstance() {
        if (instance == null) {
            synchronized (CSObjectManager.class) {
                if (instance == null) {
                    instance = new CSObjectManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据Dentry的主键获取downloadUrl
     *
     * @param serviceName 服务的名称
     * @param dentryId    文件在內容中心的主键id
     * @param size        下載文件的大小
     * @param token       使用token作为身份鉴权的接口参数
     * @param session     使用session作为身份鉴权的接口参数
     * @return 返回下载的网络Url地址
     */
    protected String getDownloadUrlByDentryId(String serviceName,
                                              String dentryId,
                                              int size,
                                              IGetToken token,
                                              IGetSession session) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }

        if (null == dentryId || TextUtils.isEmpty(dentryId.toString())) {
            throw new Exception("dentryId must not be null");
        }
        // param is either empty or begins with &, so it can follow serviceName; size 100 gives
        // &size=100.
        String param = "";
        if (size > 0) {
            param += "&size=" + size;
        }
        String url = null;
        TokenInfo tokenInfo;
        // Token first, then session, then none. When the provider yields no token or no session,
        // url stays null and null is returned instead of an unauthenticated URL.
        if (token != null) {
            tokenInfo = token.getToken(IGetToken.TokenType.DOWNLOAD_ID, null, dentryId,
                    "serviceName=" + serviceName + param);
            if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
                url = GlobalHttpConfig.getArgument("ContentDownBaseUrl") + "download/actions/direct?"
                        + "dentryId=" + dentryId + "&serviceName=" + serviceName + param
                        + "&token=" + tokenInfo.token
                        + "&policy=" + tokenInfo.policy
                        + "&expireAt=" + tokenInfo.expireAt;
            }
        } else if (session != null) {
            UUID sessionId = session.getSession();
            if (sessionId != null && !TextUtils.isEmpty(sessionId.toString())) {
                url = GlobalHttpConfig.getArgument("ContentDownBaseUrl") + "download/actions/direct?"
                        + "dentryId=" + dentryId + "&serviceName=" + serviceName + param
                        + "&session=" + sessionId.toString();
            }
        } else {
            url = GlobalHttpConfig.getArgument("ContentDownBaseUrl") + "download/actions/direct?"
                    + "dentryId=" + dentryId + "&serviceName=" + serviceName + param;
        }
        return url;
    }

    protected String getDirectUrlByCsUrl(String serviceName,
                                         String url) throws Exception {
        // serviceName is joined with &, so the incoming URL is expected to already carry a query
        // string.
        url = url + "&serviceName=" + serviceName;
        String directUrl = null;
        // Each /download occurrence is replaced with /download/actions/direct.
        if (url.indexOf("/download") > 0) {
            directUrl = url.replaceAll("/download", "/download/actions/direct");
        }
        // A /static/ URL overrides the result above; it must contain v0.1 before /static/ and a ?
        // after it, or substring throws. For base/v0.1/abc/static/a/b.txt?x=1, the session is abc
        // (start+5 skips v0.1/) and the path is /a/b.txt (end+7 lands on the closing slash of
        // /static/), giving base/v0.1/download/actions/direct?path=/a/b.txt&session=abc; the old
        // query, including the appended serviceName, is dropped.
        if (url.indexOf("/static/") > 0) {
            int start = url.indexOf("v0.1");
            int end = url.indexOf("/static/");
            String prefix = url.substring(0, start);
            String session = url.substring(start + 5, end);
            start = end + 7;
            end = url.indexOf("?");
            String path = url.substring(start, end);
            directUrl = prefix + "v0.1/download/actions/direct?path=" + path + "&session=" + session;
        }
        // null when the URL matches neither form.
        return directUrl;
    }

    public static void initialize() {
        // Both lifecycle methods only delegate to CsBaseManager; initialize passes it null.
        CsBaseManager.initialize(null);
    }

    public static void onDestroy() {
        CsBaseManager.onDestroy();
    }

}
