/*
 * Prepares a DAO request for sending, runs it over HTTP and turns the result into a DaoResponse.
 * intercept first builds the outgoing header set from the request's own headers, a Host entry, a
 * user agent, default Accept headers and extra headers taken from the request's extendInfo
 * options. It then fills ${...} placeholders in the URL, drops empty query pairs, canonicalises
 * the URL and may rewrite it through the configured URL converter. The security delegate sees the
 * prepared request before it is sent, and after an IOException it decides whether to retry. One
 * header builder is shared along this path, so the URL step writes Host entries into the same
 * builder that the security hooks and the final request use.
 */
package com.nd.smartcan.frame.smtDao.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.smartcan.network.NetworkOptions;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.smtDao.preprocess.ExtendedRequestDelegateImp;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

public class DaoNetWorkInterceptor implements IDaoInterceptor {
    private static final String TAG = "DaoNetWorkInterceptor";
    // http service authorization key
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Characters that Uri.encode leaves unescaped in header names and values throughout this
     * class; every character outside this set is percent-encoded.
     */
    private static final String ALLOW_STRING = ClientResourceUtils.getCharsInASCII20To126();

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        DaoRequest request = chain.request();

        //执行前置
        SecurityDelegate.getInstance().doIntercept();
        //做请求预处理
        DaoHeader.Builder newHeader = getNewHeader(request);
        // Must run after getNewHeader: when the converter rewrites the URL, getAfterDnsString
        // overwrites Host and the related entries in newHeader with the host from before
        // conversion.
        String newUrl = getNewUrl(request, newHeader);

        // Built once here so that the delegate below receives a request that already carries the
        // processed URL and headers.
        request = request.newBuilder()
                .url(newUrl)
                .headers(newHeader.build())
                .build();

        // The delegate is given the builder itself, not a copy of its contents, which is why the
        // request is rebuilt from the same builder further down.
        ExtendedRequestDelegateImp mExtendedRequestDelegate = new ExtendedRequestDelegateImp(newHeader, request);
        SecurityDelegate.getInstance().handleBeforeSend(mExtendedRequestDelegate);
        SecurityDelegate.getInstance().finalHandleBeforeSend(mExtendedRequestDelegate);

        // Runs after the delegate hooks, so an Authorization entry still in the builder at that
        // point is removed when the option asks for it.
        checkCleanAuth(request.extendInfo(), newHeader);
        // request with special header
        request = request.newBuilder()
                .url(newUrl)
                .headers(newHeader.build())
                .build();

        INetWork iNetWork = new INetWorkImp();
        IData iData;
        // The body is passed as its toString() value; a null body means no request body is sent.
        String requestMessage = request.body() == null ? null : request.body().toString();
        int count = 0;
        // The loop ends either by break on a result or by a throw; continue re-sends the same
        // request unchanged.
        while (true) {
            try {
                iData = iNetWork.request(request.url(), request.method(),
                        request.headers(), requestMessage, request.extendInfo(), chain);
                break;
            } catch (IOException e) {
                Logger.e(TAG, newUrl + " " + e.getMessage());
                // Every IOException is reported as status code 1000 carrying the exception's
                // message.
                Status status = new Status(1000, e.getMessage());
                ResourceException resourceException = new ResourceException(status);
                boolean shouldRetry = false;

                //如果请求失败，且在此之前没有设置不重试，则进行错误回调
                if (chain.retryOnConnectionFailure()) {
                    // The error handler gets a fresh builder copied from the current request's
                    // headers, not newHeader.
                    DaoHeader.Builder newHeader1 = getBuilder(request);
                    ExtendedRequestDelegateImp mExtendedRequestDelegate1 = new ExtendedRequestDelegateImp(newHeader1, request);
                    int ret = SecurityDelegate.getInstance().handleError(mExtendedRequestDelegate1, resourceException);
                    // 1 means the request should be retried
                    if (ret == 1) {
                        shouldRetry = true;
                    }
                }

                //重试
                if (shouldRetry) {
                    count++;
                    // count counts retries, not attempts: with maxRetryTime 2 the request is sent
                    // at most three times, and the third failure falls through to the throw.
                    if (count <= chain.maxRetryTime()) {
                        Logger.i(TAG, "业务接收异常要进行重试 " + count + " 请求地址是 " + newUrl);
                        continue;
                    }
                }
                throw resourceException;
            }
        }
        DaoResponse daoResponse = null;
        // A null IData yields a null DaoResponse rather than an exception.
        if (iData != null) {
            daoResponse = new DaoResponse.Builder()
                    .source(iData.getResponseMessage())
                    .code(iData.getCode())
                    .isSuccess(iData.isSuccess())
                    .otherMessage(iData.getOtherMessage())
                    .build();
        }
        return daoResponse;
    }

    /**
     * Returns the URL to send, and writes Host-style headers into builder only when the converter
     * actually changed the URL.
     */
    private String getAfterDnsString(DaoHeader.Builder builder, DaoHeader daoHeader, String newUrl) {
        // With no extendInfo the optimisation is on; with extendInfo present it is on only if
        // open_optimizedns parses as true, so a missing key turns it off.
        boolean isCatch = true;
        if (daoHeader != null) {
            isCatch = Boolean.valueOf(daoHeader.get("open_optimizedns"));
        }
        if (isCatch) {
            String afterStr = dnsOptimizeDns(newUrl);
            if (!afterStr.equalsIgnoreCase(newUrl)) {    // equal, new domian is invalid
                try {
                    URL urlT = new URL(newUrl);
                    String host = urlT.getHost();
                    int port = urlT.getPort();
                    // Written into the builder handed in by the caller.
                    builder.set("Host", port < 0 ? host : host + ":" + port);
                    builder.set("FiddlerHost", port < 0 ? host : host + ":" + port);
                    builder.set("x-online-host", port < 0 ? host : host + ":" + port);
                    builder.set("SDPHost", port < 0 ? host : host + ":" + port);
                } catch (Exception e) {
                    Logger.e(getClass(), e.getMessage());
                }
            }
            return afterStr;
        }

        return newUrl;
    }


    /**
     * dns 优化 取代请求地址
     */
    private String dnsOptimizeDns(String url) {
        // Returns url unchanged unless a converter is registered, the URL parses with scheme http,
        // and the converter returns a non-null string that itself parses as a URL.
        URL urlInfo = null;
        // open dns optimize
        if (NetworkOptions.getUrlConverter() != null) {
            // get url info, because, just for http scheme, so it will be help. otherwise, it will be return null.
            try {
                urlInfo = new URL(url);
            } catch (Exception e) {
                Logger.e(getClass(), e.getMessage());
            }

            // just support http scheme, not support https scheme.
            if (urlInfo != null && urlInfo.getProtocol().equals("http")) {
                String newUrl = NetworkOptions.getUrlConverter().convertUrl(url);
                if (newUrl != null) {
                    try {
                        // Parsed only to validate it; a malformed result is logged and the
                        // original url is kept.
                        new URL(newUrl);    // new domain is valid?
                        url = newUrl;
                    } catch (Exception e) {
                        Logger.e(getClass(), e.getMessage());
                    }
                }
            }
        }
        return url;
    }

    /**
     * Order matters: placeholders are filled and empty query pairs dropped before OkHttp parsing
     * canonicalises the URL, and the DNS step sees the canonical form.
     */
    private String getNewUrl(DaoRequest request, DaoHeader.Builder builder) {
        String replaceUrl = replaceUrlWithParam(request.url(), request.params());
        String newUrl = httpUrlEncode(replaceUrl);
        return getAfterDnsString(builder, request.extendInfo(), newUrl);
    }

    private String replaceUrlWithParam(String oriUrl, DaoHeader daoHeader) {
        if (oriUrl == null) {
            return null;
        }
        List<String> keyList = GlobalHttpConfig.getKeys();
        if (null != keyList && keyList.size() > 0) {
            for (String key : keyList) {
                Object value = GlobalHttpConfig.getArgument(key);
                if (value == null)
                    value = "";
                oriUrl = oriUrl.replace("${" + key + "}", value.toString());
            }
        }
        if (daoHeader != null && daoHeader.size() > 0) {
            for (String key : daoHeader.names()) {
                String value = daoHeader.get(key);
                if (value == null)
                    value = "";
                oriUrl = oriUrl.replace("${" + key + "}", value);
            }
        }
        // Each placeholder left unfilled by the global config and the params is removed on its
        // own before the empty-pair filter runs.
        oriUrl = oriUrl.replaceAll("\\$\\{[^}]*\\}", "");

        // With no ? in the URL, indexOf gives -1, so the whole URL is filtered as if it were the
        // query and the prefix is empty. A pair is dropped only when it ends in =, so a bare flag
        // such as a stays; if every pair is dropped, the result ends with ?.
        String queryString = oriUrl.substring(oriUrl.indexOf("?") + 1);
        StringBuilder endByAndQueryStringBuilder = new StringBuilder();
        for (String panire : queryString.split("&")) {
            if (!panire.endsWith("=")) {
                endByAndQueryStringBuilder.append(panire).append("&");
            }
        }
        String endByAndQueryString = endByAndQueryStringBuilder.toString();
        // Removes the separator appended after the last kept pair.
        if (endByAndQueryString.endsWith("&")) {
            endByAndQueryString = endByAndQueryString.substring(0, endByAndQueryString.length() - 1);
        }
        return oriUrl.substring(0, oriUrl.indexOf("?") + 1) + endByAndQueryString;
    }

    private String httpUrlEncode(String newUrl) {
        // HttpUrl.parse returns null for text it cannot read as an http or https URL, and the
        // input is then returned as is; otherwise the percent-encoded canonical form is returned.
        HttpUrl httpUrl = HttpUrl.parse(newUrl);
        if (null != httpUrl) {
            newUrl = httpUrl.toString();
        }
        return newUrl;
    }

    /**
     * Headers are assembled in this order: copied request headers, Host from the
     * placeholder-filled URL, User-Agent, the default Accept headers, and last the extra headers
     * whose keys are not already in the builder.
     */
    public DaoHeader.Builder getNewHeader(DaoRequest request) {
        DaoHeader header = request.extendInfo();
        DaoHeader.Builder builder = getBuilder(request);
        // setHost
        setHost(replaceUrlWithParam(request.url(), request.params()), builder);
        // add User-Agent
        addUserAgent(request, header, builder);
        // add default header
        addDefaultHeader(builder);
        // add extra headers
        addMAFHeader(header, builder);
        return builder;
    }

    /**
     * Sets Host to host or host:port; on an unparseable URL, including null, it logs, leaves the
     * builder as it is and returns false.
     */
    private boolean setHost(String url, DaoHeader.Builder builder) {
        boolean result = true;
        try {
            URL urlT = new URL(url);
            String host = urlT.getHost();
            int port = urlT.getPort();
            builder.set("Host", port < 0 ? host : host + ":" + port);
        } catch (Exception e) {
            result = false;
            Logger.w("DaoPreProcessInterceptor", e.getMessage());
        }
        return result;
    }

    private void checkCleanAuth(DaoHeader options, DaoHeader.Builder post) {
        if (options == null || post == null) {
            return;
        }
        //如果设置了将authorization去掉的标示，就去除请求中得authorization字段
        String nullAuth = options.get("_maf_no_authorization");
        // Removes every Authorization entry, but only when the option value is true in any letter
        // case.
        if (nullAuth != null && "true".equalsIgnoreCase(nullAuth)) {
            post.removeAll(AUTHORIZATION);
        }
        return;
    }

    private void addUserAgent(DaoRequest request, DaoHeader requestProperty, DaoHeader.Builder postProperty) {
        if (requestProperty != null) {
            // A User-Agent header is added only when the _maf_user_agent option is non-empty, and
            // it holds the library's agent string combined with that option.
            String newUserAgent = ClientResourceUtils.getMafUserAgent(request.context());
            String oldUserAgent = requestProperty.get("_maf_user_agent");
            if (!TextUtils.isEmpty(oldUserAgent)) {
                newUserAgent = ClientResourceUtils.appendUserAgent(newUserAgent, oldUserAgent);
                postProperty.add(Uri.encode("User-Agent", ALLOW_STRING), newUserAgent);
            }
        }
    }

    /**
     * Uses add rather than set, so these entries join any Accept-Language or Accept entries
     * already in the builder.
     */
    private void addDefaultHeader(DaoHeader.Builder builder) {
        // 添加http请求的(默认)Accept-Language
        builder.add(Uri.encode("Accept-Language", ALLOW_STRING),
                Uri.encode(ClientResourceUtils.getAppMafAcceptLanguage(), ALLOW_STRING));
        builder.add(Uri.encode("Accept", ALLOW_STRING),
                Uri.encode("application/json", ALLOW_STRING));
    }

    /**
     * Reads a JSON object of extra headers from the _maf_header option. Keys already in the built
     * header set are removed from the map first, so extra headers never override existing ones;
     * the match is against the builder's names as stored, which are the encoded forms. A JSON
     * parse failure is printed and no extra headers are added.
     */
    private void addMAFHeader(DaoHeader requestProperty, DaoHeader.Builder postProperty) {
        if (requestProperty != null) {
            String mafHead = requestProperty.get("_maf_header");
            if (!TextUtils.isEmpty(mafHead)) {
                try {
                    Map<String, Object> map = JsonUtils.json2map(mafHead);
                    //remove old keys
                    DaoHeader builder = postProperty.build();
                    for (String key : builder.names()) {
                        if (map.containsKey(key)) {
                            map.remove(key);
                            Log.i(TAG, "Extra Headed is duplicated. Ignored!!! key=" + key + " value=" + map.get(key));
                        }
                    }

                    String allowStr = ClientResourceUtils.getCharsInASCII20To126();
                    Set<Map.Entry<String, Object>> set = map.entrySet();
                    for (Map.Entry<String, Object> entry : set) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // Values that are not strings, such as numbers or nested objects, are
                        // skipped, and so are RFC-defined header names.
                        if (value != null && value instanceof String) {
                            // 将不合法的key或value重新编码，rfc规定http头中允许的字符是除了控制字符(octets 0 - 31) 和DEL (127)之外的所有字符
                            if (!ClientResourceUtils.isRfcDefinedHeadField(key)) {
                                postProperty.add(Uri.encode(key, allowStr), Uri.encode((String) value, allowStr));
                                Log.i(TAG, "new extra header added, " + key + ":" + value);
                            } else {
                                Log.i(TAG, "can not add head when head is rfc defined!!!key = " + key + " value = " + value);
                            }
                        } else {
                            Log.i(TAG, "key or value is not String");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the request's own headers, encoding names and values with ALLOW_STRING and skipping
     * pairs that opHead rejects; it never returns null, only an empty builder when there are no
     * headers.
     */
    @NonNull
    private DaoHeader.Builder getBuilder(DaoRequest request) {
        DaoHeader.Builder builder = new DaoHeader.Builder();
        DaoHeader head = request.headers();
        if (head != null && head.size() > 0) {
            for (String name : head.names()) {
                String[] temp = opHead(ALLOW_STRING, name, head.get(name));
                if (temp != null && temp.length == 2) builder.add(temp[0], temp[1]);
            }
        }
        return builder;
    }

    /**
     * Returns null for a null name, a null value or an RFC-defined header name; otherwise returns
     * the encoded {name, value} pair.
     */
    private String[] opHead(String allowStr, String key, String value) {
        if (key == null || value == null || ClientResourceUtils.isRfcDefinedHeadField(key)) {
            return null;
        } else {
            String[] strings = new String[]{Uri.encode(key, allowStr), Uri.encode(value, allowStr)};
            return strings;
        }
    }

}
