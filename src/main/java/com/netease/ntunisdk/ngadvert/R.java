package com.netease.ntunisdk.ngadvert;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int unisdk__config_landscape=0x7f0a0000;
        public static final int unisdk_common_isTablet=0x7f0a0001;
    }
    public static final class color {
        public static final int unisdk__anti_addiction_font_13=0x7f060008;
        public static final int unisdk__anti_addiction_font_15=0x7f060009;
        public static final int unisdk__font_h15=0x7f060005;
        public static final int unisdk__font_h15_pressed=0x7f060006;
        public static final int unisdk__font_h16=0x7f060007;
        public static final int unisdk__transparent=0x7f060004;
        public static final int unisdk_alert_dialog__selector_font_h15=0x7f06000a;
    }
    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width=0x7f070010;
        public static final int unisdk__anti_addiction_font_13=0x7f070011;
        public static final int unisdk__anti_addiction_font_15=0x7f070012;
        public static final int unisdk__btn_02_height=0x7f07000c;
        public static final int unisdk__btn_02_width=0x7f07000b;
        public static final int unisdk__dialog_content_max_height=0x7f070008;
        public static final int unisdk__font_h15=0x7f070009;
        public static final int unisdk__font_h16=0x7f07000a;
        public static final int unisdk__shadow_btn_02_landscape_height=0x7f07000d;
        public static final int unisdk__space_10=0x7f070004;
        public static final int unisdk__space_15=0x7f070005;
        public static final int unisdk__space_20=0x7f070006;
        public static final int unisdk__space_5=0x7f070001;
        public static final int unisdk__space_53=0x7f070007;
        public static final int unisdk__space_6=0x7f070002;
        public static final int unisdk__space_9=0x7f070003;
        public static final int unisdk__window_inner_02_height=0x7f07000f;
        public static final int unisdk__window_inner_02_width=0x7f07000e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020007;
        public static final int unisdk_alert_dialog__img_bg=0x7f02000b;
        public static final int unisdk_alert_dialog__negative_btn=0x7f02000c;
        public static final int unisdk_alert_dialog__negative_btn_normal=0x7f02000d;
        public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f02000e;
        public static final int unisdk_alert_dialog__positive_btn=0x7f02000f;
        public static final int unisdk_alert_dialog__positive_btn_normal=0x7f020010;
        public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f020011;
        public static final int unisdk_webview_close=0x7f020013;
    }
    public static final class id {
        public static final int progressBar1=0x7f0b001c;
        public static final int unisdk__alert_btn_divider=0x7f0b001a;
        public static final int unisdk__alert_dialog_footer=0x7f0b0015;
        public static final int unisdk__alert_dialog_selector=0x7f0b0018;
        public static final int unisdk__alert_message=0x7f0b0017;
        public static final int unisdk__alert_negative=0x7f0b0019;
        public static final int unisdk__alert_positive=0x7f0b001b;
        public static final int unisdk__alert_title=0x7f0b0016;
    }
    public static final class layout {
        public static final int unisdk_alert_dialog_view=0x7f030007;
        public static final int unisdk_webview_progressdialog=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f08001d;
        public static final int unisdk_alert_dialog_info=0x7f080051;
        public static final int unisdk_alert_dialog_positive=0x7f080052;
        public static final int unisdk_alert_dialog_tips=0x7f080050;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090195;
        public static final int AppTheme=0x7f090196;
        public static final int NeteaseUniSDK=0x7f09000d;
        public static final int NeteaseUniSDK_AlertDialog=0x7f090011;
        public static final int NeteaseUniSDK_AntiAddiction=0x7f090017;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme=0x7f090018;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13=0x7f090019;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15=0x7f09001a;
        public static final int NeteaseUniSDK_FontTheme=0x7f090012;
        public static final int NeteaseUniSDK_FontTheme_H15=0x7f090013;
        public static final int NeteaseUniSDK_FontTheme_H16=0x7f090014;
        public static final int NeteaseUniSDK_Shadow=0x7f090015;
        public static final int NeteaseUniSDK_Shadow_02=0x7f090016;
        public static final int NeteaseUniSDK_Window=0x7f09000e;
        public static final int NeteaseUniSDK_Window_02=0x7f09000f;
        public static final int NeteaseUniSDK_Window_02_Dialog=0x7f090010;
        public static final int unisdk_webview_dialog=0x7f09001b;
    }
}
