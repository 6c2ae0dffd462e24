package com.nd.hy.reader;

public final class R {

    public static final class color {
        public static final int black_171718 = 2131099732;
        public static final int gray_98_30p = 2131100097;
        public static final int gray_99 = 2131100098;
        public static final int orange = 2131100230;
        public static final int orange_30 = 2131100231;
        public static final int reader_page_loading_text = 2131100325;
        public static final int reader_seek_bar_background_centerColor = 2131100326;
        public static final int reader_seek_bar_background_endColor = 2131100327;
        public static final int reader_seek_bar_background_startColor = 2131100328;
        public static final int reader_seek_bar_progress_centerColor = 2131100329;
        public static final int reader_seek_bar_progress_endColor = 2131100330;
        public static final int reader_seek_bar_progress_startColor = 2131100331;
        public static final int reader_seek_bar_secondaryProgress_centerColor = 2131100332;
        public static final int reader_seek_bar_secondaryProgress_endColor = 2131100333;
        public static final int reader_seek_bar_secondaryProgress_startColor = 2131100334;
        public static final int red = 2131100335;
        public static final int transparent = 2131100434;
        public static final int transparent_10 = 2131100435;
        public static final int transparent_30 = 2131100436;
        public static final int transparent_50 = 2131100437;
        public static final int transparent_60 = 2131100438;
        public static final int transparent_70 = 2131100439;
        public static final int transparent_80 = 2131100440;
        public static final int transparent_white_10 = 2131100441;
        public static final int transparent_white_30 = 2131100442;
        public static final int transparent_white_50 = 2131100443;
        public static final int transparent_white_70 = 2131100444;
        public static final int transparent_white_80 = 2131100445;
        public static final int white = 2131100479;
        public static final int white_e9 = 2131100495;
    }

    public static final class dimen {
        public static final int h0 = 2131165426;
        public static final int h1 = 2131165427;
        public static final int h2 = 2131165428;
        public static final int h3 = 2131165429;
        public static final int h4 = 2131165430;
        public static final int h5 = 2131165431;
        public static final int h6 = 2131165432;
        public static final int h7 = 2131165433;
        public static final int video_common_100dp = 2131165738;
        public static final int video_common_10dp = 2131165739;
        public static final int video_common_11dp = 2131165740;
        public static final int video_common_12dp = 2131165741;
        public static final int video_common_15dp = 2131165742;
        public static final int video_common_1dp = 2131165743;
        public static final int video_common_20dp = 2131165744;
        public static final int video_common_25dp = 2131165745;
        public static final int video_common_2dp = 2131165746;
        public static final int video_common_300dp = 2131165747;
        public static final int video_common_30dp = 2131165748;
        public static final int video_common_3dp = 2131165749;
        public static final int video_common_40dp = 2131165750;
        public static final int video_common_42dp = 2131165751;
        public static final int video_common_4dp = 2131165752;
        public static final int video_common_50dp = 2131165753;
        public static final int video_common_5dp = 2131165754;
        public static final int video_common_60dp = 2131165755;
        public static final int video_common_65dp = 2131165756;
        public static final int video_common_6dp = 2131165757;
        public static final int video_common_7dp = 2131165758;
        public static final int video_common_80dp = 2131165759;
        public static final int video_common_8dp = 2131165760;
    }

    public static final class drawable {
        public static final int online_loading_failed = 2131233078;
        public static final int online_loading_frame__icon1 = 2131233079;
        public static final int online_loading_frame__icon10 = 2131233080;
        public static final int online_loading_frame__icon11 = 2131233081;
        public static final int online_loading_frame__icon12 = 2131233082;
        public static final int online_loading_frame__icon13 = 2131233083;
        public static final int online_loading_frame__icon14 = 2131233084;
        public static final int online_loading_frame__icon15 = 2131233085;
        public static final int online_loading_frame__icon16 = 2131233086;
        public static final int online_loading_frame__icon17 = 2131233087;
        public static final int online_loading_frame__icon18 = 2131233088;
        public static final int online_loading_frame__icon19 = 2131233089;
        public static final int online_loading_frame__icon2 = 2131233090;
        public static final int online_loading_frame__icon20 = 2131233091;
        public static final int online_loading_frame__icon21 = 2131233092;
        public static final int online_loading_frame__icon22 = 2131233093;
        public static final int online_loading_frame__icon23 = 2131233094;
        public static final int online_loading_frame__icon24 = 2131233095;
        public static final int online_loading_frame__icon3 = 2131233096;
        public static final int online_loading_frame__icon4 = 2131233097;
        public static final int online_loading_frame__icon5 = 2131233098;
        public static final int online_loading_frame__icon6 = 2131233099;
        public static final int online_loading_frame__icon7 = 2131233100;
        public static final int online_loading_frame__icon8 = 2131233101;
        public static final int online_loading_frame__icon9 = 2131233102;
        public static final int reader_back = 2131233188;
        public static final int reader_common_background = 2131233189;
        public static final int reader_common_close = 2131233190;
        public static final int reader_fast_jump = 2131233191;
        public static final int reader_font_selector = 2131233192;
        public static final int reader_full_screen_normal = 2131233193;
        public static final int reader_full_screen_pressed = 2131233194;
        public static final int reader_full_screen_selector = 2131233195;
        public static final int reader_gradient = 2131233196;
        public static final int reader_loading = 2131233197;
        public static final int reader_note_normal = 2131233198;
        public static final int reader_note_pressed = 2131233199;
        public static final int reader_note_selector = 2131233200;
        public static final int reader_orientation_horizontal = 2131233201;
        public static final int reader_orientation_vertical = 2131233202;
        public static final int reader_quiz_normal = 2131233204;
        public static final int reader_quiz_pressed = 2131233205;
        public static final int reader_quiz_selector = 2131233206;
        public static final int reader_rotate_screen = 2131233207;
        public static final int reader_round_red_shape = 2131233208;
        public static final int reader_seek_bar_selector = 2131233209;
        public static final int reader_seek_bar_thumb_normal = 2131233210;
        public static final int reader_seek_bar_thumb_pressed = 2131233211;
        public static final int reader_setting = 2131233212;
        public static final int reader_thumb_selector = 2131233213;
    }

    public static final class id {
        public static final int btn_back = 2131296347;
        public static final int btn_fit_content = 2131296374;
        public static final int btn_horizontal = 2131296380;
        public static final int btn_rotate = 2131296401;
        public static final int btn_vertical = 2131296412;
        public static final int cb_ask = 2131296435;
        public static final int cb_note = 2131296438;
        public static final int fr_ctrl = 2131296638;
        public static final int fr_entry = 2131296641;
        public static final int fr_full_screen = 2131296643;
        public static final int fr_orientation = 2131296646;
        public static final int fr_reader_note = 2131296653;
        public static final int fr_render = 2131296654;
        public static final int fr_rotate = 2131296656;
        public static final int fr_setting = 2131296658;
        public static final int fr_title_bar = 2131296660;
        public static final int iv_cover = 2131296800;
        public static final int iv_loading = 2131296860;
        public static final int iv_origin_cover = 2131296885;
        public static final int ll_loading = 2131297089;
        public static final int ll_right = 2131297138;
        public static final int reader_view = 2131297441;
        public static final int sb_document = 2131297760;
        public static final int srl_size = 2131297864;
        public static final int tv_page_number = 2131298393;
        public static final int tv_progress = 2131298429;
        public static final int tv_title = 2131298592;
    }

    public static final class layout {
        public static final int plugin_context = 2131427934;
        public static final int reader_ctrl = 2131427950;
        public static final int reader_doc_loading = 2131427951;
        public static final int reader_entry = 2131427952;
        public static final int reader_full_screen = 2131427953;
        public static final int reader_include_loading = 2131427955;
        public static final int reader_note = 2131427957;
        public static final int reader_orientation = 2131427958;
        public static final int reader_player = 2131427959;
        public static final int reader_quiz = 2131427960;
        public static final int reader_scale = 2131427961;
        public static final int reader_setting = 2131427962;
        public static final int reader_title_bar = 2131427963;
        public static final int reader_title_bar_mini = 2131427964;
        public static final int reader_view = 2131427965;
    }

    public static final class string {
        public static final int app_name = 2131755115;
        public static final int ask = 2131755125;
        public static final int doc_loading = 2131755468;
        public static final int doc_loading_failed = 2131755469;
        public static final int doc_loading_progress = 2131755470;
        public static final int note = 2131756071;
        public static final int reader_page_loading = 2131756382;
    }

    public static final class style {
        public static final int FramePluginDefaultDialog = 2131820817;
        public static final int dialog_plugin_style = 2131821134;
        public static final int page_number_style = 2131821155;
        public static final int reader_style_ctrl_bar = 2131821170;
        public static final int reader_style_ctrl_bar_title = 2131821171;
        public static final int reader_style_tool_bar = 2131821172;
        public static final int reader_style_tool_bar_note = 2131821173;
        public static final int reader_style_tool_bar_quiz = 2131821174;
        public static final int seek_bar_style = 2131821178;
    }
}
