/*
 * Bridges a GM web page component to the unified SDK as a second channel without payment or login.
 * init builds one GmBridge and wires its token requests and web-close events back to the game as
 * extendFuncCall messages. The game drives the bridge in turn through JSON messages to extendFunc,
 * dispatched on methodId. Settings are written to static GmSettings fields before a page opens,
 * and lifecycle calls reach the bridge only while it exists, between init and exit.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase {

    private static final String TAG = "UniSDK gm_bridge";

    private static final String CHANNEL = "gmbridge";
    private static final String SDK_VERSION = "5.0.3";

    /**
     * Created in init and cleared in exit; extendFunc calls made outside that window fail on null
     * and end in the generic catch.
     */
    private GmBridge mGmBridge;

    public Sdkgmbridge(Context context) {
        super(context);
        //双渠道
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

        //不支持支付
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Keeps repeated init calls from creating a second bridge and registering the listeners
        // again.
        if (mGmBridge == null) {
            mGmBridge = new GmBridge(myCtx);
            mGmBridge.setDebug(UniSdkUtils.isDebug);
            mGmBridge.setTokenRequest(new ITokenRequest() {
                @Override
                public void doRequest() {
                    UniSdkUtils.d(TAG, "call TokenRequest");
                    JSONObject jo = new JSONObject();
                    try {
                        // The game is asked for a token with {"methodId":"genToken"} and answers
                        // through extendFunc with ntSetGenTokenResponse.
                        jo.put("methodId", "genToken");
                    } catch (JSONException e) {
                    }
                    extendFuncCall(jo.toString());
                }
            });

            mGmBridge.setWebCloseListener(new IWebCloseListener() {
                @Override
                public void onWebClose() {
                    JSONObject jo = new JSONObject();
                    try {
                        // Tells the game the web page closed, over the same extendFuncCall path.
                        jo.put("methodId", "onWebClose");
                    } catch (JSONException e) {
                    }
                    extendFuncCall(jo.toString());
                }
            });
        }
        // Reported as success at once; nothing here waits on the bridge.
        listener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void ntSetFloatBtnVisible(boolean visible) {

        super.ntSetFloatBtnVisible(visible);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginUid() {
        // This channel has no account of its own, so uid and session are null.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
        if (mGmBridge != null) {
            mGmBridge.destroy();
            // Cleared so later resume and pause calls see no bridge, and a new init builds a fresh
            // one.
            mGmBridge = null;
        }
    }

    @Override
    public void sdkOnResume() {
        if (mGmBridge != null) {
            mGmBridge.sdkOnResume();
        }
    }

    @Override
    public void sdkOnPause() {
        if (mGmBridge != null) {
            mGmBridge.sdkOnPause();
        }
    }

    @Override
    public void extendFunc(final String msgStr) {
        UniSdkUtils.d(TAG, "extendFunc : " + msgStr);
        try {
            JSONObject jo = new JSONObject(msgStr);
            String methodId = jo.optString("methodId");
            // An unknown or missing methodId falls through every branch and does nothing.
            if ("ntSetGMProp".equals(methodId)) {
                initGmBridgeProp(jo);
            } else if ("ntSetRoleId".equals(methodId)) {
                String roleId = jo.optString("roleId");
                mGmBridge.setRoleId(roleId);
            } else if ("ntOpenGMPage".equals(methodId)) {
                // Only switches the tips on; any value other than "1" leaves the earlier setting
                // in place.
                if ("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
                    GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }
                // Copied on each page open, so later changes to the SdkMgr props take effect on
                // the next open.
                GmSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS");
                GmSettings.UNISDK_PERMISSION_TIPS2 = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS2");
                // 更新User-Agent中的渠道
                GmSettings.USERAGENT_CHANNEL = SdkMgr.getInst().getChannel();
                String refer = jo.optString("refer");
                mGmBridge.openGMPage(refer);
            } else if ("ntSetGenTokenResponse".equals(methodId)) {
                String response = jo.optString("response");
                mGmBridge.setGenTokenResponse(response);
            } else if ("ntSetFloatBtnVisible".equals(methodId)) {
                boolean visible = jo.optBoolean("visible");
                mGmBridge.setFloatBtnVisible(visible);
            } else if ("ntReceiveMessage".equals(methodId)) {
                String message = jo.optString("message");
                mGmBridge.receiveMessage(message);
            } else if ("ntDestroy".equals(methodId)) {
                mGmBridge.destroy();
            } else if ("gmbridge_call_js".equals(methodId)) {
                String params = jo.optString("params");
                GMWebviewActivity webActivity = GMWebviewActivity.getInstance();
                if (webActivity != null) {
                    // Sent only while a web page is showing; otherwise the params are dropped.
                    webActivity.jsCallback(params,"gmsdk.gmbridge_call_js");
                }
            } else if ("getUserTicketRes4gm".equals(methodId)) {
                String params = jo.optString("result");
                GMWebviewActivity webActivity = GMWebviewActivity.getInstance();
                if (webActivity != null
                        && !TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
                    webActivity.jsCallback(params,GMWebviewActivity.getUserTicketCallbackFunc);
                }
            }
        } catch (Exception e) {
            // Parse errors and null-bridge failures alike end here, logging only the message.
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    private void initGmBridgeProp(JSONObject jo) {
        // optInt gives 0 for missing or non-numeric keys, so every message resets each omitted
        // setting to 0.
        GmSettings.ORIENTATION = jo.optInt("orientation");
        GmSettings.THEME_TRANSLUCENT = jo.optInt("theme_translucent");
        GmSettings.CUTOUT_MODE_SHORT_EDGES = jo.optInt("cutout_mode_short_edges");
        GmSettings.CUTOUT_MARGIN = jo.optInt("cutout_margin");
        GmSettings.MODIFY_USERAGENT = jo.optInt("modify_useragent");
        String language = jo.optString("language");
        // Language is applied only when given, unlike the numeric settings.
        if(!TextUtils.isEmpty(language)){
            mGmBridge.setLanguage(language);
        }
    }
}
