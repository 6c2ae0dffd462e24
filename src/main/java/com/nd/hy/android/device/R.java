package com.nd.hy.android.device;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f10006b;
        public static final int plt_elg_china_mobile = 0x7f1004b7;
        public static final int plt_elg_china_telecom = 0x7f1004b8;
        public static final int plt_elg_china_unicom = 0x7f1004b9;
    }
}
