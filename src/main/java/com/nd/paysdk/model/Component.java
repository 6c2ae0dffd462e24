package com.nd.paysdk.model;

/**
 * 定义支付支持sdk
 * <p>
 * Paysdk sdk.
 */
public class Component {

    /**
     * The constant ALI_PAY.
     */
// 支付宝支付
    public static final String ALI_PAY = "alipay";
    /**
     * The constant UNI_PAY.
     */
// 银联支付
    public static final String UNI_PAY = "unionpay";
    /**
     * The constant WX_PAY.
     */
// 微信支付
    public static final String WX_PAY = "wxpay";
    /**
     * The constant WEB_PAY.
     */
// H5支付
    public static final String WEB_PAY = "webpay";
    /**
     * The constant PAY_PAL.
     */
// 海外PayPal
    public static final String PAY_PAL = "paypal";
    /**
     * The constant GOOGLE_PAY.
     */
// 海外googlePal
    public static final String GOOGLE_PAY = "googlepay";
    /**
     * The constant JD_PAY.
     */
// 京东支付
    public static final String JD_PAY = "jdpay";
    /**
     * The constant ADYEN_PAY.
     */
    public static final String ADYEN_PAY = "adyenpay";
}
