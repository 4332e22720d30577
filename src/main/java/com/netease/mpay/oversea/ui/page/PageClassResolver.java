package com.netease.mpay.oversea.ui.page;

public class PageClassResolver {
    public static String resolveClassName(String pageKey) {
        // The pages are named, not linked: BasePage loads them by name.
        String className;
        if (pageKey.equals("home")) {
            className = "com.netease.mpay.oversea.account.bind.UserCenterFragment";
        } else if (pageKey.equals("switch")) {
            className = "com.netease.mpay.oversea.account.bind.SwitchAccountFragment";
        } else if (pageKey.equals("new_game")) {
            className = "com.netease.mpay.oversea.account.bind.NewGuestFragment";
        } else if (pageKey.equals("bind")) {
            className = "com.netease.mpay.oversea.account.bind.BindAccountFragment";
        } else if (pageKey.equals("loading")) {
            className = "com.netease.mpay.oversea.account.bind.LoadingFragment";
        } else if (pageKey.equals("security_email")) {
            className = "com.netease.mpay.oversea.securemail.SecurityMailFragment";
        } else if (pageKey.equals("restore_account") || pageKey.equals("setting") || pageKey.equals("security_input_mail")) {
            className = "com.netease.mpay.oversea.securemail.SecurityMailInputFragment";
        } else if (pageKey.equals("security_input_code") || pageKey.equals("modify")) {
            className = "com.netease.mpay.oversea.securemail.SecurityMailCodeInputFragment";
        } else if (pageKey.equals("security_result")) {
            className = "com.netease.mpay.oversea.securemail.SecurityMailResultFragment";
        } else if (pageKey.equals("lvu_person_info")) {
            className = "com.netease.mpay.oversea.country.PersonInfoFragment";
        } else if (pageKey.equals("lvu_input_mail")) {
            className = "com.netease.mpay.oversea.country.EmailInputFragment";
        } else if (pageKey.equals("lvu_upload_image")) {
            className = "com.netease.mpay.oversea.country.UploadSignFragment";
        } else if (pageKey.equals("lvu_waiting_result")) {
            className = "com.netease.mpay.oversea.country.UpdateConsentFragment";
        } else {
            className = "com.netease.mpay.oversea.account.bind.WebLoginFragment";
        }
        return className;
    }
}
