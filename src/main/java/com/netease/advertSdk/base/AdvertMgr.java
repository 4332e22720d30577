/*
 * Routes tracking events from the game to whichever ad and analytics SDK classes are present, and
 * calls them only by reflection. init reads upload settings from an asset, then takes candidate
 * class names from ntadvert_data or, failing that, from the app's dex. Each known name is stored
 * in adSdkMap under a channel key, and in most branches its config asset is merged into the shared
 * propDict, its handler gets INIT and an INIT record is posted. Later events reach one channel or
 * all of them through the handler method named after the key. Those passing checkEvent are posted
 * as JSON through a shared HTTP queue.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide singleton: the constructor is private and the only instance is created eagerly in
 * inst, so every caller shares one propDict, one adSdkMap and one HTTP queue.
 */
public class AdvertMgr {
	/**
	 * Only returned by getAdvertSDKVersion; neither postInitData nor invokeEvent puts it into the
	 * records they post.
	 */
	private final static String SDK_VERSION = "1.1.0";
	/**
	 * Used by post2SDC only when SDC_UPLOAD_URL is unset and the EB setting equals "1";
	 * SDC_INNER_UPLOAD_URL covers every other case.
	 */
	private static final String SDC_OVERSEA_UPLOAD_URL = "https://sdc-oversea.example";
	private static final String SDC_INNER_UPLOAD_URL = "https://sdc-inner.example";
	/**
	 * Serves as the log tag and as the name passed to HTTPQueue.getInstance, so init, post2SDC and
	 * exit all reach the same queue through it.
	 */
	private static final String TAG = "AdvertMgr";
	/**
	 * Prefix of the wrapper class names matched in initClass, e.g. AD_SDK_PREFFIX + "SdkAdjust"; a
	 * candidate matches only if the whole string equals the concatenation, ignoring case.
	 */
	private static final String AD_SDK_PREFFIX = "com.netease.advertSdk.";

	private static final AdvertMgr inst = new AdvertMgr();
	/**
	 * String settings read from config assets or set by callers through setPropStr. A Hashtable
	 * rejects null values, which is why setPropStr removes the key instead of storing null.
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();
	/**
	 * Set after the first init; later init calls only refresh myCtx and skip config reading, queue
	 * setup and class discovery.
	 */
	private boolean hasInit = false;
	/**
	 * Maps a channel key (for example "adjust") to the class name found for it. The key must equal
	 * the name of a public handler method in this class, because invokeEvent and invokeEventAll
	 * look the handler up by that name through reflection.
	 */
	private Map<String, String> adSdkMap = new HashMap<String, String>();
	private static final String HTTP_UTF8 = "UTF-8";
	/**
	 * Context from the latest init call. Handlers pass it to vendor init methods, and several cast
	 * it to Activity, so those channels require init to be called with an Activity.
	 */
	protected Context myCtx;
	/**
	 * Held only for getChannel and setChannel; the dispatch methods below take the channel as a
	 * parameter and do not read this field.
	 */
	private String channel;
	
	private AdvertMgr() {
	}
	
	public static AdvertMgr getInst() { return inst; }
	
	public String getAdvertSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * Callback registered with the queue in init; it returns false for every result and does
	 * nothing with the response or its transParam.
	 */
	private HTTPCallback cb = new HTTPCallback() {
		public boolean processResult(String result, String transParam) {
			return false;
		}
	};
	
	/**
	 * Must run before any tracking call. It sets myCtx, which every handler uses, and fills
	 * adSdkMap; without adSdkMap entries, invokeEvent and invokeEventAll log an error and return.
	 */
	public void init(Context ctx) {
		Log.i(TAG, "init");
		this.myCtx = ctx;
		if(hasInit == false) {
			// The queue is set up first because checkCurrentPlatform posts an INIT record for each
			// detected channel through post2SDC.
			HTTPQueue.getInstance(TAG).init(myCtx, cb);
			// Reads EB and SDC_UPLOAD_URL before discovery, so the INIT records posted during
			// discovery already go to the chosen URL.
			readLibraryConfig();
			checkCurrentPlatform(myCtx);
		} else {
			Log.i(TAG, "init again");
		}
		hasInit = true;
	}
	
	/**
	 * Loads the EB and SDC_UPLOAD_URL settings from the ntunisdk_config asset, or from
	 * ntunisdk.cfg when the first cannot be opened. Both values are stored without validation. A
	 * missing file, an empty file or a JSON parse error leaves propDict unchanged.
	 */
	private void readLibraryConfig() {
		String fileName = "ntunisdk_config";
		InputStream inputStream = null;
		AssetManager asm = myCtx.getAssets();
		try {
			// A failure here is only logged, so that the second file name can be tried below.
			inputStream = asm.open(fileName, AssetManager.ACCESS_BUFFER);
		} catch (Exception e) {
			UniSdkUtils.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
		}
		
		String jsonStr = null;
		
		try {
			// The stream is null here only when the first open failed. If ntunisdk.cfg also fails
			// to open, its IOException goes to the catch below and jsonStr stays null.
			if(inputStream == null) {
				fileName = "ntunisdk.cfg";
				inputStream = asm.open(fileName, AssetManager.ACCESS_BUFFER);
			}
			
			if(inputStream == null) {
				UniSdkUtils.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
				return;
			} else {
				// available() is taken as the whole asset length, and the asset is read in a
				// single call into a buffer of exactly that size.
				int size = inputStream.available();
				if(size == 0) {
					return;
				}
				
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				jsonStr = new String(buffer, HTTP_UTF8);
			}
		} catch (IOException e) {
			UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		}
		
		if(jsonStr == null) {
			UniSdkUtils.d(TAG, fileName + " is null");
			return;
		}
		
		UniSdkUtils.d(TAG, jsonStr);
		// The full-width colon and curly quotes look like JSON punctuation but are not. The file
		// is still parsed; the error log only points at the likely cause of a parse failure.
		if(jsonStr.contains("：")||jsonStr.contains("“")||jsonStr.contains("”")){
			UniSdkUtils.e(TAG, fileName + "包含中文特殊字符");
		}
		JSONTokener jsonParser = new JSONTokener(jsonStr);
		try {
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			// false skips StrUtil.validate, so these two values are stored exactly as written in
			// the file.
			doConfigVal(jsonObj, "EB", false);
			doConfigVal(jsonObj, "SDC_UPLOAD_URL", false);
		}catch (JSONException e) {
			UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
		}
	}
	
	/**
	 * Shortcut used for vendor settings. It always passes bSecurity=true, so the value goes
	 * through StrUtil.validate before it is stored.
	 */
	protected void doConfigVal(JSONObject jsonObj, String name) {
		doConfigVal(jsonObj, name, true);
	}
	
	/**
	 * Copies one top-level key from jsonObj into propDict. An absent key is skipped and leaves any
	 * earlier value in place. A value that getString cannot convert leaves val null and is skipped
	 * too. Numbers are converted to text by getString, so 1 is stored as "1".
	 */
	protected void doConfigVal(JSONObject jsonObj, String name, boolean bSecurity) {
		if(jsonObj.has(name) == false)
			return;

		String val = null;
		
		try {
			val = jsonObj.getString(name);
		} catch (JSONException e) {
		}
		
		if(val != null) {
			// Validation runs before storage, so getPropStr later returns the validated form.
			if(bSecurity) val = StrUtil.validate(val);
			setPropStr(name, val);
		}
	}
	
	/**
	 * Reads a per-channel config asset through myCtx and merges its known keys into propDict.
	 * Returns false when the asset is missing, unreadable or empty, and true once non-empty text
	 * was read, even if JSON parsing then fails. initClass uses this result to choose between the
	 * *_ad and plain variant of a channel. Keys from a later file overwrite earlier ones, because
	 * every channel shares propDict.
	 */
	public boolean readConfig(String fileName) {
		Log.i(TAG, "readConfig");
		Log.d(TAG, "fileName=" + fileName);
		boolean ret = false;
		String jsonStr = null;
		
		InputStream inputStream = null;
		try {
			inputStream = myCtx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);  
			int size = inputStream.available();
			// An empty asset counts as not found: the method returns false before any parsing.
			if(size == 0) {
				Log.w(TAG, fileName + " is empty");
				return ret;
			}
		    byte[] buffer = new byte[size];  
		    inputStream.read(buffer);  
		    jsonStr = new String(buffer, HTTP_UTF8);
		} catch (IOException e) {
			Log.i(TAG, fileName + " read exception");
			return ret;
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		}  
		
		// Covers bytes that decode to an empty string.
		if(TextUtils.isEmpty(jsonStr)) {
			Log.d(TAG, fileName + " is empty");
			return ret;
		}
		
		//尝试base64解码
		String specialChar = jsonStr;
		try {
			// Config text may be stored Base64-encoded. When StrUtil.isBase64 accepts it, the
			// decoded UTF-8 text is parsed instead; any decoding error falls back to the raw text.
			if(StrUtil.isBase64(jsonStr)){
				specialChar = new String(Base64.decode(jsonStr,Base64.DEFAULT), HTTP_UTF8);
			}
		}catch (Exception e) {
			specialChar = jsonStr;
			e.printStackTrace();
		}
		
		if(specialChar.contains("：")||specialChar.contains("“")||specialChar.contains("”")){
			Log.e(TAG, fileName + "包含中文特殊字符");
		}
		
		jsonStr = specialChar;
		// From here on the result is true, whether or not the JSON below parses.
		ret = true;
		JSONTokener jsonParser = new JSONTokener(jsonStr);
		try {
			// Malformed text throws JSONException here, and then none of the keys below is copied.
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			//不需要SECURITY
			doConfigVal(jsonObj, "UNISDK_SERVER_KEY", false);
			// The server key is stored unvalidated and handed to StrUtil before the remaining keys
			// are read, so every validated value below is processed after setKey has received it.
			// A file without this key passes whatever propDict already holds, possibly null.
			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
			
			//pinyou相关配置
			doConfigVal(jsonObj, "PINYOU_PARAM_A");
			doConfigVal(jsonObj, "PINYOU_CONVERSION_TYPE");
			
			//啄一啄相关配置
			doConfigVal(jsonObj, "ZYZ_SID");

			//Facebook
			doConfigVal(jsonObj, "FACEBOOK_APPID");
			
			//Chartboost
			doConfigVal(jsonObj, "CHARTBOOST_APPID");
			doConfigVal(jsonObj, "CHARTBOOST_APP_SIGNATURE");
			
			//Appsflyer
			doConfigVal(jsonObj, "APPSFLYER_DEV_KEY");
			doConfigVal(jsonObj, "APPSFLYER_CURRENCY_CODE");
			
			//Inmobi
			doConfigVal(jsonObj, "INMOBI_PROPERTY_ID");
			// Read by inmobi and inmobi_ad, where only the exact string "1" turns debug mode on.
			doConfigVal(jsonObj, "INMOBI_DEBUG_MODE");

			//Inmobi2
			doConfigVal(jsonObj, "INMOBI2_PROPERTY_ID");

			//Advertiser
			doConfigVal(jsonObj, "ADVERTISER_APPID");

			//appang
			doConfigVal(jsonObj, "APPANG_KEY");	
			
			//cashslide
			doConfigVal(jsonObj, "CASHSLIDER_APPID");
			
			//partytrack
			doConfigVal(jsonObj, "PARTYTRACK_APPID");
			doConfigVal(jsonObj, "PARTYTRACK_APPKEY");
			
			//vpon
			doConfigVal(jsonObj, "VPON_GOAL_ID");
			
			//google_analytics
			doConfigVal(jsonObj, "GOOGLE_ANALYTICS_CONFIG_XML");
			doConfigVal(jsonObj, "GOOGLE_ANALYTICS_TRACKING_ID");
			
			//adbert
			doConfigVal(jsonObj, "ADBERT_GAMEID");
			doConfigVal(jsonObj, "ADBERT_APPLYID");
			
			//nanigans
			doConfigVal(jsonObj, "NANIGANS_APP_ID");
			doConfigVal(jsonObj, "NANIGANS_DEBUG_MODE");
			doConfigVal(jsonObj, "NANIGANS_FB_APP_ID");
			
			//admob
			doConfigVal(jsonObj, "ADMOB_CONVERSION_ID");
			
			//MAT
			doConfigVal(jsonObj, "MAT_ADVERTISER_ID");
			doConfigVal(jsonObj, "MAT_CONVERSION_KEY");

			//ADJUST
			doConfigVal(jsonObj, "ADJUST_APP_TOKEN");
			doConfigVal(jsonObj, "ADJUST_DEBUG_MODE");
			
			//SINGULAR
			doConfigVal(jsonObj, "SINGULAR_API_KEY");
			doConfigVal(jsonObj, "SINGULAR_SECRET_KEY");
			
			//SEGMENT
			doConfigVal(jsonObj, "SEGMENT_WRITE_KEY");
			
			// These four share their names with events dispatched by invokeEvent. They are stored
			// like any other setting, and nothing in this class reads them back.
			doConfigVal(jsonObj, "OPEN_SESSION");
			doConfigVal(jsonObj, "INSTALL");
			doConfigVal(jsonObj, "REGISTRATION");
			doConfigVal(jsonObj, "LAUNCH");
			//调试相关
			doConfigVal(jsonObj, "DEBUG_MODE");			
		}catch (JSONException e) {
			Log.i(TAG, fileName + " config parse to json error");
		}
		
		return ret;
	}
	
	/**
	 * Same reading, Base64 handling and key list as readConfig(String), but the asset is opened
	 * from ctx instead of myCtx. It therefore does not depend on init having set myCtx, and its
	 * results still land in the shared propDict.
	 */
	public boolean readConfig(Context ctx, String fileName) {
		Log.i(TAG, "readConfig");
		Log.d(TAG, "fileName=" + fileName);
		boolean ret = false;
		String jsonStr = null;
		
		InputStream inputStream = null;
		try {
			inputStream = ctx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);  
			int size = inputStream.available();
			if(size == 0) {
				Log.w(TAG, fileName + " is empty");
				return ret;
			}
		    byte[] buffer = new byte[size];  
		    inputStream.read(buffer);  
		    jsonStr = new String(buffer, HTTP_UTF8);
		} catch (IOException e) {
			Log.i(TAG, fileName + " read exception");
			return ret;
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		}
		
		if(TextUtils.isEmpty(jsonStr)) {
			Log.d(TAG, fileName + " is empty");
			return ret;
		}
		
		//尝试base64解码
		String specialChar = jsonStr;
		try {
			if(StrUtil.isBase64(jsonStr)){
				specialChar = new String(Base64.decode(jsonStr,Base64.DEFAULT), HTTP_UTF8);
			}
		}catch (Exception e) {
			specialChar = jsonStr;
			e.printStackTrace();
		}
		
		if(specialChar.contains("：")||specialChar.contains("“")||specialChar.contains("”")){
			Log.e(TAG, fileName + "包含中文特殊字符");
		}
		
		jsonStr = specialChar;
		ret = true;
		JSONTokener jsonParser = new JSONTokener(jsonStr);
		try {
			JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
			//不需要SECURITY
			doConfigVal(jsonObj, "UNISDK_SERVER_KEY", false);
			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
			
			//pinyou相关配置
			doConfigVal(jsonObj, "PINYOU_PARAM_A");
			doConfigVal(jsonObj, "PINYOU_CONVERSION_TYPE");
			
			//啄一啄相关配置
			doConfigVal(jsonObj, "ZYZ_SID");

			//Facebook
			doConfigVal(jsonObj, "FACEBOOK_APPID");
			
			//Chartboost
			doConfigVal(jsonObj, "CHARTBOOST_APPID");
			doConfigVal(jsonObj, "CHARTBOOST_APP_SIGNATURE");
			
			//Appsflyer
			doConfigVal(jsonObj, "APPSFLYER_DEV_KEY");
			doConfigVal(jsonObj, "APPSFLYER_CURRENCY_CODE");
			
			//Inmobi
			doConfigVal(jsonObj, "INMOBI_PROPERTY_ID");
			doConfigVal(jsonObj, "INMOBI_DEBUG_MODE");

			//Inmobi2
			doConfigVal(jsonObj, "INMOBI2_PROPERTY_ID");

			//Advertiser
			doConfigVal(jsonObj, "ADVERTISER_APPID");

			//appang
			doConfigVal(jsonObj, "APPANG_KEY");	
			
			//cashslide
			doConfigVal(jsonObj, "CASHSLIDER_APPID");
			
			//partytrack
			doConfigVal(jsonObj, "PARTYTRACK_APPID");
			doConfigVal(jsonObj, "PARTYTRACK_APPKEY");
			
			//vpon
			doConfigVal(jsonObj, "VPON_GOAL_ID");
			
			//google_analytics
			doConfigVal(jsonObj, "GOOGLE_ANALYTICS_CONFIG_XML");
			doConfigVal(jsonObj, "GOOGLE_ANALYTICS_TRACKING_ID");
			
			//adbert
			doConfigVal(jsonObj, "ADBERT_GAMEID");
			doConfigVal(jsonObj, "ADBERT_APPLYID");
			
			//nanigans
			doConfigVal(jsonObj, "NANIGANS_APP_ID");
			doConfigVal(jsonObj, "NANIGANS_DEBUG_MODE");
			doConfigVal(jsonObj, "NANIGANS_FB_APP_ID");
			
			//admob
			doConfigVal(jsonObj, "ADMOB_CONVERSION_ID");
			
			//MAT
			doConfigVal(jsonObj, "MAT_ADVERTISER_ID");
			doConfigVal(jsonObj, "MAT_CONVERSION_KEY");

			//ADJUST
			doConfigVal(jsonObj, "ADJUST_APP_TOKEN");
			doConfigVal(jsonObj, "ADJUST_DEBUG_MODE");
			
			//SINGULAR
			doConfigVal(jsonObj, "SINGULAR_API_KEY");
			doConfigVal(jsonObj, "SINGULAR_SECRET_KEY");
			
			//SEGMENT
			doConfigVal(jsonObj, "SEGMENT_WRITE_KEY");
			
			doConfigVal(jsonObj, "OPEN_SESSION");
			doConfigVal(jsonObj, "INSTALL");
			doConfigVal(jsonObj, "REGISTRATION");
			doConfigVal(jsonObj, "LAUNCH");
			//调试相关
			doConfigVal(jsonObj, "DEBUG_MODE");			
		}catch (JSONException e) {
			Log.i(TAG, fileName + " config parse to json error");
		}
		
		return ret;
	}
    
	/**
	 * Returns null when the key is absent. Callers test results with TextUtils.isEmpty, which
	 * treats null and "" alike.
	 */
	public String getPropStr(String key) {
		if(propDict.containsKey(key)) return propDict.get(key);
		else return null;
	}
	
    /**
     * A null val deletes the key, since Hashtable cannot store null. Callers can also set keys
     * that no config list in this class reads, such as JF_GAMEID, UNISDK_DEVICE_ID or
     * NANIGANS_URL.
     */
    public void setPropStr(String key, String val) {
    	if(val == null) propDict.remove(key);
    	else propDict.put(key, val);
    }
    
    public String getChannel() { return this.channel; }
    public void setChannel(String channel) { this.channel = channel; }
    
	/**
	 * Posts one INIT record for a newly detected channel; source is the channel plus "log", so
	 * "adjust" gives "adjustlog". Unset device and game ids are left out: putOpt skips a null
	 * value, and Android's put(name, null) removes the key.
	 */
	private void postInitData(String channel) {
		String eventName = "INIT";
		JSONObject json = new JSONObject();
		try {
			json.put("type", eventName);
			json.put("project", "unisdk");
			json.put("source", channel + "log");
			json.put("eventName", eventName);
			json.putOpt("unisdk_deviceid", getPropStr("UNISDK_DEVICE_ID"));
			json.put("game_project", getPropStr("JF_GAMEID"));
			post2SDC(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers one candidate class name when it matches a known SDK entry point, ignoring case.
	 * Any other name returns before the logging at the end, which matters when
	 * checkCurrentPlatform feeds in every class of the dex. Registering means the channel key goes
	 * into adSdkMap, and the later invokeEvent calls rely on that key.
	 */
	private void initClass(String str) {
		// This branch registers the channel, reads pinyou_data and posts the record; unlike the
		// others it does not send INIT to its handler here.
		if ("com.ipinyou.sdk.ad.factories.AdConversionFactory".equalsIgnoreCase(str)) {
			adSdkMap.put("pinyou", str);
			readConfig("pinyou_data");
			postInitData("pinyou");
		} else if ("com.optaim.receiver.AppInstallReceiver".equalsIgnoreCase(str)) {
			adSdkMap.put("zyz", str);
			readConfig("zyz_data");
			zyz(str, "INIT", "", null);
			postInitData("zyz");
		} else if ((AD_SDK_PREFFIX + "SdkFacebook").equalsIgnoreCase(str)) {
			// readConfig's result picks the variant. When facebook_ad_data exists and is
			// non-empty, the channel is registered as facebook_ad and facebook_data is never read;
			// otherwise it becomes facebook. Only one of the two keys is stored for a given class
			// name.
			if(readConfig("facebook_ad_data")) {
				adSdkMap.put("facebook_ad", str);
				facebook_ad(str, "INIT", "", null);
				postInitData("facebook_ad");
			} else {
				adSdkMap.put("facebook", str);
				readConfig("facebook_data");
				facebook(str, "INIT", "", null);
				postInitData("facebook");
			}
		} else if ((AD_SDK_PREFFIX + "SdkAppsflyer").equalsIgnoreCase(str)) {
			adSdkMap.put("appsflyer", str);
			readConfig("appsflyer_data");
			appsflyer(str, "INIT", "", null);
			postInitData("appsflyer");
		} else if ((AD_SDK_PREFFIX + "SdkAdjust").equalsIgnoreCase(str)) {
			adSdkMap.put("adjust", str);
			readConfig("adjust_data");
			adjust(str, "INIT", "", null);
			postInitData("adjust");
		} else if ((AD_SDK_PREFFIX + "SdkSingular").equalsIgnoreCase(str)) {
			adSdkMap.put("singular", str);
			readConfig("singular_data");
			singular(str, "INIT", "", null);
			postInitData("singular");
		} else if ((AD_SDK_PREFFIX + "SdkSegment").equalsIgnoreCase(str)) {
			adSdkMap.put("segment", str);
			readConfig("segment_data");
			segment(str, "INIT", "", null);
			postInitData("segment");
		} else if ("com.chartboost.sdk.Chartboost".equalsIgnoreCase(str)) {
			adSdkMap.put("chartboost", str);
			readConfig("chartboost_data");
			chartboost(str, "INIT", "", null);
			postInitData("chartboost");
		} else if ((AD_SDK_PREFFIX + "SdkAdmob").equalsIgnoreCase(str)) {
			// Same choice as the SdkFacebook branch: a non-empty admob_ad_data registers admob_ad,
			// otherwise admob_data is read and admob is registered. The SdkInmobi branch below
			// works the same way.
			if(readConfig("admob_ad_data")) {
				adSdkMap.put("admob_ad", str);
				admob_ad(str, "INIT", "", null);
				postInitData("admob_ad");
			} else {
				readConfig("admob_data");
				adSdkMap.put("admob", str);
				admob(str, "INIT", "", null);
				postInitData("admob");
			}
		} else if ((AD_SDK_PREFFIX + "SdkInmobi").equalsIgnoreCase(str)) {
			if(readConfig("inmobi_ad_data")) {
				adSdkMap.put("inmobi_ad", str);
				inmobi_ad(str, "INIT", "", null);
				postInitData("inmobi_ad");
			} else {
				adSdkMap.put("inmobi", str);
				readConfig("inmobi_data");
				inmobi(str, "INIT", "", null);
				postInitData("inmobi");
			}
		} else if ("com.mobvista.Tracker".equalsIgnoreCase(str)) {
			adSdkMap.put("advertiser", str);
			readConfig("advertiser_data");
			advertiser(str, "INIT", "", null);
			postInitData("advertiser");
		} else if ("com.nextapps.nasrun.NASRun".equalsIgnoreCase(str)) {
			adSdkMap.put("appang", str);
			readConfig("appang_data");
			appang(str, "INIT", "", null);
			postInitData("appang");
		} else if ("kr.co.cashslide.Cashslide".equalsIgnoreCase(str)) {
			adSdkMap.put("cashslide", str);
			readConfig("cashslide_data");
			cashslide(str, "INIT", "", null);
			postInitData("cashslide");
		} else if ("it.partytrack.sdk.Track".equalsIgnoreCase(str)) {
			Log.i(TAG, TAG + " [initClass] str=" + str);
			adSdkMap.put("partytrack", str);
			readConfig("partytrack_data");
			partytrack(str, "INIT", "", null);
			postInitData("partytrack");
		} else if ("com.netease.advertSdk.VponAdvert".equalsIgnoreCase(str)) {
			adSdkMap.put("vpon", str);
			readConfig("vpon_data");
			vpon(str, "INIT", "", null);
			postInitData("vpon");
		} else if ("com.netease.advertSdk.SdkGoogleAnalytics".equalsIgnoreCase(str)) {
			adSdkMap.put("google_analytics", str);
			readConfig("google_analytics_data");
			google_analytics(str, "INIT", "", null);
			postInitData("google_analytics");
		} else if ("com.adbert.AdbertTrace".equalsIgnoreCase(str)) {
			adSdkMap.put("adbert", str);
			readConfig("adbert_data");
			adbert(str, "INIT", "", null);
			postInitData("adbert");
		} else if ("com.netease.advertSdk.SdkNanigans".equalsIgnoreCase(str)) {
			adSdkMap.put("nanigans", str);
			readConfig("nanigans_data");
			nanigans(str, "INIT", "", null);
			postInitData("nanigans");
		} else if ("com.netease.advertSdk.SdkMAT".equalsIgnoreCase(str)) {
			adSdkMap.put("mat", str);
			readConfig("mat_data");
			mat(str, "INIT", "", null);
			postInitData("mat");
		} else if ("com.netease.advertSdk.SdkFirebase".equalsIgnoreCase(str)) {
			adSdkMap.put("firebase", str);
			readConfig("firebase_data");
			firebase(str, "INIT", "", null);
			postInitData("firebase");
		} else if ("com.netease.advertSdk.Sdkmetaps".equalsIgnoreCase(str)) {
			// metaps is registered and sent INIT without reading a config asset or posting an INIT
			// record.
			adSdkMap.put("metaps", str);
			metaps(str, "INIT", "", null);
		} else {
			return;
		}
		Log.i(TAG, "initClass");
		Log.d(TAG, "class name:" + str);
	}
	
	/**
	 * Finds the SDK classes to register. Normally they come from the ntadvert_data asset as a
	 * semicolon-separated list. When that asset is missing or gives empty text, every class name
	 * in the app's own dex file is passed to initClass instead.
	 */
	private void checkCurrentPlatform(Context ctx) {
		Log.i(TAG, "checkCurrentPlatform");
		String fileName = "ntadvert_data";
		String jsonStr = null;
		InputStream inputStream = null;
		
		try {
			inputStream = ctx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
			int size = inputStream.available();
			// An empty asset is only logged; the zero-length read then yields "", and the length
			// check below selects the dex scan.
			if(size == 0) {
				Log.d(TAG, "ntadvert_data empty");
			}
		    byte[] buffer = new byte[size];  
		    inputStream.read(buffer);  
		    jsonStr = new String(buffer, HTTP_UTF8);
		} catch (IOException e) {
			Log.i(TAG, "ntadvert_data config not found");
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
			}
		}
		
		// Both a missing asset (jsonStr null) and an empty one fall through to the dex scan.
		if(jsonStr == null || jsonStr.length() <= 0) {
			Log.i(TAG, "read class from dex");
			PackageManager pm = ctx.getPackageManager();
			DexFile dexfile = null;
			Enumeration<String> enm = null;
			
			try {
				// sourceDir is the installed APK path, and DexFile lists the class names it holds.
				// Any failure while opening it ends discovery with nothing registered from the
				// scan.
				PackageInfo pInfo = pm.getPackageInfo( ctx.getPackageName() ,0);
				dexfile = new DexFile( pInfo.applicationInfo.sourceDir  );
				enm = dexfile.entries();
			}catch (Throwable e) {
				e.printStackTrace();
				return;
			}
			
			// Every entry is handed to initClass, which ignores all but the known entry-point
			// names.
			while ( enm != null && enm.hasMoreElements()) {
				String str = enm.nextElement();
				initClass(str);
			}
			
			// Closing is attempted only on API level 14 and above; a failure while closing is only
			// printed.
			if(dexfile != null && Build.VERSION.SDK_INT >= 14) {
				try {
					dexfile.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(TAG, fileName + ":" + jsonStr);
			// A value such as "A; B;" splits into "A" and " B", because Java's split drops a
			// trailing empty piece. trim then gives "B". An empty middle piece, as in "A;;B",
			// trims to "" and matches nothing.
			String[] classNames = jsonStr.split(";");
			for(String className : classNames) {
				className = className.trim();
				initClass(className);
			}
		}
	}
	
	/**
	 * Handlers share one contract: className is the class registered for the channel, and vendor
	 * entry points are static methods invoked with a null receiver. Reflection failures are
	 * printed and swallowed. For pinyou only INIT acts: a static factory createAdConversion builds
	 * an object from the two PINYOU settings, and noticeToPinyou is then called on that object.
	 */
	public void pinyou(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "pinyou");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		else {
			Log.d(TAG, "bundle=null");
		}
		
		try {
			// Throws ClassNotFoundException when the class is absent, before any event is
			// examined, so nothing below runs.
			Class.forName(className);
			if("INIT".equals(event)) {
				Class<?> cls = Class.forName(className);
				Method method = cls.getMethod("createAdConversion", Context.class, String.class, String.class);
				String param_a = getPropStr("PINYOU_PARAM_A");
				String conversionType = getPropStr("PINYOU_CONVERSION_TYPE");
				// The application context is passed here, not myCtx itself.
				Object obj = method.invoke(null, myCtx.getApplicationContext(), param_a, conversionType);
				Log.i(TAG, "calling " + "pinyou noticeToPinyou, param_a:" + param_a + ";conversionType:" + conversionType);
				method = obj.getClass().getMethod("noticeToPinyou");
				method.invoke(obj);
			}
			else if("OPEN_SESSION".equals(event)) {
				//Pinyou不需要
			} else if("REGISTRATION".equals(event)) {
				//Pinyou不需要
			} else if("INSTALL".equals(event)) {
				//Pinyou不需要
			} else if("LAUNCH".equals(event)) {
				//Pinyou不需要
			} else if("PURCHASE".equals(event)) {
				//Pinyou不需要
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only checks that the class exists. INIT then sends a broadcast whose extra carries the
	 * ZYZ_SID setting, and every other event does nothing.
	 */
	public void zyz(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "zyz");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}	else 	{
			Log.d(TAG, "bundle=null");
		}
		
		try {
			Class.forName(className);
			if("INIT".equals(event)) {
				Log.i(TAG, "calling " + "zyz interface, SID:" + getPropStr("ZYZ_SID"));
				Intent intent = new Intent("com.optaim.zyzservice.SETUP");
				intent.putExtra("com.optaim.zyzservice.SID", getPropStr("ZYZ_SID"));
				myCtx.sendBroadcast(intent);
			}
			else if("OPEN_SESSION".equals(event)) {
				//啄一啄不需要
			} else if("REGISTRATION".equals(event)) {
				//啄一啄不需要
			} else if("INSTALL".equals(event)) {
				//啄一啄不需要
			} else if("LAUNCH".equals(event)) {
				//啄一啄不需要
			} else if("PURCHASE".equals(event)) {
				//啄一啄不需要
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes events to static methods of the appsflyer wrapper. INIT falls back to
	 * APPSFLYER_CURRENCY_CODE when param is empty, so INIT with "" and a stored code passes that
	 * code as the third init argument. Any event not listed goes to handleCustomEvent(event,
	 * param).
	 */
	public void appsflyer(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "appsflyer");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			
			if("INIT".equals(event)) {
				if(TextUtils.isEmpty(param))
					param = getPropStr("APPSFLYER_CURRENCY_CODE");
				
				Method method = cls.getMethod("init", Context.class, String.class, String.class);
				String devkey = getPropStr("APPSFLYER_DEV_KEY"); 
				method.invoke(null, myCtx, devkey, param);
			} else if("OPEN_SESSION".equals(event)) {
				Method method = cls.getMethod("handleLogin", String.class);
				method.invoke(null, param);
			} else if("REGISTRATION".equals(event)) {
				Method method = cls.getMethod("handleRegister", String.class);
				method.invoke(null, param);
			} else if("INSTALL".equals(event)) {
				//不需要
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				// Appsflyer的purchase
				Method method = cls.getMethod("handlePurchase", String.class);
				method.invoke(null, param);
			} else if("ON_PAUSE".equals(event)) {
				Method method = cls.getMethod("onPause");
				method.invoke(null);
			} else if("ON_RESUME".equals(event)) {
				Method method = cls.getMethod("onResume");
				method.invoke(null);
			} else if("LEVEL".equals(event) || event.startsWith("LEVE") || event.startsWith("leve")) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("AD_SDK_CUSTOM_USERID".equals(event)) {
				Method method = cls.getMethod("handleCustomerUserId", String.class);
				method.invoke(null, param);
			} else if("AD_SDK_DEEP_LINK".equals(event)) {
				Method method = cls.getMethod("handleDeepLink");
				method.invoke(null);
			} else { // 其它事件
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every call that passes myCtx casts it to Activity, so init must have been given an Activity;
	 * a ClassCastException is not among the caught types and reaches the caller. INIT starts the
	 * SDK with the app id and signature, then forwards onCreate. Lifecycle events are forwarded
	 * one-to-one, and unlisted events are ignored.
	 */
	public void chartboost(String className, String event, String param,Bundle bundle) {
		Log.d(TAG, "chartboost");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			
			if("INIT".equals(event)) {
				Method method = cls.getMethod("startWithAppId", Activity.class, String.class, String.class);
				String appID = getPropStr("CHARTBOOST_APPID");
				String appSignature = getPropStr("CHARTBOOST_APP_SIGNATURE");
				method.invoke(null, (Activity)myCtx, appID, appSignature);

				method = cls.getMethod("onCreate", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("INSTALL".equals(event)) {
				//不需要
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				//不需要
			} else if("ON_START".equals(event)) {
				Method method = cls.getMethod("onStart", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_STOP".equals(event)) {
				Method method = cls.getMethod("onStop", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_PAUSE".equals(event)) {
				Method method = cls.getMethod("onPause", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_RESUME".equals(event)) {
				Method method = cls.getMethod("onResume", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_DESTROY".equals(event)) {
				Method method = cls.getMethod("onDestroy", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_BACKPRESSED".equals(event)) {
				Method method = cls.getMethod("onBackPressed");
				method.invoke(null);
			} else {
				//不需要
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT is skipped with an error log when ADJUST_APP_TOKEN is empty. Debug mode is on only when
	 * ADJUST_DEBUG_MODE is exactly "1", so "true" or "01" leave it off. PURCHASE and LEVEL are
	 * accepted and ignored; unlisted events go to handleCustomEvent.
	 */
	public void adjust(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "adjust");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String appToken = getPropStr("ADJUST_APP_TOKEN");
				if(TextUtils.isEmpty(appToken)) {
					Log.e(TAG, "appToken is null");
				} else {
					boolean bDebugMode = "1".equals(getPropStr("ADJUST_DEBUG_MODE"))?true:false;
					Method method = cls.getMethod("init", Context.class, String.class, boolean.class);
					method.invoke(null, myCtx, appToken, bDebugMode);
				}
			} else if("INSTALL".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("ON_PAUSE".equals(event)) {
				Method method = cls.getMethod("onPause");
				method.invoke(null);
			} else if("ON_RESUME".equals(event)) {
				Method method = cls.getMethod("onResume");
				method.invoke(null);
			} else if("ON_NEWINTENT".equals(event)) {
				// No intent is passed; the wrapper's onNewIntent is looked up with no parameters.
				Method method = cls.getMethod("onNewIntent");
				method.invoke(null);
			} else if("PURCHASE".equals(event)) {
				//此处不需要实现
			} else if("LEVEL".equals(event)) {
				//此处不需要实现
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT needs both keys non-empty. Apart from INIT and the custom user id, every event,
	 * lifecycle ones included, is forwarded to handleCustomEvent(event, param).
	 */
	public void singular(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "singular");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String apiKey = getPropStr("SINGULAR_API_KEY");
				String secretKey = getPropStr("SINGULAR_SECRET_KEY");
				if(TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
					Log.e(TAG, "apiKey or secretKey is null");;
				} else {
					Method method = cls.getMethod("init", Context.class, String.class, String.class);
					method.invoke(null, myCtx, apiKey, secretKey);
				}
			} else if("AD_SDK_CUSTOM_USERID".equals(event)) {
				Method method = cls.getMethod("handleCustomerUserId", String.class);
				method.invoke(null, param);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as singular, with the single SEGMENT_WRITE_KEY setting required for INIT.
	 */
	public void segment(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "segment");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String writeKey = getPropStr("SEGMENT_WRITE_KEY");
				if(TextUtils.isEmpty(writeKey)) {
					Log.e(TAG, "writeKey is null");;
				} else {
					Method method = cls.getMethod("init", Context.class, String.class);
					method.invoke(null, myCtx, writeKey);
				}
			} else if("AD_SDK_CUSTOM_USERID".equals(event)) {
				Method method = cls.getMethod("handleCustomerUserId", String.class);
				method.invoke(null, param);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * REGISTRATION, PURCHASE and the fallback pass the caller's Bundle through unchanged, possibly
	 * null. Lifecycle events are ignored here, unlike facebook_ad, which forwards ON_PAUSE and
	 * ON_RESUME.
	 */
	public void facebook(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "facebook");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				Method method = cls.getMethod("init", Context.class);
				method.invoke(null, myCtx);
			} else if("INSTALL".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				Method method = cls.getMethod("handleRegistration", Bundle.class);
				method.invoke(null, bundle);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("LEVEL".equals(event)) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("ON_PAUSE".equals(event)) {
				//此处不需要实现
			} else if("ON_RESUME".equals(event)) {
				//此处不需要实现
			} else if("PURCHASE".equals(event)) {
				// 调用facebook的purcharse方法
				double value = 0;
				try {
					// param carries the purchase amount as text: "6.99" gives 6.99, while a
					// non-numeric string leaves value at 0 and the purchase is still reported.
					value = Double.parseDouble(param);
				} catch(NumberFormatException e) {}
				// The lookup names the boxed Double parameter type; invoke autoboxes the double
				// value to match.
				Method method = cls.getMethod("handlePurchase", Double.class, Bundle.class);
				method.invoke(null, value, bundle);
			} else if(event != null) {
				Method method = cls.getMethod("logEvent", String.class, String.class, Bundle.class);
				method.invoke(null, event, param, bundle);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as facebook and used when the facebook_ad_data asset was found. It differs only
	 * in forwarding ON_PAUSE and ON_RESUME to the wrapper's no-argument onPause and onResume.
	 */
	public void facebook_ad(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "facebook_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				Method method = cls.getMethod("init", Context.class);
				method.invoke(null, myCtx);
			} else if("INSTALL".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				Method method = cls.getMethod("handleRegistration", Bundle.class);
				method.invoke(null, bundle);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("LEVEL".equals(event)) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("ON_PAUSE".equals(event)) {
				Method method = cls.getMethod("onPause");
				method.invoke(null);
			} else if("ON_RESUME".equals(event)) {
				Method method = cls.getMethod("onResume");
				method.invoke(null);
			} else if("PURCHASE".equals(event)) {
				// 调用facebook的purcharse方法
				double value = 0;
				try {
					value = Double.parseDouble(param);
				} catch(NumberFormatException e) {}
				Method method = cls.getMethod("handlePurchase", Double.class, Bundle.class);
				method.invoke(null, value, bundle);
			} else if(event != null) {
				Method method = cls.getMethod("logEvent", String.class, String.class, Bundle.class);
				method.invoke(null, event, param, bundle);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT needs ADMOB_CONVERSION_ID. OPEN_SESSION and CREATEROLE forward param together with the
	 * bundle, LEVEL forwards param alone, and unlisted events go to handleCustomEvent.
	 */
	public void admob(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "admob");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String conversionId = getPropStr("ADMOB_CONVERSION_ID");
				if(TextUtils.isEmpty(conversionId)) {
					Log.e(TAG, "conversionId is null");
				} else {
					Method method = cls.getMethod("init", Context.class, String.class);
					method.invoke(null, myCtx, conversionId);
				}
			} else if("INSTALL".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				Method method = cls.getMethod("handleLogin", String.class, Bundle.class);
				method.invoke(null, param, bundle);
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("CREATEROLE".equals(event)) {
				Method method = cls.getMethod("handleCreateRole", String.class, Bundle.class);
				method.invoke(null, param, bundle);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("LEVEL".equals(event)) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("ON_PAUSE".equals(event)) {
				//不需要
			} else if("ON_RESUME".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				//不需要
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as admob, including the ADMOB_CONVERSION_ID setting. The two are separate channel keys
	 * so that initClass can register either one.
	 */
	public void admob_ad(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "admob_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String conversionId = getPropStr("ADMOB_CONVERSION_ID");
				if(TextUtils.isEmpty(conversionId)) {
					Log.e(TAG, "conversionId is null");
				} else {
					Method method = cls.getMethod("init", Context.class, String.class);
					method.invoke(null, myCtx, conversionId);
				}
			} else if("INSTALL".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				Method method = cls.getMethod("handleLogin", String.class, Bundle.class);
				method.invoke(null, param, bundle);
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("CREATEROLE".equals(event)) {
				Method method = cls.getMethod("handleCreateRole", String.class, Bundle.class);
				method.invoke(null, param, bundle);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("LEVEL".equals(event)) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("ON_PAUSE".equals(event)) {
				//不需要
			} else if("ON_RESUME".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				//不需要
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT requires INMOBI_PROPERTY_ID. CREATEROLE reaches handleCustomEvent with a null param, so
	 * anything the caller put in param is not forwarded; other unlisted events pass param.
	 */
	public void inmobi(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "inmobi");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String propertyId = getPropStr("INMOBI_PROPERTY_ID");
				boolean bDebugMode = "1".equals(getPropStr("INMOBI_DEBUG_MODE"))?true:false;
				if(TextUtils.isEmpty(propertyId)) {
					Log.e(TAG, "PROPERTY_ID为空");
				} else {
					Method method = cls.getMethod("init", Context.class, String.class, boolean.class);
					method.invoke(null, myCtx, propertyId, bDebugMode);
				}
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("END_SESSION".equals(event)) {
				//不需要
			} else if("INSTALL".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("CREATEROLE".equals(event)) {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, null);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("ON_PAUSE".equals(event)) {
				//不需要
			} else if("ON_RESUME".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				//不需要
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as inmobi and reads the same INMOBI_PROPERTY_ID and INMOBI_DEBUG_MODE keys.
	 */
	public void inmobi_ad(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "inmobi_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String propertyId = getPropStr("INMOBI_PROPERTY_ID");
				boolean bDebugMode = "1".equals(getPropStr("INMOBI_DEBUG_MODE"))?true:false;
				if(TextUtils.isEmpty(propertyId)) {
					Log.e(TAG, "PROPERTY_ID为空");
				} else {
					Method method = cls.getMethod("init", Context.class, String.class, boolean.class);
					method.invoke(null, myCtx, propertyId, bDebugMode);
				}
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("END_SESSION".equals(event)) {
				//不需要
			} else if("INSTALL".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//不需要
			} else if("CREATEROLE".equals(event)) {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, null);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("ON_PAUSE".equals(event)) {
				//不需要
			} else if("ON_RESUME".equals(event)) {
				//不需要
			} else if("PURCHASE".equals(event)) {
				//不需要
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT and ON_RESUME run the same conversionTrack call with ADVERTISER_APPID, so the call is
	 * made at start-up and again on every resume. Other events are ignored.
	 */
	public void advertiser(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "advertiser");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			
			if("INIT".equals(event)) {
				String appId = getPropStr("ADVERTISER_APPID");
				if(TextUtils.isEmpty(appId)) {
					Log.e(TAG, "ADVERTISER_APPID为空");
				} else {
					Method method = cls.getMethod("conversionTrack", Context.class, String.class);
					method.invoke(null, myCtx, appId);
				}
			} else if("OPEN_SESSION".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)){
				//不需要
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("ON_RESUME".equals(event)) {
				String appId = getPropStr("ADVERTISER_APPID");
				if(TextUtils.isEmpty(appId)) {
					Log.e(TAG, "ADVERTISER_APPID为空");
				} else {
					Method method = cls.getMethod("conversionTrack", Context.class, String.class);
					method.invoke(null, myCtx, appId);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only INIT acts. run is looked up with a Context parameter, but the Activity cast still
	 * requires myCtx to be an Activity.
	 */
	public void appang(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "appang");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = null;
			cls = Class.forName(className);
			
			if("INIT".equals(event)){
				Log.i(TAG, "calling " + "appang interface, KEY:" + getPropStr("APPANG_KEY"));
				Method method = cls.getMethod("run", Context.class, String.class);
				String appkey = getPropStr("APPANG_KEY");
				method.invoke(null, (Activity)myCtx, appkey);
				Log.i(TAG, "calling " + method);
			} else if("OPEN_SESSION".equals(event)){
				//不需要
			} else if("REGISTRATION".equals(event)){
				//不需要
			} else if("INSTALL".equals(event)){
				//不需要
			} else if("LAUNCH".equals(event)){
				//不需要
			} else if("PURCHASE".equals(event)){
				//不需要
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT builds an instance instead of calling a static method: a public constructor with two
	 * parameters is given the Activity and CASHSLIDER_APPID, and appFirstLaunched is called on the
	 * new object. The final catch of Exception also covers InstantiationException and a failed
	 * Activity cast.
	 */
	public void cashslide(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "cashslide");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = null;
			cls = Class.forName(className);
			
			if("INIT".equals(event)){
				Log.i(TAG, "calling " + "cashslide interface, APPID:" + getPropStr("CASHSLIDER_APPID"));
				String appid = getPropStr("CASHSLIDER_APPID");
				Constructor<?>[] cons = cls.getConstructors();
				if(cons != null) {
					for(int i=0;i<cons.length;i++){
						Type[] types = cons[i].getGenericParameterTypes();
						// If the class has several public constructors with two parameters, each
						// is used in turn, so appFirstLaunched runs once per such constructor.
						if(types != null && types.length == 2) {
							Object obj = cons[i].newInstance((Activity)myCtx, appid);
							Method method = cls.getMethod("appFirstLaunched");
							method.invoke(obj);
							Log.i(TAG, "calling " + method);
						}
					}
				}
			} else if("OPEN_SESSION".equals(event)){
				//不需要
			} else if("REGISTRATION".equals(event)){
				//不需要
			} else if("INSTALL".equals(event)){
				//不需要
			} else if("LAUNCH".equals(event)){
				//不需要
			} else if("PURCHASE".equals(event)){
				//不需要
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT converts PARTYTRACK_APPID to an int ("1234" becomes 1234). PURCHASE reads item fields
	 * from param or from the bundle, and every other unlisted event is treated as a numeric event
	 * id.
	 */
	public void partytrack(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "partytrack");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = null;
			cls = Class.forName(className);
			
			if("INIT".equals(event)){
				Log.i(TAG, "calling " + "partytrack interface, APPID:" + getPropStr("PARTYTRACK_APPID"));
				Log.i(TAG, "calling " + "partytrack interface, APPKEY:" + getPropStr("PARTYTRACK_APPKEY"));
				Method method = cls.getMethod("start", Context.class, int.class, String.class);
				// Integer.parseInt throws an unchecked NumberFormatException, not caught here,
				// when the id is missing or not a decimal number.
				int appid = Integer.parseInt(getPropStr("PARTYTRACK_APPID"));
				String appkey = getPropStr("PARTYTRACK_APPKEY");
				method.invoke(null, (Activity)myCtx, appid, appkey);
				Log.i(TAG, "calling " + method);
			} else if("OPEN_SESSION".equals(event)){
				//不需要
			} else if("REGISTRATION".equals(event)){
				//不需要
			} else if("INSTALL".equals(event)){
				//不需要
			} else if("LAUNCH".equals(event)){
				//不需要
			} else if("PURCHASE".equals(event)) {
				String itemName = null;
				float itemPrice = 0f;
				String itemPriceCurrency = null;
				int itemNum = 1;
				// A JSON param takes precedence:
				// {"itemName":"gem","itemPrice":"1.99","itemPriceCurrency":"USD","itemNum":2}
				// calls payment("gem", 1.99f, "USD", 2). A missing key or unparsable JSON logs an
				// error and returns without calling payment.
				if(!TextUtils.isEmpty(param)) {
					try {
						JSONObject json = new JSONObject(param);
						itemName = json.getString("itemName");
						itemPrice = Float.parseFloat(json.getString("itemPrice"));
						itemPriceCurrency = json.getString("itemPriceCurrency");
						itemNum = json.getInt("itemNum");
					} catch (JSONException e) {
						Log.e(TAG, "json parse error");
						e.printStackTrace();
						return;
					}
				} else {
					// With an empty param the values come from the bundle. getFloat and getInt
					// return 0 for absent keys, so itemNum becomes 0 rather than the default 1 in
					// that case.
					itemName = bundle.getString("itemName");
					itemPrice = bundle.getFloat("itemPrice");
					itemPriceCurrency = bundle.getString("itemPriceCurrency");
					itemNum = bundle.getInt("itemNum");
				}
				
				Method method = cls.getMethod("payment", String.class, float.class, String.class, int.class);
				method.invoke(null, itemName, itemPrice, itemPriceCurrency, itemNum);
        		Log.i(TAG, "calling " + method);
    	    }		
			else {
				// Any other event string must be a decimal integer: "3" calls event(3). A
				// non-numeric event is logged as a warning, and nothing is sent.
				Method method = cls.getMethod("event", int.class);
				try{
					int int_enent = Integer.parseInt(event);
					Log.i(TAG, "calling " + "partytrack interface, int_enent:" + int_enent);
					method.invoke(null, int_enent);
				} catch(Exception e){
					Log.w(TAG, "calling " + "Exception=" + e.toString());
				}
				Log.i(TAG, "calling " + method);				
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only INIT acts. It calls onCreate with the context and VPON_GOAL_ID; other events are
	 * ignored.
	 */
	public void vpon(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "vpon");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			
			if("INIT".equals(event)) {
				String goalID = getPropStr("VPON_GOAL_ID");
				if(TextUtils.isEmpty(goalID)) {
					Log.e(TAG, "VPON_GOAL_ID为空");
				} else {
					Method method = cls.getMethod("onCreate", Context.class, String.class);
					method.invoke(null, myCtx, goalID);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT passes both settings as they are, possibly null. GOOGLE_ANALYTICS_EVENT and
	 * GOOGLE_ANALYTICS_SCREEN take their fields from the bundle, so these two events require a
	 * non-null bundle. Anything else goes to handleCustomEvent.
	 */
	public void google_analytics(String className, String event, String param, Bundle bundle) {
		Log.i(TAG, "google_analytics");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			
			if("INIT".equals(event)) {
				String configXml = getPropStr("GOOGLE_ANALYTICS_CONFIG_XML");
				String trackingId = getPropStr("GOOGLE_ANALYTICS_TRACKING_ID");
				Log.d(TAG, "configXml=" + configXml);
				Log.d(TAG, "trackingId=" + trackingId);
				Method method = cls.getMethod("init", Context.class, String.class, String.class);
				method.invoke(null, myCtx, configXml, trackingId);
			} else if("GOOGLE_ANALYTICS_EVENT".equals(event)) {
				String category = bundle.getString("category");
				String action = bundle.getString("action");
				String label = bundle.getString("label");
				Long value = null;
				// value stays null unless the bundle has the key, so the wrapper can tell "no
				// value" from 0. A bundle without "value" passes null; one holding 0L passes 0.
				if(bundle.containsKey("value")) value = bundle.getLong("value");
				String screenName = bundle.getString("screenName");
				// Long.class matches the boxed, possibly null value built above.
				Method method = cls.getMethod("sendEvent", String.class, String.class, String.class, Long.class, String.class);
				method.invoke(null, category, action, label, value, screenName);
			} else if("GOOGLE_ANALYTICS_SCREEN".equals(event)) {
				String screenName = bundle.getString("screenName");
				Method method = cls.getMethod("sendScreen", String.class);
				method.invoke(null, screenName);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only INIT acts, and only when both ids are non-empty. The game id is checked first, so when
	 * both are missing only its error is logged.
	 */
	public void adbert(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "adbert");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String gameid = getPropStr("ADBERT_GAMEID");
				String applyid = getPropStr("ADBERT_APPLYID");
				if(TextUtils.isEmpty(gameid)) {
					Log.e(TAG, "ADBERT GAMEID 为空");
				} else if(TextUtils.isEmpty(applyid)) {
					Log.e(TAG, "ADBERT APPLYID 为空");
				} else {
					Method method = cls.getMethod("send", Context.class, String.class, String.class);
					method.invoke(null, myCtx, gameid, applyid);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT needs both ids; NANIGANS_URL is optional and only warned about. NANIGANS_APP_ID is
	 * converted with Integer.valueOf ("42" gives 42) and passed as the boxed Integer that the
	 * lookup names.
	 */
	public void nanigans(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "nanigans");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String nanAppId = getPropStr("NANIGANS_APP_ID");
				String nanFbAppId = getPropStr("NANIGANS_FB_APP_ID");
				String url = getPropStr("NANIGANS_URL");
				boolean bDebugMode = "1".equals(getPropStr("NANIGANS_DEBUG_MODE"))?true:false;
				if(TextUtils.isEmpty(nanAppId)) {
					Log.e(TAG, "NANIGANS_APP_ID 为空");
				} else if(TextUtils.isEmpty(nanFbAppId)) {
					Log.e(TAG, "NANIGANS_FB_APP_ID 为空");
				} else {
					if(TextUtils.isEmpty(url)) Log.w(TAG, "url 为空");
					Method method = cls.getMethod("init", Context.class, String.class, Integer.class, String.class, boolean.class);
					method.invoke(null, myCtx, nanFbAppId, Integer.valueOf(nanAppId), url, bDebugMode);
				}
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				Method method = cls.getMethod("handleRegister", String.class);
				method.invoke(null, param);
			} else if("OPEN_SESSION".equals(event)) {
				Method method = cls.getMethod("handleLogin", String.class);
				method.invoke(null, param);
			} else if("LEVEL".equals(event)) {
				Method method = cls.getMethod("handleLevel", String.class);
				method.invoke(null, param);
			} else if("PURCHASE".equals(event)) {
				Method method = cls.getMethod("handlePurchase", String.class);
				method.invoke(null, param);
			} else if("ON_DESTROY".equals(event)) {
				// The wrapper method is looked up by the exact string onDestory. Because the name
				// is a string, the compiler cannot check that it exists.
				Method method = cls.getMethod("onDestory");
				method.invoke(null);
			} else if("TUTORIAL".equals(event)) {
				Method method = cls.getMethod("handleTutorial");
				method.invoke(null);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * INIT needs both MAT settings. ON_RESUME, ON_START and ON_STOP call no-argument wrapper
	 * methods, the other listed events are ignored, and unlisted ones go to handleCustomEvent.
	 */
	public void mat(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "mat");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				String adId = getPropStr("MAT_ADVERTISER_ID");
				if(TextUtils.isEmpty(adId)) {
					Log.e(TAG, "MAT_ADVERTISER_ID is null");
				} else {
					String cvKey = getPropStr("MAT_CONVERSION_KEY");
					if(TextUtils.isEmpty(cvKey)) {
						Log.e(TAG, "MAT_CONVERSION_KEY is null");
					} else {
						Method method = cls.getMethod("init", Context.class, String.class, String.class);
						method.invoke(null, myCtx, adId, cvKey);
					}
				}
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				//此处不需要实现
			} else if("LEVEL".equals(event)) {
				//此处不需要实现
			} else if("PURCHASE".equals(event)) {
				//此处不需要实现
			} else if("ON_DESTROY".equals(event)) {
				//此处不需要实现
			} else if("TUTORIAL".equals(event)) {
				//此处不需要实现
			} else if("ON_RESUME".equals(event)) {
				Method method = cls.getMethod("onResume"); 
				method.invoke(null);
			} else if("ON_PAUSE".equals(event)) {
				//此处不需要实现
			} else if("ON_START".equals(event)) {
				Method method = cls.getMethod("onStart");
				method.invoke(null);
			} else if("ON_STOP".equals(event)) {
				Method method = cls.getMethod("onStop");
				method.invoke(null);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs at info level and never logs the bundle. ON_START and ON_STOP pass myCtx cast to
	 * Activity, and PURCHASE forwards param to handlePurchase.
	 */
	public void metaps(String className, String event, String param, Bundle bundle) {
		Log.i(TAG, "metaps");
		Log.i(TAG, "className=" + className);
		Log.i(TAG, "event=" + event);
		Log.i(TAG, "param=" + param);

		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				Method method = cls.getMethod("init", Context.class);
				method.invoke(null, myCtx);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				//此处不需要实现
			} else if("LEVEL".equals(event)) {
				//此处不需要实现
			} else if("PURCHASE".equals(event)) {
				Method method = cls.getMethod("handlePurchase", String.class);
				method.invoke(null, param);
			} else if("ON_DESTROY".equals(event)) {
				//此处不需要实现
			} else if("TUTORIAL".equals(event)) {
				//此处不需要实现
			} else if("ON_RESUME".equals(event)) {
				//此处不需要实现
			} else if("ON_PAUSE".equals(event)) {
				//此处不需要实现
			} else if("ON_START".equals(event)) {
				Method method = cls.getMethod("onStart", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else if("ON_STOP".equals(event)) {
				Method method = cls.getMethod("onStop", Activity.class);
				method.invoke(null, (Activity)myCtx);
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only INIT and unlisted events act. Every listed lifecycle and game event is ignored, and
	 * anything else, such as a custom event name, goes to handleCustomEvent(event, param).
	 */
	public void firebase(String className, String event, String param, Bundle bundle) {
		Log.d(TAG, "firebase");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + event);
		Log.d(TAG, "param=" + param);
		if(bundle != null)
			Log.d(TAG, "bundle=" + bundle.toString());
		
		try {
			Class<?> cls = Class.forName(className);
			if("INIT".equals(event)) {
				Method method = cls.getMethod("init", Context.class);
				method.invoke(null, myCtx);
			} else if("LAUNCH".equals(event)) {
				//不需要
			} else if("REGISTRATION".equals(event)) {
				//此处不需要实现
			} else if("OPEN_SESSION".equals(event)) {
				//此处不需要实现
			} else if("LEVEL".equals(event)) {
				//此处不需要实现
			} else if("PURCHASE".equals(event)) {
				//此处不需要实现
			} else if("ON_DESTROY".equals(event)) {
				//此处不需要实现
			} else if("TUTORIAL".equals(event)) {
				//此处不需要实现
			} else if("ON_RESUME".equals(event)) {
				//此处不需要实现
			} else if("ON_PAUSE".equals(event)) {
				//此处不需要实现
			} else if("ON_START".equals(event)) {
				//此处不需要实现
			} else if("ON_STOP".equals(event)) {
				//此处不需要实现
			} else {
				Method method = cls.getMethod("handleCustomEvent", String.class, String.class);
				method.invoke(null, event, param);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one event to every registered channel by calling the handler named after its key, with
	 * the registered class name. Unlike invokeEvent, it posts nothing to the upload queue. A
	 * failure for one channel is printed, and the loop continues. The order follows HashMap
	 * iteration and is not defined.
	 */
	private void invokeEventAll(String event, String param, Bundle bundle) {
		Class<?> cls = this.getClass();
		
		// The map is empty until init has run and discovery has matched at least one class.
		if(adSdkMap == null || adSdkMap.size() < 1) {
			Log.e(TAG, "没有读取到广告SDK信息");
			return;
		}
		
		for(String channel : adSdkMap.keySet()) {
			String className = adSdkMap.get(channel);
			Method method = null;
			
			try {
				// The channel key serves as a method name, so a key without a public method of
				// that name and signature prints NoSuchMethodException and is skipped.
				method = cls.getMethod(channel, String.class, String.class, String.class, Bundle.class);
				method.invoke(this, className, event,  param, bundle);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * OPEN_SESSION goes to every channel with an empty param and no bundle, and no upload record
	 * is posted.
	 */
	public void activateApp() {
		invokeEventAll("OPEN_SESSION", "", null);
	}
	
	public void completedRegistration() {
		invokeEventAll("REGISTRATION", "", null);
	}

	/**
	 * Sends one event to one channel. Note the argument order: event first, then channel.
	 * invokeEvent also posts an upload record when checkEvent allows.
	 */
	public void trackEvent(String event, String channel, String param, Bundle bundle) {
		invokeEvent(event, channel, param, bundle);
	}
	
	/**
	 * Each map entry is channel key to param, so one call can send the same event with a different
	 * param per channel: {"adjust":"a","mat":"b"} sends the event to adjust with "a" and to mat
	 * with "b". A null or empty map does nothing.
	 */
	public void trackEvent(String event, Map<String, String> map) {
		if(map == null || map.size() <= 0)
			return;
		else {
			for(String key : map.keySet()) {
				invokeEvent(event, key, map.get(key), null);
			}
		}
	}
	
	/**
	 * Same as the map overload, except that the one bundle is shared by every channel.
	 */
	public void trackEvent(String event, Map<String, String> map, Bundle bundle) {
		if(map == null || map.size() <= 0)
			return;
		else {
			for(String key : map.keySet()) {
				invokeEvent(event, key, map.get(key), bundle);
			}
		}
	}
	
	/**
	 * Dispatches to the handler named by channel with the class stored for it, then posts an
	 * upload record when checkEvent allows. Requires at least one registered channel and a
	 * non-empty event. If the handler itself throws, the InvocationTargetException is printed and
	 * nothing is posted.
	 */
	private void invokeEvent(String event, String channel, String param, Bundle bundle) {
		Log.i(TAG, TAG + " [invokeEvent]  event=" + event + ", chnl=" + channel + ", param=" + param);
		if(adSdkMap == null || adSdkMap.size() < 1) {
			Log.e(TAG, "没有读取到广告SDK信息");
			return;
		}
		
		if(TextUtils.isEmpty(event)) {
			Log.e(TAG, "事件为空");
			return;
		}

		Class<?> cls = this.getClass();

		Method method = null;
		
		try {
			// channel must name a handler method such as "adjust"; any other string prints
			// NoSuchMethodException and nothing is posted.
			method = cls.getMethod(channel, String.class, String.class, String.class, Bundle.class);
			Log.i(TAG, TAG + " [invokeEvent] calling method=" + method);
			method.invoke(this, adSdkMap.get(channel), event, param, bundle);
			// checkEvent runs only after the handler returned, so filtered events still reach the
			// SDK but are not uploaded.
			if(checkEvent(event, channel)) {
				JSONObject json = new JSONObject();
				try {
					json.put("type", event);
					json.put("project", "unisdk");
					json.put("source", channel + "log");
					json.put("eventName", event);
					json.put("game_project", getPropStr("JF_GAMEID"));
					// udid comes from SdkMgr, while the device id comes from propDict and is
					// omitted when unset.
					json.put("udid", SdkMgr.getInst().getUdid());
					json.putOpt("unisdk_deviceid", getPropStr("UNISDK_DEVICE_ID"));
					if(!TextUtils.isEmpty(param))
						json.put("param", param);
					// A non-empty bundle is converted through JsonUtils into string pairs and
					// written into a separate JSONObject. Its text, not the object itself, is
					// stored under "bundle".
					if(bundle != null && bundle.size() > 0) {
						Map<String, Object> map = JsonUtils.bundle2Map(bundle);
						Map<String, String> mapStr = JsonUtils.obj2str(map);
						JSONObject jsonO = new JSONObject();
						for(Map.Entry<String,String> entry : mapStr.entrySet()) {
							jsonO.put(entry.getKey(), entry.getValue());
						}
						json.put("bundle", jsonO.toString());
					}
					Log.i(TAG, TAG + " [invokeEvent] post2SDC json=" + json.toString());
					post2SDC(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 本地事件不做上报处理
	 * @param eventName
	 * @param channel
	 * @return 是否上报
	 */
	private boolean checkEvent(String eventName, String channel) {
		// These three events are never uploaded for any channel. Lifecycle events are dropped for
		// every channel except chartboost: ON_PAUSE on adjust gives false, ON_PAUSE on chartboost
		// gives true, and PURCHASE on any channel gives true.
		if("AD_SDK_CUSTOM_USERID".equals(eventName)
			|| "INSTALL".equals(eventName)
			|| "LAUNCH".equals(eventName)) 
		{
			return false;
		}
		if("chartboost".equals(channel)) return true;
		else if("ON_BACKPRESSED".equals(eventName)
			|| "ON_DESTROY".equals(eventName)
			|| "ON_PAUSE".equals(eventName)
			|| "ON_RESUME".equals(eventName)
			|| "ON_START".equals(eventName)
			|| "ON_STOP".equals(eventName)) 
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Queues one JSON record as a POST. The target is SDC_UPLOAD_URL when set, else the oversea
	 * URL when EB is "1", else the inner one; both settings come from readLibraryConfig.
	 * transParam "SDC" reaches the callback, which ignores it.
	 */
	private void post2SDC(String data) {
		Log.d(TAG, "jsonStr=" + data);
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		
		if(!TextUtils.isEmpty(getPropStr("SDC_UPLOAD_URL"))) {
			item.url = getPropStr("SDC_UPLOAD_URL");
		} else if("1".equals(getPropStr("EB"))) {
			item.url = SDC_OVERSEA_UPLOAD_URL;
		} else {
			item.url = SDC_INNER_UPLOAD_URL;
		}
		item.bSync = true;
		item.transParam = "SDC";
		item.setBody(data);
		
		HTTPQueue.getInstance(TAG).checkResend();
		HTTPQueue.getInstance(TAG).addItem(item);
	}

	/**
	 * Closes the shared queue. hasInit stays true, so a later init does not set the queue up
	 * again.
	 */
	public void exit() {
		HTTPQueue.getInstance(TAG).close();
	}
}
