package com.netease.advertSdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.netease.advertSdk.base.JsonUtils;

public class SdkFacebook {
	private static final String TAG = "AdvertFacebook";
	private static Context s_ctx; // 在init()中初始化
	private static AppEventsLogger s_logger;

	// 初始化facebookSDK
	public static void init(Context ctx) {
		Log.d(TAG, "init");
		FacebookSdk.sdkInitialize(ctx.getApplicationContext());
		s_ctx = ctx;
		AppEventsLogger.activateApp(s_ctx);
		s_logger = AppEventsLogger.newLogger(ctx);
	}

	public static void logEvent(String eventName, String eventValue, Bundle bundle) {
		Log.d(TAG, "logEvent");
		Log.d(TAG, "eventName:" + eventName);
		Log.d(TAG, "eventValue:" + eventValue);
		if (bundle != null) {
			Log.d(TAG, "bundle:" + bundle.toString());
		}

		//facebook统计标准event需要valueToSum的情况在此进行处理；同时如标准event有特别的参数，需要处理eventValue与bundle的解析
		if(bundle == null && JsonUtils.isJson(eventValue)){
			//从eventValue中解析bundle，并且从eventValue中获取valueToSum（如果没有就填0.0）;
			Bundle bnd = JsonUtils.jsonStringToBundle(eventValue);
			Double value2Sum = 0.0;
			if(bnd.containsKey("FB_VALUE2SUM")){
				value2Sum = bnd.getDouble("FB_VALUE2SUM");
			}
			s_logger.logEvent(eventName, value2Sum, delValue2Sum(bnd));
		}else{
			double valueToSum = 0.0;
			try {
				valueToSum = Double.parseDouble(eventValue);
			}catch (NumberFormatException e){
			}
			s_logger.logEvent(eventName, valueToSum, bundle );
		}
	}
    private static Bundle delValue2Sum(Bundle in){
        if(in.containsKey("FB_VALUE2SUM")){
            in.remove("FB_VALUE2SUM");
        }
        return in;
    }
	// 升级回调
	public static void handleLevel(String level) {
		Log.d(TAG, "handleLevel:" + level);
		Bundle bundle = new Bundle();
		bundle.putString("fb_level", level);
		s_logger.logEvent("fb_mobile_level_achieved", 0.0, bundle);
	}

	// 启动回调
	public static void handleActivate() {
		Log.d(TAG, "handleActivate");
		s_logger.logEvent("fb_mobile_activate_app", 0.0, null);
	}

	// 注册回调
	public static void handleRegistration(Bundle bundle) {
		Log.d(TAG, "handleRegistration");
		s_logger.logEvent("fb_mobile_complete_registration", 0.0, bundle);
	}

	// 消费回调
	public static void handlePurchase(Double price, Bundle bundle) {
		Log.d(TAG, "handlePurchase");
		s_logger.logEvent("fb_mobile_purchase", price, bundle);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

}
