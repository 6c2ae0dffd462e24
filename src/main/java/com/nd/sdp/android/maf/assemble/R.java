package com.nd.sdp.android.maf.assemble;

public final class R {

    /**
     * xml
     */
    public static final class xml {

        public static final int nd_file_provider_paths = 0x7f130001;
    }

    /**
     * styleable
     */
    public static final class styleable {

        public static final int[] FontFamily = {
                0x7f04026d, // fontProviderAuthority
                0x7f04026e, // fontProviderCerts
                0x7f04026f, // fontProviderFetchStrategy
                0x7f040270, // fontProviderFetchTimeout
                0x7f040271, // fontProviderPackage
                0x7f040272  // fontProviderQuery
        };

        public static final int[] FontFamilyFont = {
                android.R.attr.font,        // 0x01010532
                android.R.attr.fontWeight,  // 0x01010533
                android.R.attr.fontStyle,   // 0x0101053f
                0x7f04026b,                 // font
                0x7f040273,                 // fontStyle
                0x7f040274,                 // fontWeight
        };

        /**
         * 字体提供者authority
         */
        public static final int FontFamily_fontProviderAuthority = 0;

        /**
         * 字体证书
         */
        public static final int FontFamily_fontProviderCerts = 1;

        /**
         * 字体策略
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;

        /**
         * 提取超时时间
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;

        /**
         * 字体包
         */
        public static final int FontFamily_fontProviderPackage = 4;

        /**
         * 字体查询
         */
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * 字体
         */
        public static final int FontFamilyFont_android_font = 0;

        /**
         * 字体重
         */
        public static final int FontFamilyFont_android_fontWeight = 1;

        /**
         * 字体style
         */
        public static final int FontFamilyFont_android_fontStyle = 2;

        /**
         * 字体
         */
        public static final int FontFamilyFont_font = 3;

        /**
         * 字体style
         */
        public static final int FontFamilyFont_fontStyle = 4;

        /**
         * 字体重
         */
        public static final int FontFamilyFont_fontWeight = 5;
    }

    /**
     * style
     */
    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f110190;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110191;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f110192;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110193;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110194;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f110195;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110196;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f110197;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110198;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f110199;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f110220;
        public static final int Widget_Compat_NotificationActionText = 0x7f110221;
    }

    /**
     * string
     */
    public static final class string {

        public static final int status_bar_notification_info_overflow = 0x7f1005eb;
    }

    /**
     * layout
     */
    public static final class layout {

        public static final int notification_action = 0x7f0b0239;
        public static final int notification_action_tombstone = 0x7f0b023a;
        public static final int notification_media_action = 0x7f0b023b;
        public static final int notification_media_cancel_action = 0x7f0b023c;
        public static final int notification_template_big_media = 0x7f0b023d;
        public static final int notification_template_big_media_custom = 0x7f0b023e;
        public static final int notification_template_big_media_narrow = 0x7f0b023f;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0240;
        public static final int notification_template_custom_big = 0x7f0b0241;
        public static final int notification_template_icon_group = 0x7f0b0242;
        public static final int notification_template_lines_media = 0x7f0b0243;
        public static final int notification_template_media = 0x7f0b0244;
        public static final int notification_template_media_custom = 0x7f0b0245;
        public static final int notification_template_part_chronometer = 0x7f0b0246;
        public static final int notification_template_part_time = 0x7f0b0247;
    }

    /**
     * integer
     */
    public static final class integer {

        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0009;
    }

    /**
     * id
     */
    public static final class id {

        public static final int action0 = 0x7f09000b;
        public static final int action_container = 0x7f090014;
        public static final int action_divider = 0x7f090016;
        public static final int action_image = 0x7f090017;
        public static final int action_text = 0x7f09001f;
        public static final int actions = 0x7f090020;
        public static final int async = 0x7f09003c;
        public static final int blocking = 0x7f09004b;
        public static final int cancel_action = 0x7f0900aa;
        public static final int chronometer = 0x7f0900d4;
        public static final int end_padder = 0x7f09012b;
        public static final int forever = 0x7f09017c;
        public static final int icon = 0x7f0901db;
        public static final int icon_group = 0x7f0901dc;
        public static final int info = 0x7f0901ee;
        public static final int italic = 0x7f0901ef;
        public static final int line1 = 0x7f0902d8;
        public static final int line3 = 0x7f0902da;
        public static final int media_actions = 0x7f0903d1;
        public static final int normal = 0x7f090415;
        public static final int notification_background = 0x7f090416;
        public static final int notification_main_column = 0x7f090417;
        public static final int notification_main_column_container = 0x7f090418;
        public static final int right_icon = 0x7f0904b7;
        public static final int right_side = 0x7f0904b8;
        public static final int status_bar_latest_event_content = 0x7f090653;
        public static final int text = 0x7f090677;
        public static final int text2 = 0x7f090678;
        public static final int time = 0x7f090689;
        public static final int title = 0x7f09068a;
    }

    /**
     * drawable
     */
    public static final class drawable {

        public static final int notification_action_background = 0x7f08092a;
        public static final int notification_bg = 0x7f08092b;
        public static final int notification_bg_low = 0x7f08092c;
        public static final int notification_bg_low_normal = 0x7f08092d;
        public static final int notification_bg_low_pressed = 0x7f08092e;
        public static final int notification_bg_normal = 0x7f08092f;
        public static final int notification_bg_normal_pressed = 0x7f080930;
        public static final int notification_icon_background = 0x7f080931;
        public static final int notification_template_icon_bg = 0x7f080932;
        public static final int notification_template_icon_low_bg = 0x7f080933;
        public static final int notification_tile_bg = 0x7f080934;
        public static final int notify_panel_notification_icon_bg = 0x7f080935;
    }

    /**
     * dimen
     */
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f07006c;
        public static final int compat_button_inset_vertical_material = 0x7f07006d;
        public static final int compat_button_padding_horizontal_material = 0x7f07006e;
        public static final int compat_button_padding_vertical_material = 0x7f07006f;
        public static final int compat_control_corner_material = 0x7f070070;
        public static final int notification_action_icon_size = 0x7f070156;
        public static final int notification_action_text_size = 0x7f070157;
        public static final int notification_big_circle_margin = 0x7f070158;
        public static final int notification_content_margin_start = 0x7f070159;
        public static final int notification_large_icon_height = 0x7f07015a;
        public static final int notification_large_icon_width = 0x7f07015b;
        public static final int notification_main_column_padding_top = 0x7f07015c;
        public static final int notification_media_narrow_margin = 0x7f07015d;
        public static final int notification_right_icon_size = 0x7f07015e;
        public static final int notification_right_side_padding_top = 0x7f07015f;
        public static final int notification_small_icon_background_padding = 0x7f070160;
        public static final int notification_small_icon_size_as_large = 0x7f070161;
        public static final int notification_subtext_size = 0x7f070162;
        public static final int notification_top_pad = 0x7f070163;
        public static final int notification_top_pad_large_text = 0x7f070164;
    }

    /**
     * color
     */
    public static final class color {

        public static final int notification_action_color_filter = 0x7f06023f;
        public static final int notification_icon_bg_color = 0x7f060240;
        public static final int notification_material_background_media_default_color = 0x7f060241;
        public static final int primary_text_default_material_dark = 0x7f060277;
        public static final int ripple_material_light = 0x7f0602bd;
        public static final int secondary_text_default_material_dark = 0x7f0602cf;
        public static final int secondary_text_default_material_light = 0x7f0602d0;
    }

    /**
     * bool
     */
    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    /**
     * attr
     */
    public static final class attr {

        public static final int font = 0x7f04026b;
        public static final int fontProviderAuthority = 0x7f04026d;
        public static final int fontProviderCerts = 0x7f04026e;
        public static final int fontProviderFetchStrategy = 0x7f04026f;
        public static final int fontProviderFetchTimeout = 0x7f040270;
        public static final int fontProviderPackage = 0x7f040271;
        public static final int fontProviderQuery = 0x7f040272;
        public static final int fontStyle = 0x7f040273;
        public static final int fontWeight = 0x7f040274;
    }

    /**
     * array
     */
    public static final class array {

        /**
         * 错误码对应的message
         */
        public static final int error_code_message = 0x7f030006;

        /**
         * 错误码字符串列表
         */
        public static final int error_code_string = 0x7f030007;

        /**
         * 状态码数组
         */
        public static final int status_code_values = 0x7f030029;
    }
}
