/*
 * Pairs a numeric response code with a text description and sorts codes into inclusive ranges: 200
 * to 299 success, 400 to 499 client error, 500 to 599 server error, 1000 to 1099 connector error.
 * Equality and hashing depend on the code alone, so a new Status(401) equals
 * CLIENT_ERROR_UNAUTHORIZED whatever its description.
 */
package com.nd.smartcan.core.restful;

public class Status {   
	
    private static final int CLIENT_ERROR_BEGIN = 400;
    private static final int CLIENT_ERROR_END = 499;
    private static final int CONNECTOR_ERROR_BEGIN = 1000;
    public static final int STATUS_NETWORK_CONNECTION_FAILED = 1001;
    public static final int STATUS_NETWORK_CONNECTION_TIMEOUT = 1002;
    public static final int STATUS_CANCLE_BY_INTERCEPTOR = 1101;
    
    public static final int STATUS_UNKNOWN_ERROR = 1000;
    
    private static final int CONNECTOR_ERROR_END = 1099;
    private static final int CUSTOMIZE_BEGIN = 1100;
    private static final int CUSTOMIZE_END = 1199;
    private static final int SERVER_ERROR_BEGIN = 500;
    private static final int SERVER_ERROR_END = 599;
    private static final int STATUS_SUCCESS_BEGIN = 200;
    private static final int STATUS_SUCCESS_END = 299;
    private int mCode;
    /**
     * Starts empty, so constants made with the one-argument constructor have an empty description
     * until setDescription is called.
     */
    private String mDescription = "";
    /**
     * Returns the code.
     */
    public final int getCode() {
        return mCode;
    }

    /**
     * Sets the description.
     */
    public final void setDescription(String description) {
        // The static constants below are shared instances, so calling this on one of them changes
        // the description that every holder of that constant sees.
        mDescription = description;
    }

    /**
     * Returns the description.
     */
    public final String getDescription() {
        return mDescription;
    }

    /**
     * 服务器返回成功
     */
    public static final Status SUCCESS_OK = new Status(200);
    
    /**
     * 服务器返回已被接收
     */
    public static final Status SUCCESS_ACCEPTED = new Status(202);
    
    /**
     * 服务器返回已创建
     */
    public static final Status SUCCESS_CREATED = new Status(201);
    
    /**
     * 服务器响应成功，但无内容
     */
    public static final Status SUCCESS_NO_CONTENT = new Status(204);

    /**
     * 客户端错误：鉴权失败
     */
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401);
    
    /**
     * 客户端错误：请求错误
     */
    public static final Status CLIENT_ERROR_UNPROCESSABLE_ENTITY = new Status(422);

    /**
     * 客户端错误：多终端互踢
     */
    public static final Status CLIENT_ERROR_CLIENT_NOT_MATCH = new Status(409);

    /**
     * Code 0 lies in no range, so isError and isSuccess both return false for it.
     */
    public static final Status CLIENT_ERROR_UNKNOWN_HOST = new Status(0,"没有网络抛出unknownhost的情况");
    
    public static final Status CONNECTOR_ERROR_UNKNOWN = new Status(1000,"网络连接未知错误");
    
    public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED = new Status(1001,"网络连接失败");

    public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT = new Status(1002,"网络连接超时");

    public static final Status CUSTOMIZE_CANCLE_BY_INTERCEPTOR = new Status(1101,"请求拦截器终止请求");

    public static final int STATUS_PENDING_REQUEST_UNABLE = 1200;
    public static final Status PENDING_REQUEST_UNABLE = new Status(1200,"PendingRequest未启用");

    /**
     * Constructor.
     */
    public Status(int code) {
        mCode = code;
    }

    /**
     * Constructor.
     */
    public Status(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    /**
     * Indicates if the response's status code is a client, server or connector error
     */
    public final boolean isError() {
        return isError(mCode);
    }

    /**
     * Indicates if the response's status code is in the range 200 to 299
     */
    public final boolean isSuccess() {
        return isSuccess(mCode);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Status) {
            // Descriptions are ignored: Status(1001, "x") equals
            // CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED.
            return (((Status) obj).getCode() == mCode);
        }
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Hashes the decimal text of the code, so equal codes give equal hashes, as equals
        // requires.
        return ("" + getCode()).hashCode();
    }
    
    /**
     * 判断 请求响应中的错误码 是否属于 服务端或客户端或网络连接 错误
     * @param status
     * @return true:属于错误码， false：不属于错误码
     */
    public static boolean isError(int status) {
        // Success codes and the customize range are excluded: isError(204) is false, and
        // isError(1101) is false because 1101 exceeds 1099 and lies outside 400 to 599.
        return isClientError(status) || isServerError(status)
                || isConnectorError(status);
    }
    
    /**
     * 判断 请求响应错误码 是否 属于 客户端错误 
     * @param status
     * @return boolean
     */
    public static boolean isClientError(int status){
    	// Inclusive at both ends, so 400 and 499 are client errors and 399 is not.
    	return status >= CLIENT_ERROR_BEGIN && status <= CLIENT_ERROR_END;
    }
    
    /**
     * 判断请求响应错误码 是否 属于 网络连接错误
     * @param status
     * @return boolean
     */
    public static boolean isConnectorError(int status){
    	// Inclusive: 1000 and 1099 both count, while 1100 does not.
    	return status >= CONNECTOR_ERROR_BEGIN && status <= CONNECTOR_ERROR_END;
    }
    
    /**
     * 判断请求响应错误码 是否 属于服务端错误
     * @param status
     * @return boolean
     */
    public static boolean isServerError(int status){
    	return status >= SERVER_ERROR_BEGIN && status <= SERVER_ERROR_END;
    }
    
    /**
     * 判断请求响应错误码 是否 属于成功回调
     * @param status
     * @return boolean
     */
    public static boolean isSuccess(int status){
        // Inclusive: 200 and 299 succeed, while a 3xx code such as 304 is neither success nor
        // error.
        return (status >= STATUS_SUCCESS_BEGIN && status <= STATUS_SUCCESS_END);
    }
}
