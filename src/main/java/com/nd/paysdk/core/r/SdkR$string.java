/*
 * String resource ids, all zero until SdkR.init resolves them by name at runtime from the host
 * package. SDK code reads ids from these fields rather than from an app-generated R class.
 * getIdentifier returns zero for a name it cannot find, so a field can remain zero after init.
 * Passing such an id to getString throws Resources.NotFoundException.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$string {

    public static int nd_dialog_tip = 0;
    public static int nd_pay_webview_reload = 0;
    public static int nd_pay_network_disabled = 0;
    public static int nd_pay_wxpay_auth_denied = 0;
    public static int nd_pay_wxpay_comm_error = 0;
    public static int nd_pay_wxpay_sent_failed = 0;
    public static int nd_pay_wxpay_unsupport = 0;
    public static int nd_pay_ok = 0;
    public static int nd_pay_cancel = 0;
    public static int nd_pay_cancel_pay_tips = 0;

    public static int nd_pay_not_install_wx = 0;
    public static int nd_error_pay_params_invalid = 0;
    public static int nd_error_wx_activity_config_invalid = 0;
    public static int nd_pay_charge_data_invalid = 0;
    public static int nd_pay_not_support_payment = 0;

    public static int nd_pay_result_success = 0;
    public static int nd_pay_result_failed = 0;
    public static int nd_pay_result_failed_with_code = 0;
    public static int nd_pay_result_cancel = 0;
    public static int nd_pay_result_paying = 0;
    public static int nd_union_pay_plugin_tips = 0;
    public static int nd_error_channel_invalid = 0;

    public static int nd_error_adyen_not_compile_rx = 0;
    public static int nd_error_adyen_request_unknown_err = 0;
    public static int nd_error_adyen_layout_missing = 0;

    public static int nd_pay_result_failed_sign_invalid = 0;
    public static int nd_pay_result_failed_result_invalid = 0;
}
