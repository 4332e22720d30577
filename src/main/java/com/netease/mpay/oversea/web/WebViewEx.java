/*
 * WebView subclass that restricts, configures and wires up its JavaScript bridge. Every
 * constructor removes the searchBoxJavaBridge_ interface on API 11 to 16, and
 * addJavascriptInterface is ignored below API 17. registered sets a package-named cache directory,
 * JavaScript, DOM storage, caching and viewport settings. Only when it gets a non-null listener
 * does it install a BridgeChromeClient and a WebViewClient, both of which route their callbacks to
 * that one WebViewExListener. The chrome client does this through an adapter implementing
 * InjectedJsInterface. The installed clients only see events that happen after registered runs.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;

public class WebViewEx extends WebView {
    /**
     * Set only by registered when a listener is given; null otherwise.
     */
    private BridgeChromeClient chromeClient;

    public WebViewEx(Context context) {
        super(context);
        removeSearchBoxBridge();
    }


    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    public WebViewEx(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        removeSearchBoxBridge();
    }

    /**
     * On API 11 through 16, removes the searchBoxJavaBridge_ interface so page script cannot reach
     * it; each constructor calls this right after super.
     */
    @SuppressLint("NewApi")
    private void removeSearchBoxBridge() {
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the call is dropped, so no Java object is exposed to page script on those
        // versions; the alert-based bridge in BridgeChromeClient works without it.
        if (Build.VERSION.SDK_INT >= 17) {
            super.addJavascriptInterface(object, name);
        }
    }

    /*
     * 设置 WebView 属性
     * 1. 设置开启 EnableJavascript
     * 2. 设置开启数据存储
     * 3. 设置开启应用缓存
     * 4. 设置开启广范网页视图、网页自适应
     * 5. 设置默认文本编码格式
     * 6. 设置 ChromeClient、ViewClient,回调 InjectedJsInterface 接口
     */
    @TargetApi(16)
    @SuppressLint("SetJavaScriptEnabled")
    public void registered(Activity activity, AssetManager manager, Config config, ArrayList<String> regxRules,
            final WebViewExListener listener) {
        // 创建 SDK 缓存目录
        File sdkCache = new File(activity.getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        // The cache directory sits under the application cache dir and is named after the package
        // of the runtime class; it is created once and reused after that.
        if (!sdkCache.exists()) {
            sdkCache.mkdir();
        }
        Logger.logFormat("QA", "sdkCacheDir:" + sdkCache.toString());
        getSettings().setAppCachePath(sdkCache.getAbsolutePath());
        // App cache limit of 16 MiB: 16*1024*1024 = 16,777,216 bytes.
        getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        // 默认文本编码格式
        getSettings().setDefaultTextEncodingName("UTF-8");
        // 启动 JavaScript 通道
        getSettings().setJavaScriptEnabled(true);
        // 开启网站持久存储，比如 localStorage 对象
        getSettings().setDomStorageEnabled(true);
        // 启动缓存
        getSettings().setAppCacheEnabled(true);
        // 广范网页视图、网页自适应
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // setAllowUniversalAccessFromFileURLs exists from API 16 on, so the call is guarded; false
        // keeps scripts in file: pages from reading content of any origin.
        if (Build.VERSION.SDK_INT > 15) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // 设置缓存模式
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置 WebViewClient、ChromeClient
        if (listener == null) {
            // Without a listener only the settings apply: no clients are installed, so no bridge
            // script is injected and alerts get default handling.
            return;
        }
        // Each InjectedJsInterface method forwards to the listener method of the same name, so the
        // chrome client and the injected bridge report straight to the listener.
        chromeClient = new BridgeChromeClient(activity, manager, config, regxRules, new InjectedJsInterface() {
            @Override
            public void alert(String text) {
                listener.alert(text);
            }

            @Override
            public void toast(String text) {
                listener.toast(text);
            }

            @Override
            public void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public void onUserLogin(String extraData) {
                listener.onUserLogin(extraData);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onVerify(String extraData) {
                listener.onVerify(extraData);
            }

            @Override
            public void getSDKToken() {
                listener.getSDKToken();
            }

            @Override
            public void screenShot() {
                listener.screenShot();
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void saveMigrateCode(String code) {
                listener.saveMigrateCode(code);
            }

            @Override
            public void saveToClipboard(String code) {
                listener.saveToClipboard(code);
            }

        }) {
            // Page titles also go to the listener, on top of the InjectedJsInterface calls.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        };
        setWebChromeClient(chromeClient);

        // Page lifecycle events, load errors and URL override decisions go to the same listener.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Form resubmission is always accepted by sending the resend message, so reloading
                // a POST page posts the form again without asking.
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // super runs first and then the listener, for both page finished and page started.
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors are reported; failures of images, scripts and other
                // subresources are ignored here.
                if (!request.isForMainFrame()) {
                    return;
                }

                String requestUrl = null;
                String description = "";
                // The defaults of -1, an empty description and a null URL stay in place if reading
                // the request or error throws, and are then passed on.
                int errorCode = -1;
                try {
                    requestUrl = request.getUrl().toString();
                    errorCode = error.getErrorCode();
                    description = String.valueOf(error.getDescription());
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }

                listener.onReceivedError(view, errorCode, description, requestUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener decides first; if it returns false the default handling decides,
                // and true from either stops the WebView from loading the URL.
                return listener.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);

            }
        });

    }

}
