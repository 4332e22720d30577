/*
 * Maps a page key to the fully qualified name of the fragment class that renders it. PageConfig
 * stores the result as pageClass and PageEntry stores it as its className, both computed from the
 * config key.
 */
package com.netease.mpay.oversea.ui.page;

import com.netease.mpay.oversea.securemail.SecurityMailCodeInputFragment;
import com.netease.mpay.oversea.securemail.SecurityMailFragment;
import com.netease.mpay.oversea.securemail.SecurityMailInputFragment;
import com.netease.mpay.oversea.securemail.SecurityMailResultFragment;
import com.netease.mpay.oversea.account.bind.BindAccountFragment;
import com.netease.mpay.oversea.account.bind.LoadingFragment;
import com.netease.mpay.oversea.account.bind.NewGuestFragment;
import com.netease.mpay.oversea.account.bind.SwitchAccountFragment;
import com.netease.mpay.oversea.account.bind.UserCenterFragment;
import com.netease.mpay.oversea.account.bind.WebLoginFragment;
import com.netease.mpay.oversea.country.EmailInputFragment;
import com.netease.mpay.oversea.country.PersonInfoFragment;
import com.netease.mpay.oversea.country.UpdateConsentFragment;
import com.netease.mpay.oversea.country.UploadSignFragment;

public class PageClassResolver {
    /**
     * Keys are compared exactly and case-sensitively, and pageKey must not be null because equals
     * is called on it. Several keys share a class: "restore_account", "setting" and
     * "security_input_mail" all give SecurityMailInputFragment, and "security_input_code" and
     * "modify" both give SecurityMailCodeInputFragment.
     */
    public static String resolveClassName(String pageKey) {
        Class<?> classType;
        if (pageKey.equals("home")) {
            classType = UserCenterFragment.class;
        } else if (pageKey.equals("switch")) {
            classType = SwitchAccountFragment.class;
        } else if (pageKey.equals("new_game")) {
            classType = NewGuestFragment.class;
        } else if (pageKey.equals("bind")) {
            classType = BindAccountFragment.class;
        } else if (pageKey.equals("loading")) {
            classType = LoadingFragment.class;
        } else if (pageKey.equals("security_email")) {
            classType = SecurityMailFragment.class;
        } else if (pageKey.equals("restore_account") || pageKey.equals("setting") || pageKey.equals("security_input_mail")) {
            classType = SecurityMailInputFragment.class;
        } else if (pageKey.equals("security_input_code") || pageKey.equals("modify")) {
            classType = SecurityMailCodeInputFragment.class;
        } else if (pageKey.equals("security_result")) {
            classType = SecurityMailResultFragment.class;
        } else if (pageKey.equals("lvu_person_info")) {
            classType = PersonInfoFragment.class;
        } else if (pageKey.equals("lvu_input_mail")) {
            classType = EmailInputFragment.class;
        } else if (pageKey.equals("lvu_upload_image")) {
            classType = UploadSignFragment.class;
        } else if (pageKey.equals("lvu_waiting_result")) {
            classType = UpdateConsentFragment.class;
        } else {
            // Any key not matched above falls back to the web login fragment. For example, a key
            // "faq" resolves to WebLoginFragment's name.
            classType = WebLoginFragment.class;
        }
        // getName returns the binary class name, which is the form Class.forName accepts.
        return classType.getName();
    }
}
