/*
 * Chrome client that bridges a web page and native code. Once per page load, when progress reaches
 * a threshold, it reads a script asset, fills in the SDK config, may add getSDKToken functions,
 * and injects the result into the page. Calls from the page to native code arrive as alert()
 * messages, which onJsAlert hands to InjectedBridgeApi.dispatch. The getSDKToken functions are
 * added only when the current URL matches the regex built in the constructor from the host rules,
 * and only when that match covers the whole host as measured by hostEnd. Progress updates and
 * window close requests go to the InjectedJsInterface.
 */
package com.netease.mpay.oversea.web;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BridgeChromeClient extends WebChromeClient {
    private InjectedBridgeApi bridgeApi;
    private AssetManager assets;
    private InjectedJsInterface jsInterface;
    private ProgressTracker progressTracker = new ProgressTracker();

    /**
     * Per-client state that decides when the bridge script is injected; the threshold is 100 on
     * API 19 and later and 25 before that.
     */
    private class ProgressTracker {
        final int threshold = Build.VERSION.SDK_INT >= 19 ? 100 : 25;

        boolean injected = false;

        ProgressTracker() {
        }

        /**
         * Returns true once each time progress climbs past the threshold: with threshold 100,
         * progress values 10, 60, 100, 100 give false, false, true, false.
         */
        boolean shouldInjectOnce(int progress) {
            if (progress >= threshold) {
                if (injected) {
                    return false;
                }

                injected = true;
                return true;
            }

            // Any progress below the threshold rearms the tracker, so the next page load gets its
            // own injection.
            injected = false;
            return false;
        }
    }

    /**
     * Anchored URL regex of allowed hosts, or null when no rules were given; with null, no page
     * receives the getSDKToken functions.
     */
    private String bridgeUrlPattern;


    protected BridgeChromeClient(Activity activity, AssetManager assetManager, Config config, ArrayList<String> regexRules, InjectedJsInterface jsInterface) {
        this.assets = assetManager;
        bridgeApi = new InjectedBridgeApi(activity, config, jsInterface);
        this.jsInterface = jsInterface;
        if (regexRules == null || regexRules.isEmpty()) {
            bridgeUrlPattern = null;
        } else {
            // Rules are joined as raw regex alternatives, so their metacharacters count: rules
            // a\.test and b\.test give (http|https):\/\/(a\.test|b\.test){1}.
            final StringBuilder builder = new StringBuilder("(http|https):\\/\\/");
            int i = 0;
            builder.append("(");
            for (String rule : regexRules) {
                builder.append(rule);
                if (i < regexRules.size() - 1) {
                    builder.append("|");
                }
                i++;
            }
            builder.append("){1}");
            bridgeUrlPattern = builder.toString();
            Logger.log("regex:" + bridgeUrlPattern);
        }
    }

    private static int hostEnd(String url) {
        String authority = Uri.parse(url).getEncodedAuthority();
        int start = url.indexOf("://");
        if (authority == null || start < 0) {
            return url.length();
        }
        int end = start + 3 + authority.length();
        int colon = authority.lastIndexOf(':');
        // A colon counts as a port separator only if it comes after any user info and after the
        // closing bracket of an IPv6 literal, so the colons inside [::1] are kept.
        if (colon > authority.lastIndexOf('@') && colon > authority.lastIndexOf(']')) {
            end -= authority.length() - colon;
        }
        return end;
    }

    /**
     * Reads the bridge asset and reports whether its version_code line, parsed as JSON, equals
     * 2.2.0. If several lines mention version_code, the last one decides. A missing asset or an
     * unparsable line logs the exception and returns the result reached so far, which is false if
     * no line matched yet.
     */
    protected static boolean checkBridgeVersion(AssetManager assets) {
        boolean ret = false;
        InputStream inputStream = null;
        try {
            inputStream = assets.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains("version_code")) {
                    String code = new JSONObject(line.trim()).optString("version_code");
                    if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "2.2.0")) {
                        ret = true;
                    } else {
                        ret = false;
                    }

                }
            }
            inputStream.close();
        } catch (Exception e) {
            Logger.logThrowable(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.log("onCreateWindow:" + view.getUrl());
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.log("onCloseWindow:");
        // Window close requests from the page go to the native side instead of to the default
        // handling.
        jsInterface.closeWindow();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.log("onJsAlert : " + "\n" + "url:" + url + "\n" + "message :" + message);
        // Alerts carry bridge calls, such as the JSON the injected getSDKToken sends. A message
        // that dispatch accepts is confirmed and reported as handled with true; any other is
        // cancelled and false is returned.
        if (bridgeApi.dispatch(message)) {
            result.confirm();
            return true;
        } else {
            result.cancel();
            return false;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 向 WebView 注入 Js,实现 交互
        if (view == null) {
            // A null view returns before anything else, including the super call.
            return;
        }
        // Every progress value is forwarded, whether or not injection happens.
        jsInterface.onProgress(newProgress);
        if (progressTracker.shouldInjectOnce(newProgress)) {
            boolean regexOk = false;
            String curUrl = view.getUrl();
            if (!TextUtils.isEmpty(bridgeUrlPattern) && !TextUtils.isEmpty(curUrl)) {
                // only matching urls get the getSDKToken bridge
                Pattern pattern = Pattern.compile(bridgeUrlPattern);
                Matcher matcher = pattern.matcher(curUrl);
                regexOk = matcher.lookingAt() && matcher.end() >= hostEnd(curUrl);
            }
            final StringBuilder builder = new StringBuilder();
            InputStream inputStream = null;
            try {
                inputStream = assets.open("netease_mpay_webview_js/netease_mpay_oversea__bridge.data");
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(streamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // The config placeholder is replaced with bridgeApi.getSdkConfig(), so the
                    // injected script carries the SDK settings.
                    if (line.contains("sdk_config_template")) {
                        // 设置配置信息
                        builder.append(line.replace("sdk_config_template", bridgeApi.getSdkConfig()));
                        builder.append("\n");
                    } else if (line.contains("//getSDKToken")) {
                        if (regexOk) {
                            // getSDKToken stores the page's callback and raises an alert with
                            // method getSDKToken, which reaches onJsAlert; setSdkToken later
                            // passes a token to that stored callback's success.
                            final String token = "NMOJSBridgeCommon.prototype.getSDKTokenCallback = null;\n" +
                                    "        \n" +
                                    "        NMOJSBridgeCommon.prototype.setSdkToken = function (token) {\n" +
                                    "            NMOJSBridgeCommon.prototype.getSDKTokenCallback.success(token);\n" +
                                    "        };\n" +
                                    "        \n" +
                                    "        NMOJSBridgeCommon.prototype.getSDKToken = function (callback) {\n" +
                                    "            NMOJSBridgeCommon.prototype.getSDKTokenCallback = callback;\n" +
                                    "            alert(JSON.stringify({\n" +
                                    "                        \"method\": \"getSDKToken\"\n" +
                                    "                    }));\n" +
                                    "        };\n";
                            builder.append(token);
                        }
                    } else {
                        builder.append(line);
                        builder.append("\n");
                    }
                }
                inputStream.close();
            } catch (Exception e) {
                // On a read failure the exception is logged, and whatever was read before it is
                // still injected below.
                Logger.logThrowable(e);
            }

            // evaluateJavascript exists from API 19 on; older versions run the script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= 19) {
                view.evaluateJavascript(builder.toString(), null);
                Logger.log(view.getUrl() + ":load javascript:" + builder.toString());
            } else {
                view.loadUrl("javascript:" + builder.toString());
                Logger.log(view.getUrl() + ":load javascript:" + builder.toString());
            }
        }
        super.onProgressChanged(view, newProgress);
    }

}
