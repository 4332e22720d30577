/*
 * Runs a login or bind flow inside a web page. getUrl builds a signed bind-code URL, or falls back
 * to a token carried in loginData. createPageView hands that URL to the WebViewController given
 * through setPage, and the outcome comes back through login or notifyResult. A successful login is
 * saved to AccountDatabase unless useApiLogin is set. It is then reported through uiHandler, or,
 * for inherit login, through a confirmation dialog and resultListener. setPage has to be called
 * before createPageView, otherwise the view is closed at once; the page helpers do nothing while
 * page is null.
 */
package com.netease.mpay.oversea.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.common.LoginMode;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.account.request.SignedUrlRequest;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.cache.DeviceStore;
import com.netease.mpay.oversea.login.account.AccountResult;
import com.netease.mpay.oversea.login.model.AuthInfo;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.thirdapi.InheritLogin;
import com.netease.mpay.oversea.thirdapi.NoopAuthProvider;
import com.netease.mpay.oversea.thirdapi.PsnApi;
import com.netease.mpay.oversea.thirdapi.SteamApi;
import com.netease.mpay.oversea.thirdapi.ThirdPartyLogin;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginPage extends LoginController {
    @Override
    protected void startLogin(String userName, String password) {
        // The credentials are ignored and the page only goes back to its first screen, because the
        // actual login happens inside the web page.
        page.showFirstPage();
    }

    @Override
    protected boolean isLoginMode() {
        return false;
    }

    @Override
    protected ThirdPartyLogin createThirdApi() {
        // Any login type not listed here gets a NoopAuthProvider, so callers always receive a
        // provider object.
        switch(loginType) {
            case STEAM:
                return new SteamApi();
            case PSN:
                return new PsnApi();
            case INHERIT:
                return new InheritLogin();
            default:
                return new NoopAuthProvider();
        }
    }

    @Override
    public void handleApiLoginCancel() {
        if (page != null) {
            page.notifyClose();
        }
    }

    @Override
    public void notifyResult(int code, ErrorInfo error) {
        // Need-login codes clear the token of the last account and save it again, so the record
        // stays in the list but cannot log in by itself; quick-login flows skip this.
        if (SdkException.isNeedLogin(code)) {
            if (lastAccount != null && !LoginMode.isQuickLogin(loginData.loginType)) {
                lastAccount.token = null;
                new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().saveLogin(lastAccount);
            }
            uiHandler.onFailure(error);
        } else if (SdkException.isAccountLocked(code)) {
            uiHandler.onCodeResult(code, error);
        } else if (loginData != null && (loginData.loginType == LoginMode.INHERIT_LOGIN || loginData.loginType == LoginMode.DYNAMIC_WEB)) {
            uiHandler.onCodeResult(10003, new ErrorInfo(10003, ""));
        } else {
            // Every other code is translated through SdkException.mapErrorCode, while the original
            // error info is passed on.
            uiHandler.onCodeResult(SdkException.mapErrorCode(code), error);
        }
    }

    @Override
    public boolean onCancel() {
        if (page == null) {
            return false;
        }
        // True means the web page used the back action to navigate back; otherwise the page is
        // told to close, and false lets the caller go on with the cancel.
        if (page.goBackIfPossible()) {
            return true;
        }
        page.notifyClose();
        return false;
    }

    private void handleLoginResult(final UserInfo account, boolean isGuest, LoginInfo loginInfo) {
        // API logins are not written to the local login record.
        if (!useApiLogin) {
            new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().saveLogin(loginInfo);
        }
        account.currentLoginType = loginInfo.loginType;
        // The device id reported to uiHandler comes from DeviceStore, or is an empty string when
        // no device info is stored.
        AuthInfo lastAuth = DeviceStore.getInstance(activity, SdkManager.getInstance().getGameId()).getDeviceInfo();

        // Inherit login reports only after the user confirms the success dialog, and it reads the
        // device id again from AccountDatabase inside the click handler.
        if (loginData != null && loginData.loginType == LoginMode.INHERIT_LOGIN) {
            DialogHelper.AlertDialogs.simpleDialog(activity,
                    activity.getString(R.string.netease_mpay_oversea__inherit_login_success),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AuthInfo authInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getDevice().getDeviceInfo();
                            resultListener.handleResult(new LoginResultHandler.LoginSuccessResult(loginData.loginType, authInfo != null ? authInfo.deviceId : "", account), loginData.getCallback());
                        }
                    }
            ).execute();
        } else {
            uiHandler.onStateChanged(lastAuth != null ? lastAuth.deviceId : "", account, isGuest);
        }
    }


    public void login(final UserInfo account) {
        // If the account lists its login types and the requested one is not among them, the first
        // listed type is used, e.g. requested GUEST with types [EMAIL] gives target EMAIL and
        // isGuest false; target only feeds isGuest.
        LoginType target = loginType;
        if (account.loginTypes != null && !account.loginTypes.isEmpty() && !account.loginTypes.contains(target)) {
            target = account.loginTypes.get(0);
        }
        if (account.currentLoginType == null) {
            // 未设置当前登录方式时，补上当前方式
            account.currentLoginType = loginType;
        }
        final boolean isGuest = LoginType.GUEST == target;
        final LoginInfo loginInfo = new LoginInfo.Builder(account.uid, account.token,
                account.accessToken, account.username, loginType, account.boundAccountIds, account.loginTypes, account.quickLoginEnabled)
                .setPrevious(lastAccount)
                .setSecurityEmail(account.securityEmail)
                .setAgeStatus(account.ageStatus)
                .setMinorStatus(account.minorStatus)
                .markBindSource(loginData.loginType)
                .build();
        // The permission page is shown first only when the login info is of type GUEST, image
        // saving is off, permission requests are enabled and WRITE_EXTERNAL_STORAGE is not held;
        // any other case handles the result at once.
        if (loginInfo != null && loginInfo.loginType != LoginType.GUEST || SdkManager.getSettings().saveImage || !SdkManager.getInstance().isEnableRequestPermission()
                || PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            handleLoginResult(account, isGuest, loginInfo);
        } else {
            // The result is handled whether or not permission was granted; canSaveImage is not
            // used.
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean canSaveImage) {
                    handleLoginResult(account, isGuest, loginInfo);
                }
            });
        }
    }

    public void requestWebFocus() {
        if (page != null) {
            page.requestWebFocus();
        }
    }

    public View createPageView(int cutoutHeight, ViewGroup parent, WebViewController.WebViewCallback callback) {
        String url = getUrl();
        Logger.log("url:" + url);

        // Without a URL or a page nothing can be shown, so a close result is sent, the host is
        // finished and null is returned; callers must accept a null view.
        if (TextUtils.isEmpty(url) || page == null) {
            resultListener.handleResult(new LoginResultHandler.CloseViewResult(), loginData.getCallback());
            resultListener.finish();
            return null;
        }

        page.setPageUrl(url);
        page.setListener(callback);
        return page.createView(cutoutHeight, parent);
    }


    public View getPageView() {
        return page != null ? page.getContentView() : null;
    }

    protected String getUrl() {
        // lastAccount is loaded from the stored login record on first use and reused on later
        // calls.
        if (lastAccount == null) {
            lastAccount = new AccountDatabase(activity, appId).getLogin().getLoginInfo();
        }

        // A known loginType leads to a bind-code page; with UNKNOWN the URL is the token in
        // loginData, or null when it is empty.
        if (loginType != LoginType.UNKNOWN) {
            // 1、补充bind_codeurl需要使用的参数
            String bindMode = null;
            String bindUid = null;
            String bindToken = null;
            // For quick login the bind data comes from the quick-login record that matches
            // loginData.account. bindMode gets its uid whenever a record is found, but uid and
            // token are sent only for QUICK_LOGIN_BIND.
            if (LoginMode.isQuickLogin(loginData.loginType)) {
                AccountResult quickAccount = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getQuickLogin().find(loginData.account);
                bindMode = quickAccount != null ? quickAccount.uid : null;
                if (LoginMode.QUICK_LOGIN_BIND == loginData.loginType && quickAccount != null) {
                    bindUid = quickAccount.uid;
                    bindToken = quickAccount.token;
                }
            } else if (lastAccount != null) {
                // Otherwise the last logged-in account supplies bindMode, and only BIND_USER and
                // API_BIND flows also send its uid and token.
                bindMode = lastAccount.uid;
                if (LoginMode.BIND_USER == loginData.loginType || LoginMode.API_BIND == loginData.loginType) {
                    bindUid = lastAccount.uid;
                    bindToken = lastAccount.token;
                }
            }

            // 2、组装url
            AuthInfo authInfo = new AccountDatabase(activity, appId).getDevice().getDeviceInfo();
            // Missing device info becomes an empty device id in the URL.
            return SignedUrlRequest.BindCodeUrl.buildUrl(activity, appId, authInfo != null ? authInfo.deviceId : "", bindMode, bindUid, bindToken, loginData.loginType, loginType);
        }

        if (loginData != null && !TextUtils.isEmpty(loginData.token)) {
            return loginData.token;
        }
        return null;
    }
    /**
     * Stays null until setPage is called; every method that uses it checks for null first.
     */
    private WebViewController page;
    /**
     * Read once from the game id when the object is built.
     */
    private String appId = SdkManager.getInstance().getGameId();

    public void setPage(WebViewController page) {
        this.page = page;
    }

    public LoginPage(Activity activity, LoginType loginType, TransmissionData.LoginData loginData,
                     LoginResultHandler resultListener) {
        super(activity, loginType, loginData, resultListener);
    }

    public void showFirstPage() {
        if (page != null) {
            page.showFirstPage();
        }
    }

    public void showLoading() {
        if (page != null) {
            page.showLoading();
        }
    }

}
