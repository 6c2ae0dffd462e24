package com.nd.hy.android.auth;

public final class R {

    public static final class string{
        public static final int app_name            = 2131755115;
        public static final int plt_elg_china_mobile= 2131756215;
        public static final int plt_elg_china_telecom=  2131756216;
        public static final int plt_elg_china_unicom =  2131756217;

    }

}
