/*
 * View id holders, each zero until SdkR.init resolves it at runtime from the host package. A field
 * also stays zero when its lookup finds no match.
 */
package com.nd.paysdk.core.r;

@SuppressWarnings("WeakerAccess")
public final class SdkR$id {
    public static int nd_pay_dialog_close = 0;
    public static int nd_pay_dialog_title = 0;
    public static int nd_pay_webview = 0;
    public static int nd_pay_dialog_loading = 0;
    public static int nd_pay_btn_webview_reload = 0;
    public static int nd_pay_layout_webview_error = 0;
    public static int nd_pay_tv_webview_error = 0;
}
