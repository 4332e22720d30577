/*
 * Routes login-platform work to per-platform provider objects: it builds a provider for a
 * LoginType, maps a type to a display label, and answers questions about a stored account. The
 * account-based methods (getLoginIdJson, checkAuth, checkAuthSync) load the LoginInfo saved for a
 * game id through AccountDatabase. They hand off to a provider only when that login is valid, its
 * bound types include the requested platform, and the platform SDK is available; otherwise they
 * report a fixed code. refreshLoginStates re-authenticates the account's main platform with the
 * caller's listener and quietly refreshes extra bound platforms. Every call here builds new
 * provider objects, so this class keeps no state between calls.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.LineGameGrowthy;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkAvailability;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;

import org.json.JSONObject;

public class ThirdApiRouter {

    // Platforms refreshed as well when the account has them bound
    private static final LoginType[] extraLoginPlatforms = new LoginType[]{
                                                                     LoginType.LINE_GAME,
    };

    /**
     * Returns a new instance on every call. GOOGLE and any type without a case return null, so
     * callers must check for null. Because this is a switch on an enum, a null platform throws
     * NullPointerException.
     */
    public static ThirdPartyLogin createApi(final LoginType platform) {
        switch (platform) {
            case INHERIT:
                return new InheritLogin();
            case GUEST:
                return new GuestLogin();
            case GOOGLE:
                return null;
            case FACEBOOK:
                return new FacebookApi();
            case VK:
                return new VkAuthProvider();
            case TWITTER:
                return new TwitterAuthProvider();
            case DMM:
                return new DmmLoginApi();
            case TOKEN:
                return new TokenApi();
            case NINTENDO:
                return new NintendoApi();
            case LINE:
                return new LineLogin();
            case LINE_GAME:
                return new LineGameApi();
            case AMAZON:
                return new AmazonLoginProvider();
            case WECHAT:
                return new WechatAuthProvider();
            case STEAM:
                return new SteamApi();
            case PSN:
                return new PsnApi();
        }
        return null;
    }

    /**
     * res stays 0 for types with no case, such as TOKEN, and that 0 sentinel becomes an empty
     * string instead of being passed to getString. GOOGLE picks one of two labels from the
     * session's getLanguage() flag, the same flag that chooses GoogleGamesLogin over GoogleLogin
     * below. LINE and LINE_GAME share one label.
     */
    public static String getPlatformName(final Activity activity, final LoginType platform) {
        int res = 0;
        switch (platform) {
            case INHERIT:
                res = R.string.netease_mpay_oversea__inherit;
                break;
            case GUEST:
                res = R.string.netease_mpay_oversea__guest;
                break;
            case GOOGLE:
                res = SdkManager.getSession().isGoogleGamesOnly() ?R.string.netease_mpay_oversea__google_play_games : R.string.netease_mpay_oversea__google;
                break;
            case FACEBOOK:
                res = R.string.netease_mpay_oversea__facebook;
                break;
            case VK:
                res = R.string.netease_mpay_oversea__vk;
                break;
            case TWITTER:
                res = R.string.netease_mpay_oversea__twitter;
                break;
            case DMM:
                res = R.string.netease_mpay_oversea__dmm;
                break;
            case NINTENDO:
                res = R.string.netease_mpay_oversea__nintendo;
                break;
            case LINE:
            case LINE_GAME:
                res = R.string.netease_mpay_oversea__line;
                break;
            case WECHAT:
                res = R.string.netease_mpay_oversea__wechat;
                break;
            case AMAZON:
                res = R.string.netease_mpay_oversea__amazon;
                break;
            case STEAM:
                res = R.string.netease_mpay_oversea__steam;
                break;
            case PSN:
                res = R.string.netease_mpay_oversea__psn;
                break;
        }

        return (res == 0) ? "" : activity.getString(res);
    }

    /**
     * Always returns JSON of the form {"id":...}. The id starts as "0" and is replaced only for
     * platform code 10, and only when the stored login is valid, has that type bound and the LINE
     * game SDK is available; in that case it takes the LineGameGrowthy user id. A null or
     * finishing activity, or a missing or invalid login, gives {"id":"0"}.
     */
    public static String getLoginIdJson(final Activity activity, final String gameId, final int platformCode) {
        String id = "0";

        if (activity != null && !activity.isFinishing()) {
            AccountDatabase accountDB = new AccountDatabase(activity, gameId);
            LoginInfo login = accountDB.getLogin().getLoginInfo();
            if (login != null && login.isValid()) {
                LoginType loginType = LoginType.fromCode(platformCode);
                if (login.loginTypes != null && login.loginTypes.contains(loginType)) {
                    if (platformCode == User.LOGIN_TYPE_LINE_GAME && SdkAvailability.isLineGameAvailable(activity)) {
                        id = LineGameGrowthy.getInstance().getUserId();
                    }
                }
            }

        }
        return wrapIdJson(id);
    }

    /**
     * Builds the object with org.json, so an id of abc becomes {"id":"abc"}. If put throws, it
     * falls back to a literal with id "0", so the caller still receives a JSON object string.
     */
    private static String wrapIdJson(final String id) {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            return json.toString();
        } catch (Exception e) {
            return "{\"id\":\"0\"}";
        }
    }

    /**
     * Maps event numbers to teardown work; any other event is ignored. Each branch builds a fresh
     * provider just to call release or resetClient. This works because, for Facebook at least, the
     * released state is the SDK-wide current AccessToken and not a field of the object. VK's
     * provider is attached first, as it releases only an initialized SDK. Event 3
     * resets the Google client in SWITCH_ACCOUNT mode and chooses the games variant from the
     * isGoogleGamesOnly() flag.
     */
    public static void onApiEvent(final Activity activity, int event) {
        switch (event) {
            case User.LOGIN_TYPE_VK:
                if (SdkAvailability.isVkAvailable()) {
                    VkAuthProvider vk = new VkAuthProvider();
                    vk.onAttach(activity);
                    vk.release();
                }
                break;
            case User.LOGIN_TYPE_FACEBOOK:
                if (SdkAvailability.isFacebookAvailable()) {
                    new FacebookApi().release();
                }
                break;
            case User.LOGIN_TYPE_GOOGLE:
                if (SdkManager.getSession().isGoogleGamesOnly()) {
                    new GoogleGamesLogin(LoginMode.SWITCH_ACCOUNT).resetClient(activity);
                } else {
                    new GoogleLogin(LoginMode.SWITCH_ACCOUNT).resetClient(activity);
                }
                break;
        }
    }

    /**
     * Does nothing and never calls back if the activity is null or finishing, or if the login or
     * its bound-type list is missing, so a caller waiting on the listener must allow for that. The
     * main type is refreshed first with the callback. Each extra bound platform is then refreshed
     * with a null listener, so its outcome is not reported.
     */
    public static void refreshLoginStates(final Activity activity, final LoginInfo login, final LoginListener callback) {
        if (activity != null && !activity.isFinishing() && login != null && login.loginTypes != null) {
            refreshPlatform(activity, login.loginType, callback);
            for (LoginType loginType : extraLoginPlatforms) {
                if (loginType != login.loginType && login.loginTypes.contains(loginType)) {
                    refreshPlatform(activity, loginType, null);
                }
            }
        }
    }

    /**
     * Each SDK branch also needs the session to allow that channel. A type that is disallowed or
     * has no branch (for example DMM or STEAM) falls through to LOGIN_FAILED. GUEST succeeds at
     * once with null values. The GUEST and fallback branches check the callback for null because
     * extra platforms are refreshed without one.
     */
    private static void refreshPlatform(final Activity activity, final LoginType platform, final LoginListener callback) {
        if (platform.equals(LoginType.GOOGLE) && SdkManager.getSession().isChannelEnabled(LoginType.GOOGLE)) {
            if (SdkManager.getSession().isGoogleGamesOnly()) {
                new GoogleGamesLogin(LoginMode.REFRESH).connectSignIn(activity, callback);
            } else {
                new GoogleLogin(LoginMode.REFRESH).connectSignIn(activity, callback);
            }
        } else if (platform.equals(LoginType.FACEBOOK) && SdkManager.getSession().isChannelEnabled(LoginType.FACEBOOK)) {
            new FacebookApi().refreshToken(activity, callback);
        } else if (platform.equals(LoginType.VK) && SdkManager.getSession().isChannelEnabled(LoginType.VK)) {
            new VkAuthProvider().login(activity, callback);
        } else if (platform.equals(LoginType.TWITTER) && SdkManager.getSession().isChannelEnabled(LoginType.TWITTER)) {
            new TwitterAuthProvider().login(activity, callback);
        } else if (platform.equals(LoginType.LINE) && SdkManager.getSession().isChannelEnabled(LoginType.LINE)) {
            new LineLogin().loginWithSavedToken(activity, callback);
        } else if (platform.equals(LoginType.LINE_GAME) && SdkManager.getSession().isChannelEnabled(LoginType.LINE_GAME)) {
            new LineGameApi().login(activity, callback);
        } else if (platform.equals(LoginType.AMAZON) && SdkManager.getSession().isChannelEnabled(LoginType.AMAZON)) {
            new AmazonLoginProvider().loginDefault(activity, callback);
        } else if (platform.equals(LoginType.GUEST)) {
            if (callback != null) {
                callback.onLoginSuccess(null, null);
            }
        } else {
            if (callback != null) {
                callback.onLoginFailed(new LoginError(LoginError.Status.LOGIN_FAILED));
            }
        }
    }

    /**
     * Returns false without any callback when the activity is unusable or the callback is null; in
     * every other case it returns true. Failures found here are reported through isAuthValid: 301
     * when there is no valid stored login, 302 when the platform is not bound, and 304 for an
     * unsupported code or a missing SDK. Example: code 5 is bound but Twitter is unavailable, so
     * errorCode becomes 304 and isAuthValid(304, false) is called. Providers receive the account's
     * bind ids for that platform from LoginInfo.extractArray.
     */
    public static boolean checkAuth(final Activity activity, final String gameId, final int platformCode, final CheckApiAuthCallback callback) {

        if (activity == null || activity.isFinishing() || callback == null) {
            return false;
        }

        // 0: the platform api reports the result itself
        int errorCode = 0;

        AccountDatabase accountDB = new AccountDatabase(activity, gameId);
        LoginInfo login = accountDB.getLogin().getLoginInfo();
        if (login != null && login.isValid()) {
            LoginType loginType = LoginType.fromCode(platformCode);
            if (login.loginTypes != null && login.loginTypes.contains(loginType)) {
                switch (platformCode) {
                    case User.LOGIN_TYPE_FACEBOOK:
                        if (SdkAvailability.isFacebookAvailable()) {
                            new FacebookApi().checkAuth(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = 304;
                        }
                        break;
                    case User.LOGIN_TYPE_TWITTER:
                        if (SdkAvailability.isTwitterAvailable(activity)) {
                            new TwitterAuthProvider().checkAuth(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = 304;
                        }
                        break;
                    case User.LOGIN_TYPE_LINE_GAME:
                        if (SdkAvailability.isLineGameAvailable(activity)) {
                            new LineGameApi().checkAuth(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = 304;
                        }
                        break;
                    case User.LOGIN_TYPE_VK:
                        if (SdkAvailability.isVkAvailable()) {
                            new VkAuthProvider().checkAuth(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = 304;
                        }
                        break;
                    default:
                        errorCode = 304;
                        break;
                }
            } else {
                errorCode = 302;
            }
        } else {
            errorCode = 301;
        }
        // A nonzero code means no provider was dispatched. A zero code means a provider now owns
        // the callback, so nothing is reported here.
        if (errorCode != 0) {
            callback.isAuthValid(errorCode, false);
        }

        return true;

    }

    /**
     * Same gating and dispatch as checkAuth, but it reports through SyncApiAuthCallback.onFailure
     * using the codes 201 (no valid login), 202 (platform not bound) and 205 (unsupported code or
     * SDK). It returns false only for an unusable activity or a null callback.
     */
    public static boolean checkAuthSync(final Activity activity, final String gameId, final int platformCode, final SyncApiAuthCallback callback) {

        if (activity == null || activity.isFinishing() || callback == null) {
            return false;
        }

        // 0: the platform api reports the result itself
        int errorCode = 0;

        AccountDatabase accountDB = new AccountDatabase(activity, gameId);
        LoginInfo login = accountDB.getLogin().getLoginInfo();
        if (login != null && login.isValid()) {
            LoginType loginType = LoginType.fromCode(platformCode);
            if (login.loginTypes != null && login.loginTypes.contains(loginType)) {
                switch (platformCode) {
                    case User.LOGIN_TYPE_FACEBOOK:
                        if (SdkAvailability.isFacebookAvailable()) {
                            new FacebookApi().checkAuthSync(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = SyncApiAuthCallback.API_NOT_SUPPORT;
                        }
                        break;
                    case User.LOGIN_TYPE_TWITTER:
                        if (SdkAvailability.isTwitterAvailable(activity)) {
                            new TwitterAuthProvider().checkAuthSync(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = SyncApiAuthCallback.API_NOT_SUPPORT;
                        }
                        break;
                    case User.LOGIN_TYPE_LINE_GAME:
                        if (SdkAvailability.isLineGameAvailable(activity)) {
                            new LineGameApi().checkAuthSync(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = SyncApiAuthCallback.API_NOT_SUPPORT;
                        }
                        break;
                    case User.LOGIN_TYPE_VK:
                        if (SdkAvailability.isVkAvailable()) {
                            new VkAuthProvider().checkAuthSync(activity, LoginInfo.extractArray(platformCode, login.bindIdList), callback);
                        } else {
                            errorCode = SyncApiAuthCallback.API_NOT_SUPPORT;
                        }
                        break;
                    default:
                        errorCode = SyncApiAuthCallback.API_NOT_SUPPORT;
                        break;
                }
            } else {
                errorCode = SyncApiAuthCallback.API_NOT_BOUND;
            }
        } else {
            errorCode = SyncApiAuthCallback.API_NOT_LOGIN;
        }
        if (errorCode != 0) {
            callback.onFailure(errorCode);
        }

        return true;

    }
}
