/*
 * Bridges OkHttp requests to the MAF request pipeline. intercept builds a ClientResourceSimulate
 * for the request URL, applies options from the subclass, lets it compute headers and a trace id,
 * and copies those headers onto the outgoing request. Subclasses supply provideOptions and
 * handTrace, and intercept is final so this sequence cannot be replaced. After the call, the
 * response passes through the MAF Retrofit handler and then the maintenance handler registered on
 * SecurityDelegate, and each of them may swap it.
 */
package com.nd.smartcan.core.restful;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IMafRetrofitHandler;
import com.nd.smartcan.core.http.IMaintenanceRetrofitHandler;
import com.nd.smartcan.core.security.SecurityDelegate;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;

/**
 * MAF interceptor from OKhttp
 *
 */
public abstract class MafInterceptor implements Interceptor {

    static final String TAG = MafInterceptor.class.getSimpleName();
    /**
     * Gates only the log helper below; the Logger calls made directly in intercept are written
     * regardless.
     */
    boolean mShowLog = false;


    /**
     *  开启log
     *  默认不开启
     * @param isShowLog true 开启log,  fasle 不开启log
     */
    public void setShowLog(boolean isShowLog) {
        mShowLog = isShowLog;
    }

    private void log(String tag, String content) {
        if (mShowLog)
            Logger.d(tag, content);
    }

    /**
     * provider option
     * @param orginUrl url of full
     * @return prividing options
     */
    public abstract Map<String, Object> provideOptions(String orginUrl);

    /**
     * send information of trace to service
     * @param info TraceInfo object which including traceid and original url
     */
    public abstract void handTrace(TraceInfo info);

    /**
     *  TraceInfo 包含 traceid 和原始 url
     */
    public static class TraceInfo {
        private String mTraceInfo;
        private String mOriginUrl;

        /**
         *  trace id
         * @return String trace id
         */
        public String getTraceInfo() {
            return mTraceInfo;
        }

        /**
         * get original url
         * @return String original url
         */
        public String getOriginUrl() {
            return mOriginUrl;
        }

        /**
         * 构造函数
         * @param traceId trace id
         * @param originUrl original url
         */
        public TraceInfo(String traceId, String originUrl) {
            mTraceInfo = traceId;
            mOriginUrl = originUrl;
        }
    }

    // 字符串转化成int类型方法
    // 把请求标示符转化为Int类型的标示符
    static int methodStringToInt(String method) {
        // Any method not listed, including a lowercase "get", keeps the initial 0 and is treated
        // like GET. For example, "PATCH" gives 7 and "CONNECT" gives 0.
        int result = 0;
        switch (method) {
            case "GET":
                result = 0;
                break;
            case "POST":
                result = 1;
                break;
            case "PUT":
                result = 2;
                break;
            case "DELETE":
                result = 3;
                break;
            case "HEAD":
                result = 4;
                break;
            case "OPTIONS":
                result = 5;
                break;
            case "TRACE":
                result = 6;
                break;
            case "PATCH":
                result = 7;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 拦截请求，不允许子类重写
     * 使用 MAF 的 ClientResource 生成请求头部并附加到原始请求上
     * @param chain Interceptor.Chain
     * @return okhttp3.Response
     * @throws IOException IOException
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {

        log(TAG, "intercept ...");

        // 原始请求
        Request rawRequest = chain.request();
        String method = rawRequest.method();

        log(TAG,"origin request ="+rawRequest.toString());

        // maf client resource
        ClientResource mafClient = new ClientResourceSimulate(rawRequest.url().toString());
        String urlStr = rawRequest.url().toString();
        Map<String, Object> options = provideOptions(urlStr);
        int methodCode = methodStringToInt(method);

        // A null from provideOptions skips setOptions entirely.
        if( null != options) {
            mafClient.setOptions(options);
        }

        try{
            // A ResourceException here is only logged. The request still proceeds with whatever
            // headers and trace id the resource holds afterwards.
            mafClient.handleRequest(methodCode, true);
        } catch (ResourceException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }

        //  trace id
        String traceId = mafClient.getTraceId();

        log(TAG, "traceId=" + traceId);
        // 处理 traceid
        handTrace(new TraceInfo(traceId, rawRequest.url().toString()));

        // 附加头部
        List<Header> headers = mafClient.getHeader();
        Request.Builder rawRequestBuilder = rawRequest.newBuilder();
        if(null != headers) {
            for(Header header : headers ) {
                log(TAG,"header.name="+header.getName()+" header.value="+header.getValue());
                // header() replaces any existing value of the same name, so a MAF header overrides
                // a header of that name already on the raw request.
                rawRequestBuilder.header(header.getName(),header.getValue());
            }
        }
        Request request = rawRequestBuilder.build();

        log(TAG,"new request ="+request.toString());
        Response response = chain.proceed(request);

        IMafRetrofitHandler mafHandler = SecurityDelegate.getInstance().getMafRetrofitHandler();
        if(null != mafHandler) {
            Logger.d(TAG, "由外部处理请求和结果");
            // A handler failure is logged at debug level and the unprocessed response is kept.
            try {
                response = mafHandler.process(request, response);
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }
        }

        IMaintenanceRetrofitHandler maintenanceRetrofitHandler = SecurityDelegate.getInstance().getMaintenanceRetrofitHandler();
        if (null != maintenanceRetrofitHandler) {
          // Runs after the MAF handler and receives its result. Unlike the call above, an
          // exception here is not caught and propagates out of intercept.
          response = maintenanceRetrofitHandler.process(request, response);
        }

        return response;
    }
}
