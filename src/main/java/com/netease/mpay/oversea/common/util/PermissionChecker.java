package com.netease.mpay.oversea.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.channel.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PermissionChecker {
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the shared storage, where the records' backups live, may be written. */
    public static boolean hasPermission(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps an SDK activity in the orientation of the activity that started it. */
    public static void keepCallerOrientation(Activity activity) {
        activity.setRequestedOrientation(activity.getIntent().getIntExtra("activity_orientation", -1));
    }

    public static boolean isOverseasRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null || !"CN".equalsIgnoreCase(locale.getCountry());
    }

    /** The locale of the language the game set. */
    public static Locale getLocale() {
        GameLanguage language = SdkManager.getInstance().getLanguage();
        return new Locale(language.getLanguage().toLowerCase(Locale.US), language.getRegion());
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A name for a file made now, e.g. 20240131_235959. */
    /** The text with each part in its colour. */
    public static CharSequence highlightText(String text, int[] colors, String[] parts) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < parts.length; i++) {
            int start = text.indexOf(parts[i]);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(colors[i]), start, start + parts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** The text with each part in its colour, and the part at the index clickable. */
    public static CharSequence highlightText(String text, int[] colors, String[] parts, int index, ClickableSpan span) {
        SpannableString spannable = (SpannableString) highlightText(text, colors, parts);
        int start = text.indexOf(parts[index]);
        if (start >= 0) {
            spannable.setSpan(span, start, start + parts[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
