/*
 * Routes every SDK screen through one Intent protocol. The static launch methods write an integer
 * "launch_type" and the caller's requested orientation into the Intent, choose the target activity
 * class, and start it, mostly for result with the launch type as the request code. onCreate reads
 * those extras back. It applies the SDK language, full screen and orientation, then createHandler
 * picks a BaseHandler subclass from the launch type. Every later lifecycle, back, result and
 * permission callback is forwarded to that single handler, so all of them depend on onCreate
 * having assigned it first.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.task.MpayTaskConfig;
import com.netease.mpay.oversea.util.LocaleUtils;

public class MpayActivity extends FragmentActivity {
    private static final String tag = MpayActivity.class.getSimpleName();

    /**
     * Assigned once in onCreate and used by every callback below. It stays null when onCreate
     * finishes early because the intent is null.
     */
    private BaseHandler handler;

    /**
     * Passes the caller's current requested orientation under "activity_orientation" so that
     * onCreate in the started activity applies the same one. No result is requested, so the caller
     * never gets onActivityResult for this launch.
     */
    private static void startActivityWithOrientation(Activity activity, Intent intent) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivity(intent);
    }

    /**
     * Same orientation handoff as above, but started for result so the caller's onActivityResult
     * receives requestCode.
     */
    protected static void startActivityForResultWithOrientation(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }

    private UnbindHandler createUnbindHandler(Intent data) {
        UnbindHandler handler = new UnbindHandler(this);
        return handler;
    }

    private DialogHandler createDialogHandler(Intent data) {
        DialogHandler handler = new DialogHandler(this);
        return handler;
    }

    /**
     * The confirm, error and retry launchers all write launch_type 4 and reach DialogHandler. Only
     * the caller-supplied requestCode tells their results apart.
     */
    public static void launchComfirmDialog(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("launch_type", 4);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, requestCode);
    }

    public static void launchErrorDialog(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("launch_type", 4);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, requestCode);
    }

    /**
     * The login launchers reuse the launch type as the request code (Facebook 10, Google 11, guest
     * 12, Twitter 13), so the caller can match results by that number.
     */
    public static void launchFacebookLogin(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 10);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 10);
    }

    public static void launchGoogleLogin(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 11);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 11);
    }

    public static void launchGuestLogin(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 12);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 12);
    }

    /**
     * Pay, product-selection and MyCard launches target MpayPayActivity instead of this class,
     * with request codes 2, 5 and 6.
     */
    public static void launchMyCard(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 6);
        intent.setClass(activity, MpayPayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 6);
    }

    public static void launchPay(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 2);
        intent.setClass(activity, MpayPayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 2);
    }

    public static void launchRetryDialog(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("launch_type", 4);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, requestCode);
    }

    /**
     * User-center screens (types 7, 8, 9, 14) target MpayUserCenterActivity.
     */
    public static void launchSelectBind(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 8);
        intent.setClass(activity, MpayUserCenterActivity.class);
        startActivityForResultWithOrientation(activity, intent, 8);
    }

    public static void launchSelectProduct(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 5);
        intent.setClass(activity, MpayPayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 5);
    }

    public static void launchSelectSwitch(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 9);
        intent.setClass(activity, MpayUserCenterActivity.class);
        startActivityForResultWithOrientation(activity, intent, 9);
    }

    public static void launchTwitterLogin(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 13);
        intent.setClass(activity, MpayActivity.class);
        startActivityForResultWithOrientation(activity, intent, 13);
    }

    /**
     * Unlike the other launchers, this one starts without a result, so unbinding reports nothing
     * back through onActivityResult.
     */
    public static void launchUnbind(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 3);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent);
    }

    public static void launchUserCenter(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 7);
        intent.setClass(activity, MpayUserCenterActivity.class);
        startActivityForResultWithOrientation(activity, intent, 7);
    }

    public static void launchWebView(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 14);
        intent.setClass(activity, MpayUserCenterActivity.class);
        startActivityForResultWithOrientation(activity, intent, 14);
    }

    /**
     * Case labels match regardless of where default sits. A missing extra reads as -1, and types
     * 2, 5, 6 or any unknown value fall to a plain BaseHandler. For example, launch_type 11 yields
     * a GoogleLoginHandler. The method is protected, so a subclass can supply its own mapping.
     */
    protected BaseHandler createHandler(@NonNull Intent intent) {
        BaseHandler handler;
        switch (intent.getIntExtra("launch_type", -1)) {
            default:
                handler = new BaseHandler(this);
                break;
            case 12:
                handler = new GuestLoginHandler(this);
                break;
            case 11:
                handler = new GoogleLoginHandler(this);
                break;
            case 10:
                handler = new FacebookLoginHandler(this);
                break;
            case 13:
                handler = new TwitterLoginHandler(this);
                break;
            case 9:
                handler = new SelectSwitchHandler(this);
                break;
            case 8:
                handler = new SelectBindHandler(this);
                break;
            case 3:
                handler = createUnbindHandler(intent);
                break;
            case 7:
                handler = new UserCenterHandler(this);
                break;
            case 4:
                handler = createDialogHandler(intent);
                break;
            case 14:
                handler = new WebViewHandler(this);
                break;
        }
        return handler;
    }

    /**
     * Lets handlers end the screen without holding an Activity reference of their own.
     */
    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so that FragmentActivity can dispatch results to fragments before the
        // handler sees them.
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The handler returns true when it consumed the back press. Otherwise the default
        // behaviour, normally finishing, runs.
        if (!handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the SDK's stored language before the handler reacts to the new configuration.
        LocaleUtils.updateLocale(this, MpayTaskConfig.language);
        handler.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the handler builds any views, so their resources load in the
        // SDK language.
        LocaleUtils.updateLocale(this, MpayTaskConfig.language);
        Intent intent = getIntent();
        // Without an intent there is no launch type to act on. The screen closes, and the handler
        // is never created.
        if (intent == null) {
            finish();
            return;
        }
        // requestWindowFeature must be called before any content view is set, so this comes before
        // handler.onCreate, which may set content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If the extra is missing, -1 (SCREEN_ORIENTATION_UNSPECIFIED) lets the system choose.
        setRequestedOrientation(intent.getIntExtra("activity_orientation", -1));
        handler = createHandler(intent);
        handler.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // created the activity.
        setIntent(intent);

        if (intent != null) {
            handler = createHandler(intent);
            handler.onCreate(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded only to the handler; the superclass implementation is not called.
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        // Builds a configuration that carries only the SDK locale. It uses setLocale above API 17
        // and the locale field otherwise, then pushes it through onConfigurationChanged so that
        // locale and handler refresh when the user returns.
        Configuration config = new Configuration();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(LocaleUtils.getLocale(MpayTaskConfig.language));
        } else {
            config.locale = LocaleUtils.getLocale(MpayTaskConfig.language);
        }
        onConfigurationChanged(config);
        // The locale refresh above happens before super.onRestart and the handler's own onRestart.
        super.onRestart();
        handler.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.onStop();
    }
}
