package com.nd.hy.android.error.log;

public final class R {
    public static final class string {
        public static final int plt_elg_china_mobile = 2131756215;
        public static final int plt_elg_china_telecom = 2131756216;
        public static final int plt_elg_china_unicom = 2131756217;
        public static final int plt_elg_error_desc_address_not_exit = 2131756218;
        public static final int plt_elg_error_desc_connect_fail = 2131756219;
        public static final int plt_elg_error_desc_file_no_found = 2131756220;
        public static final int plt_elg_error_desc_other = 2131756221;
        public static final int plt_elg_error_desc_play_fail = 2131756222;
        public static final int plt_elg_error_desc_resource_connect_timeout = 2131756223;
        public static final int plt_elg_error_desc_resource_content_type_check_fail = 2131756224;
        public static final int plt_elg_error_desc_resource_content_unknown_host = 2131756225;
        public static final int plt_elg_error_desc_resource_malformed_url = 2131756226;
        public static final int plt_elg_error_desc_resource_read_data_fail = 2131756227;
        public static final int plt_elg_error_desc_resource_read_timeout = 2131756228;
        public static final int plt_elg_error_desc_resource_response_code_error = 2131756229;
    }
}
