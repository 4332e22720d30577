package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel of the SDK: the main one, which the game calls through SdkMgr.getInst(), or a plug-in
 * in sdkInstMap (pay and second channels) or loginSdkInstMap (login channels), keyed by
 * getChannel(). Each channel has its own properties and reads the main channel's, which hold the
 * config, for the keys it hasn't set. Results reach the game through the callbacks below
 * (loginDone, checkOrderDone, extendFuncCall, …) and SdkMgr's listener.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    private static final String[] COMMON_PROPS = {"UIN", "SESSION", "LOGIN_STAT", "USER_ID", "USR_NAME", "UEMAIL"};

    protected static final Map<String, SdkBase> sdkInstMap = new LinkedHashMap<String, SdkBase>();
    protected static final Map<String, SdkBase> loginSdkInstMap = new LinkedHashMap<String, SdkBase>();

    protected Context myCtx;
    protected boolean hasInit;
    private final Map<String, String> props = new ConcurrentHashMap<String, String>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo order);

    public abstract void upLoadUserInfo();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract String getSDKVersion();

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * The game's init: each channel not yet initialised, the plug-ins first and then this main
     * channel, whose finishInit reaches the game; then the services the properties name.
     */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        for (final SdkBase sdk : SdkMgr.channels()) {
            if (!sdk.hasInit) {
                sdk.setDebugMode(UniSdkUtils.isDebug);
                sdk.hasInit = true;
                sdk.init(sdk == this ? listener : new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        UniSdkUtils.i(TAG, sdk.getChannel() + " finishInit: " + code);
                    }
                });
                if (sdk == this) {
                    SdkMgr.startServices();
                }
            }
        }
    }

    @Override
    public void ntLogin() {
        login();
    }

    /** Every channel gets the call; each acts on the methodIds it knows. */
    @Override
    public void ntExtendFunc(String json) {
        for (SdkBase sdk : SdkMgr.channels()) {
            sdk.extendFunc(json);
        }
    }

    @Override
    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    @Override
    public String getPropStr(String key, String def) {
        String value = props.get(key);
        SdkBase main = (SdkBase) SdkMgr.getInst();
        if (value == null && main != null && main != this) {
            value = main.props.get(key);
        }
        return value != null ? value : def;
    }

    @Override
    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(getPropStr(key, null));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A null value removes the property. */
    @Override
    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    @Override
    public boolean hasFeature(String key) {
        return getPropInt(key, 0) != 0;
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    /** This install's id, made once and kept. */
    @Override
    public String getUdid() {
        SharedPreferences sp = myCtx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
        String udid = sp.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public String getDeviceId() {
        return getUdid();
    }

    /** CC_PERFORMANCE: 0 good, 1 so-so, -1 (no CC service in the build) not supported. */
    @Override
    public int getCCPerformance() {
        return getPropInt("CC_PERFORMANCE", ConstProp.CC_PERFORMANCE_NOT_SUPPORT);
    }

    @Override
    public void ntCCStartService() {
        setPropInt("CC_WINDOW_STATE", 1);
    }

    @Override
    public void ntCCStopService() {
        setPropInt("CC_WINDOW_STATE", 0);
    }

    @Override
    public int getCCWindowState() {
        return getPropInt("CC_WINDOW_STATE", 0);
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", getChannel());
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    protected void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** Forgets the logged-in user, here and on the main channel, where login channels write it. */
    protected void resetCommonProp() {
        SdkBase main = (SdkBase) SdkMgr.getInst();
        for (String key : COMMON_PROPS) {
            setPropStr(key, null);
            if (main != null) {
                main.setPropStr(key, null);
            }
        }
    }

    protected void resetFields() {
        props.clear();
        hasInit = false;
    }

    /** Adds a field (a JSON value when isJson) to SAUTH_JSON, the login data the game sends its server. */
    protected void setJFSauth(String key, String value, boolean isJson) {
        try {
            JSONObject sauth = new JSONObject(getPropStr("SAUTH_JSON", "{}"));
            sauth.put(key, isJson ? new JSONObject(value) : value);
            setPropStr("SAUTH_JSON", sauth.toString());
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "setJFSauth " + key + ": " + e.getMessage());
        }
    }

    /** Sends a client log line (channel, user, order, the caller's JSON) to JF_CLIENT_LOG_URL through the queue. */
    protected void saveClientLog(OrderInfo order, String extraJson) {
        JSONObject log = new JSONObject();
        try {
            log.put("channel", getChannel());
            log.put("uid", getPropStr("UIN"));
            log.put("udid", getUdid());
            if (order != null) {
                log.put("order", OrderInfo.obj2Json(order));
            }
            log.put("extra", new JSONObject(extraJson));
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "saveClientLog: " + e.getMessage());
        }
        UniSdkUtils.d(TAG, "client log: " + log);
        String url = getPropStr("JF_CLIENT_LOG_URL");
        if (!TextUtils.isEmpty(url)) {
            HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_COMMON).post(url, log.toString(), false, null);
        }
    }

    // Results, handed to the game.

    protected void loginDone(int code) {
        if (code == 0) {
            SdkMgr.showProtocol(getPropStr("UIN"));
        }
        SdkMgr.callback("loginDone", code);
    }

    protected void logoutDone(int code) {
        SdkMgr.callback("logoutDone", code);
    }

    protected void checkOrderDone(OrderInfo order) {
        SdkMgr.callback("checkOrderDone", order);
    }

    public void extendFuncCall(String json) {
        SdkMgr.callback("extendFuncCall", json);
    }

    public void shareFinished(boolean success) {
        SdkMgr.callback("shareFinished", success);
    }

    protected void queryMyAccountFinished(AccountInfo info) {
        SdkMgr.callback("queryMyAccountFinished", info);
    }

    protected void queryFriendListFinished(List<AccountInfo> list) {
        SdkMgr.callback("queryFriendListFinished", list);
    }

    protected void queryFriendListInGameFinished(List<AccountInfo> list) {
        SdkMgr.callback("queryFriendListInGameFinished", list);
    }

    protected void queryAvailablesInviteesFinished(List<AccountInfo> list) {
        SdkMgr.callback("queryAvailablesInviteesFinished", list);
    }

    protected void querySkuDetailsDone(List<SkuDetailsInfo> list) {
        SdkMgr.callback("querySkuDetailsDone", list);
    }

    protected void updateRankFinished(boolean success) {
        SdkMgr.callback("updateRankFinished", success);
    }

    protected void updateAchievementFinished(boolean success) {
        SdkMgr.callback("updateAchievementFinished", success);
    }

    protected void onQuestCompleted(String questId) {
        SdkMgr.callback("onQuestCompleted", questId);
    }

    // What a channel may support; by default it doesn't.

    public void setDebugMode(boolean debug) {
    }

    public void switchAccount() {
    }

    public void guestBind() {
    }

    public boolean isBinded(String authName) {
        return false;
    }

    public int getAuthType() {
        return 0;
    }

    public String getAuthTypeName() {
        return "";
    }

    public Map<String, String> getJfPaylMap(OrderInfo order) {
        return new HashMap<String, String>();
    }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo order) {
        return new HashMap<String, String>();
    }

    public void extendFunc(String json) {
    }

    public void share(ShareInfo info) {
    }

    public void updateRank(String leaderboardId, double score) {
    }

    public void queryRank(QueryRankInfo info) {
    }

    public void displayLeaderboard(String leaderboardId) {
    }

    public void displayAchievement() {
    }

    public void updateAchievement(String achievementId, int step) {
    }

    public void updateEvent(String eventId, int value) {
    }

    public void displayQuests(int[] questIds) {
    }

    public void queryFriendList() {
    }

    public void queryFriendListInGame() {
    }

    public void queryAvailablesInvitees() {
    }

    public void queryMyAccount() {
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void showConversation() {
    }

    public void showFAQs() {
    }

    public void setUserIdentifier(String userIdentifier) {
    }

    public void querySkuDetails(String itemType, List<String> skus) {
    }

    public void queryInventory() {
    }

    protected void queryInventory4PromoCodes() {
    }

    public void consume(OrderInfo order) {
    }

    public void removeCheckedOrders(String orderId) {
    }

    public List<OrderInfo> getCheckedOrders() {
        return new ArrayList<OrderInfo>();
    }

    protected void trackCustomEvent(String eventName, String json) {
    }

    @Override
    public void ntTrackCustomEvent(String eventName, String json) {
        trackCustomEvent(eventName, json);
    }

    public void setFloatBtnVisible(boolean visible) {
    }

    public void ntSetFloatBtnVisible(boolean visible) {
        setFloatBtnVisible(visible);
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void exit() {
        resetFields();
    }
}
