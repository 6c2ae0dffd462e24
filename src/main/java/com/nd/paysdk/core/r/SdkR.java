/*
 * Resolves the SDK's resource ids by name from the host application's package and stores them in
 * the static fields of the SdkR$ holder classes. It must run before any code reads those fields,
 * because until then every field is zero. A lookup that finds nothing also leaves zero, which the
 * Resources API rejects as an invalid id. After one run completes, a flag makes later calls return
 * at once.
 */
package com.nd.paysdk.core.r;

import android.content.Context;
import android.content.res.Resources;

@SuppressWarnings("WeakerAccess")
public final class SdkR {
    /**
     * Once true, init returns without touching the holder fields, so the ids resolved against the
     * first context are kept for the rest of the process.
     */
    private static boolean sInit = false;

    public static void init(Context context) {
        if (sInit) {
            return;
        }
        // Both the resources and the package name come from the given context, so ids are resolved
        // in whatever package that context reports.
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        // Each assignment overwrites the holder field with the id getIdentifier returns, or with
        // zero when nothing matches the name, type and package.
        SdkR$id.nd_pay_dialog_close = res.getIdentifier("nd_pay_dialog_close", "", packageName);
        SdkR$id.nd_pay_dialog_title = res.getIdentifier("nd_pay_dialog_title", "", packageName);
        SdkR$id.nd_pay_webview = res.getIdentifier("", "", packageName);
        SdkR$id.nd_pay_dialog_loading = res.getIdentifier("nd_pay_dialog_loading", "", packageName);

        SdkR$id.nd_pay_layout_webview_error = res.getIdentifier("nd_pay_layout_webview_error", "", packageName);
        SdkR$id.nd_pay_tv_webview_error = res.getIdentifier("", "", packageName);
        SdkR$id.nd_pay_btn_webview_reload = res.getIdentifier("", "", packageName);

        // These lookups name their resource type explicitly. If the type does not match,
        // getIdentifier returns zero even though the name exists.
        SdkR$layout.nd_pay_web_dialog = res.getIdentifier("nd_pay_web_dialog", "layout", packageName);
        SdkR$drawable.nd_pay_progress_large = res.getIdentifier("nd_pay_progress_large", "drawable", packageName);
        // The styleable holder receives a style-type id, not a styleable array.
        SdkR$styleable.nd_pay_dialog_default = res.getIdentifier("nd_pay_dialog_default", "style", packageName);

        SdkR$string.nd_pay_webview_reload = res.getIdentifier("", "string", packageName);
        SdkR$string.nd_pay_network_disabled = res.getIdentifier("nd_pay_network_disabled", "string", packageName);
        SdkR$string.nd_pay_wxpay_auth_denied = res.getIdentifier("nd_pay_wxpay_auth_denied", "string", packageName);
        SdkR$string.nd_pay_wxpay_comm_error = res.getIdentifier("nd_pay_wxpay_comm_error", "string", packageName);
        SdkR$string.nd_pay_wxpay_sent_failed = res.getIdentifier("nd_pay_wxpay_sent_failed", "string", packageName);
        SdkR$string.nd_pay_wxpay_unsupport = res.getIdentifier("nd_pay_wxpay_unsupport", "string", packageName);
        SdkR$string.nd_pay_cancel_pay_tips = res.getIdentifier("nd_pay_cancel_pay_tips", "string", packageName);
        SdkR$string.nd_pay_ok = res.getIdentifier("nd_pay_ok", "string", packageName);
        SdkR$string.nd_pay_cancel = res.getIdentifier("nd_pay_cancel", "string", packageName);
        SdkR$string.nd_pay_not_install_wx = res.getIdentifier("nd_pay_not_install_wx", "string", packageName);
        SdkR$string.nd_pay_charge_data_invalid = res.getIdentifier("nd_pay_charge_data_invalid", "string", packageName);
        SdkR$string.nd_pay_not_support_payment = res.getIdentifier("nd_pay_not_support_payment", "string", packageName);
        SdkR$string.nd_error_pay_params_invalid = res.getIdentifier("nd_error_pay_params_invalid", "string", packageName);
        SdkR$string.nd_error_wx_activity_config_invalid = res.getIdentifier("nd_error_wx_activity_config_invalid", "string", packageName);
        SdkR$string.nd_pay_result_success = res.getIdentifier("nd_pay_result_success", "string", packageName);
        SdkR$string.nd_pay_result_failed = res.getIdentifier("nd_pay_result_failed", "string", packageName);
        SdkR$string.nd_pay_result_failed_with_code = res.getIdentifier("nd_pay_result_failed_with_code", "string", packageName);
        SdkR$string.nd_pay_result_cancel = res.getIdentifier("nd_pay_result_cancel", "string", packageName);
        SdkR$string.nd_pay_result_paying = res.getIdentifier("nd_pay_result_paying", "string", packageName);
        SdkR$string.nd_dialog_tip = res.getIdentifier("", "string", packageName);

        SdkR$string.nd_union_pay_plugin_tips = res.getIdentifier("nd_union_pay_plugin_tips", "string", packageName);
        SdkR$string.nd_error_channel_invalid = res.getIdentifier("nd_error_channel_invalid", "string", packageName);

        SdkR$string.nd_error_adyen_not_compile_rx = res.getIdentifier("nd_error_adyen_not_compile_rx", "string", packageName);
        SdkR$string.nd_error_adyen_request_unknown_err = res.getIdentifier("nd_error_adyen_request_unknown_err", "string", packageName);
        SdkR$string.nd_error_adyen_layout_missing = res.getIdentifier("nd_error_adyen_layout_missing", "string", packageName);

        SdkR$string.nd_pay_result_failed_sign_invalid = res.getIdentifier("nd_pay_result_failed_sign_invalid", "string", packageName);
        SdkR$string.nd_pay_result_failed_result_invalid = res.getIdentifier("nd_pay_result_failed_result_invalid", "string", packageName);

        // The style holder gets the same kind of lookup as the styleable holder above.
        SdkR$style.nd_pay_progress_bar = res.getIdentifier("nd_pay_progress_bar", "style", packageName);

        // Set only after every assignment, so a call that throws partway leaves the flag false and
        // the next call repeats all lookups.
        sInit = true;
    }
}
