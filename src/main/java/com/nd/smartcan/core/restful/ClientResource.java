/*
 * Builds and sends one HTTP request against a resource URI that may contain ${name} placeholders,
 * and returns the response body as a string or converts it to an object. Callers set up an
 * instance by binding placeholder values, adding body fields, headers, cookies and an options map,
 * and then call a verb method. Placeholder values can be bound per instance or in a static map
 * that every instance shares. PUT, POST and PATCH first turn the fields into a request body
 * through setOutput. Every verb then goes through handleRequestString and handleRequest, which
 * build an interceptor list and pass the single NetworkRequest held by this instance to
 * MafRealCall. The base interceptor resolves the final URL and method, and the default interceptor
 * adds trace, cookie and option headers, applies option timeouts and runs the security hooks.
 */
package com.nd.smartcan.core.restful;

import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.smartcan.network.HttpExtendInfo;
import com.nd.android.smartcan.network.NetworkClientManager;
import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IApfInterceptor;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.http.MafRealCall;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 调用Maf LightBaaS WebService 的类
 * 仅提供 GET/ POST/ DELETE/ PUT/ PATCH 等 http 方法
 */
public class ClientResource {

    private static final String TAG = "ClientResource";
    public static final int MAX_RETRY_TIME = 5;//最大重试时间
    private static final String EMPTY_STRING = "";
    /**
     * Global user agent shared by all instances. The constructor reads it once, and
     * handleUserHeader reads it again when an option user agent is appended to it.
     */
    private static String mDefaultUserAgent;//自定义的ua
    /**
     * Compared against resultClass.getName(), so a request for String.class returns the raw body
     * without any JSON conversion.
     */
    private static final String STRING_TYPE = "java.lang.String";
    /**
     * Applied in every constructor; the "_maf_connection_timeout" option can override it at send
     * time.
     */
    private static final int CONNECTION_TIMEOUT = 10000; //连接超时为10 秒
    private static final int READ_TIMEOUT = 60000; //读取超时为60秒
    /**
     * With zero, a request is not retried unless setRetryAttempts or the
     * "_maf_default_max_num_retries" option supplies a count.
     */
    public static final int DEFAULT_MAX_NUM_RETRIES = 0; // 默认重试次数

    /**
     * Created once in the constructor and reused for every send from this instance. Headers,
     * timeouts, retry policy and body all accumulate on this one object.
     */
    private final NetworkRequest mNetworkRequest;
    private static final String CHANGE_TYPE_ERROR = "object 对象转型失败！";
    /**
     * Cleared and refilled on every handleRequest call, and exposed live through getInterceptors.
     */
    private List<Interceptor> interceptors = new ArrayList<Interceptor>();
    private List<Interceptor> mNetworkInterceptors = new ArrayList<Interceptor>();
    /**
     * Picked in the constructor, either from the engine id and scene or as the client that
     * NetworkClientManager returns for null.
     */
    private NetworkClientOkImpl mNetworkClient;
    /**
     * Pinpoint 调用链相关信息，以请求头的形式发送
     */
    private String mPinpointTraceID;
    /**
     * Each Pinpoint field stays null until its getter first asks ClientResourceUtils, and the
     * cached value is then reused for later sends from this instance.
     */
    private String mPinpointSpanID;    //TraceID内部事件ID
    private String mPinpointProxyApp;  //发起调用的应用名
    /**
     * Holds 1 or 0 through setSampled; getSampled reports true only for 1.
     */
    private int mSampled = 1; //采样
    /**
     * Lazily filled by getTraceId and cached separately from mPinpointTraceID, although both are
     * filled from the same ClientResourceUtils call.
     */
    private String mTraceId;
    private String mSpanId;

    /**
     * Static and shared by all instances; getPinpointProxyApp passes it to ClientResourceUtils the
     * first time it builds the proxy app value.
     */
    private static String mAppName; /* 客户端设置的app名字 */

    /**
     * Passed by handleRequest(int) to the default interceptor. When false, handleBeforeSend is
     * skipped, but finalHandleBeforeSend still runs.
     */
    private boolean mIsUseBeforeSend = true;

    /**
     * This field and the body fields below it are the inputs that setOutput passes to
     * ClientResourceUtils.genTypedOutput, together with mParamsType.
     */
    private Map<String, String> mParamsMap; /* 请求的参数的MAP */
    private Map<String, java.io.File> mUploadFileMap;//文件map
    private Object mParamsObj; /* 请求参数的 Object */
    private String mParamsString; /* 请求参数的 string */
    /**
     * Only ever appended to by setCookie. At send time the default interceptor joins the whole
     * list into one Cookie header.
     */
    private List<NameValuePair> mCookies; /* Cookie 保持 */
    /**
     * JSON unless setParamsType changes it. The chosen type decides how setOutput encodes the
     * fields.
     */
    private ParamsType mParamsType = ParamsType.JSON; /* 请求参数的类型 */

    /**
     * Static, so a binding made here affects every instance on every thread. Being a
     * ConcurrentHashMap, it cannot hold null keys or values, and getURIBindMap consults it only
     * after the instance bindings.
     */
    private static ConcurrentHashMap<String, Object> sBindMaps = new ConcurrentHashMap(1); /* 全局绑定的 Map */
    private String mResourceURI; /* 指向webService 的 URL */
    /**
     * Instance bindings are substituted before the global ones, so for the same key the instance
     * value wins.
     */
    private Map<String, Object> mBindMaps = new ConcurrentHashMap(1); /* 绑定的 Map */
    /**
     * Null until setOptions is given a non-null map. handleRequest reads it on each send to decide
     * auth removal, timeouts, extra headers and trace headers.
     */
    private Map<String, Object> mOptions;

    public boolean isUseBeforeSend() {
        return mIsUseBeforeSend;
    }

    /**
     * Must be set before a verb method runs, because handleRequest(int) reads the flag at send
     * time.
     */
    public void setUseBeforeSend(boolean mIsUseBeforeSend) {
        this.mIsUseBeforeSend = mIsUseBeforeSend;
    }


    /**
     * 构造 ClientResource 对象需要 资源的URI
     *
     * @param resourceURI 资源的URI
     */
    public ClientResource(String resourceURI) {
        // A null engine id makes the main constructor use NetworkClientManager's client for null.
        this(resourceURI, null, null);
    }

    /**
     * Merges rather than replaces: a later map overwrites earlier values for the same keys, keeps
     * the other keys, and a null map is ignored.
     */
    public final ClientResource setOptions(Map<String, Object> options) {
        if (options != null) {
            if (mOptions == null) {
                mOptions = new HashMap<>();
            }
            mOptions.putAll(options);
        }

        return this;
    }

    /**
     * Returns the live map, not a copy, or null if no non-null map was ever set.
     */
    public final Map<String, Object> getOptions() {
        return mOptions;
    }

    /**
     * 设置参数类型
     * @param paramsType
     * @return
     */
    public final ClientResource setParamsType(ParamsType paramsType) {
        // No null check; whatever is stored here is passed straight to genTypedOutput when the
        // body is built.
        this.mParamsType = paramsType;
        return this;
    }

    /**
     * The map is created even when the pair is rejected. A null name or value is dropped silently,
     * and a repeated name replaces the earlier value.
     */
    public final ClientResource addField(String name, String value) {
        if (mParamsMap == null) {
            mParamsMap = new HashMap();
        }

        if (name != null && value != null) {
            mParamsMap.put(name, value);
        }

        return this;
    }

    /**
     * No null check on name or file; a second file under the same name replaces the first.
     */
    public final ClientResource addField(String name, File file) {
        if (mUploadFileMap == null) {
            mUploadFileMap = new HashMap<>();
        }
        mUploadFileMap.put(name, file);
        return this;
    }

    /**
     * A null map makes HashMap.putAll throw NullPointerException, unlike the single-pair overload,
     * which filters nulls.
     */
    public final ClientResource addField(Map<String, String> map) {
        if (mParamsMap == null) {
            mParamsMap = new HashMap();
        }

        mParamsMap.putAll(map);
        return this;
    }

    /**
     * Only one object body is kept; each call replaces the previous one.
     */
    public final ClientResource addField(Object paramsObj) {
        this.mParamsObj = paramsObj;
        return this;
    }

    /**
     * Only one string body is kept; each call replaces the previous one.
     */
    public final ClientResource addField(String str) {
        this.mParamsString = str;
        return this;
    }

    /**
     * 构造 ClientResource 对象需要 资源的URI
     *
     * @param resourceURI 资源的URI
     * @param mafHttpengineId httpengine配置文件对应的id
     * @param httpScene maf_network Manager访问的场景
     * @param traceInfo 外部传入的 trace 信息
     */
    public ClientResource(String resourceURI, String mafHttpengineId, String httpScene, @Nullable List<Header> traceInfo) {
        // An id made only of whitespace counts as absent; for example, " " falls through to the
        // default client.
        if (mafHttpengineId != null && mafHttpengineId.trim().length() != 0){
            HttpExtendInfo httpExtendInfo = new HttpExtendInfo(mafHttpengineId, httpScene);
            mNetworkClient = NetworkClientManager.instance().getNetworkClient(httpExtendInfo);
        }else{
            mNetworkClient = NetworkClientManager.instance().getNetworkClient(null);
        }
        mResourceURI = resourceURI;
        // The request starts from the raw URI template; the base interceptor replaces the URL with
        // the bound form at send time.
        mNetworkRequest = NetworkRequest.url(mResourceURI);

        // Defaults of 10 s connect, 60 s read and zero retries; the setters below and the option
        // keys can change them later.
        setConnectionTimeout(CONNECTION_TIMEOUT);
        setReadTimeout(READ_TIMEOUT);
        setRetryAttempts(DEFAULT_MAX_NUM_RETRIES);
        /*默认增加commont headers*/
        addHeader("Accept-Language", ClientResourceUtils.getAppMafAcceptLanguage());
        addHeader("Accept", "application/json");
        // The global user agent is read only at construction, so setDefaultUserAgent affects only
        // instances created after it runs.
        if (!TextUtils.isEmpty(mDefaultUserAgent)) {
            addHeader("User-Agent", mDefaultUserAgent);
        }
        // Trace headers added here are found by handlePinpointTraceInfo, which then skips
        // generating headers with the same names.
        if (traceInfo != null && !traceInfo.isEmpty()){
            Log.i(TAG, "构造 ClientResource 时 trace 相关信息由外部传入");
            this.addHeader(traceInfo);
        }
    }

    /**
     * 构造 ClientResource 对象需要 资源的URI
     *
     * @param resourceURI 资源的URI
     * @param mafHttpengineId httpengine配置文件对应的id
     * @param httpScene maf_network Manager访问的场景
     */
    public ClientResource(String resourceURI, String mafHttpengineId, String httpScene) {
        this(resourceURI, mafHttpengineId, httpScene, null);
    }

    @Deprecated
    public ClientResource(String resourceURI, String ver) {
        // The ver argument is ignored; this builds the same request as the one-argument
        // constructor.
        this(resourceURI);
    }

    /**
     * 设置重试次数
     *
     * @param numberOfRetries
     */
    public final void setRetryAttempts(int numberOfRetries) {
        // No range check here. The "_maf_default_max_num_retries" option can overwrite this value
        // when the request is sent.
        mNetworkRequest.getRetryPolicy().setMaxNumRetries(numberOfRetries);
    }

    /**
     * 设置重试的等待时间
     *
     * @param retryDelay
     */
    public final void setRetryDelay(int retryDelay) {
        // Passed to the retry policy unchanged, with no range check.
        mNetworkRequest.getRetryPolicy().setRetryWaitTime(retryDelay);
    }

    /*设置连接超时*/
    public final void setConnectionTimeout(int connectionTimeout) {
        // Zero or negative values are ignored and keep the previous timeout; for example, 0 leaves
        // the default 10000.
        if (connectionTimeout <= 0){
            return;
        }
        mNetworkRequest.timeoutMs(connectionTimeout);
    }

    /*设置读超时*/
    public final void setReadTimeout(int readTimeout) {
        // Zero or negative values are ignored, as in setConnectionTimeout, so the previous read
        // timeout stays in force.
        if (readTimeout <= 0){
            return;
        }
        mNetworkRequest.readTimeoutMs(readTimeout);
    }

    /**
     * 设置自定义的请求头
     *
     * @param key
     * @param value
     */
    @Deprecated
    public final void setCustomRequestHead(String key, String value) {
        this.addHeader(key, value);
    }

    /**
     * 设置自定义的请求头
     *
     * @param keyValuePairs
     */
    @Deprecated
    public final void setCustomRequestHead(List<NameValuePair> keyValuePairs) {
        // Each pair becomes a BasicHeader. A null list makes the for-each throw
        // NullPointerException.
        List<Header> headerList = new ArrayList<>();
        for (NameValuePair nameValuePair : keyValuePairs) {
            headerList.add(new BasicHeader(nameValuePair.getName(), nameValuePair.getValue()));
        }
        this.addHeader(headerList);
    }

    /**
     * 设置自定义的请求头
     * @param headers
     */
    @Deprecated
    public final void setCustomRequestHeads(List<Header> headers) {
        addHeader(headers);
    }

    /**
     * 添加头信息
     * @param key
     * @param value
     */
    public final void addHeader(String key, String value){
        // Skips the header when ClientResourceUtils.isEmptyString reports the key or the value as
        // empty, so a header with an empty value cannot be added through this path.
        if (ClientResourceUtils.isEmptyString(key) || ClientResourceUtils.isEmptyString(value)) {
            return;
        }
        mNetworkRequest.addHeader(key, value);
    }

    /**
     * 添加多个头
     * @param headers
     */
    public final void addHeader(List<Header> headers){
        // Passes the list through without the empty-key and empty-value filtering done by the
        // single-header overload.
        mNetworkRequest.addHeaders(headers);
    }

    /**
     * 获取添加的头
     * @return
     */
    public final  List<Header> getHeader(){
        // addBizHeader and handlePinpointTraceInfo use this list to find header names that are
        // already set.
        return mNetworkRequest.getHeaders();
    }

    /**
     * 添加或者重置cookie
     *
     * @param key
     * @param value
     */
    public final void setCookie(String key, String value) {
        // Wraps the single pair in a one-element list and delegates, so the same appending rules
        // apply.
        if (ClientResourceUtils.isEmptyString(key) || ClientResourceUtils.isEmptyString(value)) {
            return;
        }
        List<NameValuePair> list = new ArrayList(1);
        list.add(new NameValuePair(key, value));
        setCookie(list);
    }


    /**
     * 添加多个 cookie
     *
     * @param keyValuePairs
     */
    public final void setCookie(List<NameValuePair> keyValuePairs) {
        // Null or empty input is ignored. Entries are appended and never replaced here, so setting
        // the same key twice leaves two entries in the list.
        if (keyValuePairs == null || keyValuePairs.isEmpty()) {
            return;
        }


        if (mCookies == null) {
            mCookies = new ArrayList();
        }

        mCookies.addAll(keyValuePairs);
    }


    /**
     * 绑定参数
     * @param key URI中的变量
     * @param value 变量的值
     */
    public final void bindArgument(String key, Object value) {
        // Empty keys and null values are dropped, because a ConcurrentHashMap cannot store null. A
        // repeated key overwrites the earlier value.
        if (ClientResourceUtils.isEmptyString(key) || value == null){
            return;
        }
        if (value == null) {
            Logger.w(ClientResource.TAG, "ConcurrentHashMap 的 key,value 都不能为空！");
            return;
        }

        mBindMaps.put(key, value);
    }

    /**
     * Each entry goes through the single-entry version, so invalid entries are skipped one by one
     * and the valid ones are still bound.
     */
    public final void bindArgument(Map<String, Object> keyValuePairs) {
        if (keyValuePairs == null || keyValuePairs.isEmpty()) {
            return;
        }

        Iterator iterator = keyValuePairs.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
            bindArgument(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 添加全局参数
     *
     * @param key 变量名称
     * @param value 变量值
     */
    public static void bindGlobalArgument(String key, Object value) {
        // Writes to the static map, so the binding is visible to every instance, including ones
        // already built, on their next send.
        if (ClientResourceUtils.isEmptyString(key)) {
            return;
        }
        if (value == null) {
            return;
        }

        sBindMaps.put(key, value);
    }

    /**
     * Unlike the single-entry version, entries are not filtered. A null key or value inside the
     * map makes ConcurrentHashMap.putAll throw NullPointerException.
     */
    public static void bindGlobalArgument(Map<String, Object> keyValuePair) {
        if (keyValuePair == null || keyValuePair.isEmpty()) {
            return;
        }

        sBindMaps.putAll(keyValuePair);
    }

    /**
     * 解除 bindArgument 绑定的参数
     * @param key URI中的变量
     */
    public final void delBindArgument(String key) {
        // Only the instance binding is removed; a global binding with the same key will then fill
        // that placeholder.
        if (ClientResourceUtils.isEmptyString(key)) {
            return;
        }

        mBindMaps.remove(key);
    }

    /**
     * Only the keys are used; the map's values are ignored.
     */
    public final void delBindArgument(Map<String, Object> keyValuePair) {
        if (keyValuePair == null || keyValuePair.isEmpty()) {
            return;
        }

        Iterator<String> iterator = keyValuePair.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            mBindMaps.remove(key);
        }
    }

    /**
     * 解除 globalBindArgument 的绑定
     *
     * @param key 变量名称
     */
    public static void delbindGlobalArgument(String key) {
        if (ClientResourceUtils.isEmptyString(key)) {
            return;
        }

        sBindMaps.remove(key);
    }

    /**
     * Only the keys are used, and each is removed from the shared static map.
     */
    public static void delbindGlobalArgument(Map<String, Object> keyValuePair) {
        if (keyValuePair == null || keyValuePair.isEmpty()) {
            return;
        }

        Iterator<String> iterator = keyValuePair.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            sBindMaps.remove(key);
        }
    }

    /**
     * 获取 URI，未绑定的变量会被去掉
     *
     * @return
     */
    public final String getURI() {
        // Any placeholder left unbound is removed. For example, "/u/${id}/p/${page}" with only
        // id=5 bound becomes "/u/5/p/".
        String ret = getURIBindMap();
        return ret.replaceAll("\\$\\{[^}]*\\}", EMPTY_STRING);
    }

    /**
     * 获取绑定后的 URI
     *
     * @return
     */
    public final String getURIBindMap() {
        // Starts from the raw template each time, so binding or unbinding after construction
        // changes the next result.
        String uri = this.mResourceURI;
        String mapKey;
        if (mBindMaps.size() > 0) {
            // The loop body reads the next key and the update clause then substitutes it. Example:
            // "/users/${id}" with id=7 becomes "/users/7".
            for (Iterator iterator = mBindMaps.keySet().iterator(); iterator.hasNext(); uri = uri.replace("${" + mapKey + "}", getMapValues(mBindMaps, mapKey))) {
                mapKey = (String) iterator.next();
            }
        }

        // This global pass can only fill placeholders that the instance pass left in place.
        if (sBindMaps.size() > 0) {
            for (Iterator iterator = sBindMaps.keySet().iterator(); iterator.hasNext(); uri = uri.replace("${" + mapKey + "}", getMapValues(sBindMaps, mapKey))) {
                mapKey = (String) iterator.next();
            }
        }

        return uri;
    }

    /**
     * 输出 HTTP GET 获取到的数据
     *
     * @return
     * @throws ResourceException
     */
    public final String get() throws ResourceException {
        // GET does not call setOutput, so the body fields are not turned into a request body on
        // this path.
        return handleRequestString(0 /* GET */);
    }

    public final <T> T get(IJsonConverter jsonConverter) throws ResourceException {
        String ret = handleRequestString(0 /* GET */);
        // An empty body returns null before the converter is called.
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }
        return ClientResourceUtils.stringToObj(ret, jsonConverter);
    }

    /**
     * 输出HTTP GET 获取到的 Object数据
     *
     * @param resultClass 返回数据的类型
     * @return
     * @throws ResourceException
     */
    public final <T> T get(Class<T> resultClass) throws ResourceException {

        String ret = handleRequestString(0 /* GET */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }
        // String results skip parsing; any other class is parsed from the JSON body by
        // ClientResourceUtils.
        if (resultClass.getName().equals(STRING_TYPE)){
            return (T) ret;
        }

        return ClientResourceUtils.stringToObj(ret, resultClass);
    }


    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为 JSON
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final String put(Object httpContent) throws ResourceException {
        // Stores the content through addField, replacing any earlier object body, then runs the
        // normal PUT path. The other deprecated PUT, POST and PATCH overloads follow the same
        // pattern.
        this.addField(httpContent);
        return put();

    }

    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T put(Object httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return put(jsonConverter);

    }

    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为JSON
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T put(Object httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return put(resultClass);
    }

    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为JSON字符串
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final String put(String httpContent) throws ResourceException {
        // String content goes to mParamsString. Which body input is actually sent when several are
        // set is decided by genTypedOutput.
        this.addField(httpContent);
        return put();
    }

    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为 JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T put(String httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return put(jsonConverter);
    }

    /**
     * 发送HTTP PUT 请求
     * @param httpContent body参数类型为JSON字符串
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T put(String httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return put(resultClass);
    }

    /**
     * 发送HTTP PUT 请求, 参数通过 addField 设置
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final String put() throws ResourceException{
        // The body must be set on the request before sending. The label only identifies the caller
        // in the warning log if the body cannot be built.
        setOutput("String put()");
        return handleRequestString(2 /* PUT */);
    }

    /**
     * 发送HTTP PUT 请求
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 参数类型不支持
     */
    public final <T> T put(IJsonConverter jsonConverter) throws ResourceException{
        setOutput("<T> T put(IJsonConverter jsonConverter)");
        String ret = handleRequestString(2 /* PUT */);
        // An empty response yields null rather than a converter call.
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        return ClientResourceUtils.stringToObj(ret, jsonConverter);
    }

    /**
     * 发送HTTP PUT 请求
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final <T> T put(Class<T> resultClass) throws ResourceException{
        setOutput("<T> T put(Class<T> resultClass)");
        // A body build failure in setOutput throws IllegalArgumentException before any network
        // call is made.
        String ret = handleRequestString(2 /* PUT */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        if (resultClass.getName().equals(STRING_TYPE)){
            return (T) ret;
        }

        return ClientResourceUtils.stringToObj(ret, resultClass);
    }



    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为 JSON
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final String post(Object httpContent) throws ResourceException {
        this.addField(httpContent);
        return post();
    }

    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T post(Object httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return post(jsonConverter);
    }

    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为JSON
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T post(Object httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return post(resultClass);
    }

    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为JSON字符串
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final String post(String httpContent) throws ResourceException {
        this.addField(httpContent);
        return post();
    }

    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为 JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T post(String httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return post(jsonConverter);
    }

    /**
     * 发送HTTP POST 请求
     * @param httpContent body参数类型为JSON字符串
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T post(String httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return post(resultClass);
    }


    /**
     * 发送HTTP POST 请求, 请使用addField设置各类参数
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final String post() throws ResourceException{
        // Builds the body from the addField inputs and the params type, then sends with the POST
        // code.
        setOutput("String post()");
        return handleRequestString(1 /* POST */);
    }

    /**
     * 发送HTTP POST 请求
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 参数类型不支持
     */
    public final <T> T post(IJsonConverter jsonConverter) throws ResourceException{
        setOutput("<T> T post(IJsonConverter jsonConverter)");
        String ret = handleRequestString(1 /* POST */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        return ClientResourceUtils.stringToObj(ret, jsonConverter);
    }

    /**
     * 发送HTTP POST 请求
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final <T> T post(Class<T> resultClass) throws ResourceException{
        setOutput("<T> T post(Class<T> resultClass)");

        // String.class receives the raw body; other classes are parsed by ClientResourceUtils.
        String ret = handleRequestString(1 /* POST */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        if (resultClass.getName().equals(STRING_TYPE)){
            return (T) ret;
        }

        return ClientResourceUtils.stringToObj(ret, resultClass);
    }


    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为 JSON
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final String patch(Object httpContent) throws ResourceException {
        this.addField(httpContent);
        return patch();
    }

    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T patch(Object httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return patch(jsonConverter);
    }

    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为JSON
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(Object)} 方法来代替
     */
    @Deprecated
    public final <T> T patch(Object httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return patch(resultClass);
    }

    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为JSON字符串
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final String patch(String httpContent) throws ResourceException {
        this.addField(httpContent);
        return patch();
    }

    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为 JSON
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T patch(String httpContent, IJsonConverter jsonConverter) throws ResourceException {
        this.addField(httpContent);
        return patch(jsonConverter);
    }

    /**
     * 发送HTTP PATCH 请求
     * @param httpContent body参数类型为JSON字符串
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @deprecated 请使用 {@link #addField(String)} 方法来代替
     */
    @Deprecated
    public final <T> T patch(String httpContent, Class<T> resultClass) throws ResourceException{
        this.addField(httpContent);
        return patch(resultClass);
    }


    /**
     * 发送HTTP PATCH 请求,
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final String patch() throws ResourceException{
        // Same body building as POST and PUT, then sends with the PATCH code.
        setOutput("String patch()");
        return handleRequestString(7 /* PATCH */);
    }

    /**
     * 发送HTTP PATCH 请求
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 参数类型不支持
     */
    public final <T> T patch(IJsonConverter jsonConverter) throws ResourceException{
        setOutput("<T> T patch(IJsonConverter jsonConverter)");
        String ret = handleRequestString(7 /* PATCH */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        return ClientResourceUtils.stringToObj(ret, jsonConverter);
    }

    /**
     * 发送HTTP PATCH 请求
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     *
     * @exception IllegalArgumentException 转型失败
     */
    public final <T> T patch(Class<T> resultClass) throws ResourceException{
        setOutput("<T> T patch(Class<T> resultClass)");
        String ret = handleRequestString(7 /* PATCH */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        if (resultClass.getName().equals(STRING_TYPE)){
            return (T) ret;
        }

        return ClientResourceUtils.stringToObj(ret, resultClass);
    }

    /**
     * 发送HTTP DELETE 请求
     * @return
     * @throws ResourceException
     */
    public final String delete() throws ResourceException {
        // DELETE does not call setOutput, so it does not rebuild a body from the fields.
        return handleRequestString(3 /* DELETE */);
    }

    /**
     * 发送HTTP DELETE 请求
     * @param jsonConverter 返回数据转化类的接口{@link IJsonConverter}
     * @return
     * @throws ResourceException
     */
    public final <T> T delete(IJsonConverter jsonConverter) throws ResourceException {
        String ret = handleRequestString(3 /* DELETE */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }

        return ClientResourceUtils.stringToObj(ret, jsonConverter);
    }

    /**
     * 发送HTTP DELETE 请求
     * @param resultClass 返回数据的类型， 用于json的转型
     * @return
     * @throws ResourceException
     */
    public final <T> T delete(Class<T> resultClass) throws ResourceException {

        // An empty body returns null, String.class returns the raw text, and other classes are
        // parsed.
        String ret = handleRequestString(3 /* DELETE */);
        if (ClientResourceUtils.isEmptyString(ret)) {
            return null;
        }
        if (resultClass.getName().equals(STRING_TYPE)) {
            return (T) ret;
        }

        return ClientResourceUtils.stringToObj(ret, resultClass);
    }


    /**
     * 输出 Http Response, 返回状态code 和头
     * @return
     * @throws ResourceException
     */
    protected final HttpResponse handleRequest(int mafHTTPMothords) throws ResourceException {
        // A call on the main thread is only logged with a stack trace; the request still proceeds.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()){
            Logger.e(TAG, "禁止在UI线程进行网络请求" + Log.getStackTraceString(new Throwable()));
        }
        // Reads the current useBeforeSend flag at send time.
        return this.handleRequest(mafHTTPMothords, this.mIsUseBeforeSend);
    }

    /**
     * Sends the request with the given method and gives the raw response (for wrappers outside
     * this package).
     */
    public final HttpResponse handelRequest(int mafHTTPMothords) throws ResourceException {
        // Public entry point that runs the same path, including the main-thread check.
        return handleRequest(mafHTTPMothords);
    }

    /**
     * True only when "_maf_no_authorization" is present and its toString equals "true" in any
     * case. For example, Boolean.TRUE or "TRUE" gives true, "yes" gives false, and null options
     * give false.
     */
    private boolean isCleanAuth(Map<String, Object> options) {

        if (options != null) {
            Object object = options.get("_maf_no_authorization");
            if (object != null) {
                return "true".equalsIgnoreCase(object.toString());
            }
        }

        return false;
    }

    /**
     * The base interceptor sets the URL and HTTP method on the chain's request at send time.
     */
    private Interceptor getBaseInterceptor(final int method) {
        return new IApfInterceptor() {
            @Override
            public HttpResponse intercept(Interceptor.Chain chain) throws ResourceException {
                NetworkRequest request = chain.getNetworkRequest();
                // The SecurityDelegate hook runs before the URL is resolved.
                SecurityDelegate.getInstance().doIntercept();
                // An AbsExtendedRequestDelegate encodes the bound URI itself, and its result is
                // used. Any other delegate gets the bound URI unchanged.
                if (chain.getExtendedRequestDelegate() instanceof AbsExtendedRequestDelegate) {
                    AbsExtendedRequestDelegate absExtendedRequestDelegate = (AbsExtendedRequestDelegate) chain.getExtendedRequestDelegate();
                    // getURI is evaluated here, so bindings changed after construction are
                    // included in the final URL.
                    absExtendedRequestDelegate.setUrlAndEncode(ClientResource.this.getURI());
                    request.resetUrl(absExtendedRequestDelegate.getUrl());
                } else {
                    request.resetUrl(ClientResource.this.getURI());
                }
                // The method code comes from the verb that started the call, for example 1 for
                // POST.
                request.method(method);

                return chain.proceed(request);
            }

            @Override
            public int getFlag() {
                return 1;
            }
        };
    }

    /**
     * Captures cleanAuth, the useBeforeSend flag and the options as they were when handleRequest
     * ran.
     */
    private Interceptor getDefaultInterceptor(final int method, final boolean cleanAuth, final boolean isUseBeforeSend, final Map<String, Object> options) {
        return new IApfInterceptor() {
            @Override
            public int getFlag() {
                return 1;
            }

            @Override
            public HttpResponse intercept(Interceptor.Chain chain) throws ResourceException {
                NetworkRequest request = chain.getNetworkRequest();
                IExtendedRequestDelegate requestDelegate = chain.getExtendedRequestDelegate();

                // Trace headers go first, so the duplicate check sees headers from construction
                // but not those that handleUserHeader adds next.
                handlePinpointTraceInfo(options);
                // All stored cookie pairs are joined into a single string, and the header is added
                // only when that string is not empty.
                String strCookie = ClientResourceUtils.turnCookieListToString(mCookies);
                if (!ClientResourceUtils.isEmptyString(strCookie)) {
                    /*添加cookie*/
                    request.addHeader("Cookie", strCookie);
                }
                // handleUserHeader and setConnectionOptions write through this instance's
                // addHeader and setters to mNetworkRequest, not through the local request
                // variable.
                handleUserHeader(options);
                setConnectionOptions(options);
                // The value comes from isOptimizeDns, which a subclass can override.
                request.optimizeDns(isOptimizeDns());

                // Runs after the option headers are added, so an Authorization header present at
                // this point is removed. Headers that the security hooks add afterwards are not
                // affected.
                if (cleanAuth) {
                    request.removeHeader("Authorization");
                }

                // When the flag is false, only the final hook below runs.
                if (isUseBeforeSend) {
                    SecurityDelegate.getInstance().handleBeforeSend(requestDelegate);
                }

                /*最后调用*/
                SecurityDelegate.getInstance().finalHandleBeforeSend(requestDelegate);

                // Passes the same request object on through the chain.
                return chain.proceed(request);
            }

        };
    }

    /**
     * Builds the interceptor lists and the request delegate anew on every send.
     */
    protected final HttpResponse handleRequest(int method, boolean isUseBeforeSend) throws ResourceException {
        // Read from the current options on each send, so setOptions before a later call changes
        // the result.
        boolean cleanAuth = this.isCleanAuth(this.mOptions);
        // The delegate receives this instance, the method code and the auth flag.
        RequestDelegateImpl requestDelegate = new RequestDelegateImpl(this, method, cleanAuth);

        Interceptor interceptorFirst = getBaseInterceptor(method);
        // Each call rebuilds the instance interceptor lists, so sending twice from the same
        // instance does not run the earlier interceptors again.
        interceptors.clear();
        mNetworkInterceptors.clear();
        // The base interceptor is added first, so later interceptors in the list come after URL
        // and method are set.
        interceptors.add(interceptorFirst);

        // Application interceptors from SecurityDelegate are placed between the base and default
        // interceptors.
        List<Interceptor> list = SecurityDelegate.getInstance().getApplicationInterceptor();
        if (list != null && list.size() > 0) {
            interceptors.addAll(list);
        }
        // The default interceptor is added last to the application list.
        Interceptor interceptorLast = getDefaultInterceptor(method, cleanAuth, isUseBeforeSend, this.mOptions);
        interceptors.add(interceptorLast);

        List<Interceptor> networkInterceptor = SecurityDelegate.getInstance().getNetworkInterceptor();
        if (networkInterceptor != null && networkInterceptor.size() > 0) {
            // Network interceptors from SecurityDelegate are added again on every call after the
            // list is cleared above.
            mNetworkInterceptors.addAll(networkInterceptor);
        }
        // MafRealCall is given this instance, which exposes both interceptor lists through
        // getInterceptors and getNetworkInterceptors.
        MafRealCall call = new MafRealCall(this);

        // The persistent request, the client chosen in the constructor and the per-call delegate
        // go to the call together.
        return call.getResponseWithInterceptorChain(mNetworkRequest, mNetworkClient, requestDelegate);
    }

    /**
     * 使用给定的网络客户端执行请求
     * @param networkClient 网络客户端
     * @param networkRequest 请求
     * @return
     * @throws PerformException
     */
    protected HttpResponse performRequest(NetworkClientOkImpl networkClient,
                                          NetworkRequest networkRequest) throws PerformException {
        // A protected hook that hands the request to the given client and returns its response
        // unchanged.
        Logger.i(TAG, "start performRequest");
        return networkClient.performRequest(networkRequest);
    }

    /**
     * Takes a verb code (0 GET, 1 POST, 2 PUT, 3 DELETE, 7 PATCH), sends the request and returns
     * the body as text, logging the elapsed time either way.
     */
    protected final String handleRequestString(int mafHTTPMothords) throws ResourceException {
        getURI();
        long t = System.currentTimeMillis();
        try {
            // The whole response body is read into a string by ClientResourceUtils.
            String ret = ClientResourceUtils.readFromInputStream(handleRequest(mafHTTPMothords));
            Log.i(TAG, "handleRequest end, time=" + (System.currentTimeMillis() - t) + "ms");
            return ret;
        } catch (ResourceException exception) {
            // On failure the elapsed time is logged as a warning and the same exception is
            // rethrown unchanged.
            Log.w(TAG, "handleRequest end, time=" + (System.currentTimeMillis() - t) + "ms");
            throw exception;
        }
    }

    private void mLog(String tag, String message){
        Log.d(tag, message);
    }

    /**
     * These protected getters return the fields themselves, so a caller that changes a returned
     * map or list changes this instance's state.
     */
    protected final Map<String, java.io.File> getUploadFileMap() {
        return mUploadFileMap;
    }

    protected final Map<String, Object> getBindMaps() {
        return mBindMaps;
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    protected static final ConcurrentHashMap<String, Object> getsBindMaps() {
        return sBindMaps;
    }

    protected final String getResourceURI() {
        return mResourceURI;
    }

    protected final ParamsType getParamsType() {
        return mParamsType;
    }

    protected final Map<String, String> getParamsMap() {
        return mParamsMap;
    }

    protected final String getParamsString() {
        return mParamsString;
    }

    protected final Object getParamsObj() {
        return mParamsObj;
    }

    protected final List<NameValuePair> getCookies() {
        return mCookies;
    }

    /**
     * 设置自定义的全局UA
     * @param userAgent
     */
    public static void setDefaultUserAgent(String userAgent) {
        // Affects only instances built afterwards, plus the value that handleUserHeader appends an
        // option user agent to.
        mDefaultUserAgent = userAgent;
    }

    /**
     * 设置调用的app名字
     * @param appName
     */
    public static void setAppName(String appName) {
        // An instance that has already cached its proxy app value keeps it after this change.
        ClientResource.mAppName = appName;
    }

    public static String getAppName(){
        return mAppName;
    }


    /**
     * Generated on first use and cached, so every later send from this instance carries the same
     * trace id.
     */
    public final String getPinpointTraceID() {
        if (mPinpointTraceID == null) {
            mPinpointTraceID = ClientResourceUtils.getPinpoint_TraceID();
        }
        return mPinpointTraceID;
    }

    public final String getPinpointSpanID() {
        if (mPinpointSpanID == null) {
            mPinpointSpanID = ClientResourceUtils.getPinpoint_SpanID();
        }
        return mPinpointSpanID;
    }

    /**
     * Built from the app name as it is at first use, then cached.
     */
    public final String getPinpointProxyApp() {
        if (mPinpointProxyApp == null) {
            mPinpointProxyApp = ClientResourceUtils.getPinpoint_ProxyApp(mAppName);
        }
        return mPinpointProxyApp;
    }

    /**
     * 设置全局语言
     * @param language 语言
     */
    public static void setAppLanguage(String language){
        ClientResourceUtils.setAppLanguage(language);
    }

    public final void setSampled(boolean isSampled) {
        // Only changes the stored flag; no header in this class is built from it.
        mSampled = isSampled ? 1 : 0;
    }

    public final boolean getSampled() {
        return mSampled == 1;
    }

    /**
     * Cached in its own field, separate from getPinpointTraceID's cache.
     */
    public final String getTraceId() {
        if (this.mTraceId == null) {
            this.mTraceId = ClientResourceUtils.getPinpoint_TraceID();
        }

        return this.mTraceId;
    }

    /**
     * Not cached; each call asks ClientResourceUtils again.
     */
    public final String getSpanId() {
        return ClientResourceUtils.getPinpoint_SpanID();
    }

    /**
     * Reads up to three option keys: a user agent string, a JSONObject of headers, and the name of
     * a business context whose header map is added.
     */
    public void handleUserHeader(Map<String, Object> options) {

        if (options == null || options.isEmpty()) {
            Log.i(TAG, "Options is null or empty");
            return;
        }

        // Only a String value is used; other types are ignored silently.
        Object userAgentObject = options.get("_maf_user_agent");
        if (userAgentObject != null) {
            if (userAgentObject instanceof String) {
                // Every character of "User-Agent" is in the allow list, so the key passes through
                // Uri.encode unchanged.
                String key = Uri.encode("User-Agent", "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~");
                // The option value is combined with the global user agent by ClientResourceUtils,
                // so both can reach the header.
                String value = ClientResourceUtils.appendUserAgent(mDefaultUserAgent, (String) userAgentObject);
                this.addHeader(key, value);
            }
        }

        // Only an org.json JSONObject is accepted; a Map or a JSON string under this key is
        // ignored.
        Object contentTypeObject = options.get("_maf_header");
        if (contentTypeObject != null) {
            if (contentTypeObject instanceof JSONObject) {
                // The JSON is converted to a map, and only a map result is used; a top-level
                // array, for example, adds nothing.
                Json2Std json2Std = new Json2Std(contentTypeObject.toString());
                if (json2Std.isMap()) {
                    addBizHeader(json2Std.getResultMap());
                }
            }
        }

        Object bizContextNameObject = options.get("_maf_biz_context");
        if (bizContextNameObject != null) {
            if (bizContextNameObject instanceof String) {
                String bizContextName = bizContextNameObject.toString();
                // An empty context name is skipped before the lookup.
                if (!TextUtils.isEmpty(bizContextName)) {
                    IBizContext bizContext = BizContextManager.getInstance().getBizContext(bizContextName);
                    if (bizContext != null) {
                        // Only the entries that the context returns for the ADD_HTTP_HEADER flag
                        // become headers.
                        Map<String, String> bizContextMap = bizContext.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
                        if (bizContextMap != null && bizContextMap.size() > 0) {
                            addBizHeader(bizContextMap);
                        }
                    } else {
                        // An unknown context name is only logged at debug level.
                        Logger.d(TAG, "can not find bizContext is is " + bizContextName);
                    }
                }

            }
        }
    }

    /**
     * Adds business headers while keeping headers already on the request, and skips names that
     * ClientResourceUtils treats as standard RFC header fields.
     */
    private void addBizHeader(Map<String, ? extends Object> headers) {
        // Names already on the request are removed from the passed map itself, so the caller's map
        // changes. The match is case-sensitive, so "accept" does not match an existing "Accept".
        for (Header header : getHeader()) {
            String headerName = header.getName();
            if (headers.containsKey(headerName)) {
                // 已经设置的Header优先，忽略业务端的同名Header
                headers.remove(headerName);
            }
        }

        for (Map.Entry<String, ? extends Object> entry : headers.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The instanceof test also excludes null, so null values and non-String values are
            // logged and skipped.
            if (value != null && value instanceof String) {
                // A name that ClientResourceUtils reports as RFC-defined is dropped even if no
                // header of that name exists yet.
                if (!ClientResourceUtils.isRfcDefinedHeadField(key)) {
                    // Both key and value are percent-encoded apart from the listed printable ASCII
                    // characters. The value list also keeps tab and space, so "a b" stays as it is
                    // while non-ASCII characters become %XX escapes.
                    addHeader(Uri.encode(key, "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"),
                            Uri.encode((String) value, "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                }
            } else {
                Log.i(TAG, "key or value is not String");
            }
        }
    }

    /**
     * 获取给定key的values对应的字符串
     *
     * @param maps
     * @param key
     * @return String
     */
    private String getMapValues(Map<String, Object> maps, String key) {
        // A missing or null value gives "", so the placeholder is removed rather than left in
        // place.
        return maps.get(key) == null ? EMPTY_STRING : maps.get(key).toString();
    }

    /**
     * Builds the request body from the params type and every body field, and stores it on the
     * shared request before sending.
     */
    public void setOutput(String from) throws ResourceException {
        TypedOutput typedOutput = null;
        boolean needThrowException = false;
        try {
            // genTypedOutput can fail with reflection exceptions while converting the parameters;
            // each one is logged with the caller's label.
            typedOutput = ClientResourceUtils.genTypedOutput(mParamsType, mParamsString, mParamsObj, mParamsMap, mUploadFileMap);
        } catch (NoSuchMethodException e) {
            needThrowException = true;
            Logger.w(TAG, from + " NoSuchMethodException" + e.getMessage());
        } catch (IllegalAccessException e) {
            needThrowException = true;
            Logger.w(TAG, from + " IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            needThrowException = true;
            Logger.w(TAG, from + " InvocationTargetException" + e.getMessage());
        }
        // The reflection failures become an unchecked IllegalArgumentException; any other
        // exception from genTypedOutput propagates as it is.
        if (needThrowException) {
            throw new IllegalArgumentException(CHANGE_TYPE_ERROR);
        }
        // Reached only after genTypedOutput returns without one of the caught exceptions; the
        // result is set as the request output.
        mNetworkRequest.output(typedOutput);
    }

    /**
     * Returns the live list, which the next handleRequest clears and refills.
     */
    @Nullable
    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Returns the live list of network interceptors, refilled from SecurityDelegate on each send.
     */
    @Nullable
    public List<Interceptor> getNetworkInterceptors() {
        return mNetworkInterceptors;
    }


    /**
     * Applies the option timeouts and retry count through the public setters, so their
     * zero-or-negative rules for timeouts still apply.
     */
    private void setConnectionOptions(Map<String, Object> options) {
        if (options == null) {
            return;
        }
        Object connectionTimeoutObject = options.get("_maf_connection_timeout");
        if (connectionTimeoutObject != null) {
            try {
                // Parsing uses toString, so 30000 or "30000" works, while 30000.0 as a Double
                // gives "30000.0", which throws NumberFormatException; that is logged and the
                // timeout stays unchanged. A parsed 0 is dropped by setConnectionTimeout.
                setConnectionTimeout(Integer.valueOf(connectionTimeoutObject.toString()));
            } catch (NumberFormatException e) {
                Logger.w(TAG, "设置连接超时异常：" + e.getMessage());
            }
        }

        Object readTimeoutObject = options.get("_maf_read_timeout");
        if (readTimeoutObject != null) {
            try {
                // Same parsing as the connection timeout; a bad value is logged and the current
                // read timeout is kept.
                setReadTimeout(Integer.valueOf(readTimeoutObject.toString()));
            } catch (NumberFormatException e) {
                Logger.w(TAG, "设置读取超时异常：" + e.getMessage());
            }
        }

        Object retryAttemptsObject = options.get("_maf_default_max_num_retries");
        if (retryAttemptsObject != null) {
            try {
                // Any integer, including a negative one, reaches setRetryAttempts, which has no
                // range check.
                setRetryAttempts(Integer.valueOf(retryAttemptsObject.toString()));
            } catch (NumberFormatException e) {
                Logger.w(TAG, "设置重试次数异常：" + e.getMessage());
            }
        }

    }

    /**
     * Chooses the source of each trace header: an option value is added first, then a generated
     * value is used only if neither an existing header nor an option supplied that name.
     */
    private void handlePinpointTraceInfo(Map<String, Object> options) {
        boolean addTraceId = true;
        boolean addSpanId = true;
        boolean addProxyApp = true;

        // Scans the existing headers, such as those passed to the constructor, to find trace
        // headers already set.
        for (Header header : getHeader()) {
            {
                if (TextUtils.equals(header.getName(), "Pinpoint-TraceID")) {
                    addTraceId = false;
                }
                if (TextUtils.equals(header.getName(), "Pinpoint-SpanID")) {
                    addSpanId = false;
                }
                if (TextUtils.equals(header.getName(), "Pinpoint-ProxyApp")) {
                    addProxyApp = false;
                }
                // Stops scanning as soon as all three names have been found.
                if (!addProxyApp && !addSpanId && !addTraceId) {
                    break;
                }
            }
        }


        // Option values are added even when a header of that name is already present, and they
        // then stop a generated value from being added.
        if (options != null) {
            Object traceId = options.get("Pinpoint-TraceID");
            if (traceId != null) {
                addHeader("Pinpoint-TraceID", Uri.encode(String.valueOf(traceId), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                addTraceId = false;
            }
            Object spanId = options.get("Pinpoint-SpanID");
            if (spanId != null) {
                addHeader("Pinpoint-SpanID", Uri.encode(String.valueOf(spanId), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                addSpanId = false;
            }
            Object proxyApp = options.get("Pinpoint-ProxyApp");
            if (proxyApp != null) {
                addHeader("Pinpoint-ProxyApp", Uri.encode(String.valueOf(proxyApp), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
                addProxyApp = false;
            }
        }

        // Generated values are encoded with the same allow list as the option values before they
        // are added.
        if (addTraceId) {
            addHeader("Pinpoint-TraceID", Uri.encode(getPinpointTraceID(), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }

        if (addSpanId) {
            addHeader("Pinpoint-SpanID", Uri.encode(getPinpointSpanID(), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }

        if (addProxyApp) {
            addHeader("Pinpoint-ProxyApp", Uri.encode(getPinpointProxyApp(), "\t !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"));
        }
    }
    /**
     * Returns true here; a subclass can override it to change what the default interceptor passes
     * to optimizeDns.
     */
    protected boolean isOptimizeDns() {
        return true;
    }

    /**
     * 是否使用 networkInterceptor, okhttp 特有的 拦截器
     *
     * @return
     */
    public boolean isUseNetworkInterceptor() { return true; }

}
