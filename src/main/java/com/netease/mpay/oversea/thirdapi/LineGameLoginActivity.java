/*
 * Runs a Trident SDK (LINE) login inside a transient activity that the back key cannot close, and
 * reports the outcome twice: as the activity result for the launcher and through
 * LineGameApi.dispatcher. The static entry points put a mode number into the launch intent.
 * onCreate reads that number and picks one of three flows: refreshing the current session, a full
 * LINE sign-in, or token verification. Each flow first runs SdkInitializer.initSdk, whose callback
 * drives the AuthManager calls. Every branch ends in finishWithSuccess or finishWithError, both of
 * which close the activity.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentActivity;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.widget.WindowUtils;

public class LineGameLoginActivity extends TridentActivity {

    /**
     * The single error code used on every failure path here; details from the SDK travel only in
     * the message text.
     */
    public static final int LOGIN_FAILED = 101;
    public static final String RESULT_UID = "uid";
    public static final String RESULT_TOKEN = "token";
    public static final String RESULT_ERROR_CODE = "error_code";
    public static final String RESULT_ERROR_MSG = "error_msg";

    /**
     * Read from the launch intent in onCreate. In sign-in mode, true lets an already authorized
     * session be reused and skips the signOut before signIn.
     */
    private boolean useLocalCredentials = false;

    /**
     * Callback shape for a login outcome: a uid and token on success, or an error code and message
     * on failure.
     */
    public interface LoginCallback {
        void onSuccess(String uid, String token);

        void onError(int error_code, String msg);
    }

    /**
     * Receives the outcome of SdkInitializer.initSdk; the activity flows use it to decide whether
     * to continue to AuthManager.
     */
    public interface InitCallback {
        void onResult(boolean success);
    }

    /**
     * Sets RESULT_CANCELED with the code and message extras, notifies the dispatcher, then closes.
     * setResult must come before finish() so the launcher's onActivityResult sees these extras.
     */
    private void finishWithError(int status, String message) {
        Intent result = new Intent();
        result.putExtra(LineGameLoginActivity.RESULT_ERROR_CODE, status);
        result.putExtra(LineGameLoginActivity.RESULT_ERROR_MSG, message);
        setResult(Activity.RESULT_CANCELED, result);
        // The dispatcher is told as well, so listeners registered through LineGameApi learn of the
        // failure without relying on onActivityResult.
        LineGameApi.dispatcher.onError(status, message);
        finish();
    }

    /**
     * Mode 1. After a successful init, an authorized session with a non-empty token finishes at
     * once. Otherwise an authorization already in progress counts as failure, and anything else
     * asks AuthManager to refresh. Unlike the first shortcut, the refresh result also requires a
     * non-empty user key.
     */
    private void refreshLogin() {
        new SdkInitializer().initSdk(this, new InitCallback() {
            public void onResult(boolean success) {
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                if (AuthManager.getInstance().isAuthorized()) {

                    String token = AuthManager.getInstance().getAccessToken();
                    String userKey = AuthManager.getInstance().getUserKey();

                    Log.d("line game", "Line Game:" + "onSuccess, uid:" + userKey);
                    if (!TextUtils.isEmpty(token)) {
                        finishWithSuccess(userKey, token);
                        return;
                    }
                }
                // Reached when the session is not authorized or its token was empty. A concurrent
                // authorization is reported as failure instead of being waited on or started a
                // second time.
                if (AuthManager.getInstance().isAuthorizing()) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                AuthManager.getInstance().refresh(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    public void onCallback(Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {

                        if (aBoolean) {

                            String token = AuthManager.getInstance().getAccessToken();
                            String userKey = AuthManager.getInstance().getUserKey();
                            Log.d("line game", "Line Game:" + "onSuccess, uid:" + userKey);

                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userKey))
                                finishWithSuccess(userKey, token);
                            else
                                finishWithError(LOGIN_FAILED, "");
                        } else {
                            Log.d("line game", "Line Game:" + "onFailure:" + ((error == null) ? "unknown" : error.getMessage()));
                            // The SDK's error message becomes the error_msg extra; a null error
                            // gives an empty message rather than "unknown", which goes only to the
                            // log.
                            finishWithError(LOGIN_FAILED, (error != null) ? error.getMessage() : "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Launches refresh mode (type 1) with the given credential flag.
     */
    public static void refresh(Activity activity, boolean localCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", localCredentials);
        intent.putExtra("type", 1);
        startLoginActivity(activity, intent);
    }

    /**
     * Launches full sign-in mode (type 2). With localCredentials true, an existing authorized
     * session can satisfy the request without a new sign-in.
     */
    public static void login(Activity activity, boolean localCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", localCredentials);
        intent.putExtra("type", 2);
        startLoginActivity(activity, intent);
    }

    /**
     * Launches verification mode (type 3); this mode reads no credential flag.
     */
    public static void checkCredential(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        startLoginActivity(activity, intent);
    }

    /**
     * Mode 2. With useLocalCredentials, an authorized session with a non-empty token finishes
     * immediately. Otherwise, an authorization in progress fails the request. If cached
     * credentials are not allowed, the session is signed out before a LINE sign-in starts.
     */
    private void signInWithLine() {
        new SdkInitializer().initSdk(this, new InitCallback() {
            public void onResult(boolean success) {
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                if (useLocalCredentials && AuthManager.getInstance().isAuthorized()) {

                    String token = AuthManager.getInstance().getAccessToken();
                    String userKey = AuthManager.getInstance().getUserKey();

                    Log.d("line game", "Line Game:" + "onSuccess, uid:" + userKey);
                    if (!TextUtils.isEmpty(token)) {
                        finishWithSuccess(userKey, token);
                        return;
                    }
                }
                if (AuthManager.getInstance().isAuthorizing()) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                // Clears any stored session so that signIn starts from scratch when cached
                // credentials are not allowed.
                if (!useLocalCredentials)
                    AuthManager.getInstance().signOut();
                AuthManager.getInstance().signIn(AuthProvider.AuthProviderLINE, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    public void onCallback(Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {

                        if (aBoolean) {

                            String token = AuthManager.getInstance().getAccessToken();
                            String userKey = AuthManager.getInstance().getUserKey();

                            Log.d("line game", "Line Game:" + "onSuccess, uid:" + userKey);

                            // Both the access token and the user key must be non-empty; a
                            // successful callback missing either still ends as LOGIN_FAILED.
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userKey))
                                finishWithSuccess(userKey, token);
                            else {
                                finishWithError(LOGIN_FAILED, "");
                            }
                        } else {
                            Log.d("line game", "Line Game:" + "onFailure:" + ((error == null) ? "unknown" : error.getMessage()));
                            finishWithError(LOGIN_FAILED, (error == null) ? "" : error.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared launcher. It records the caller's requested orientation and replaces any intent flags
     * with FLAG_ACTIVITY_MULTIPLE_TASK. It starts the activity for a result with request code 0,
     * which the caller sees in onActivityResult.
     */
    private static void startLoginActivity(Activity activity, Intent intent) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setClass(activity, LineGameLoginActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Mirror of finishWithError: sets RESULT_OK with uid and token extras, sends the dispatcher's
     * success notification, then finishes.
     */
    private void finishWithSuccess(String uid, String token) {
        Intent result = new Intent();
        result.putExtra(LineGameLoginActivity.RESULT_UID, uid);
        result.putExtra(LineGameLoginActivity.RESULT_TOKEN, token);
        setResult(Activity.RESULT_OK, result);
        LineGameApi.dispatcher.onSuccess(uid, token);
        finish();
    }

    /**
     * Deliberately empty, so the back key cannot close the activity while a flow is pending; only
     * the two finish helpers end it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A colour value of 0 is fully transparent, so the caller stays visible behind the
            // loading layout.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);
        PermissionChecker.keepCallerOrientation(this);
        // Failures in fullscreen setup are swallowed so they cannot stop the login flow from
        // starting.
        try {
            WindowUtils.setFullscreenFlags(window);
        } catch (Throwable e) {
        }
        Intent intent = getIntent();
        // Without an intent there is no mode to run, so the activity closes immediately.
        if (intent == null) {
            finish();
            return;
        }
        useLocalCredentials = intent.getBooleanExtra("loginUseLocalCredentials", false);
        // A missing type defaults to 1, so an intent without it runs refreshLogin. Values outside
        // 1 to 3 start no flow.
        switch (intent.getIntExtra("type", 1)) {
            case 1:
                refreshLogin();
                break;
            case 2:
                signInWithLine();
                break;
            case 3:
                verifyCredential();
                break;
        }
    }

    /**
     * Mode 3. After a successful init, asks AuthManager to verify the stored token.
     * Boolean.TRUE.equals treats a null flag as failure, and success also needs both a token and a
     * user key.
     */
    private void verifyCredential() {
        new SdkInitializer().initSdk(this, new InitCallback() {
            public void onResult(boolean success) {
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    public void onCallback(Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {

                        if (!Boolean.TRUE.equals(aBoolean)) {
                            finishWithError(LOGIN_FAILED, (error == null) ? "" : error.getMessage());
                            return;
                        }
                        String token = AuthManager.getInstance().getAccessToken();
                        String userKey = AuthManager.getInstance().getUserKey();
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userKey))
                            finishWithSuccess(userKey, token);
                        else {
                            finishWithError(LOGIN_FAILED, "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a TridentConfiguration from manifest meta-data and the game language, initializes the
     * Trident SDK unless it is already initialized, and reports through InitCallback. The
     * initialized field records the latest outcome.
     */
    public static class SdkInitializer {
        private boolean initialized = false;

        // Falls back to the release phase when no phase name matches.
        private static Phase parsePhase(String phase) {
            // Matching is by exact enum constant name. A missing manifest entry arrives as null,
            // matches nothing, and so yields ReleasePhase.
            for (Phase p : Phase.values()) {
                if (p.name().equals(phase)) {
                    return p;
                }
            }
            return Phase.ReleasePhase;
        }

        /**
         * Maps the session's game language to a Trident UI language. ZH_HK and ZH_TW share the
         * Traditional Chinese value, HI, TR and RU all use the user-defined language, and any
         * other value falls back to English.
         */
        private TridentLanguage toTridentLanguage() {
            GameLanguage language = SdkManager.getInstance().getLanguage();
            switch (language) {
                case EN:
                    return TridentLanguage.TridentEnglish;
                case KO:
                    return TridentLanguage.TridentKorean;
                case ZH_HK:
                case ZH_TW:
                    return TridentLanguage.TridentChineseTraditional;
                case ZH_CN:
                    return TridentLanguage.TridentChineseSimplified;
                case JA:
                    return TridentLanguage.TridentJapanese;
                case IN:
                    return TridentLanguage.TridentIndonesian;
                case TH:
                    return TridentLanguage.TridentThai;
                case VI:
                    return TridentLanguage.TridentVietnamese;
                case PT:
                    return TridentLanguage.TridentPortuguese;
                case DE:
                    return TridentLanguage.TridentDeutsch;
                case ES:
                    return TridentLanguage.TridentSpanish;
                case HI:
                case TR:
                case RU:
                    return TridentLanguage.TridentUserDefinedLanguage;
                default:
                    return TridentLanguage.TridentEnglish;
            }
        }

        /**
         * The app id comes from one application meta-data key; the result is null when that key is
         * absent.
         */
        private static String getAppId(Context context) {
            return readMetaData(context, "com.netease.mpay.oversea.line.game.appid");

        }

        /**
         * Accepts any meta-data type and converts it with String.valueOf, so a numeric entry such
         * as 12345 comes back as "12345". A failed package lookup or a missing key gives null.
         */
        private static String readMetaData(Context context, String key) {
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                return null;
            }

            Object value = applicationInfo.metaData.get(key);
            if (value == null) {
                return null;
            }

            return String.valueOf(value);
        }

        /**
         * For other activities, registers the activity with TridentSDK and returns whether the
         * native modules loaded, with any exception counted as false. A LineGameLoginActivity
         * skips both steps and is treated as ready.
         */
        static boolean initNativeModules(Activity activity) {
            if (!(activity instanceof LineGameLoginActivity)) {
                TridentSDK.setActivity(activity);
                try {
                    return TridentNative.loadNativeModules();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        /**
         * Order of work: native setup, then building the configuration, then either an immediate
         * success when the SDK is already initialized or an asynchronous initialize. An exception
         * while reading meta-data or building the configuration ends with a false result.
         */
        public void initSdk(final Activity activity, @Nullable final InitCallback callback) {
            initialized = initNativeModules(activity);
            if (!initialized && callback != null) {
                callback.onResult(initialized);
            }

            try {
                // The phase is read straight from the app's manifest meta-data; its absence leads
                // to ReleasePhase through parsePhase.
                String phase = activity.getApplicationContext().getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.linecorp.trident.sdk.Phase");

                String appId = getAppId(activity);

                Phase p = parsePhase(phase);
                TridentConfiguration config = new TridentConfiguration(appId);
                // Trace-level logging and a network timeout of 15 are applied in every phase.
                config.setDebugLevel(DebugLevel.DebugLevelTrace);
                config.setApplicationPhase(p);
                config.setApplicationIdentifier(appId);
                config.networkConfiguration().setTimeout(15);

                config.setUILanguage(toTridentLanguage());

                // When the SDK was already initialized earlier, initialize is not called again, so
                // the configuration built above is not passed to the SDK.
                if (TridentSDK.getInstance().isInitialized()) {
                    initialized = true;
                    if (callback != null) {
                        callback.onResult(initialized);
                    }
                    return;
                }

                TridentSDK.getInstance().initialize(config, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    @Override
                    public void onCallback(final Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {
                        initialized = aBoolean;
                        if (callback != null) {
                            // runOnUiThread delivers the result on the main thread, so
                            // InitCallback code can call AuthManager and finish the activity from
                            // there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(aBoolean);
                                }
                            });
                        }
                    }
                });
                return;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after one of the exceptions above was caught.
            initialized = false;
            if (callback != null) {
                callback.onResult(initialized);
            }
        }
    }
}
