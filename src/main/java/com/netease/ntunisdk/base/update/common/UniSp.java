package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

/**
 * The updater's shared preferences, by file name; a sub name keeps a channel's own keys apart
 * ("sub_key"). A write with commit=false is applied in the background.
 */
public class UniSp {
    private static final String TAG = "UniSDK UniSp";

    private static SharedPreferences sp(String name) {
        return SdkMgr.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getSpString(String name, String key, String def) {
        return sp(name).getString(key, def);
    }

    public static String getSpString(String name, String sub, String key, String def) {
        return getSpString(name, sub + "_" + key, def);
    }

    public static int getSpInt(String name, String key, int def) {
        return sp(name).getInt(key, def);
    }

    public static void setSpString(String name, String key, String value, boolean commit) {
        save(sp(name).edit().putString(key, value), commit);
    }

    public static void setSpString(String name, String sub, String key, String value, boolean commit) {
        setSpString(name, sub + "_" + key, value, commit);
    }

    public static void setSpInt(String name, String key, int value, boolean commit) {
        save(sp(name).edit().putInt(key, value), commit);
    }

    public static void setSpLong(String name, String key, long value, boolean commit) {
        save(sp(name).edit().putLong(key, value), commit);
    }

    public static void showAll(String name) {
        for (Map.Entry<String, ?> entry : sp(name).getAll().entrySet()) {
            UniSdkUtils.d(TAG, name + ": " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
