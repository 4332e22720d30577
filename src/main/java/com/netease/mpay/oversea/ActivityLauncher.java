/*
 * Static helpers that start MpayActivity for a result from a caller's Activity. Each public entry
 * point picks a launch type and sometimes a login type or navigation tab. It then builds an Intent
 * whose "data" extra is a Bundle holding the Parcelable payload, and passes it to
 * startWithOrientation. That method adds the caller's requested orientation and uses the launch
 * type as the request code. The caller's onActivityResult can therefore use the request code to
 * tell these launches apart.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.ui.TransmissionData;

public class ActivityLauncher {
    public static void launchDefault(Activity activity, TransmissionData.LoginData loginData) {
        // A login type of -1 goes with most launch types here. launchLoginWithType and
        // launchInherit pass a real code, and launchMode29 passes 0.
        launchDataWithType(activity, -1, 0, loginData);
    }

    public static void launchMode30(Activity activity, TransmissionData.LoginData loginData) {
        launchDataWithType(activity, -1, 30, loginData);
    }

    public static void launchLoginWithType(Activity activity, int loginType, TransmissionData.LoginData loginData) {
        launchDataWithType(activity, loginType, 27, loginData);
    }

    public static void launchInherit(Activity activity, TransmissionData.LoginData loginData) {
        launchDataWithType(activity, LoginType.INHERIT.getCode(), 27, loginData);
    }

    public static void launchFeedback(Activity activity, TransmissionData.FeedbackData feedbackData) {
        launchDataWithType(activity, -1, 26, feedbackData);
    }

    public static void launchMode28(Activity activity, TransmissionData.LoginData loginData) {
        launchDataWithType(activity, -1, 28, loginData);
    }

    public static void launchPayment(Activity activity, String orderId, PaymentCallback callback) {
        // The order id and callback are wrapped into a PaymentWebData, so the payload travels in
        // the same "data" Bundle as login payloads.
        launchDataWithType(activity, -1, 23, new TransmissionData.PaymentWebData(orderId, callback));
    }

    public static void launchMode29(Activity activity, TransmissionData.LoginData loginData) {
        // Unlike the other mode helpers, this one sends login type 0 instead of -1.
        launchDataWithType(activity, 0, 29, loginData);
    }

    public static void launchHome(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "home", "home", loginData);
    }

    public static void launchMode15(Activity activity, TransmissionData.LoginData loginData) {
        launchDataWithType(activity, -1, 15, loginData);
    }

    public static void launchSwitch(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "switch", "switch", loginData);
    }

    public static void launchBind(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "home", "bind", loginData);
    }

    public static void launchBindPage(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "bind", "bind", loginData);
    }

    public static void launchSecurityEmail(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "home", "security_email", loginData);
    }

    public static void launchRestoreAccount(Activity activity, TransmissionData.LoginData loginData) {
        launchNavTab(activity, "home", "restore_account", loginData);
    }

    /* params:
     * tab: switch, bind, home
     */
    public static void launchNavTab(Activity activity, String tab, String content, TransmissionData.LoginData loginData) {
        // Nothing is launched and nothing is reported when there is no payload or no callback, so
        // the caller gets no result in that case.
        if (loginData == null || loginData.getCallback() == null)
            return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_TAB", tab);
        intent.putExtra("NAV_CONTENT", content);
        // Navigation launches always use launch type 7 with the tab and content strings as extras,
        // and they carry no "login_type" extra.
        intent.putExtra("launch_type", 7);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, 7);
    }

    public static void launchNavContent(Activity activity, String content, TransmissionData.LoginData loginData) {
        // Only a null payload is rejected here; unlike launchNavTab, a payload with no callback is
        // still launched.
        if (loginData == null)
            return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_CONTENT", content);
        intent.putExtra("launch_type", 33);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, 33);
    }

    /**
     * Public counterpart of launchDataWithType: the caller chooses both codes, and the launch type
     * also becomes the request code.
     */
    public static void launchForResult(Activity activity, int loginType, int launchType, TransmissionData.BaseData baseData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", baseData);
        intent.putExtra("data", bundle);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, launchType);
    }

    /**
     * The caller supplies the Intent and all its extras; this only stamps the launch type and
     * target class, so an existing class or "launch_type" on the Intent is overwritten.
     */
    public static void launchIntent(Activity activity, int launchType, Intent intent) {
        intent.putExtra("launch_type", launchType);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, launchType);
    }

    private static void launchDataWithType(Activity activity, int loginType, int launchType, TransmissionData.BaseData baseData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", baseData);
        intent.putExtra("data", bundle);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, launchType);
    }

    protected static void startWithOrientation(Activity activity, Intent intent, int launchType) {
        // The orientation is read from the caller before starting. The request code equals the
        // launch type, so a result for launch type 23 arrives with requestCode 23.
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, launchType);
    }

    public static void launchIntentWithType(Activity activity, int launchType, Intent intent) {
        intent.putExtra("launch_type", launchType);
        intent.setClass(activity, MpayActivity.class);
        startWithOrientation(activity, intent, launchType);
    }
}
