/*
 * Adapts the Helpshift support library to the SdkBase channel interface under the channel
 * "helpshift". init validates the APPID, APP_KEY and DOMAIN properties, keeps the context as an
 * Activity, and installs Helpshift on the Application, reporting 0 for success or 1 for failure to
 * the listener. showConversation and showFAQs need that stored Activity, so before a successful
 * init they only log and return. User identifiers and custom events are forwarded straight to
 * Helpshift. Login needs no server and marks the user logged in with fixed placeholder values.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.campaigns.Campaigns;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.StrUtil;

import org.json.JSONException;

public class SdkHelpshift extends SdkBase {
    private static final String TAG = "UniSDK Helpshift";
    private static final String CHANNEL = "helpshift";
    /**
     * Returned by getSDKVersion as-is, and by getUniSDKVersion with "(2)" appended, giving
     * "4.8.1(2)".
     */
    private static final String SDK_VERSION = "4.8.1";

    /**
     * Set only in init, after the null check on myCtx, and read by the show methods.
     */
    private Activity act;

    private String appid;
    private String appkey;
    private String domain;

    public SdkHelpshift(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }


    @Override
    public String getUniSDKVersion() {
        return SDK_VERSION + "(2)";
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        // The feature flags are set before any check, so they are advertised even when init then
        // fails.
        setPropInt("FEATURE_HAS_CONVERSATION", 1);
        setPropInt("FEATURE_HAS_FAQS", 1);

        // Each failure path reports 1 to the listener and clears hasInit before returning.
        if (myCtx == null) {
            UniSdkUtils.e(TAG, "Activity is null");
            onFinishInitListener.finishInit(1);
            hasInit = false;
            return;
        }

        // The cast requires myCtx to be an Activity; act needs that type for the show calls and
        // getApplication.
        act = ((Activity) myCtx);

        appid = getPropStr("APPID");
        appkey = getPropStr("APP_KEY");
        domain = getPropStr("DOMAIN");

        // An empty value in any one of the three credentials aborts init before Helpshift is
        // touched.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(domain)) {
            UniSdkUtils.e(TAG, "appid or appkey or domain is empty");
            onFinishInitListener.finishInit(1);
            hasInit = false;
            return;
        }

        UniSdkUtils.e(TAG, "helpshift init");
        InstallConfig installConfig = new InstallConfig.Builder().build();
        // Core.init must run before Core.install, which takes the Application, then the key,
        // domain and app id in that order.
        Core.init(All.getInstance());
        try {
            Core.install(act.getApplication(), appkey, domain, appid, installConfig);
            onFinishInitListener.finishInit(0);
        } catch (InstallException ex) {
            UniSdkUtils.e(TAG, "invalid install credentials : " + ex);
            onFinishInitListener.finishInit(1);
            hasInit = false;
        }
    }

    @Override
    public void login() {
        // Fixed placeholder values rather than a real account. LOGIN_STAT 1 plus loginDone(0)
        // report a successful login at once.
        String uin = "HelpshiftUid";//assign your uid
        String sess = "HelpshiftSession";
        setPropStr("UIN", uin);
        setPropStr("SESSION", sess);
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // Before login this returns the literal "not_login", while getLoginUid below returns an
        // empty string.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }


    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void showConversation() {
        UniSdkUtils.e(TAG, "showConversation");
        if (act == null) {
            UniSdkUtils.e(TAG, "Activity is null");
            return;
        }
        Support.showConversation(act);
    }

    @Override
    public void showFAQs() {
        UniSdkUtils.e(TAG, "showFAQs");
        if (act == null) {
            UniSdkUtils.e(TAG, "Activity is null");
            return;
        }
        Support.showFAQs(act);
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        // Passed to Helpshift unchanged; no check is made that init has succeeded.
        Support.setUserIdentifier(userIdentifier);
        UniSdkUtils.i(TAG, "setUserIdentifier, userIdentifier=" + userIdentifier);
    }

    @Override
    protected void trackCustomEvent(String eventName, String params) {
        UniSdkUtils.i(TAG, "trackCustomEvent, json=" + params);
        try {
            // params must be JSON that StrUtil.jsonToMapList can convert. Malformed input is
            // caught and printed, and no properties are added.
            Campaigns.addProperties(StrUtil.jsonToMapList(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
