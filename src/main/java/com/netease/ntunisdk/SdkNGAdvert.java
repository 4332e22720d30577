/*
 * Adapts the advert manager to the unified SDK as a second, non-paying channel with a fixed
 * placeholder login. init copies the game id, a feature flag and the advertising id into AdvertMgr
 * before initializing it, then reports success. Each custom event is first relayed by reflection
 * to every other registered instance flagged INNER_MODE_ADVERTISING_CHANNEL, then parsed as JSON
 * and handed to AdvertMgr once per target ad channel. The relay targets and method are looked up
 * on the first event only and reused afterwards.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.GaidUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNGAdvert extends SdkBase {
    private static final String TAG = "UniSDK ngadvert";
    private static final String CHANNEL = "ngadvert";
    private static final String SDK_VERSION = "1.0";

    /**
     * Filled on the first relayed event; instances registered later are never added because the
     * lookup runs only while this is null.
     */
    private HashSet<SdkBase> adInstSet;
    private Method mtTrackEvent;
    /**
     * Channel keys looked for in event JSON when no ad_channel is given; being a HashSet, the
     * order in which channels get called is not defined.
     */
    private HashSet<String> advertListConst = new HashSet<String>();

    public SdkNGAdvert(Context context) {
        super(context);
        // Marks this channel as having no payment and as a second channel alongside the main one.
        setPropInt("INNER_MODE_NO_PAY", 1);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

        // 各广告方需要透传的字段名称
        initAdvertListConst();
    }

    private void initAdvertListConst() {
        advertListConst.add("appsflyer");
        advertListConst.add("adjust");
        advertListConst.add("firebase");
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.d(TAG, "init...");
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
            AdvertMgr.getInst().setPropStr("JF_GAMEID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        }
        if (SdkMgr.getInst().hasFeature("EB")) {
            AdvertMgr.getInst().setPropStr("EB", "1");
        }

        // GaidUtils 可能不存在，先检查其回调类再使用
        try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // catch below is the path taken when GaidUtils is not packaged.
            Class clz = Class.forName("com.netease.ntunisdk.base.utils.GaidUtils$Callback");
            if (clz != null) {
                UniSdkUtils.d(TAG, "GaidUtils$Callback is ready.");
                // The callback may fire later with a freshly fetched id, while the return value is
                // whatever is already cached; both paths write the same two props, so whichever
                // runs last wins.
                String gaid = GaidUtils.getCachedGaid(new GaidUtils.Callback() {
                    @Override
                    public void done(String gaid) {
                        // 异步获取gaid
                        UniSdkUtils.d(TAG, "gaid = " + gaid);
                        AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                        AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                    }
                });
                if (!TextUtils.isEmpty(gaid)) {
                    // 获取缓存过的gaid，再设一次
                    UniSdkUtils.d(TAG, "gaid = " + gaid);
                    AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                    AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The props above are set before this call, and finishInit(0) follows straight after
        // without waiting for the asynchronous GAID.
        AdvertMgr.getInst().init(this.myCtx);
        initListner.finishInit(0);
    }

    @Override
    public void login() {
        // Login needs no user interaction: a constant uid and session are stored and success is
        // reported at once.
        setPropStr("UIN", "NGAdvertUid");
        setPropStr("SESSION", "NGAdvertSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // Before login the session reads "not_login" and the uid an empty string.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void openManager() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        // Gives "1.0(6)".
        return getSDKVersion() + "(" + 6 + ")";
    }

    @Override
    public void exit() {
        AdvertMgr.getInst().exit();
    }

    @Override
    protected void trackCustomEvent(String eventName, String json) {
        // Relaying runs before the checks below, so other advertising channels get the event even
        // when the name or JSON is empty or unparsable.
        spcTrackEvent(eventName, json);

        if (TextUtils.isEmpty(eventName)) {
            UniSdkUtils.w(TAG, "eventName is empty");
        } else if (TextUtils.isEmpty(json)) {
            UniSdkUtils.w(TAG, "json param is empty");
        } else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // 1. 以json所带的ad_channel为准
                String adChannel = jsonObj.optString("ad_channel");
                if (!TextUtils.isEmpty(adChannel)) {
                    UniSdkUtils.d(TAG, "ad_channel = " + adChannel);
                    // The routing key is stripped so only the payload reaches each channel.
                    jsonObj.remove("ad_channel");
                    // For example "appsflyer;adjust" yields two trackEvent calls with the same
                    // remaining JSON; an empty piece such as between ";;" is passed on as is,
                    // while trailing empty pieces are dropped by split.
                    String adChs[] = adChannel.split(";");
                    if (adChs != null && adChs.length > 0) {
                        for (String adCh : adChs) {
                            AdvertMgr.getInst().trackEvent(eventName, adCh, jsonObj.toString(), null);
                        }
                    }
                } else {
                    // 2. 不带ad_channel，则以advertListConst中的广告方为准
                    if (advertListConst != null) {
                        // Example: {"adjust":{"k":1},"x":2} calls trackEvent only for adjust with
                        // param {"k":1}; other keys are ignored, and nothing is sent if no key
                        // matches.
                        for (String adCh : advertListConst) {
                            if (jsonObj.has(adCh)) {
                                String param = jsonObj.optString(adCh);
                                UniSdkUtils.d(TAG, "adCh = " + adCh + ", param = " + param);
                                AdvertMgr.getInst().trackEvent(eventName, adCh, param, null);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "json param parse error");
                e.printStackTrace();
            }
        }
    }

    // 工具方法：通过反射把事件同时转发给设置了INNER_MODE_ADVERTISING_CHANNEL的其他sdk实例
    private void spcTrackEvent(String eventName, String json) {
        if (adInstSet == null) {
            adInstSet = new HashSet<SdkBase>();
            try {
                Class<SdkBase> clz = SdkBase.class;
                // Reads the private instance map held by the SdkMgr singleton, which works because
                // that singleton is itself an SdkBase.
                Field instMap = clz.getDeclaredField("sdkInstMap");
                instMap.setAccessible(true);
                Map<String, SdkBase> refMap = (Map<String, SdkBase>) instMap.get(SdkMgr.getInst());
                UniSdkUtils.i(TAG, "map: " + refMap);

                for (SdkBase inst : refMap.values()) {
                    if (inst.getPropInt("INNER_MODE_ADVERTISING_CHANNEL", 0) != 0) {
                        adInstSet.add(inst);
                    }
                }
                // trackCustomEvent is protected, so it is fetched from SdkBase and made
                // accessible; invoke still dispatches to each instance's own override.
                mtTrackEvent = clz.getDeclaredMethod("trackCustomEvent", new Class[]{String.class, String.class});
                mtTrackEvent.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // If any reflection step failed, mtTrackEvent stays null and relaying is skipped; the
        // lookup is not retried because adInstSet is already non-null.
        if (mtTrackEvent != null && !adInstSet.isEmpty()) {
            for (SdkBase inst : adInstSet) {
                try {
                    mtTrackEvent.invoke(inst, new Object[]{eventName, json});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
