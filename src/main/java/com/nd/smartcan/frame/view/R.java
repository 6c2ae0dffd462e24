package com.nd.smartcan.frame.view;

public final class R {

    public static final class xml {
        public static final int nd_file_provider_paths = 2131951617;
    }

    public static final class layout {
        public static final int notification_action = 2131427897;
        public static final int notification_action_tombstone = 2131427898;
        public static final int notification_media_action = 2131427899;
        public static final int notification_media_cancel_action = 2131427900;
        public static final int notification_template_big_media = 2131427901;
        public static final int notification_template_big_media_custom = 2131427902;
        public static final int notification_template_big_media_narrow = 2131427903;
        public static final int notification_template_big_media_narrow_custom = 2131427904;
        public static final int notification_template_custom_big = 2131427905;
        public static final int notification_template_icon_group = 2131427906;
        public static final int notification_template_lines_media = 2131427907;
        public static final int notification_template_media = 2131427908;
        public static final int notification_template_media_custom = 2131427909;
        public static final int notification_template_part_chronometer = 2131427910;
        public static final int notification_template_part_time = 2131427911;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class id {
        public static final int action0 = 2131296267;
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296316;
        public static final int blocking = 2131296331;
        public static final int cancel_action = 2131296426;
        public static final int chronometer = 2131296468;
        public static final int end_padder = 2131296555;
        public static final int forever = 2131296636;
        public static final int icon = 2131296731;
        public static final int icon_group = 2131296732;
        public static final int info = 2131296750;
        public static final int italic = 2131296751;
        public static final int line1 = 2131296984;
        public static final int line3 = 2131296986;
        public static final int media_actions = 2131297233;
        public static final int normal = 2131297301;
        public static final int notification_background = 2131297302;
        public static final int notification_main_column = 2131297303;
        public static final int notification_main_column_container = 2131297304;
        public static final int right_icon = 2131297463;
        public static final int right_side = 2131297464;
        public static final int status_bar_latest_event_content = 2131297875;
        public static final int text = 2131297911;
        public static final int text2 = 2131297912;
        public static final int time = 2131297929;
        public static final int title = 2131297930;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131233066;
        public static final int notification_bg = 2131233067;
        public static final int notification_bg_low = 2131233068;
        public static final int notification_bg_low_normal = 2131233069;
        public static final int notification_bg_low_pressed = 2131233070;
        public static final int notification_bg_normal = 2131233071;
        public static final int notification_bg_normal_pressed = 2131233072;
        public static final int notification_icon_background = 2131233073;
        public static final int notification_template_icon_bg = 2131233074;
        public static final int notification_template_icon_low_bg = 2131233075;
        public static final int notification_tile_bg = 2131233076;
        public static final int notify_panel_notification_icon_bg = 2131233077;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165292;
        public static final int compat_button_inset_vertical_material = 2131165293;
        public static final int compat_button_padding_horizontal_material = 2131165294;
        public static final int compat_button_padding_vertical_material = 2131165295;
        public static final int compat_control_corner_material = 2131165296;
        public static final int notification_action_icon_size = 2131165526;
        public static final int notification_action_text_size = 2131165527;
        public static final int notification_big_circle_margin = 2131165528;
        public static final int notification_content_margin_start = 2131165529;
        public static final int notification_large_icon_height = 2131165530;
        public static final int notification_large_icon_width = 2131165531;
        public static final int notification_main_column_padding_top = 2131165532;
        public static final int notification_media_narrow_margin = 2131165533;
        public static final int notification_right_icon_size = 2131165534;
        public static final int notification_right_side_padding_top = 2131165535;
        public static final int notification_small_icon_background_padding = 2131165536;
        public static final int notification_small_icon_size_as_large = 2131165537;
        public static final int notification_subtext_size = 2131165538;
        public static final int notification_top_pad = 2131165539;
        public static final int notification_top_pad_large_text = 2131165540;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100223;
        public static final int notification_icon_bg_color = 2131100224;
        public static final int notification_material_background_media_default_color = 2131100225;
        public static final int primary_text_default_material_dark = 2131100279;
        public static final int ripple_material_light = 2131100349;
        public static final int secondary_text_default_material_dark = 2131100367;
        public static final int secondary_text_default_material_light = 2131100368;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130969195;
        public static final int fontProviderAuthority = 2130969197;
        public static final int fontProviderCerts = 2130969198;
        public static final int fontProviderFetchStrategy = 2130969199;
        public static final int fontProviderFetchTimeout = 2130969200;
        public static final int fontProviderPackage = 2130969201;
        public static final int fontProviderQuery = 2130969202;
        public static final int fontStyle = 2130969203;
        public static final int fontWeight = 2130969204;
    }

    public static final class array {
        public static final int error_code_message = 2130903046;
        public static final int error_code_string = 2130903047;
        public static final int status_code_values = 2130903081;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131756523;
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820944;
        public static final int TextAppearance_Compat_Notification_Info = 2131820945;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820946;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820947;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820948;
        public static final int TextAppearance_Compat_Notification_Media = 2131820949;
        public static final int TextAppearance_Compat_Notification_Time = 2131820950;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820951;
        public static final int TextAppearance_Compat_Notification_Title = 2131820952;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820953;
        public static final int Widget_Compat_NotificationActionContainer = 2131821088;
        public static final int Widget_Compat_NotificationActionText = 2131821089;
    }
}
