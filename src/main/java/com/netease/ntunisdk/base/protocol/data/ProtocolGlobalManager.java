package com.netease.ntunisdk.base.protocol.data;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;

/** The agreement's language (COMPACT_LAN), its text in the assets and the dialog's texts. */
public class ProtocolGlobalManager {
    public static String sLanguage;

    /** The agreement shipped with the app, for when the server's can't be had. */
    public static String getDefaultProtocolTextFileName() {
        return "unisdk_protocol_default_txt";
    }

    /** The dialog's title and buttons, from the app's strings unisdk_protocol_{title, confirm, accept, reject}. */
    public static GlobalInfo initGlobalInfo(Activity activity) {
        GlobalInfo info = new GlobalInfo();
        info.title = string(activity, "unisdk_protocol_title");
        info.confirm = string(activity, "unisdk_protocol_confirm");
        info.accept = string(activity, "unisdk_protocol_accept");
        info.reject = string(activity, "unisdk_protocol_reject");
        return info;
    }

    private static String string(Context ctx, String name) {
        int id = ResUtils.getResId(ctx, name, "string");
        return id == 0 ? "" : ctx.getString(id);
    }
}
