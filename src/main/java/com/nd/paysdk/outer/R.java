package com.nd.paysdk.outer;

public final class R {
    public static final class color {
        public static final int nd_pay_dialog_bg = 2131100216;
        public static final int nd_pay_dialog_title = 2131100217;
    }

    public static final class dimen {
        public static final int nd_pay_dialog_close_margin_bottom = 2131165509;
        public static final int nd_pay_dialog_close_margin_left = 2131165510;
        public static final int nd_pay_dialog_close_margin_right = 2131165511;
        public static final int nd_pay_dialog_close_margin_top = 2131165512;
        public static final int nd_pay_dialog_margin_bottom = 2131165513;
        public static final int nd_pay_dialog_margin_left = 2131165514;
        public static final int nd_pay_dialog_margin_right = 2131165515;
        public static final int nd_pay_dialog_margin_top = 2131165516;
        public static final int nd_pay_dialog_padding_bottom = 2131165517;
        public static final int nd_pay_dialog_padding_left = 2131165518;
        public static final int nd_pay_dialog_padding_right = 2131165519;
        public static final int nd_pay_dialog_padding_top = 2131165520;
        public static final int nd_pay_dialog_title = 2131165521;
        public static final int nd_pay_view_margin = 2131165522;
    }

    public static final class drawable {
        public static final int nd_icon_close_click = 2131233044;
        public static final int nd_icon_close_norma = 2131233045;
        public static final int nd_icon_close_normal = 2131233046;
        public static final int nd_pay_dialog_bg = 2131233047;
        public static final int nd_pay_dialog_close_selector = 2131233048;
        public static final int nd_pay_progress_large = 2131233049;
    }

    public static final class id {
        public static final int nd_pay_btn_webview_reload = 2131297286;
        public static final int nd_pay_dialog_close = 2131297287;
        public static final int nd_pay_dialog_loading = 2131297288;
        public static final int nd_pay_dialog_title = 2131297289;
        public static final int nd_pay_layout_webview_error = 2131297290;
        public static final int nd_pay_tv_webview_error = 2131297291;
        public static final int nd_pay_webview = 2131297292;
    }

    public static final class layout {
        public static final int nd_pay_web_dialog = 2131427895;
    }

    public static final class raw {
        public static final int pay_channel_config = 2131689474;
    }

    public static final class string {
        public static final int nd_dialog_tip = 2131755976;
        public static final int nd_error_adyen_layout_missing = 2131755977;
        public static final int nd_error_adyen_not_compile_rx = 2131755978;
        public static final int nd_error_adyen_request_unknown_err = 2131755979;
        public static final int nd_error_channel_invalid = 2131755980;
        public static final int nd_error_network_error = 2131755981;
        public static final int nd_error_pay_params_invalid = 2131755982;
        public static final int nd_error_sdk_init_failed = 2131755983;
        public static final int nd_error_wx_activity_config_invalid = 2131755984;
        public static final int nd_pay_cancel = 2131755985;
        public static final int nd_pay_cancel_pay_tips = 2131755986;
        public static final int nd_pay_charge_data_invalid = 2131755987;
        public static final int nd_pay_network_disabled = 2131755988;
        public static final int nd_pay_not_install_wx = 2131755989;
        public static final int nd_pay_not_support_payment = 2131755990;
        public static final int nd_pay_ok = 2131755991;
        public static final int nd_pay_result_cancel = 2131755992;
        public static final int nd_pay_result_failed = 2131755993;
        public static final int nd_pay_result_failed_result_invalid = 2131755994;
        public static final int nd_pay_result_failed_sign_invalid = 2131755995;
        public static final int nd_pay_result_failed_with_code = 2131755996;
        public static final int nd_pay_result_paying = 2131755997;
        public static final int nd_pay_result_success = 2131755998;
        public static final int nd_pay_webview_reload = 2131755999;
        public static final int nd_pay_wxpay_auth_denied = 2131756000;
        public static final int nd_pay_wxpay_comm_error = 2131756001;
        public static final int nd_pay_wxpay_sent_failed = 2131756002;
        public static final int nd_pay_wxpay_unsupport = 2131756003;
        public static final int nd_union_pay_plugin_tips = 2131756004;
    }

    public static final class style {
        public static final int nd_pay_dialog_close = 2131821150;
        public static final int nd_pay_dialog_default = 2131821151;
        public static final int nd_pay_dialog_title = 2131821152;
        public static final int nd_pay_layout_dialog = 2131821153;
        public static final int nd_pay_progress_bar = 2131821154;
    }
}
