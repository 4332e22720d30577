package com.netease.mpay.oversea.web;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The page's side of the bridge: the injected script sends each call as an alert whose text is
 * {"method": name, "data": value, "code": number}; dispatch hands it to the InjectedJsInterface.
 */
class InjectedBridgeApi {
    private final Activity activity;
    private final Config config;
    private final InjectedJsInterface jsInterface;

    InjectedBridgeApi(Activity activity, Config config, InjectedJsInterface jsInterface) {
        this.activity = activity;
        this.config = config;
        this.jsInterface = jsInterface;
    }

    /** The configuration the injected script starts with. */
    String getSdkConfig() {
        try {
            return new JSONObject().put("landscape", config.isLandscape).put("version", config.versionCode)
                    .put("debug", config.debug).put("package", activity.getPackageName()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Whether the alert was a bridge call. */
    boolean dispatch(String message) {
        final JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (Exception e) {
            return false;
        }
        final String method = call.optString("method");
        final String data = call.has("data") ? String.valueOf(call.opt("data")) : "";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invoke(method, data, call.optInt("code"));
            }
        });
        return true;
    }

    private void invoke(String method, String data, int code) {
        switch (method) {
            case "alert":
                jsInterface.alert(data);
                break;
            case "toast":
                jsInterface.toast(data);
                break;
            case "closeWindow":
                jsInterface.closeWindow();
                break;
            case "saveMigrateCode":
                jsInterface.saveMigrateCode(data);
                break;
            case "saveToClipboard":
                jsInterface.saveToClipboard(data);
                break;
            case "onUserLogin":
                jsInterface.onUserLogin(data);
                break;
            case "onError":
                jsInterface.onError(code, data);
                break;
            case "onVerify":
                jsInterface.onVerify(data);
                break;
            case "getSDKToken":
                jsInterface.getSDKToken();
                break;
            case "screenShot":
                jsInterface.screenShot();
                break;
            case "onReady":
                jsInterface.onReady();
                break;
            default:
                Logger.log("unknown bridge call:" + method);
        }
    }
}
