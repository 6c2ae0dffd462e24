package com.nd.hy.framework.plugin;

public final class R {
    public static final class id {
        public static final int fr_entry = 2131296641;
        public static final int srl_size = 2131297864;
    }

    public static final class layout {
        public static final int plugin_context = 2131427934;
    }

    public static final class style {
        public static final int FramePluginDefaultDialog = 2131820817;
    }
}
