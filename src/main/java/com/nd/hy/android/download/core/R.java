package com.nd.hy.android.download.core;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f10006b;
        public static final int dl_exception_file_incomplete = 0x7f1001bc;
        public static final int dl_exception_file_size_error = 0x7f1001bd;
        public static final int dl_exception_network_error = 0x7f1001be;
        public static final int dl_exception_network_state_error = 0x7f1001bf;
        public static final int dl_exception_repository_error = 0x7f1001c0;
        public static final int dl_exception_resource_cannot_reach = 0x7f1001c1;
        public static final int dl_exception_server_error = 0x7f1001c2;
        public static final int dl_exception_storage_not_enough = 0x7f1001c3;
        public static final int dl_exception_unknown_error = 0x7f1001c4;
    }
}
