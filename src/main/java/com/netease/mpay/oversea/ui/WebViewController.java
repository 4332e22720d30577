/*
 * Hosts the login web page and serves as the WebViewEx listener for its page events and bridge
 * calls. createView inflates the skinned layout, wires the title bar buttons, reads the stored
 * login info and registers the web view. The view stays hidden until showFirstPage clears cookies,
 * shows it and loads pageUrl, so setPageUrl must be called before that. Page callbacks record the
 * first finished URL to decide whether back navigates within the page or closes it. Bridge
 * requests (token, screenshot, migrate code, clipboard) are answered by loading javascript: URLs
 * back into the web view. Outcomes reach the owner only through the WebViewCallback passed to
 * setListener.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.SdkException;
import com.netease.mpay.oversea.auth.model.UserInfo;
import com.netease.mpay.oversea.account.request.AccountInfoRequest;
import com.netease.mpay.oversea.channel.SdkManager;
import com.netease.mpay.oversea.login2.AlertMode;
import com.netease.mpay.oversea.login2.ErrorInfo;
import com.netease.mpay.oversea.common.util.ClipboardHelper;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.util.PermissionChecker;
import com.netease.mpay.oversea.service.AccountDatabase;
import com.netease.mpay.oversea.image.cache.ImageSaver;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.feedback.ImageUploadTask;
import com.netease.mpay.oversea.feedback.TransferImageBuilder;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.WindowUtils;
import com.netease.mpay.oversea.widget.DialogHelper.AlertDialogs;

import java.io.File;
import java.io.FileOutputStream;

public class WebViewController implements WebViewExListener {
    private Activity activity;

    /**
     * Every use is null-checked, so events are dropped silently while no callback is set.
     */
    protected WebViewCallback listener;
    /**
     * Assigned in createView; methods that may run earlier check it for null.
     */
    protected WebViewEx webView;
    protected View contentView;
    protected ProgressBar progressBar;
    protected TextView titleView;

    private ImageView backButton;
    private ImageView closeButton;

    /**
     * When true the back button is always visible. When false it appears only after the page moves
     * past the first URL.
     */
    private boolean showBackButton;

    /**
     * Read once in createView; it supplies the token and uid sent to the page.
     */
    protected LoginInfo loginInfo;

    /**
     * URL loaded by showFirstPage; it stays null until setPageUrl is called.
     */
    private String pageUrl;

    /**
     * URL of the first finished page. goBackIfPossible will not navigate past it, and the back
     * button clears it before closing.
     */
    private String firstPage;

    public interface WebViewCallback{
        void onVerify2(String verifyUrl);
        void onLoginSuccess(UserInfo user);
        void onError2(int nativeErrorCode, ErrorInfo errorInfo);
        void onClose();
    }

    public WebViewController(Activity activity) {
        // Defaults to always showing the back button.
        this(activity, true);
    }

    /**
     * 启用WebView容器中的后退按钮
     */
    public WebViewController(Activity activity, boolean showBackButton) {
        this.activity = activity;
        this.showBackButton = showBackButton;
    }

    /**
     * Its defaults (false, null) are the result for every early exit of takeScreenshot.
     */
    private static class ScreenshotResult{
        boolean success;
        String path;
    }

    /**
     * The do-while(false) lets each precondition break to the single return: a live activity, the
     * storage permission, and an existing or creatable DCIM/Camera directory. The view is drawn
     * into a bitmap of its own size and written as PNG, then announced to the media scanner.
     */
    private ScreenshotResult takeScreenshot(WebView v) {
        ScreenshotResult result = new ScreenshotResult();
        do {
            if (activity == null || activity.isFinishing()) {
                break;
            }
            if (!PermissionChecker.hasPermission(activity)) {
                break;
            }
            // create bitmap screen capture
            File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            if (!imageDir.exists()) {
                if (!imageDir.mkdirs()) {
                    break;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            try {
                String appName = SdkManager.getInstance().getAppInfo().getAppName();
                // For an app name "My Game/X" and timestamp T this yields "My_Game_X_T.png".
                String fileName = sanitizeFileName(appName + "_"
                        + PermissionChecker.timestamp() + ".png");
                File tmp = new File(imageDir, fileName);
                Logger.log("screenshot:" + tmp.getName());
                FileOutputStream fos = new FileOutputStream(tmp);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                } finally {
                    // The stream is closed even when compression throws, and that exception then
                    // reaches the outer catch.
                    fos.close();
                }
                String picPath = tmp.getAbsolutePath();

                // 通知多媒体库,in case app internal screenshot
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + picPath);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);

                result.success = true;
                result.path = picPath;
            } catch (Exception e) {
                // Any failure while writing reports no path, even if a partial file was created.
                result.success = false;
                result.path = null;
            } finally {
                // The bitmap is recycled on success and on failure alike.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // end bitmap screen capture
        } while (false);
        return result;
    }

    @NonNull
    private String sanitizeFileName(String name) {
        if (name == null) {
            return "" + System.currentTimeMillis();
        }

        String suffix = name;
        if (suffix.contains("/")) {
            suffix = suffix.replace("/", "_");
        }
        if (suffix.contains(" ")) {
            suffix = suffix.replace(" ", "_");
        }
        return suffix;
    }

    private void reportLoginError() {
        // The page is hidden and the progress bar shown before the error, code 10001 shown as a
        // toast, is passed on.
        showLoading();
        if (listener != null) {
            listener.onError2(10001, new ErrorInfo(10001, activity.getString(R.string.netease_mpay_oversea__user_center_login_error), AlertMode.TOAST, null, null));
        }
    }

    @SuppressWarnings("deprecation")
    public View createView(int layoutId, ViewGroup parent) {
        loginInfo = new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().getLoginInfo();
        contentView = SkinManager.getInstance().inflate(activity, layoutId, parent, false);
        progressBar = (ProgressBar) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__loading));
        titleView = (TextView) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_title));
        if (titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText("");
        }
        backButton = (ImageView) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_back));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there is no earlier page to return to, the button is reset, firstPage
                    // is forgotten and the page is closed.
                    if (!goBackIfPossible()) {
                        v.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
                        firstPage = null;
                        notifyClose();
                    }
                }
            });
            backButton.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        }
        ImageView refreshButton = (ImageView) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_refresh));
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadPage();
                }
            });
        }
        closeButton = (ImageView) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__title_bar_close));
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClose();
                }
            });
        }
        webView = (WebViewEx) contentView.findViewById(SkinManager.getInstance().toSkinId(R.id.netease_mpay_oversea__webview));
        // Making the web view focusable in touch mode lets page inputs take keyboard focus.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        boolean isLandscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);

        // Registers this object as the listener for page and bridge events; the session's
        // whitelist is passed along with the skin assets and the config.
        webView.registered(
                activity,
                SkinManager.getInstance().getDefaultSkin().assets,
                new Config(isLandscape, "a2.12.0", SdkManager.getInstance().isDebug()),
                SdkManager.getSession().getJsBridgeWhitelist(),
                this);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Hidden until showFirstPage makes it visible.
        contentView.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Returns this so creation and listener setup can be chained.
     */
    public WebViewController setListener(WebViewCallback listener){
        this.listener = listener;
        return this;
    }

    public void notifyClose() {
        if(listener != null){
            listener.onClose();
        }
    }

    /**
     * @param pageUrl 设置将要访问并展示的页面URL
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    final public void alert(String msg) {
        AlertDialogs.simpleDialog(activity, msg, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).execute();
    }

    public void requestWebFocus() {
        // Called when the keyboard opens. It focuses the web view only if it lacks focus and has
        // something focusable.
        if (webView == null) {
            return;
        }
        if (!webView.hasFocus() && webView.hasFocusable()) {
            webView.requestFocus();
        }
    }

    public boolean goBackIfPossible() {
        // Hides the keyboard before deciding. It returns false without navigating when there is no
        // history, when the current URL or firstPage is unknown, or when the page is already at
        // firstPage. For example, with firstPage A and current URL B it goes back and returns
        // true; at A it returns false so the caller closes.
        WindowUtils.hideKeyboard(activity);
        if (webView != null && webView.canGoBack()) {
            String url = webView.getUrl();
            Logger.log("url:" + url + ", mFirstPage:" + firstPage);
            if (url == null || firstPage == null || url.equals(firstPage)) {
                return false;
            }
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void closeWindow() {
        // Page requests to close the window are reported the same way as the close button.
        if (listener != null) {
            listener.onClose();
        }
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void showFirstPage() {
        // Cookies are cleared before loading, so the page starts without cookies left from earlier
        // visits.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        clearCookies();
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    public void showLoading() {
        // INVISIBLE keeps the page's layout space while the progress bar is shown.
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getSDKToken() {
        String token;
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) {
            token = "";
        }else {
            token = loginInfo.token;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:NMOJSBridge.Common.");
        sb.append("setSdkToken(\"");
        sb.append(token);
        sb.append("\");");
        Logger.log("QA", "getSDKToken");
        if (webView != null) {
            webView.loadUrl(sb.toString());
        } else {
            // Without a web view the token cannot be delivered, so a login error is reported
            // instead.
            reportLoginError();
        }
    }

    @SuppressWarnings("deprecation")
    protected void clearCookies() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
                android.webkit.CookieManager.getInstance().removeSessionCookies(null);
                android.webkit.CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(this.activity);
                android.webkit.CookieManager.getInstance().removeAllCookie();
                android.webkit.CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.createInstance(this.activity).sync();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * @param code 错误码
     * @param extraStr 错误信息
     */
    @Override
    public void onError(int code, String extraStr) {
        Logger.log("QA", "onError:\ncode:" + code + "\nextraStr:" + extraStr);
        String retStr = extraStr;
        if (TextUtils.isEmpty(extraStr)) {
            retStr = activity.getString(R.string.netease_mpay_oversea__user_center_login_error);
        }
        if (code == 100) {
            new AccountDatabase(activity, SdkManager.getInstance().getGameId()).getLogin().logout();
        }
        ErrorInfo errorInfo = new ErrorInfo(SdkException.mapErrorCode(code), retStr);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onError2(code, errorInfo);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (TextUtils.isEmpty(firstPage) || firstPage.equals(url)) {
            firstPage = url;
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            if (backButton != null && !showBackButton) {
                backButton.setVisibility(View.GONE);
            }
        } else {
            if (!showBackButton) {
                //noinspection ConstantConditions
                backButton.setVisibility(View.VISIBLE);
            }
            if (closeButton == null) {
                return;
            }
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        Logger.log("QA", "onProgress " + progress);
        if (progressBar == null) {
            return;
        }

        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    final public void onReady() {
        Logger.log("QA", "onReady");
    }

    /**
     * 处理webview捕捉的错误
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onError2(errorCode, new ErrorInfo(errorCode, description));
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.log("QA", "onReceivedTitle:" + title);
        // The title passes through stripHttpUrl before display.
        titleView.setText(WindowUtils.stripHttpUrl(title));
    }

    @Override
    public void onUserLogin(String userInfoJson) {
        Logger.log("QA", "onUserLogin:" + userInfoJson);
        UserInfo userInfo = AccountInfoRequest.parseAccountInfo(userInfoJson);
        showLoading();
        if (userInfo == null) {
            if (listener != null) {
                listener.onError2(10001, new ErrorInfo(10001, activity.getString(R.string.netease_mpay_oversea__user_center_login_error), AlertMode.DIALOG, null, null));
            }
            return;
        }
        if (listener != null) {
            listener.onLoginSuccess(userInfo);
        }
    }

    /**
     * @param verifyUrl 验证链接地址
     */
    @Override
    public void onVerify(String verifyUrl) {
        if(listener != null) {
            listener.onVerify2(verifyUrl);
        }
    }

    @Override
    public void saveMigrateCode(String migrateCode) {
        String appName = SdkManager.getInstance().getAppInfo().getAppName();
        String filePath = appName + "_" + PermissionChecker.timestamp() + ".png";
        if (PermissionChecker.hasPermission(activity)) {
            String fileDir = ImageSaver.getCameraDirectory();
            String tmpFilePath = new File(fileDir, filePath).getAbsolutePath();

            String suffix = PermissionChecker.formatString(activity,
                    R.string.netease_mpay_oversea__login_inherit_suffix, appName);

            Logger.log("saveMigrateCode:" + suffix);
            // An empty uid is used when no login info was loaded.
            String uid = loginInfo != null ? loginInfo.uid : "";
            new ImageUploadTask(filePath, fileDir, new TransferImageBuilder(migrateCode, uid, suffix)).execute(new Void[0]);

            if (webView == null) {
                reportLoginError();
                return;
            }

            webView
                    .loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(true, \"" + tmpFilePath + "\");");
        } else {
            webView
                    .loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(false, \"" + filePath + "\");");
        }
    }

    @Override
    public void saveToClipboard(String content) {
        // The page receives the clipboard result as a JavaScript boolean literal.
        boolean ret = ClipboardHelper.copyToClipboard(activity, content);
        webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + ret + ");");
    }

    @Override
    public void screenShot() {
        ScreenshotResult result = takeScreenshot(webView);
        Logger.log("QA", "screenshot:" + result.success + ",path = " + result.path);
        if (webView != null) {
            webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setSavedStatus(" + result.success + ", \""+ result.path +"\");");
        } else {
            reportLoginError();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String prefix : SdkManager.getSession().getUrlSchemeWhitelist()) {
            if (url.startsWith(prefix)) {
                Logger.log("jump to " + prefix);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception ignored) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    final public void toast(String msg) {
        AlertDialogs.toast(activity, msg).execute();
    }

}
