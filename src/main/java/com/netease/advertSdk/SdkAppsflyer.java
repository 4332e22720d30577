package com.netease.advertSdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAppsflyer {

	private static final String TAG = "SdkAppsflyer";

	private static String devKey = null;
	private static Context ctx = null;
	private static String currencyCode = null;
	/**
	 * 初始化方法
	 * @param context
	 * @param key
	 * @param currencyCode
	 */
	public static void init(Context context, String key, String currencyCode) {
		Log.i(TAG, "appsflyer init!");
		devKey = key;
		ctx = context;
		SdkAppsflyer.currencyCode = currencyCode;
		if (TextUtils.isEmpty(devKey)) {
			Log.e(TAG, "devKey is null");
			return;
		}
		if (ctx == null) {
			Log.e(TAG, "ctx is null");
			return;
		}

		String afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		String afAppUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
		Log.d(TAG, "afUid = " + afUid + ", afAppUserId = " + afAppUserId);
		AdvertMgr.getInst().setPropStr("APPSFLYER_UID", afUid );
		AdvertMgr.getInst().setPropStr("APPSFLYER_APP_USER_ID", afAppUserId );
		
		// 通知服务端记录deeplink
		String uri = SdkMgr.getInst().getPropStr("START_INTENT_URI");
		if (!TextUtils.isEmpty(uri)) {
			Intent intent;
			try {
				intent = Intent.parseUri(uri, 0);
				Activity act = new Activity();
				act.setIntent(intent);
				AppsFlyerLib.getInstance().sendDeepLinkData(act);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 不收集imei android id
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);

		if (!TextUtils.isEmpty(currencyCode)) {
			AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
		}
	}

	/**
	 * login回调
	 * @param userId
	 */
	public static void handleLogin(String userId) {
		if(ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}

		Map<String, Object> eventValue = null;

		AppsFlyerLib.getInstance().trackEvent(ctx, "af_login", eventValue);
	}


	/**
	 * 注册回调
	 * @param method
	 */
	public static void handleRegister(String method) {
		if(ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}
		Log.d(TAG, "method = " + method);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(method)) {
			eventValue.put("af_registration_method", method);
		}
		AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
	}

	/**
	 * 等级回调
	 * @param level
	 */
	public static void handleLevel(String level) {
		if (TextUtils.isEmpty(level)) {
			Log.e(TAG, "level is null");
			return;
		}
		if(ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}
		Log.d(TAG, "level = " + level);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_level", level);
		AppsFlyerLib.getInstance().trackEvent(ctx, "af_level_achieved", eventValue);
	}

	/**
	 * 购买回调
	 * @param money
	 */
	public static void handlePurchase(String money) {
		if (TextUtils.isEmpty(money)) {
			Log.e(TAG, "money is null");
			return;
		}
		if(ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", money);

		AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
	}

	/**
	 * customer user id设置
	 * @param customerUserId
	 */
	public static void handleCustomerUserId(String customerUserId) {
		if (TextUtils.isEmpty(customerUserId)) {
			Log.e(TAG, "userId is null");
			return;
		}
		AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
	}


	public static void handleCustomEvent(String eventName, String eventValue) {
		Log.i(TAG, "SdkAppsflyer [handleCustomEvent]");
		if (TextUtils.isEmpty(eventName)) {
			Log.e(TAG, "eventName is null");
			return;
		}
		if (ctx == null) {
			Log.e(TAG, "ctx is null");
			return;
		}
		if ("stopTracking".equals(eventName)) {
			Log.i(TAG, "SdkAppsflyer [handleCustomEvent] stopTracking");
			AppsFlyerLib.getInstance().stopTracking(true, ctx);
		} else if (TextUtils.isEmpty(eventValue)) {
			AppsFlyerLib.getInstance().trackEvent(ctx.getApplicationContext(), eventName, null);
		} else if (JsonUtils.isJson(eventValue)) {
			try {
				JSONObject json = new JSONObject(eventValue);
				AppsFlyerLib.getInstance().trackEvent(ctx.getApplicationContext(), eventName, JsonUtils.jsonToMap(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "eventValue is not json");
		}
	}


	public static void onResume() {
		if (ctx != null) {
		}
	}

	public static void onPause() {
		if (ctx != null) {
		}
	}


	/**
	 * 通知服务器记录deeplink
	 */
	public static void handleDeepLink() {
		if (ctx != null) {
			AppsFlyerLib.getInstance().sendDeepLinkData((Activity)ctx);
		}
	}

	public static void appsflyerInit(Application application) {
		appsFlyerInit(application);
	}


	public static void appsFlyerInit(Application context) {
		Log.i(TAG, "SdkAppsflyer [appsFlyerInit]");
		if (context == null) {
			Log.i(TAG, "SdkAppsflyer [appsFlyerInit] " + "context is null");
			return;
		}

		// Set up the listener interface.定义监听器接口
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution]");
				if (conversionData != null) {
					Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] conversionData=" + conversionData.toString());
					AdvertMgr.getInst().setPropStr("onAppOpenAttribution", StrUtil.mapStrToJson(conversionData).toString());
					Set<String> keySet = conversionData.keySet();
					for (String attrName : keySet) {
						if ("re-engagement".equals(attrName)) {
							Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] contain re-engagement");
							AdvertMgr.getInst().trackEvent("af_re_engage", "appsflyer", "", null);
						}
					}
				} else {
					Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] conversionData is null");
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onAttributionFailure], errorMessage = " + errorMessage);
			}

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded]");
				if (conversionData != null) {
					Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded] conversionData=" + conversionData.toString());
					AdvertMgr.getInst().setPropStr("onInstallConversionDataLoaded", StrUtil.mapStrToJson(conversionData).toString());
				} else {
					Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded] conversionData is null");
				}
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.i(TAG, "SdkAppsflyer [appsFlyerInit] [onInstallConversionFailure], errorMessage = " + errorMessage);
			}
		};

		AdvertMgr.getInst().readConfig(context, "appsflyer_data");

		String isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
		Log.d(TAG, "isDebug="+isDebug);
		if ("1".equals(isDebug)) {
			Log.d(TAG, "set debug mode");
			AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
			AppsFlyerLib.getInstance().setDebugLog(true); //set to DEBUG mode for logcat
		}

		String devKey = AdvertMgr.getInst().getPropStr("APPSFLYER_DEV_KEY");
		AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
		AppsFlyerLib.getInstance().startTracking(context, devKey);
	}

}
