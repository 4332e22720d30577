/*
 * Runs the DmmOlgId SDK sign-in in a transparent, fullscreen activity and reports back through
 * setResult. Success is RESULT_OK with a "token" extra holding the olg id response body; failure
 * is RESULT_CANCELED with an "error_msg" extra. onCreate picks the start from the
 * loginUseLocalCredentials extra: publishInternalSession first when it is set, otherwise
 * startDmmLogin, which falls back to the internal session if the SDK login does not start. A
 * published session leads to fetchOlgId, whose success finishes the activity. Error strings are
 * prefixed A, B or C by the stage that failed, and callers read results back with getErrorMsg and
 * getLoginToken.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.dmm.android.sdk.olgid.DmmGetOlgIdCallback;
import com.dmm.android.sdk.olgid.DmmGetOlgIdProgress;
import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.dmm.android.sdk.olgid.DmmOlgIdResult;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.widget.WindowUtils;

public class DMMLoginActivity extends Activity {

    /**
     * True only while the caller's stored credentials are being tried. startDmmLogin clears it,
     * which disables the restart branches, so a later failure is reported rather than restarting
     * login again.
     */
    private boolean useLocalCredentials;

    private void startDmmLogin() {
        useLocalCredentials = false;
        // logout is called before login. When login(this) returns false, the flow goes straight to
        // publishing an internal session.
        DmmOlgId.getInstance().logout();
        if (!DmmOlgId.getInstance().login(this)) {
            startInternalSession();
        }
    }

    private void finishWithOlgIdResult(DmmOlgIdResult olgIdResult) {
        // A null or unsuccessful result finishes with an empty error message.
        if (olgIdResult == null || !olgIdResult.isSuccess()) {
            finishWithError("");
        } else {
            Intent intent = new Intent();
            // The token extra carries the callback response body as a string; getLoginToken reads
            // it back.
            intent.putExtra("token", olgIdResult.getCallbackResponseBody().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Every failure path ends here, so the caller always gets RESULT_CANCELED with an error_msg
     * that may be empty.
     */
    private void finishWithError(String error) {
        Intent intent = new Intent();
        intent.putExtra("error_msg", error);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void startInternalSession() {
        DmmOlgId.getInstance().publishInternalSession(new DmmOlgIdAccessTokenCallback() {

            private boolean shouldRetryAfterError(DmmOlgIdAccessTokenCallback.ErrorKind errorKind) {
                // A restart happens only while local credentials are in use, and only for
                // REQUIRE_LOGIN or ACCESS_TOKEN_EXPIRED. Returning true means startDmmLogin has
                // taken over, so onFailure must not finish the activity.
                if (!useLocalCredentials || errorKind == null) {
                    return false;
                }
                switch (errorKind) {
                    case REQUIRE_LOGIN:
                    case ACCESS_TOKEN_EXPIRED:
                        startDmmLogin();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onSuccess(DmmOlgId api, DmmOlgIdAccessTokenCallback.Kind kind) {
                fetchOlgId();
            }

            @Override
            public void onFailure(DmmOlgId api, DmmOlgIdAccessTokenCallback.Kind kind, DmmOlgIdAccessTokenCallback.ErrorKind errorKind) {
                if (shouldRetryAfterError(errorKind)) {
                    return;
                }

                // Example: an errorKind with ordinal 2 gives "B2", and a null errorKind gives
                // "B-1".
                StringBuilder errorBuilder = new StringBuilder();
                errorBuilder.append("B");
                if (errorKind != null) {
                    errorBuilder.append(errorKind.ordinal());
                } else {
                    errorBuilder.append("-1");
                }
                finishWithError(errorBuilder.toString());
            }

            @Override
            public void onApiFailure(DmmOlgId api, DmmOlgIdAccessTokenCallback.Kind kind, String oldCode, String oldMessage) {
                // Example: oldCode "E1" with oldMessage "bad" gives "BE1-bad".
                finishWithError("B" + oldCode + "-" + oldMessage);
            }
        });
    }

    private void fetchOlgId() {
        DmmOlgId.getInstance().getOlgId(new DmmGetOlgIdCallback() {

            private boolean shouldRetryAfterResult(DmmOlgIdResult result) {
                DmmOlgIdResult.ErrorKind errorKind = null;
                if (result != null) {
                    errorKind = result.getErrorKind();
                }
                // With local credentials, five result error kinds restart the SDK login and
                // swallow the failure; any other kind is reported.
                if (useLocalCredentials && errorKind != null) {
                    switch (errorKind) {
                        case RequireLogin:
                        case AccessTokenExpired:
                        case NotPublishedIntSession:
                        case CheckUserError:
                        case OlgIdValidityError:
                            startDmmLogin();
                            return true;
                        default:
                            return false;
                    }
                } else if (DmmOlgIdResult.ErrorKind.CheckUserError == errorKind) {
                    if (result != null && 2000 == result.getErrorCode()) {
                        return DmmOlgId.getInstance().registerProfile(DMMLoginActivity.this);
                    }
                }
                return false;
            }

            @Override
            public void onCancel(DmmOlgId api) {
                finishWithError("");
            }

            @Override
            public void onSuccess(DmmOlgId api, DmmOlgIdResult olgIdResult) {
                finishWithOlgIdResult(olgIdResult);
            }

            @Override
            public void onFailure(DmmOlgId api, DmmGetOlgIdProgress progress, DmmOlgIdResult olgIdResult) {
                if (shouldRetryAfterResult(olgIdResult)) {
                    return;
                }

                // Example: error kind ordinal 3 with error code 500 gives "C3-500". A null kind
                // gives "C500", and a null result gives just "C".
                StringBuilder errorBuilder = new StringBuilder();
                errorBuilder.append("C");
                if (olgIdResult != null) {
                    DmmOlgIdResult.ErrorKind errorKind = olgIdResult.getErrorKind();
                    if (errorKind != null) {
                        errorBuilder.append(errorKind.ordinal()).append("-");
                    }
                    errorBuilder.append(olgIdResult.getErrorCode());
                }
                finishWithError(errorBuilder.toString());
            }
        }, SdkManager.getSession().getSessionId());
    }

    /**
     * Returns null for a null intent; otherwise it returns whatever the error_msg extra holds,
     * which is null when the extra is absent.
     */
    public static String getErrorMsg(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getStringExtra("error_msg");
    }

    public static String getLoginToken(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getStringExtra("token");
    }

    /**
     * Starts this activity for request code 0. The extras carry the credential choice and the
     * caller's requested orientation; from the listener, only its hashCode is stored.
     */
    public static void login(Activity activity, boolean useLocalCredentials, LoginListener listener) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", useLocalCredentials);
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (listener != null) {
            intent.putExtra("callBack_ID", listener.hashCode());
        }
        intent.setFlags(0);
        intent.setClass(activity, DMMLoginActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 975914 and 374016 are handled. Any other request code, or a result
        // code outside the three cases below, is ignored and leaves the activity open.
        if ((975914 == requestCode
                || 374016 == requestCode)) {
            String errorMsg;
            switch (resultCode) {
                // Result code 238499 builds an "A" message from the optional error_code,
                // error_message and failing_url extras. Example: code "401" and message "denied"
                // with no URL give "A401 - denied - ".
                case 238499:
                    StringBuilder errorBuilder = new StringBuilder();
                    errorBuilder.append("A");
                    Bundle errorBundle = null;
                    if (data != null) {
                        errorBundle = data.getExtras();
                    }
                    if (errorBundle != null) {
                        if (errorBundle.containsKey("error_code")) {
                            String errorCode = errorBundle.getString("error_code");
                            if (!TextUtils.isEmpty(errorCode)) {
                                errorBuilder.append(errorCode).append(" - ");
                            }
                        }
                        if (errorBundle.containsKey("error_message")) {
                            String errorMessage = errorBundle.getString("error_message");
                            if (!TextUtils.isEmpty(errorMessage)) {
                                errorBuilder.append(errorMessage).append(" - ");
                            }
                        }
                        if (errorBundle.containsKey("failing_url")) {
                            String failingUrl = errorBundle.getString("failing_url");
                            if (!TextUtils.isEmpty(failingUrl)) {
                                errorBuilder.append(failingUrl);
                            }
                        }
                    }
                    errorMsg = errorBuilder.toString();
                    finishWithError(errorMsg);
                    break;
                case Activity.RESULT_CANCELED:
                    errorMsg = "";
                    finishWithError(errorMsg);
                    break;
                case Activity.RESULT_OK:
                    // On RESULT_OK, 374016 resumes at fetchOlgId, while 975914 goes back to
                    // publishing the internal session.
                    if (374016 == requestCode) {
                        fetchOlgId();
                    } else {
                        startInternalSession();
                    }
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the caller's orientation after each configuration change, as onCreate does at
        // start.
        PermissionChecker.keepCallerOrientation(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the loading layout shows over the
            // caller.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);
        PermissionChecker.keepCallerOrientation(this);
        // Fullscreen flags are best effort. Failures are swallowed here and in onRestart, and only
        // logged in onWindowFocusChanged.
        try {
            WindowUtils.setFullscreenFlags(window);
        } catch (Throwable e) {
        }
        Intent intent = getIntent();
        if (intent == null) {
            finishWithError("");
            return;
        }
        // The extra defaults to false, so callers that omit it go through startDmmLogin.
        useLocalCredentials = intent.getBooleanExtra("loginUseLocalCredentials", false);
        if (useLocalCredentials) {
            startInternalSession();
        } else {
            startDmmLogin();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            WindowUtils.setFullscreenFlags(getWindow());
        } catch (Throwable e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flags are reapplied each time the window regains focus.
        if (hasFocus) {
            try {
                WindowUtils.setFullscreenFlags(getWindow());
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
    }
}
