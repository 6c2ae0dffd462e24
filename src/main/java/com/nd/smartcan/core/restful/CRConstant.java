package com.nd.smartcan.core.restful;

/**
 * @brief ClientResource中的内置常量.
 */
public final class CRConstant {

    /**
     * @brief 获取用户授权使用的头部Key值
     */
    public static final String HEAD_KEY_AUTHORIZATION = "Authorization";

    /**
     * @brief 连接超时时间的选项Key
     */
    public static final String MAF_CONNECTION_TIMEOUT = "_maf_connection_timeout";

    /**
     * @brief 默认最大重试次数的选项Key
     */
    public static final String MAF_DEFAULT_MAX_NUM_RETRIES = "_maf_default_max_num_retries";

    /**
     * @brief 读取超时时间的选项Key
     */
    public static final String MAF_READ_TIMEOUT = "_maf_read_timeout";

    /**
     * @brief 业务上下文的选项Key
     */
    public static final String _MAF_BIZ_CONTEXT = "_maf_biz_context";

    /**
     * @brief 请求资源构造自定义头部信息 StringBuilder 拼接
     */
    public static final String _MAF_HEADER = "_maf_header";

    /**
     * @brief 将新请求数据合并到前次请求的url, 一般用于refresh
     * 情形：restful api的用法(假设get/{uid}), 第一次是get/123, 第二次请求get/234，结果为get/123/234
     * 仅支持PUT/POST 使用
     */
    public static final String _MAF_MERGE_PREVIOUS_DATA = "_maf_merge_previous_data";

    /**
     * @brief 请求资源时是否需要加上Authorization信息
     */
    public static final String _MAF_NO_AUTHORIZATION = "_maf_no_authorization";

    /**
     * @brief  请求资源时使用的user-agent
     */
    public static final String _MAF_USER_AGENT = "_maf_user_agent";

    /**
     * @brief trace id
     */
    public static final String PINPOINT_TRACEID = "Pinpoint-TraceID";

    /**
     * @brief span id
     */
    public static final String PINPOINT_SPANID = "Pinpoint-SpanID";

    /**
     * Kept only for callers that still read this header name; the Pinpoint keys above are the
     * current trace headers.
     */
    @Deprecated
    public static final String X_B3_TRACE_ID = "X-B3-TraceId";

    /**
     * Kept only for callers that still read this header name; use PINPOINT_SPANID for the span.
     */
    @Deprecated
    public static final String X_B3_SPAN_ID = "X-B3-SpanId";

    /**
     * Kept only for callers that still read this header name; no Pinpoint sampling key exists in
     * this class.
     */
    @Deprecated
    public static final String X_B3_SAMPLED = "X-B3-Sampled";

    /**
     * @brief 是否是代理请求
    */
    public static final String PINPOINT_PROXYAPP = "Pinpoint-ProxyApp";

    /**
     * @brief 服务端返回的响应数据进行解码时使用的编码格式
     */
    public static final String DEFAULT_DECODE_CHARSET = "default_decode_charset";

    /**
     * 私有构造函数.
     */
    private CRConstant() {

    }
}
