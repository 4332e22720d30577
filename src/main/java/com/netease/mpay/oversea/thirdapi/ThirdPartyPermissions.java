/*
 * Answers permission questions from the per-channel permission lists held by the SdkManager
 * session.
 */
package com.netease.mpay.oversea.thirdapi;

import android.text.TextUtils;

import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login.model.LoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThirdPartyPermissions {
    /**
     * True only when the channel list is non-null and non-empty, type is non-empty, and the list
     * contains type exactly.
     */
    public static boolean isPermissionGranted(LoginType channel, String type) {
        ArrayList<String> permissions = SdkManager.getSession().getChannelPermissions(channel);
        return (permissions != null && !permissions.isEmpty() && !TextUtils.isEmpty(type) && permissions.contains(type));
    }

    public static boolean isGoogleEmailAuthorized() {
        return isPermissionGranted(LoginType.GOOGLE, "email");
    }

    public static List<String> getFacebookPermissions() {
        // With no Facebook permissions configured, falls back to a fixed-size list holding only
        // public_profile, which callers cannot add to.
        List<String> allows = SdkManager.getSession().getChannelPermissions(LoginType.FACEBOOK);
        if (allows == null || allows.isEmpty()) {
            // fallback.
            allows = Arrays.asList("public_profile");
        }

        return allows;
    }
}
