package com.nd.paysdk.model;

/**
 * 支付错误码
 * <p>
 * Paysdk sdk.
 */
public class ErrorCode {
    /**
     * The constant SUCCESS.
     */
// 成功
    public static final int SUCCESS = 0;
    /**
     * The constant DATA_ERROR.
     */
// 数据错误
    public static final int DATA_ERROR = -1;
    /**
     * The constant CANCEL.
     */
// 用户取消支付
    public static final int CANCEL = -2;
    /**
     * The constant NOT_INSTALL_WX.
     */
// 未安装微信
    public static final int NOT_INSTALL_WX = -7;
    /**
     * The constant PAYMENT_NOT_SUPPORTED.
     */
// 不支持此支付方式
    public static final int PAYMENT_NOT_SUPPORTED = -8;
    /**
     * The constant PAY_SDK_INIT_FAILED.
     */
// 支付SDK 未初始化
    public static final int PAY_SDK_INIT_FAILED = -9;
    /**
     * The constant CONFIG_INVALID.
     */
// 配置信息非法,例如微信 activity
    public static final int CONFIG_INVALID = -10;
    /**
     * The constant NETWORK_ERROR.
     */
// 请求支付结果网络异常
    public static final int NETWORK_ERROR = -11;
}
