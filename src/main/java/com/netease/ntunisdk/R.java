package com.netease.ntunisdk;

public final class R {
    public static final class anim {
        public static final int abc_fade_in = 2131623936;
        public static final int abc_fade_out = 2131623937;
        public static final int abc_grow_fade_in_from_bottom = 2131623938;
        public static final int abc_popup_enter = 2131623939;
        public static final int abc_popup_exit = 2131623940;
        public static final int abc_shrink_fade_out_from_bottom = 2131623941;
        public static final int abc_slide_in_bottom = 2131623942;
        public static final int abc_slide_in_top = 2131623943;
        public static final int abc_slide_out_bottom = 2131623944;
        public static final int abc_slide_out_top = 2131623945;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130772231, 2130772232, 2130772233};
        public static final int[] FontFamily = {2130772089, 2130772093, 2130772094, 2130772090, 2130772091, 2130772092};
        public static final int[] FontFamilyFont = {2130772095, 2130772087, 2130772096};
        public static final int[] LoadingImageView = {2130772234, 2130772235, 2130772236};
        public static final int[] SignInButton = {2130772237, 2130772238, 2130772239};
    }

    public static final class xml {
        public static final int share_fb_file_paths = 2130968578;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131296525;
        public static final int TextAppearance_Compat_Notification_Info = 2131296526;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131296527;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131296528;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131296529;
        public static final int TextAppearance_Compat_Notification_Media = 2131296530;
        public static final int TextAppearance_Compat_Notification_Time = 2131296531;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131296532;
        public static final int TextAppearance_Compat_Notification_Title = 2131296533;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131296534;
        public static final int Theme_IAPTheme = 2131296660;
        public static final int Widget_Compat_NotificationActionContainer = 2131296638;
        public static final int Widget_Compat_NotificationActionText = 2131296639;
        public static final int unisdk_protocol_dialog = 2131296293;
        public static final int unisdk_webview_dialog = 2131296283;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131231008;
        public static final int common_google_play_services_enable_text = 2131231009;
        public static final int common_google_play_services_enable_title = 2131231010;
        public static final int common_google_play_services_install_button = 2131231011;
        public static final int common_google_play_services_install_text = 2131231012;
        public static final int common_google_play_services_install_title = 2131231013;
        public static final int common_google_play_services_notification_channel_name = 2131231014;
        public static final int common_google_play_services_notification_ticker = 2131231015;
        public static final int common_google_play_services_unknown_issue = 2131231016;
        public static final int common_google_play_services_unsupported_text = 2131231017;
        public static final int common_google_play_services_update_button = 2131231018;
        public static final int common_google_play_services_update_text = 2131231019;
        public static final int common_google_play_services_update_title = 2131231020;
        public static final int common_google_play_services_updating_text = 2131231021;
        public static final int common_google_play_services_wear_update_text = 2131231022;
        public static final int common_open_on_phone = 2131231023;
        public static final int common_signin_button_text = 2131231024;
        public static final int common_signin_button_text_long = 2131231025;
        public static final int google_sc_app_id = 2131231033;
        public static final int google_web_app_client_id = 2131231034;
        public static final int s1 = 2131231026;
        public static final int s2 = 2131231027;
        public static final int s3 = 2131231028;
        public static final int s4 = 2131231029;
        public static final int s5 = 2131231030;
        public static final int s6 = 2131231031;
        public static final int s7 = 2131231032;
        public static final int status_bar_notification_info_overflow = 2131230998;
        public static final int unisdk_protocol_accept = 2131230958;
        public static final int unisdk_protocol_confirm = 2131230959;
        public static final int unisdk_protocol_reject = 2131230960;
        public static final int unisdk_protocol_title = 2131230964;
    }

    public static final class layout {
        public static final int notification_action = 2130903127;
        public static final int notification_action_tombstone = 2130903128;
        public static final int notification_media_action = 2130903129;
        public static final int notification_media_cancel_action = 2130903130;
        public static final int notification_template_big_media = 2130903131;
        public static final int notification_template_big_media_custom = 2130903132;
        public static final int notification_template_big_media_narrow = 2130903133;
        public static final int notification_template_big_media_narrow_custom = 2130903134;
        public static final int notification_template_custom_big = 2130903135;
        public static final int notification_template_icon_group = 2130903136;
        public static final int notification_template_lines_media = 2130903137;
        public static final int notification_template_media = 2130903138;
        public static final int notification_template_media_custom = 2130903139;
        public static final int notification_template_part_chronometer = 2130903140;
        public static final int notification_template_part_time = 2130903141;
        public static final int unisdk_protocol_view = 2130903098;
        public static final int unisdk_webview_progressdialog = 2130903048;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558403;
        public static final int google_play_services_version = 2131558406;
        public static final int status_bar_notification_info_maxnum = 2131558405;
    }

    public static final class id {
        public static final int action0 = 2131427523;
        public static final int action_container = 2131427531;
        public static final int action_divider = 2131427533;
        public static final int action_image = 2131427534;
        public static final int action_text = 2131427540;
        public static final int actions = 2131427541;
        public static final int adjust_height = 2131427656;
        public static final int adjust_width = 2131427657;
        public static final int async = 2131427545;
        public static final int auto = 2131427661;
        public static final int blocking = 2131427547;
        public static final int cancel_action = 2131427551;
        public static final int chronometer = 2131427554;
        public static final int dark = 2131427662;
        public static final int end_padder = 2131427567;
        public static final int forever = 2131427570;
        public static final int icon = 2131427574;
        public static final int icon_group = 2131427575;
        public static final int icon_only = 2131427658;
        public static final int info = 2131427580;
        public static final int italic = 2131427581;
        public static final int light = 2131427663;
        public static final int line1 = 2131427582;
        public static final int line3 = 2131427583;
        public static final int media_actions = 2131427587;
        public static final int none = 2131427591;
        public static final int normal = 2131427592;
        public static final int notification_background = 2131427593;
        public static final int notification_main_column = 2131427594;
        public static final int notification_main_column_container = 2131427595;
        public static final int progressBar1 = 2131427356;
        public static final int protocol_agree_tv = 2131427486;
        public static final int protocol_center_layout = 2131427487;
        public static final int right_icon = 2131427604;
        public static final int right_side = 2131427606;
        public static final int standard = 2131427659;
        public static final int status_bar_latest_event_content = 2131427631;
        public static final int text = 2131427640;
        public static final int text2 = 2131427641;
        public static final int time = 2131427644;
        public static final int title = 2131427344;
        public static final int unisdk_protocol_accept_btn = 2131427488;
        public static final int unisdk_protocol_accept_ll = 2131427489;
        public static final int unisdk_protocol_botttom_layout = 2131427490;
        public static final int unisdk_protocol_confirm_btn = 2131427491;
        public static final int unisdk_protocol_confirm_ll = 2131427492;
        public static final int unisdk_protocol_left_btn = 2131427493;
        public static final int unisdk_protocol_logo_iv = 2131427494;
        public static final int unisdk_protocol_page_tv = 2131427495;
        public static final int unisdk_protocol_reject_btn = 2131427496;
        public static final int unisdk_protocol_reject_ll = 2131427497;
        public static final int unisdk_protocol_right_btn = 2131427498;
        public static final int unisdk_protocol_title_tv = 2131427499;
        public static final int unisdk_protocol_top_layout = 2131427500;
        public static final int unisdk_protocol_tv = 2131427501;
        public static final int wide = 2131427660;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837941;
        public static final int common_google_signin_btn_icon_dark = 2130837921;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837922;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837923;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837935;
        public static final int common_google_signin_btn_icon_disabled = 2130837924;
        public static final int common_google_signin_btn_icon_light = 2130837925;
        public static final int common_google_signin_btn_icon_light_focused = 2130837926;
        public static final int common_google_signin_btn_icon_light_normal = 2130837927;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837936;
        public static final int common_google_signin_btn_text_dark = 2130837928;
        public static final int common_google_signin_btn_text_dark_focused = 2130837929;
        public static final int common_google_signin_btn_text_dark_normal = 2130837930;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837937;
        public static final int common_google_signin_btn_text_disabled = 2130837931;
        public static final int common_google_signin_btn_text_light = 2130837932;
        public static final int common_google_signin_btn_text_light_focused = 2130837933;
        public static final int common_google_signin_btn_text_light_normal = 2130837934;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837938;
        public static final int googleg_disabled_color_18 = 2130837939;
        public static final int googleg_standard_color_18 = 2130837940;
        public static final int notification_action_background = 2130837842;
        public static final int notification_bg = 2130837827;
        public static final int notification_bg_low = 2130837828;
        public static final int notification_bg_low_normal = 2130837891;
        public static final int notification_bg_low_pressed = 2130837892;
        public static final int notification_bg_normal = 2130837893;
        public static final int notification_bg_normal_pressed = 2130837894;
        public static final int notification_icon_background = 2130837829;
        public static final int notification_template_icon_bg = 2130837830;
        public static final int notification_template_icon_low_bg = 2130837831;
        public static final int notification_tile_bg = 2130837832;
        public static final int notify_panel_notification_icon_bg = 2130837514;
        public static final int unisdk_protocol_green_btn_selector = 2130837579;
        public static final int unisdk_protocol_left = 2130837581;
        public static final int unisdk_protocol_left_white = 2130837582;
        public static final int unisdk_protocol_line = 2130837583;
        public static final int unisdk_protocol_logo = 2130837584;
        public static final int unisdk_protocol_logo_long = 2130837586;
        public static final int unisdk_protocol_red_btn_selector = 2130837580;
        public static final int unisdk_protocol_right = 2130837587;
        public static final int unisdk_protocol_right_white = 2130837588;
        public static final int unisdk_webview_close = 2130837523;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165444;
        public static final int compat_button_inset_vertical_material = 2131165445;
        public static final int compat_button_padding_horizontal_material = 2131165446;
        public static final int compat_button_padding_vertical_material = 2131165447;
        public static final int compat_control_corner_material = 2131165448;
        public static final int notification_action_icon_size = 2131165458;
        public static final int notification_action_text_size = 2131165459;
        public static final int notification_big_circle_margin = 2131165460;
        public static final int notification_content_margin_start = 2131165461;
        public static final int notification_large_icon_height = 2131165462;
        public static final int notification_large_icon_width = 2131165463;
        public static final int notification_main_column_padding_top = 2131165464;
        public static final int notification_media_narrow_margin = 2131165465;
        public static final int notification_right_icon_size = 2131165466;
        public static final int notification_right_side_padding_top = 2131165467;
        public static final int notification_small_icon_background_padding = 2131165468;
        public static final int notification_small_icon_size_as_large = 2131165469;
        public static final int notification_subtext_size = 2131165470;
        public static final int notification_top_pad = 2131165471;
        public static final int notification_top_pad_large_text = 2131165472;
        public static final int unisdk_protocol_view_bottom_height = 2131165367;
        public static final int unisdk_protocol_view_btn_width = 2131165368;
        public static final int unisdk_protocol_view_top_height = 2131165369;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099807;
        public static final int common_google_signin_btn_text_dark_default = 2131099799;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099800;
        public static final int common_google_signin_btn_text_dark_focused = 2131099801;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099802;
        public static final int common_google_signin_btn_text_light = 2131099808;
        public static final int common_google_signin_btn_text_light_default = 2131099803;
        public static final int common_google_signin_btn_text_light_disabled = 2131099804;
        public static final int common_google_signin_btn_text_light_focused = 2131099805;
        public static final int common_google_signin_btn_text_light_pressed = 2131099806;
        public static final int common_google_signin_btn_tint = 2131099809;
        public static final int notification_action_color_filter = 2131099771;
        public static final int notification_icon_bg_color = 2131099772;
        public static final int notification_material_background_media_default_color = 2131099773;
        public static final int primary_text_default_material_dark = 2131099778;
        public static final int ripple_material_light = 2131099783;
        public static final int secondary_text_default_material_dark = 2131099784;
        public static final int secondary_text_default_material_light = 2131099785;
        public static final int unisdk_protocol_color_dark_green = 2131099708;
        public static final int unisdk_protocol_color_dark_red = 2131099709;
        public static final int unisdk_protocol_color_light_green = 2131099710;
        public static final int unisdk_protocol_color_light_red = 2131099711;
        public static final int unisdk_protocol_color_white = 2131099712;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131361795;
        public static final int unisdk_common_isTablet = 2131361793;
    }

    public static final class attr {
        public static final int adSize = 2130772231;
        public static final int adSizes = 2130772232;
        public static final int adUnitId = 2130772233;
        public static final int buttonSize = 2130772237;
        public static final int circleCrop = 2130772236;
        public static final int colorScheme = 2130772238;
        public static final int font = 2130772087;
        public static final int fontProviderAuthority = 2130772089;
        public static final int fontProviderCerts = 2130772090;
        public static final int fontProviderFetchStrategy = 2130772091;
        public static final int fontProviderFetchTimeout = 2130772092;
        public static final int fontProviderPackage = 2130772093;
        public static final int fontProviderQuery = 2130772094;
        public static final int fontStyle = 2130772095;
        public static final int fontWeight = 2130772096;
        public static final int imageAspectRatio = 2130772235;
        public static final int imageAspectRatioAdjust = 2130772234;
        public static final int scopeUris = 2130772239;
    }
}
