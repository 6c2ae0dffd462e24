/*
 * Adapts ClientResource to a string-driven HTTP client interface. Callers set a method name and an
 * optional body object, then sendRequest dispatches to the matching ClientResource verb and
 * records failure in a flag that isError reads. The body is kept as given and is serialized only
 * when getPostFields asks for it.
 */
package com.nd.smartcan.core.restful;

/**
 * @brief IHttpClientInterface 的实现
 */
public class HttpClientInterfaceImpl extends ClientResource implements IHttpClientInterface{

    private static final String TAG = HttpClientInterfaceImpl.class.getSimpleName();

    private String mMethod = "GET";
    private Object mRequestEntity;
    private boolean mHasError = false;

    public HttpClientInterfaceImpl(String url) {
        super(url);
    }

    @Override
    public final String getFinalUrl() {
        return getURI();
    }

    @Override
    public final String getMethodString() {
        return mMethod;
    }

    @Override
    public final void setMethod(String method) {
        mMethod = method;
    }

    @Override
    public final String getPostFields() {

        // No body gives an empty string and a String body is returned as is. Anything else is
        // serialized to JSON, and a conversion failure is logged and also yields an empty string.
        if(null == mRequestEntity) return "";
        if (mRequestEntity instanceof String) {
            return ( String ) mRequestEntity;
        }

        try {
            JsonConverter jsonConverter = new JsonConverter();
            return jsonConverter.toString(mRequestEntity);
        } catch (ResourceException e) {
            LogHandler.w(TAG, "getPostFields() ResourceException " + e.getMessage());
        }

        return "";

    }

    public final void setPostFields(Object obj) {
        mRequestEntity = obj;
    }

    @Override
    public final boolean sendRequest() {

        boolean blResult = true;
        // Cleared on every call so isError reflects only the latest send.
        mHasError = false;

        try {
            // Matching is exact and case-sensitive, so "get" or "HEAD" fall to the unsupported
            // branch, which returns false with the error flag set. Only POST, PUT and PATCH attach
            // the stored body through addField before sending.
            if (mMethod.equals("GET")) {
                get(); // get方法不允许附加请求实体
            } else if (mMethod.equals("POST")) {
                addField(mRequestEntity);
                post();
            } else if (mMethod.equals("PUT")) {
                addField(mRequestEntity);
                put();
            } else if (mMethod.equals("DELETE")) {
                delete(); // delete方法不附加请求实体
            } else if (mMethod.equals("PATCH")) {
                addField(mRequestEntity);
                patch();
            } else {
                // 不支持的请求方法
                blResult = false;
                mHasError = true;
            }
        } catch (ResourceException e) {
            blResult = false;
            mHasError = true;
        }

        return blResult;
    }

    @Override
    public final boolean isError() {
        return mHasError;
    }

}
