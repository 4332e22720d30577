/*
 * Decides whether each third-party login type can be offered, using runtime checks. It tests that
 * the provider's SDK class can be loaded, that the Android API level is high enough, and that the
 * needed keys exist in the app's manifest metadata, read through PermissionChecker. isAvailable
 * switches on the LoginType and calls the matching per-provider check. The metadata getters are
 * public and return the raw values. Other helpers test whether companion apps are installed or
 * Google Play services are usable.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;

import java.io.InputStream;

public class SdkAvailability {
    
    /**
     * Unlike isAvailable, this does not guard against a null activity, so a null activity raises a
     * NullPointerException.
     */
    public static String getStringRes(Activity activity,int resId){
        return activity.getString(resId);
    }

    /**
     * Returns false for a null activity or login type and for any type not listed. The inherit,
     * guest, console and UNKNOWN types need no further check, and channelType only affects the
     * Google branch.
     */
    public static boolean isAvailable(Activity activity, LoginType loginType, String channelType) {
        if (activity == null || loginType == null) {
            return false;
        } else {
            switch (loginType) {
                case INHERIT:
                case GUEST:
                case STEAM:
                case PSN:
                case NINTENDO:
                case UNKNOWN:
                    return true;
                case GOOGLE:
                    return isGamesAvailable(activity, channelType);
                case FACEBOOK:
                    return isFacebookAvailable();
                case VK:
                    return isVkAvailable();
                case TWITTER:
                    return isTwitterAvailable(activity);
                case DMM:
                    return isDmmAvailable(activity);
                case AMAZON:
                    return isAmazonAvailable(activity);
                case LINE:
                    return isLineAvailable(activity);
                case LINE_GAME:
                    return isLineGameAvailable(activity);
                case WECHAT:
                    return isWechatAvailable(activity);
                default:
                    return false;
            }
        }
    }

    public static boolean isFacebookAvailable() {
        // The API level is computed first but only returned if the Facebook version class loads.
        boolean available = (Build.VERSION.SDK_INT >= 14);
        try {
            Class.forName("com.facebook.FacebookSdkVersion");
            return available;
        } catch (ClassNotFoundException exc) {
        }
        return false;
    }

    private static boolean isGamesAvailable(Activity activity, String channelType) {
        // Google login needs a web client id in the metadata plus the library that matches
        // channelType. That is the Games library when channelType is "games", and the Auth API
        // library otherwise. For example, a null channelType with only the Auth class present
        // passes if the client id is set.
        return (isGamesReady(channelType) || isAuthReady(channelType)) && !TextUtils.isEmpty(SdkAvailability.getWebClientId(activity));
    }
    
    public static boolean isTwitterAvailable(Activity activity) {
        boolean availableSdk = (Build.VERSION.SDK_INT >= 14);
        // Both the key and the secret must be non-empty. They are read even when the Twitter class
        // is missing.
        boolean availableKey = !TextUtils.isEmpty(SdkAvailability.getTwitterKey(activity)) && !TextUtils.isEmpty(SdkAvailability.getTwitterSecret(activity));
        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
            return availableSdk && availableKey;
        } catch (ClassNotFoundException exc) {
        }
        return false;
    }

    public static boolean isVkAvailable() {
        // VK needs API 16 or higher as well as the VK SDK class.
        boolean availableSdk = (Build.VERSION.SDK_INT >= 16);
        try {
            Class.forName("com.vk.sdk.VKSdk");
            return availableSdk;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isWechatAvailable(Context activity) {
        String wechatKey = SdkAvailability.getWechatKey(activity);
        // The key is checked first, so the SDK class lookup is skipped when no key is configured.
        if (TextUtils.isEmpty(wechatKey)) {
            return false;
        }
        return hasWechatSdk();
    }

    public static String getWebClientId(Activity activity) {
        return PermissionChecker.getMetaData(activity, "com.netease.mpay.oversea.WEB_CLIENT_ID");
    }

    public static String getWechatKey(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.wechat.KEY");
    }

    public static String getTwitterKey(Activity activity) {
        return PermissionChecker.getMetaData(activity, "com.netease.mpay.oversea.twitter.KEY");
    }

    public static String getTwitterSecret(Activity activity) {
        return PermissionChecker.getMetaData(activity, "com.netease.mpay.oversea.twitter.SECRET");
    }

    private static boolean hasWechatSdk() {
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isDmmAvailable(Context context) {
        try {
            Class.forName("com.dmm.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity");
            // All five DMM metadata values must be non-empty. A missing DMM class is logged and
            // reported as unavailable.
            return !TextUtils.isEmpty(getDmmAppId(context)) &&
                    !TextUtils.isEmpty(getDmmClientId(context)) &&
                    !TextUtils.isEmpty(getDmmClientSecret(context)) &&
                    !TextUtils.isEmpty(getDmmConsumerKey(context)) &&
                    !TextUtils.isEmpty(getDmmConsumerSecret(context));
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }
        return false;
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            // An installed package is detected by getPackageInfo returning normally; the not-found
            // exception becomes false.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return pInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVkInstalled(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.vkontakte.android", 0);
            return pInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("VK is not installed!");
            return false;
        }
    }

    private static boolean isGamesReady(String channelType) {
        try {
            Class.forName("com.google.android.gms.games.Games");
            // True only when the Games class loads and channelType equals "games"; a null or empty
            // channelType fails.
            return !TextUtils.isEmpty(channelType) && channelType.equals("games");
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    private static boolean isAuthReady(String channelType) {
        try {
            Class.forName("com.google.android.gms.auth.api.Auth");
            // This is the opposite channelType test to isGamesReady. It is true for any
            // channelType other than "games", including null or empty, if the Auth class loads. So
            // at most one of the two helpers is true for a given channelType.
            return !(!TextUtils.isEmpty(channelType) && channelType.equals("games"));
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public static boolean isGoogleAvailable(Activity activity) {
        // Any status code other than ConnectionResult.SUCCESS gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static boolean isPlayGamesInstalled(Activity activity) {
        // When isGoogleGamesOnly() is false, returns true without looking up the Play Games
        // package.
        if (!SdkManager.getSession().isGoogleGamesOnly()) {
            return true;
        }
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo("com.google.android.play.games", 0);
            return pInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getLanguageRegion2() {
        return SdkManager.getInstance().getLanguage().getLanguageRegion();
    }

    public static String getLineGameAppId(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.line.game.appid");
    }

    public static String getGrowthyAppId(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.growthy.appid");
    }

    public static String getLineChannelId(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.line.CHANNEL_ID");
    }

    public static String getDmmAppId(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.dmm.AppId");
    }

    public static String getDmmConsumerKey(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerKey");
    }

    public static String getDmmConsumerSecret(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerSecret");
    }

    public static String getDmmClientId(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientId");
    }

    public static String getDmmClientSecret(Context context) {
        return PermissionChecker.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientSecret");
    }

    public static boolean isLineAvailable(Context context) {
        boolean availableSdk = (Build.VERSION.SDK_INT >= 15); // >= Android 4.0.3
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            // True only when the channel id is non-empty and the API level is at least 15, after
            // the LINE login class loads.
            return !(TextUtils.isEmpty(getLineChannelId(context)) || !availableSdk);
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }
        return false;
    }

    public static boolean isLineGameAvailable(Context context) {
        // Both the binding class and the LINE login class must load before the app id is checked.
        // If either is missing, the exception is logged and the result is false.
        try {
            Class.forName("com.linecorp.trident.android.binding.TridentSDK");
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
            return false;
        }
        return !TextUtils.isEmpty(getLineGameAppId(context));
    }
    
    /**
     * Needs the Amazon authorization class and the file api_key.txt in the default skin's assets.
     * Any exception along the way, such as a missing file, is logged and gives false. The stream
     * is opened only to check that the file exists and is closed at once; a failure to close is
     * logged and does not change the result.
     */
    private static boolean isAmazonAvailable(Context context) {
        InputStream inputStream;
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            inputStream = SkinManager.getInstance().getDefaultSkin().assets.open("api_key.txt");
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        if (inputStream == null) {
            return true;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }
}
