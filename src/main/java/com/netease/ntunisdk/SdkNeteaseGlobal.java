/*
 * Adapts the MpayOverseaApi account and payment SDK to the SdkBase channel interface. init builds
 * a GameConfig from properties and creates mSdkInstance, which every other entry point needs; most
 * of them only log and return while it is null. Login, bind, unbind and user-center calls hand
 * shared callback objects to mSdkInstance, and on success they copy the returned User into
 * properties (UIN, SESSION, DEVICE_ID, bound types) before reporting through loginDone or
 * logoutDone. Payment, sharing, ranks, achievements and friends are forwarded to sub-channel SDKs
 * found in sdkInstMap or loginSdkInstMap, and checkOrder falls back to mSdkInstance's own payment
 * flow. extendFunc dispatches JSON commands by methodId and answers asynchronously by writing
 * results into the same JSON object and passing it to extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.PaymentRequest;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkNeteaseGlobal extends SdkBase {

	private static final String VER = "2.12.0";
	private static final String TAG = "UniSDK netease_global";

	private static final String CHANNEL = "netease_global";
	private static final String GOOGLE = "google";
	private static final String AMAZON = "amazon";
	private static final String FACEBOOK_SDK = "facebook_sdk";
	private static final String TWITTER = "twitter";
	private static final String LINE = "line";
	private static final String KAKAO = "kakao";
	private static final String LINEGAME = "linegame";
	private static final String MYCARD = "mycard";
	private static final String GOOGLE_PLAY = "google_play";
    /**
     * Priority used by checkOrder when the order's own channel is not packaged: the first entry
     * present in sdkInstMap wins.
     */
    private static final String[] PAY_CHANNELS_ORDER = new String[]{AMAZON, MYCARD, GOOGLE_PLAY};

	/**
	 * Created only in init; the null checks in the public methods rely on it staying null until
	 * then.
	 */
	private MpayOverseaApi mSdkInstance;
	private GameConfig mGameConfig;
	/**
	 * Rebuilt by setLoginType and processCurrentUser; hasAuthTypeName treats null as "nothing
	 * bound", so isBinded is false before the first login.
	 */
	private int[] mBoundTypes = null;
	/**
	 * The initial 0 and "unlogin" match what getUniAuthType and getUniAuthTypeName return for an
	 * unknown type.
	 */
	private int mLoginType = 0;
	private String[] mBoundTypeNames = null;
	private String mLoginTypeName = "unlogin";
	/**
	 * Refreshed from getLineGameAccount by the pay and query maps; getLineGameUid may overwrite it
	 * later from an asynchronous callback.
	 */
	private String lineGameMid = "";
	/**
	 * Only read in init, so setDebugMode has to be called before init to affect the created SDK.
	 */
	private boolean debugMode = false;

	/**
	 * Remembered so that a later setLanguage or setFontPath call without a path keeps the last
	 * font.
	 */
	private String mCachedFontPath;

	/**
	 * Single shared instances; CenterCallback is a LoginCallback that ignores failures, so closing
	 * a user or bind center does not report a failed login.
	 */
	private LoginCallback mLoginCallback = new LoginCallback();
	private CenterCallback mCenterCallback = new CenterCallback();
	private SingleBindCallback mBindCallback = new SingleBindCallback();
	private UniUnbindCallback mUnbindCallback = new UniUnbindCallback();

	public SdkNeteaseGlobal(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener listener){
		UniSdkUtils.i(TAG, "try netease init current thread:"+Thread.currentThread().getId());
		// 覆盖下参数，默认开启一些功能
		setFeature("FEATURE_HAS_GUEST", true);
		setFeature("FEATURE_HAS_GUEST_BIND", true);
		//分享
		setFeature("FEATURE_HAS_SHARE", true);
		setFeature("FEATURE_NEED_UNITED_LOGIN", true);
		setFeature("FEATURE_HAS_QUERYSKUDETAILS", true);
		//成就
		setFeature("FEATURE_HAS_ACHIEVEMENT", true);
		//切换设备
		setFeature("FEATURE_HAS_MANAGER", true);
		//切换登录帐号
		setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
		//注销（退出登录）
		setFeature("FEATURE_HAS_LOGOUT", true);
		//好友列表查询功能
		setFeature("FEATURE_HAS_FRIEND", true);
		//排行榜
		setFeature("FEATURE_HAS_RANK", true);

		String appId = getPropStr("APPID");
		String domain = getPropStr("DOMAIN");
		//验证是否符合格式（http:// 或 https:// 开头）
		boolean isDomainValid = !TextUtils.isEmpty(domain)
				&& (domain.startsWith("http://") || domain.startsWith("https://"));

		// Debug is on when setDebugMode(true) ran before init, or when a marker file exists in the
		// app's external files directory.
		boolean isDebug = debugMode
				|| new File(myCtx.getExternalFilesDir(null), "netease_global_debug_on").exists();
		GameLanguage gameLanguage = getLanguage();

		if (!isDomainValid){
			UniSdkUtils.i(TAG, "invalid domain: " + domain + ", use default");
			mGameConfig = GameConfig.genDefaultConfig(appId, getAppChannel(), gameLanguage, isDebug);
		} else {
			UniSdkUtils.i(TAG, "use custom domain: " + domain);
			mGameConfig = new GameConfig(
					appId, getAppChannel(), domain, getLanguage(), isDebug);
		}

		// The cast means init needs an Activity context. super.getDeviceId() is used because this
		// class's getDeviceId override returns "" until a user has logged in.
		mSdkInstance = new MpayOverseaApi((Activity) myCtx, super.getDeviceId(), mGameConfig);

		UniSdkUtils.i(TAG, "openDebug=" + isDebug);
		mSdkInstance.enableDebugMode(isDebug);

		// 是否请求SD卡读写权限
		int isSDCardPermissionRequested = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 0);
		mSdkInstance.enableRequestSdcardPermission(isSDCardPermissionRequested == 1);

		// for line game
		String lineRegion = myCtx.getResources().getConfiguration().locale.getCountry();
		SdkMgr.getInst().setPropStr("line_region", lineRegion);

		String skinPath = getPropStr("SKIN_TYPE");
		if (!TextUtils.isEmpty(skinPath)){
			mSdkInstance.setSkinPath(skinPath);
		}

		// Completion is reported synchronously with 0; nothing above can report a failure through
		// the listener.
		if (listener != null) {
			listener.finishInit(0);
		}
	}

	/**
	 * Shared by dialog-finish, single-bind success and unbind success. A null user is ignored and
	 * no loginDone is sent; otherwise bound types are refreshed and loginDone(13) tells the upper
	 * layer to re-read them.
	 */
	private void didBind(User user) {
		if (user == null) {
			return;
		}
		String msg = "boundTypes=" + Arrays.toString(user.boundTypes);
		UniSdkUtils.i(TAG, "onBindSuccess," + msg);
		// 刷新绑定类型
		setLoginType(user);

		// 判断是否需要获取line id
		getLineGameUid();

		// 上报log
		saveClientLog("func", "MpayLoginCallback.onDialogFinish",
				"step", "loginDone",
				"unisdk_code", "13",
				"raw_code", "onDialogFinish",
				"raw_msg", msg);
		loginDone(13);
	}

	/**
	 * Maps LANGUAGE_CODE case-sensitively, so "ZH_HANT" gives ZH_HK, while a missing value or
	 * lower-case "zh_cn" falls back to EN.
	 */
	private GameLanguage getLanguage() {
		String language = getPropStr("LANGUAGE_CODE");
		GameLanguage gameLanguage = GameLanguage.EN;

		if ("ZH_HANS".equals(language) || "ZH_CN".equals(language)) {
			gameLanguage = GameLanguage.ZH_CN;
		} else if ("ZH_HANT".equals(language) || "ZH_HK".equals(language)) {
			gameLanguage = GameLanguage.ZH_HK;
		} else if ("ZH_TW".equals(language)) {
			gameLanguage = GameLanguage.ZH_TW;
		} else if ("EN".equals(language)) {
			gameLanguage = GameLanguage.EN;
		} else if ("PT".equals(language)) {
			gameLanguage = GameLanguage.PT;
		} else if ("RU".equals(language)) {
			gameLanguage = GameLanguage.RU;
		} else if ("DE".equals(language)) {
			gameLanguage = GameLanguage.DE;
		} else if ("ES".equals(language)) {
			gameLanguage = GameLanguage.ES;
		} else if ("HI".equals(language)) {
			gameLanguage = GameLanguage.HI;
		} else if ("IN".equals(language)) {
			gameLanguage = GameLanguage.IN;
		} else if ("JA".equals(language)) {
			gameLanguage = GameLanguage.JA;
		} else if ("KO".equals(language)) {
			gameLanguage = GameLanguage.KO;
		} else if ("TH".equals(language)) {
			gameLanguage = GameLanguage.TH;
		} else if ("VI".equals(language)) {
			gameLanguage = GameLanguage.VI;
		} else if ("TR".equals(language)) {
			gameLanguage = GameLanguage.TR;
		}
		return gameLanguage;
	}

	@Override
	public void switchAccount() {
		UniSdkUtils.i(TAG, "switchAccount");
		try {
			// Uses the shared mLoginCallback, so a completed switch is reported like a fresh login
			// through loginDone(0).
			mSdkInstance.presentAccountSwitch(mLoginCallback);
		} catch (Exception e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		UniSdkUtils.i(TAG, "setDebugMode to " + isDebug);
		debugMode = isDebug;
	}

	@Override
	public String getLoginSession() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "not_login";
		}
		if (hasLogin()){
			return getPropStr("SESSION");
		}
		return "not_login";
	}

	@Override
	public String getDeviceId() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (hasLogin()){
			return getPropStr("DEVICE_ID");
		}
		return "";
	}

	@Override
	public String getLoginUid() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return "";
		}
		if (hasLogin()){
			return getPropStr("UIN");
		}
		return "";
	}

	@Override
	public Map<String, String> getJfPaylMap(OrderInfo order) {
		Map<String, String> data = new HashMap<>();
		lineGameMid = mSdkInstance.getLineGameAccount();
		if (!TextUtils.isEmpty(lineGameMid) && !lineGameMid.equals("0")) {
			data.put("sub_channel", "line");
			UniSdkUtils.d(TAG, "getJfPaylMap mid: " + lineGameMid);
		} else {
			UniSdkUtils.d(TAG, "getJfPaylMap mid: 0");
		}
		return data;
	}

	@Override
	public Map<String, String> getJfQueryOrderlMap(OrderInfo order) {
		Map<String, String> data = new HashMap<>();
		data.put("region", SdkMgr.getInst().getPropStr("line_region"));
		lineGameMid = mSdkInstance.getLineGameAccount();
		UniSdkUtils.d(TAG, "getJfQueryOrderlMap mid: " + lineGameMid);
		data.put("mid", lineGameMid);
		return data;
	}

	@Override
	public void checkOrder(final OrderInfo order) {
		UniSdkUtils.i(TAG, "checkOrder: " + OrderInfo.obj2Json(order));

		String orderChannel = order.getOrderChannel();
		// First tier: the channel already set on the order, if its SDK is packaged.
		if (sdkInstMap.containsKey(orderChannel)){
			UniSdkUtils.i(TAG, orderChannel + " checkOrder");
			order.setOrderChannel(orderChannel);
			sdkInstMap.get(orderChannel).checkOrder(order);
			return;
		}

		// Second tier: with only MYCARD and GOOGLE_PLAY packaged, MYCARD is chosen because it
		// comes first in PAY_CHANNELS_ORDER.
		for (String channel : PAY_CHANNELS_ORDER) {
			if (sdkInstMap.containsKey(channel)){
				UniSdkUtils.i(TAG, channel + " checkOrder");
				order.setOrderChannel(channel);
				sdkInstMap.get(channel).checkOrder(order);
				return;
			}
		}

		// Third tier: the built-in payment wall. With mSdkInstance null nothing happens and
		// checkOrderDone is never called.
		if (mSdkInstance != null) {
			UniSdkUtils.i(TAG, CHANNEL + " payment-wall");
			PaymentRequest.Builder builder = new PaymentRequest.Builder();
			builder.setCurrency(order.getOrderCurrency());
			builder.setGoodsCount(order.getCount());
			builder.setGoodsID(order.getProductId());
			builder.setGoodsName(order.getProductName());
			builder.setOrderID(order.getOrderId());
			// The total price is the unit price times the count; for example 2.5 with count 4 is
			// sent as 10.
			builder.setPrice(order.getProductCurrentPrice() * order.getCount());
			builder.setOrderInfo(OrderInfo.obj2Json(order));
			// Payment method 6 is forced only when the USE_BOACOMPRA_PAYMENT feature is on;
			// otherwise the builder's default is used.
			if (hasFeature("USE_BOACOMPRA_PAYMENT")){
				builder.setPayMethod(6);
			}
			try {
				mSdkInstance.pay(builder.build(), new PaymentCallback(){
					@Override
					public void onPaymentFinish(int retCode) {
						UniSdkUtils.i(TAG, "onPaymentFinish: " + retCode);
						// Order status follows the existing comments: 2 for success, 11 while a
						// third-party app is processing, 3 with the raw code as the reason for
						// anything else.
						switch (retCode) {
							case 2000:
								// 支付成功
								order.setOrderStatus(2);
								break;
							case 2002:
								// 支付第三方应用处理中
								order.setOrderStatus(11);
								break;
							default:
								// 支付失败
								order.setOrderStatus(3);
								order.setOrderErrReason("" + retCode);
						}

						// 上报log
						saveClientLog("func", "PaymentCallback.onPaymentFinish",
								"step", "checkOrderDone",
								"unisdk_code", "" + order.getOrderStatus(),
								"raw_code", "" + retCode);

						// Called last, so the status and the client log are in place before
						// listeners see the order.
						checkOrderDone(order);
					}
				});
			} catch (Exception e) {
				// If pay throws, the exception is only printed and checkOrderDone is not called
				// for this order.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void login() {
		UniSdkUtils.i(TAG, "login");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		try {
			// LOGIN_TYPE chooses the flow: 0 interactive login, 1 auto-login when allowed, 2 a
			// direct channel taken from AUTH_CHANNEL, 3 migrate-code login; any other value does
			// nothing.
			int type = getPropInt("LOGIN_TYPE", 0);
			switch (type) {
				case 0:
					mSdkInstance.login(mLoginCallback);
					break;
				case 1:
					mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
						@Override
						public void shouldAutoLogin(boolean shouldAutoLogin) {
							UniSdkUtils.i(TAG, "shouldAutoLogin: " + shouldAutoLogin);
							if (shouldAutoLogin) {
								mSdkInstance.autoLogin(mLoginCallback);
							} else {
								// Refusal is routed through the shared failure path, where -1
								// falls into the default branch, reports 10 and resets properties.
								mLoginCallback.onFailure(-1, "shouldAutoLogin=false");
							}
						}
					});
					break;
				case 2:
					int channel = getMpayLoginType("");
					// When the channel's library is not packaged, only a warning is logged and no
					// loginDone is sent.
					if (is3rdLibValid(channel)) {
						mSdkInstance.channelLogin(channel, mLoginCallback);
					} else {
						UniSdkUtils.w(TAG, "library not support this channel login type");
					}
					break;
				case 3:
					mSdkInstance.migrateCodeLogin(mLoginCallback);
					break;
				default:
					break;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void guestBind() {
		UniSdkUtils.i(TAG, "bind guest");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		// BIND_TYPE 0 opens the bind center, whose failures CenterCallback ignores; any other
		// value binds the AUTH_CHANNEL account directly through mBindCallback.
		int type = getPropInt("BIND_TYPE", 0);
		try {
			if (type == 0) {
				mSdkInstance.openBindCenter(mCenterCallback);
			} else {
				int channel = getMpayLoginType("");
				if (is3rdLibValid(channel)) {
					mSdkInstance.bind(channel, mBindCallback);
				} else {
					UniSdkUtils.w(TAG, "library not support this channel bind type");
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void unBind() {
		UniSdkUtils.i(TAG, "unBind");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		// An empty channel argument makes getMpayLoginType fall back to the AUTH_CHANNEL property,
		// defaulting to guest (1).
		int channel = getMpayLoginType("");
		try {
			mSdkInstance.unBind(channel, mUnbindCallback);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean isBinded(String authName) {
		// Checks the names cached at the last login, bind or getCurrentUser, not a live query;
		// matching is exact and case-sensitive.
		return hasAuthTypeName(authName);
	}

	@Override
	public void openManager() {
		UniSdkUtils.i(TAG, "user center");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		try {
			// With mCenterCallback, a login completed from the center goes through onLoginSuccess
			// and loginDone(0).
			mSdkInstance.openUserCenter(mCenterCallback);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void logout() {
		UniSdkUtils.i(TAG, "logout");
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK is uninitialized!");
			return;
		}

		// Properties are cleared and logoutDone(0) is sent synchronously after this call; code 3
		// is used instead when the SDK itself reports a logout.
		mSdkInstance.logout();
		resetCommonProp();
		//注销成功回调
		logoutDone(0);
	}

	@Override
	public void upLoadUserInfo() {
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "SDK not init.");
			return;
		}

		UniSdkUtils.i(TAG, "call upLoadUserInfo...");
		HashMap<String, String> rolemap = new HashMap<String, String>();
		// Role fields come from USERINFO_ properties; region_id and region_name are read under
		// lower-case keys. getLoginUid gives "" when not logged in.
		rolemap.put("role_id", getPropStr("USERINFO_UID"));
		rolemap.put("nickname", getPropStr("USERINFO_NAME"));
		rolemap.put("grade", getPropStr("USERINFO_GRADE"));
		rolemap.put("host_id", getPropStr("USERINFO_HOSTID"));
		rolemap.put("host_name", getPropStr("USERINFO_HOSTNAME"));
		rolemap.put("type_id", getPropStr("USERINFO_ROLE_TYPE_ID"));
		rolemap.put("type_name", getPropStr("USERINFO_ROLE_TYPE_NAME"));
		rolemap.put("menpai_id", getPropStr("USERINFO_MENPAI_ID"));
		rolemap.put("menpai_name", getPropStr("USERINFO_MENPAI_NAME"));
		rolemap.put("capability", getPropStr("USERINFO_CAPABILITY"));
		rolemap.put("vip", getPropStr("USERINFO_VIP"));
		rolemap.put("gang_id", getPropStr("USERINFO_GANG_ID"));
		rolemap.put("gang_name", getPropStr("USERINFO_ORG"));
		rolemap.put("region_id", getPropStr("region_id"));
		rolemap.put("region_name", getPropStr("region_name"));
		mSdkInstance.syncRoleInfo(getLoginUid(), rolemap);
		UniSdkUtils.i(TAG, "upLoadUserInfo roleInfo:" + rolemap);
	}

	@Override
	public int getAuthType() {
		// Holds the UniSDK auth type converted in setLoginType, not the raw mpay value.
		return mLoginType;
	}

	@Override
	public String getAuthTypeName() {
		return mLoginTypeName;
	}

	@Override
	public String getUniSDKVersion() {
		return getSDKVersion();
	}

	/**
	 * Lets internal callers such as share and the friend queries receive credentials directly
	 * instead of through extendFuncCall.
	 */
	public interface UniThirdPartyCredentialsCallback {
		void callback(String uid, String authTokens);
	}

	@Override
	public void extendFunc(String jsonParams) {
		UniSdkUtils.i(TAG, "extendFunc: " + jsonParams);
		// Every branch below uses mSdkInstance, so nothing is dispatched before init.
		if (mSdkInstance == null) {
			UniSdkUtils.e(TAG, "sdk not init successfully");
			return;
		}

	   try {
		   final JSONObject json = new JSONObject(jsonParams);
		   final String methodId = json.optString("methodId");

		   // The first five methodIds match case-insensitively and the rest exactly. Any
		   // exception, including malformed JSON, is swallowed and nothing is answered.
		   if ("setLanguage".equalsIgnoreCase(methodId)
				   || "setFontPath".equalsIgnoreCase(methodId)) {
			   // The language is re-derived from LANGUAGE_CODE on every call. A path in the JSON
			   // wins and is cached; otherwise the cached path is reapplied.
			   GameLanguage gameLanguage = getLanguage();
			   String fontPath = json.optString("path");
			   if (!TextUtils.isEmpty(fontPath)) {
				   gameLanguage.setFontPath(fontPath);
				   mCachedFontPath = fontPath;
			   } else if (!TextUtils.isEmpty(mCachedFontPath)) {
				   gameLanguage.setFontPath(mCachedFontPath);
			   }
			   mSdkInstance.setLanguage(gameLanguage);
		   } else if ("enableRequestSdcardPermission".equalsIgnoreCase(methodId)) {
			   int isSDCardPermissionRequested = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
			   mSdkInstance.enableRequestSdcardPermission(isSDCardPermissionRequested == 1);
		   } else if ("generateMigrateCode".equalsIgnoreCase(methodId)) {
			   // These callbacks only log; no answer is sent upstream for generateMigrateCode.
			   mSdkInstance.generateMigrateCode(new MpayLoginCallback() {
				   @Override
				   public void onLoginSuccess(User user) {
					   UniSdkUtils.i(TAG, "generateMigrateCode-onLoginSuccess: " + user);
				   }

				   @Override
				   public void onFailure(int code, String msg) {
					   UniSdkUtils.e(TAG, "generateMigrateCode-onFailure: " + code + "/" +  msg);
				   }

				   @Override
				   public void onUserLogout() {
					   UniSdkUtils.i(TAG, "generateMigrateCode-onUserLogout");
				   }

				   @Override
				   public void onDialogFinish(User user) {
					   UniSdkUtils.i(TAG, "generateMigrateCode-onDialogFinish: " + user);
				   }
			   });
		   } else if ("getThirdPartyCredentials".equalsIgnoreCase(methodId)) {
			   // A null callback makes the result come back through extendFuncCall with uid,
			   // result and token fields.
			   getThirdPartyCredentials(json, null);
		   } else if ("isThirdPartyAuthValid".equalsIgnoreCase(methodId)) {
			   isThirdPartyAuthValid(json);
		   } else if ("guestBind".equals(methodId)) {
			   guestBind();
		   } else if ("unBind".equals(methodId) || "guestUnbind".equals(methodId)) {
			   unBind();
		   } else if ("shouldAutoLogin".equals(methodId)) {
			   mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
				   @Override
				   public void shouldAutoLogin(boolean shouldAutoLogin) {
					   UniSdkUtils.i(TAG, "shouldAutoLogin: " + shouldAutoLogin);
					   try{
						   // The answer is the original JSON with a boolean result added.
						   json.putOpt("result", shouldAutoLogin);
						   extendFuncCall(json.toString());
					   } catch (Exception e){}
				   }
			   });
		   } else if ("getLastLoginType".equals(methodId)) {
			   // Answered synchronously, as a UniSDK type name such as "google", or "unlogin" for
			   // an unknown value.
			   json.putOpt("result", getUniAuthTypeName(mSdkInstance.getLastLoginType()));
			   extendFuncCall(json.toString());
		   } else if ("openFeedback".equals(methodId)) {
			   mSdkInstance.openFeedback(new FeedbackCallback() {
				   @Override
				   public void onSuccess() {
					   UniSdkUtils.i(TAG, "onSuccess");
					   // 通知上层提交反馈已完成
					   try{
						   json.putOpt("result", true);
						   extendFuncCall(json.toString());
					   } catch (Exception e){}
				   }

				   @Override
				   public void onFailure() {
					   UniSdkUtils.e(TAG, "onFailure");
					   // 通知上层提交反馈失败
					   try{
						   json.putOpt("result", false);
						   extendFuncCall(json.toString());
					   } catch (Exception e){}
				   }
			   });
		   } else if ("uploadEmail".equals(methodId)) {
			   // uploadEmail returns its result directly, so it runs in doInBackground and is
			   // answered from onPostExecute.
			   new UploadEmailTask(this).execute(json);
		   } else if ("setSkin".equals(methodId)) {
			   // With no path in the JSON, the SKIN_TYPE property is reused; an empty result
			   // leaves the skin unchanged.
			   String path = json.optString("path", getPropStr("SKIN_TYPE"));
			   UniSdkUtils.i(TAG, "set skin: " + path);
			   if (!TextUtils.isEmpty(path)){
				   mSdkInstance.setSkinPath(path);
			   }
		   } else if ("enablePermissionRetry".equals(methodId)){
			   boolean shouldRetry = json.optBoolean("shouldRetry");
			   mSdkInstance.enablePermissionRetry(shouldRetry);
		   } else if ("enableSaveImageData".equals(methodId)){
			   boolean enable = json.optBoolean("enable");
			   mSdkInstance.enableSaveImageData(enable);
		   } else if ("getCurrentUser".equals(methodId)){
			   User currentUser = mSdkInstance.getCurrentUser();
			   // A null user is answered with result=false and no other fields.
			   processCurrentUser(currentUser, json);
		   } else if ("presentUserCenter".equals(methodId)){
			   presentUserCenter(json.optString("key"));
		   } else if ("refreshUser".equals(methodId)){
			   mSdkInstance.refresh(new RefreshCallback(){

				   @Override
				   public void onSuccess(User user) {
					   UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onSuccess");
					   processCurrentUser(user, json);
				   }

				   @Override
				   public void onFailure() {
					   UniSdkUtils.w(TAG, getClass().getSimpleName() + "-onFailure");
					   // Failure is reported like having no user, as result=false.
					   processCurrentUser(null, json);
				   }

				   @Override
				   public void onLogout() {
					   UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onLogout");
					   resetCommonProp();
					   //注销成功回调
					   logoutDone(3);
				   }
			   });
		   } else if ("updateConfig".equals(methodId)){
			   // Each missing field keeps the current config value; the language is re-derived
			   // from the property. This local debugMode shadows the field, which stays unchanged.
			   String gameId = json.optString("gameId", mGameConfig.gameId);
			   String host = json.optString("host", mGameConfig.host);
			   String appChannel = json.optString("appChannel", mGameConfig.appChannel);
			   boolean debugMode = json.optBoolean("debug", mGameConfig.debug);
			   mGameConfig = new GameConfig(gameId, appChannel, host, getLanguage(), debugMode);
			   mSdkInstance.updateConfig(mGameConfig);
		   } else if ("setForbidChannels".equals(methodId)){
			   JSONArray channels = json.optJSONArray("channels");
			   // A missing or empty array is ignored and the config is kept.
			   if (channels == null || channels.length() == 0){
				   UniSdkUtils.w(TAG, "please pass channels");
				   return;
			   }

			   Integer[] forbidChannels = new Integer[channels.length()];
			   for (int i = 0; i != channels.length(); ++i){
				   String channel = channels.optString(i);
				   if (!TextUtils.isEmpty(channel)){
					   // Names map through getMpayLoginType; for example ["twitter","google"]
					   // becomes [5,3] and, after the sort, [3,5].
					   forbidChannels[i] = getMpayLoginType(channel);
					   UniSdkUtils.i(TAG, forbidChannels[i] + ":" + channel);
				   }
			   }

			   List<Integer> validChannels = new ArrayList<Integer>(Arrays.asList(forbidChannels));
			   validChannels.removeAll(Collections.singleton(null));
			   forbidChannels = validChannels.toArray(new Integer[0]);
			   Arrays.sort(forbidChannels);
			   UniSdkUtils.i(TAG, "" + Arrays.toString(forbidChannels));

			   // A fresh copy of the current config carries the forbid list, and mGameConfig is
			   // replaced only after updateConfig returns without throwing.
			   GameConfig newConfig = new GameConfig(
					   mGameConfig.gameId, mGameConfig.appChannel, mGameConfig.host,
					   mGameConfig.language, mGameConfig.debug);
			   newConfig.setForbidChannels(forbidChannels);
			   mSdkInstance.updateConfig(newConfig);

			   mGameConfig = newConfig;
		   }
	   } catch (Exception e){}
	}

    /**
     * 跳转至用户中心，key 为空时打开用户中心
     * @param param 场景标识
     */
    private void presentUserCenter(String param){
        // A non-empty key opens the center at that scene through mCenterCallback, while an empty
        // key behaves like openManager.
        UniSdkUtils.i(TAG, "presentUserCenter key:" + param);
        if (TextUtils.isEmpty(param)) {
            openManager();
        } else {
            mSdkInstance.presentUserCenterFromViewController(param, mCenterCallback);
        }
    }

    /**
     * Always answers through extendFuncCall. For a logged-in user it also rebuilds the cached
     * bound arrays, but it leaves mLoginType and the BOUND_TYPES properties alone.
     */
    private void processCurrentUser(User user, JSONObject json) {
		boolean isLogin = user != null;
		try {
			json.putOpt("result", isLogin);
			if (isLogin) {
				json.putOpt("uid", user.uid);
				json.putOpt("token", user.token);
				json.putOpt("deviceId", user.deviceId);
				json.putOpt("security_email", user.securityEmail);
				json.putOpt("authType", getUniAuthType(user.loginType));
				json.putOpt("authName", getUniAuthTypeName(user.loginType));
				// Converted to UniSDK values; for example raw bound types {1,3} become boundTypes
				// "2,5" and boundNames "guest,google".
				mBoundTypes = new int[user.boundTypes.length];
				mBoundTypeNames = new String[user.boundTypes.length];
				for (int i = 0; i != user.boundTypes.length; i++) {
					mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
					mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
				}
				StringBuilder boundTypes = new StringBuilder();
				for (int type : mBoundTypes) {
					if (boundTypes.length() > 0) {
						boundTypes.append(",");
					}
					boundTypes.append(type);
				}
				json.putOpt("boundTypes", boundTypes.toString());
				StringBuilder boundNames = new StringBuilder();
				for (String name : mBoundTypeNames) {
					if (boundNames.length() > 0) {
						boundNames.append(",");
					}
					boundNames.append(name);
				}
				json.putOpt("boundNames", boundNames.toString());
			}
			extendFuncCall(json.toString());
		} catch (Exception e){ }
	}

	private void getThirdPartyCredentials(final JSONObject json, final UniThirdPartyCredentialsCallback callback){
		// AUTH_CHANNEL defaults to LINEGAME, so callers that build a JSON with only methodId ask
		// for line game credentials (type 10).
		final String channel = json.optString("AUTH_CHANNEL", LINEGAME);
		int loginType = getMpayLoginType(channel);
		UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + loginType);
		mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
			@Override
			public void onSuccess(String uid, String authToken) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onSuccess uid:" + uid);
				// A caller-supplied callback runs only on success; failures are always reported
				// through extendFuncCall, even when a callback was given.
				if (callback == null) {
					try {
						json.putOpt("uid", uid);
						json.putOpt("result", authToken);
						json.putOpt("token", authToken);	//linegame
					} catch (JSONException e) {
						UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
					}
					extendFuncCall(json.toString());
				} else {
					callback.callback(uid, authToken);
				}
			}

			@Override
			public void onFailure(int code) {
				UniSdkUtils.d(TAG, "getThirdPartyCredentials onFailure code:" + code);
				// Codes 202 to 205 pass through and anything else becomes 201; for example 500 is
				// reported as 201.
				int errCode = 201;
				switch (code) {
					case 202:
						errCode = 202;
						break;
					case 203:
						errCode = 203;
						break;
					case 204:
						errCode = 204;
						break;
					case 205:
						errCode = 205;
						break;
				}
				try {
					json.putOpt("code", errCode);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
				}
				extendFuncCall(json.toString());
			}
		});
	}

	private void isThirdPartyAuthValid(final JSONObject json){
		final String channel = json.optString("AUTH_CHANNEL", LINEGAME);
		int loginType = getMpayLoginType(channel);
		UniSdkUtils.d(TAG, "isThirdPartyAuthValid loginType:" + loginType);
		mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
			@Override
			public void isAuthValid(int status, boolean isValid) {
				UniSdkUtils.d(TAG, "isThirdPartyAuthValid status:" + status + ",isValid:" + isValid);
				// Statuses 301 to 304 pass through and any other status becomes 300; the validity
				// flag is sent as received.
				int errCode = 300;
				switch (status) {
					case 301:
						errCode = 301;
						break;
					case 302:
						errCode = 302;
						break;
					case 303:
						errCode = 303;
						break;
					case 304:
						errCode = 304;
						break;
				}
				try {
					json.putOpt("status", errCode);
					json.putOpt("isValid", isValid);
				} catch (JSONException e) {
					UniSdkUtils.d(TAG, "isThirdPartyAuthValid JSONException:" + e.getMessage());
				}
				extendFuncCall(json.toString());
			}
		});
	}

	@Override
	public void share(final ShareInfo shareInfo) {
		UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));
		// Routes by share channel: FACEBOOK_SDK, LINE and TWITTER are looked up in
		// loginSdkInstMap, KAKAO and LINEGAME in sdkInstMap. A missing SDK only logs a warning.
		switch (shareInfo.getShareChannel()) {
			case ConstProp.NT_SHARE_TYPE_FACEBOOK:
			case ConstProp.NT_SHARE_TYPE_FACEBOOK_MESSENGER:
			case ConstProp.NT_SHARE_TYPE_FACEBOOK_LIKE:
			case ConstProp.NT_SHARE_TYPE_INSTAGRAM_STORY:
				if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
					loginSdkInstMap.get(FACEBOOK_SDK).share(shareInfo);
				} else {
					UniSdkUtils.w(TAG, "没有打包facebook sdk");
				}
				break;
			case ConstProp.NT_SHARE_TYPE_LINE:
				if (loginSdkInstMap.containsKey(LINE)) {
					loginSdkInstMap.get(LINE).share(shareInfo);
				} else {
					UniSdkUtils.w(TAG, "没有打包line sdk");
				}
				break;
			case ConstProp.NT_SHARE_TYPE_KAKAO:
				if (sdkInstMap.containsKey(KAKAO)) {
					sdkInstMap.get(KAKAO).share(shareInfo);
				} else {
					UniSdkUtils.w(TAG, "没有打包kakao sdk");
				}
				break;
			case ConstProp.NT_SHARE_TYPE_TWITTER:
			case ConstProp.NT_SHARE_TYPE_TWITTER_2:
			case ConstProp.NT_SHARE_TYPE_TWITTER_LIKE:
				if (loginSdkInstMap.containsKey(TWITTER)) {
					loginSdkInstMap.get(TWITTER).share(shareInfo);
				} else {
					UniSdkUtils.w(TAG, "没有打包twitter sdk");
				}
				break;
			case ConstProp.NT_SHARE_TYPE_LINE_GAME:
				UniSdkUtils.d(TAG, "NT_SHARE_TYPE_LINE_GAME");

				// 先获取linegame凭证，再由linegame sdk分享
				if (sdkInstMap.containsKey(LINEGAME)) {
					// Credentials are fetched before the line game share. If that fails, the JSON
					// is sent through extendFuncCall and no share happens.
					JSONObject json = new JSONObject();
					try {
						json.put("methodId", "getThirdPartyCredentials");
					} catch (JSONException e) {
						// empty
					}
					getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
						@Override
						public void callback(String uid, String authTokens) {
							sdkInstMap.get(LINEGAME).share(shareInfo);
						}
					});
				} else {
					UniSdkUtils.e(TAG, "no pack linegame");
				}
				break;
			default:
				UniSdkUtils.w(TAG, "没有设置分享渠道：shareInfo.setShareChannel");
		}
	}

	private int getMpayLoginType(String channel) {
		// An empty argument falls back to the AUTH_CHANNEL property, defaulting to "guest".
		// Unknown names, "guest" included, map to 1; "native" maps like "google" to 3.
		if (TextUtils.isEmpty(channel)){
			channel = getPropStr("AUTH_CHANNEL", "guest");
		}
		if ("google".equals(channel) || "native".equals(channel)) {
			return 3;
		}
		if ("facebook".equals(channel)) {
			return 4;
		}
		if ("twitter".equals(channel)) {
			return 5;
		}
		if ("dmm".equals(channel)) {
			return 6;
		}
		if ("steam".equals(channel)) {
			return 7;
		}
		if ("amazon".equals(channel)) {
			return 8;
		}
		if ("line".equals(channel)) {
			return 9;
		}
		if ("linegame".equals(channel)) {
			return 10;
		}
		if ("psn".equals(channel)) {
			return 11;
		}
		if ("wechat".equals(channel)) {
			return 14;
		}
		if ("nintendo".equals(channel)) {
			return 13;
		}
		if ("vk".equals(channel)){
			return 17;
		}
		return 1;
	}
	
	/**
	 * Converts raw mpay types to UniSDK values and publishes them. For example boundTypes {1,4}
	 * give BOUND_TYPES "2,4" and BOUND_TYPES_NAME "guest,facebook".
	 */
	private void setLoginType(User user) {
		mBoundTypes = new int[user.boundTypes.length];
		mBoundTypeNames = new String[user.boundTypes.length];
		for (int i = 0; i != user.boundTypes.length; i++) {
			mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
			mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
		}
		mLoginType = getUniAuthType(user.loginType);
		mLoginTypeName = getUniAuthTypeName(user.loginType);
		StringBuilder b = new StringBuilder();
		for (int i : mBoundTypes) {
			if (b.length() > 0) {
				b.append(",");
			}
			b.append(i);
		}

		// SECURITY_EMAIL_SET works as a 0/1 flag so callers need not test the address string
		// itself.
		if (TextUtils.isEmpty(user.securityEmail)){
			setPropInt("SECURITY_EMAIL_SET", 0);
			setPropStr("SECURITY_EMAIL", "");
		} else {
			setPropInt("SECURITY_EMAIL_SET", 1);
			setPropStr("SECURITY_EMAIL", user.securityEmail);
		}

		setPropStr("BOUND_TYPES", b.toString());
		b = new StringBuilder();
		for (String n: mBoundTypeNames) {
			if (b.length() > 0) {
				b.append(",");
			}
			b.append(n);
		}
		setPropStr("BOUND_TYPES_NAME", b.toString());
	}

	/**
	 * Only a null or "0" account triggers a lookup, and only for a line game login. The uid then
	 * arrives asynchronously, so the log below and the callers see the old value first; other
	 * logins get "".
	 */
	private void getLineGameUid(){
		UniSdkUtils.d(TAG, "getLineGameUid");
		lineGameMid = mSdkInstance.getLineGameAccount();
		if (lineGameMid == null || lineGameMid.equals("0")){
			if (LINEGAME.equalsIgnoreCase(getAuthTypeName())){
				final int loginType = getMpayLoginType(LINEGAME);
				UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:" + loginType);
				mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
					@Override
					public void isAuthValid(int status, boolean isValid) {
						// Credentials are requested only after the auth check succeeds; both
						// failure paths only log and leave lineGameMid as it was.
						if (isValid) {
							mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
								@Override
								public void onFailure(int code) {
									UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + code);
								}

								@Override
								public void onSuccess(String uid, String result) {
									UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onSuccess uid:" + uid);
									lineGameMid = uid;
								}
							});
						} else {
							UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + status);
						}
					}
				});
			} else {
				lineGameMid = "";
			}
		}
		UniSdkUtils.d(TAG, "getLineGameUid mid:" + lineGameMid);
	}

	private boolean hasAuthTypeName(String authName){
		// Case-sensitive exact match against the cached names, for example "google" but not
		// "Google".
		if (mBoundTypeNames == null) return false;
		for (String n: mBoundTypeNames) {
			if (n.equals(authName)) return true;
		}
		return false;
	}

	/**
	 * 更新排行榜
	 * @param leaderBoardId 排行榜id
	 * @param score 分数
	 */
	@Override
	public void updateRank(String leaderBoardId, double score) {
		// Ranks, achievements, events and quests are all forwarded to the GOOGLE login SDK and do
		// nothing when it is not packaged.
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateRank(leaderBoardId, score);
		}
	}

	@Override
	public void queryRank(QueryRankInfo info){}

	/**
	 * 显示排行榜
	 * @param leaderBoardId 排行榜id
	 */
	@Override
	public void displayLeaderboard(String leaderBoardId) {
		// A no-op when the GOOGLE login SDK is missing, so callers get no error.
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayLeaderboard(leaderBoardId);
		}
	}

	/**
	 * 显示成就页
	 */
	@Override
	public void displayAchievement() {
		// Like the other Google-backed calls, nothing is shown when the SDK is not in
		// loginSdkInstMap.
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayAchievement();
		}
	}

	/**
	 * 更新成就
	 * @param achievementId 成就id
	 * @param percent 成就百分比
	 */
	@Override
	public void updateAchievement(String achievementId, int percent) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateAchievement(achievementId, percent);
		}
	}

	/**
	 * 更新事件
	 */
	@Override
	public void updateEvent(String eventId, int value) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).updateEvent(eventId, value);
		}
	}

	/**
	 * 显示任务页
	 */
	@Override
	public void displayQuests(int[] questIds) {
		if (loginSdkInstMap.containsKey(GOOGLE)) {
			loginSdkInstMap.get(GOOGLE).displayQuests(questIds);
		}
	}

	/**
	 * 获取好友列表
	 */
	@Override
	public void queryFriendList() {
		UniSdkUtils.d(TAG, "queryFriendList");
		//判断哪一个渠道，然后通知该渠道的sdk
		if ("linegame".equals(getPropStr("AUTH_CHANNEL", "facebook"))){
			UniSdkUtils.e(TAG, "linegame queryFriendList");

			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject json = new JSONObject();
				try {
					json.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}
				getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String authTokens) {
						sdkInstMap.get(LINEGAME).queryFriendList();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		}else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG, "fb queryFriendList");
			loginSdkInstMap.get(FACEBOOK_SDK).queryFriendList();
		}
	}

	/**
	 * 获取游戏内好友
	 */
	@Override
	public void queryFriendListInGame() {
		UniSdkUtils.d(TAG, "queryFriendListInGame");
		//判断哪一个渠道，然后通知该渠道的sdk
		if ("linegame".equals(getPropStr("AUTH_CHANNEL", "facebook"))){
			UniSdkUtils.e(TAG, "linegame queryFriendListInGame");

			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject json = new JSONObject();
				try {
					json.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}
				getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String authTokens) {
						UniSdkUtils.e(TAG, "getThirdPartyCredentials, result:" + "[" + uid + "]");
						sdkInstMap.get(LINEGAME).queryFriendListInGame();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		}else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG, "fb queryFriendListInGame");
			loginSdkInstMap.get(FACEBOOK_SDK).queryFriendListInGame();
		}
	}

	/**
	 * 获取可用邀请好友
	 */
	@Override
	public void queryAvailablesInvitees() {
		if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			loginSdkInstMap.get(FACEBOOK_SDK).queryAvailablesInvitees();
		}
	}

	/**
	 * 获取用户信息
	 */
	@Override
	public void queryMyAccount() {
		UniSdkUtils.d(TAG, "queryMyAccount");
		//判断哪一个渠道，然后通知该渠道的sdk
		if ("linegame".equals(getPropStr("AUTH_CHANNEL", "facebook"))){
			UniSdkUtils.e(TAG, "linegame queryMyAccount");

			if (sdkInstMap.containsKey(LINEGAME)) {
				JSONObject json = new JSONObject();
				try {
					json.put("methodId", "getThirdPartyCredentials");
				} catch (JSONException e) {
				}
				getThirdPartyCredentials(json, new UniThirdPartyCredentialsCallback() {
					@Override
					public void callback(String uid, String authTokens) {
						sdkInstMap.get(LINEGAME).queryMyAccount();
					}
				});
			} else {
				UniSdkUtils.e(TAG, "no pack linegame");
			}
		}else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			UniSdkUtils.e(TAG, "fb queryMyAccount");
			loginSdkInstMap.get(FACEBOOK_SDK).queryMyAccount();
		}
	}

	/**
	 * Helpshift's pages and user, the ad events and Google Play's store calls: every plug-in gets the
	 * call, as ntExtendFunc hands each call to every channel; one that doesn't take it does nothing.
	 */
	@Override
	public void showFAQs() {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.showFAQs();
		}
	}

	@Override
	public void showConversation() {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.showConversation();
		}
	}

	@Override
	protected void trackCustomEvent(String eventName, String json) {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.ntTrackCustomEvent(eventName, json);
		}
	}

	@Override
	public void setUserIdentifier(String userIdentifier) {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.setUserIdentifier(userIdentifier);
		}
	}

	@Override
	public void querySkuDetails(String itemType, List<String> skus) {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.querySkuDetails(itemType, skus);
		}
	}

	@Override
	public void queryInventory() {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.queryInventory();
		}
	}

	@Override
	public void consume(OrderInfo order) {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.consume(order);
		}
	}

	@Override
	public void removeCheckedOrders(String orderId) {
		for (SdkBase sdk : sdkInstMap.values()) {
			sdk.removeCheckedOrders(orderId);
		}
	}

	@Override
	public List<OrderInfo> getCheckedOrders() {
		List<OrderInfo> orders = new ArrayList<OrderInfo>();
		for (SdkBase sdk : sdkInstMap.values()) {
			orders.addAll(sdk.getCheckedOrders());
		}
		return orders;
	}

	/**
	 * 判断平台是否提供某个能力
	 *
	 * @param capability  能力标识符,具体由平台给出
	 * @return  是否提供
	 */
	@Override
	public boolean hasPlatform(String capability) {
		boolean b = false;
		// The OR short-circuits, so TWITTER is not asked once FACEBOOK_SDK has reported the
		// capability.
		if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
			b = loginSdkInstMap.get(FACEBOOK_SDK).hasPlatform(capability);
		}
		if (loginSdkInstMap.containsKey(TWITTER)) {
			b = b || loginSdkInstMap.get(TWITTER).hasPlatform(capability);
		}
		return b;
	}

	// 上报log，参数为键值对依次排列
	private void saveClientLog(String... array) {
		// Arguments are read as key/value pairs; with an odd count the trailing key is dropped,
		// for example five arguments give two pairs.
		JSONObject json = new JSONObject();
		try {
			if (array != null && 1 < array.length) {
				for (int i = 0; i < array.length - 1; i = i + 2) {
					json.putOpt(array[i], array[i + 1]);
				}
			}
			super.saveClientLog(null, json.toString());
		} catch (Throwable e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	/**
	 * 用以判定第三方是否集成了，如果没有集成则不允许进行相关操作
	 */
	private boolean is3rdLibValid(int channel) {
		// default shares the true branch, so every type except 3 and 10 counts as available
		// without checking any map.
		switch (channel) {
			default:
			case 1: // Guest
			case 4: // Facebook
			 case 9: // Line
				 return true;
			case 3: // Google_Play
				return loginSdkInstMap.containsKey(GOOGLE);
			case 10: // Line Game
				return sdkInstMap.containsKey(LINEGAME);
		}
	}

	/**
	 * 将mpay登录类型转换为UniSDK登录类型
	 */
	private int getUniAuthType(int mpayLoginType){
		// Unknown mpay types give 0, matching mLoginType's initial value.
		int uniAuthType = ConstProp.AUTH_UNLOGIN;
		//在mpay中定义的登录类型
		switch (mpayLoginType){
			case 3:
				uniAuthType = ConstProp.AUTH_GOOGLE;	//google play
				break;
			case 8:
				uniAuthType = ConstProp.AUTH_AMAZONE;	//amazon
				break;
			case 9:
				uniAuthType = ConstProp.AUTH_LINE;	//line
				break;
			case 4:
				uniAuthType = ConstProp.AUTH_FACEBOOK;	//fb
				break;
			case 1:
				uniAuthType = ConstProp.AUTH_GUEST;	//guest
				break;
			case 6:
				uniAuthType = ConstProp.AUTH_DMM;	//dmm
				break;
			case 13:
				uniAuthType = ConstProp.AUTH_NINTENDO;	//nintendo
				break;
			case 11:
				uniAuthType = ConstProp.AUTH_PSN;	//psn
				break;
			case 7:
				uniAuthType = ConstProp.AUTH_STEAM;	//steam
				break;
			case 5:
				uniAuthType = ConstProp.AUTH_TWITTER;	//twitter
				break;
			case 10:
				uniAuthType = ConstProp.AUTH_LINE_GAME;	//line game
				break;
			case 14:
				uniAuthType = ConstProp.AUTH_WEIXIN;	//wechat
				break;
			case 17:
				uniAuthType = ConstProp.AUTH_VK;	//vk
				break;
		}
		return uniAuthType;
	}

	/**
	 * 将mpay登录类型转换为UniSDK登录类型名
	 */
	private String getUniAuthTypeName(int mpayLoginType){
		// Unknown mpay types give "unlogin", matching mLoginTypeName's initial value and
		// getLastLoginType's fallback.
		String uniAuthTypeName = "unlogin";
		//在mpay中定义的登录类型
		switch (mpayLoginType){
			case 3:
				uniAuthTypeName = "google";
				break;
			case 8:
				uniAuthTypeName = "amazon";
				break;
			case 9:
				uniAuthTypeName = "line";
				break;
			case 4:
				uniAuthTypeName = "facebook";
				break;
			case 1:
				uniAuthTypeName = "guest";
				break;
			case 6:
				uniAuthTypeName = "dmm";
				break;
			case 13:
				uniAuthTypeName = "nintendo";
				break;
			case 11:
				uniAuthTypeName = "psn";
				break;
			case 7:
				uniAuthTypeName = "steam";
				break;
			case 5:
				uniAuthTypeName = "twitter";
				break;
			case 10:
				uniAuthTypeName = "linegame";
				break;
			case 14:
				uniAuthTypeName = "wechat";
				break;
			case 17:
				uniAuthTypeName = "vk";
				break;
		}
		return uniAuthTypeName;
	}

	@Override
	public String getChannel(){
		return CHANNEL;
	}

	@Override
	public String getSDKVersion(){
		return VER;
	}

	private class LoginCallback implements MpayLoginCallback {

		@Override
		public void onLoginSuccess(User user) {
			String msg = String.format(Locale.US, getClass().getSimpleName() +
							"-onLoginSuccess, uid=%s, devId=%s",
					user.uid, user.deviceId);
			UniSdkUtils.i(TAG, msg);
			String detailedMsg = ", boundTypes=" + Arrays.toString(user.boundTypes)
					+ ", loginType=" + user.loginType;
			UniSdkUtils.i(TAG, "onLoginSuccess" + detailedMsg);
			// Session properties are written before setLoginType and loginDone(0), so listeners
			// reading them see the new user.
			setPropStr("UIN", user.uid);
			setPropStr("SESSION", user.token);
			setPropStr("DEVICE_ID", user.deviceId);

			// 更新绑定类型
			setLoginType(user);

			//Notify to Server
			setPropInt("LOGIN_STAT", 1);
			// The device id goes into the JF sauth data sent with the login check.
			setJFSauth("deviceid", user.deviceId, false);

			// 判断是否需要获取line id
			getLineGameUid();

			// 上报
			saveClientLog("func", "MpayLoginCallback.onLoginResult",
					"step", "loginDone",
					"unisdk_code", "0",
					"raw_code", "onLoginSuccess",
					"raw_msg", msg + detailedMsg);
			loginDone(0);
		}

		@Override
		public void onFailure(int code, String msg) {
			UniSdkUtils.w(TAG, String.format(Locale.US, getClass().getSimpleName() +
							"-onFailure, code=%d, msg=%s", code, msg));

			// The raw code and message stay available as properties whatever UniSDK code they map
			// to.
			setPropInt("NETEASE_GLOBAL_LOGIN_CODE", code);
			setPropStr("NETEASE_GLOBAL_LOGIN_MSG", msg);
			int unisdkLoginCode;
			// 1008 maps to 14 and 1000 to 1 without touching state; any other code reports 10,
			// clears mBoundTypes and mBoundTypeNames and resets common properties.
			switch (code) {
				case 1008:
					unisdkLoginCode = 14;
					break;
				case 1000:
					unisdkLoginCode = 1;
					break;
				default:
					unisdkLoginCode = 10;
					mBoundTypes = null;
					mBoundTypeNames = null;
					resetCommonProp();
			}
			loginDone(unisdkLoginCode);

			// 上报
			saveClientLog("func", "MpayLoginCallback.onFailure",
					"step", "loginDone",
					"unisdk_code", "" + unisdkLoginCode,
					"raw_code", "" + code,
					"raw_msg", msg);
		}

		@Override
		public void onDialogFinish(User user) {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
			if (user != null) {
				UniSdkUtils.i(TAG, String.format(Locale.US, getClass().getSimpleName() +
								"-onDialogFinish, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId));
			}

			// Dialog completion is treated as a binding change and ends in loginDone(13) for a
			// non-null user.
			didBind(user);
		}

		@Override
		public void onUserLogout() {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
			// 3 marks a logout started by the SDK, unlike the 0 sent by logout().
			resetCommonProp();
			//注销成功回调
			logoutDone(3);
		}
	}

	/**
	 * Empty failure handler: closing the bind or user center neither reports a failed login nor
	 * resets properties, while successes still go through LoginCallback.
	 */
	private class CenterCallback extends LoginCallback {

		@Override
		public void onFailure(int code, String msg) {
		}
	}

	private class SingleBindCallback implements MpayBindCallback {

		@Override
		public void onBindSuccess(User user) {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + ": " + user);
			if (user != null) {
				UniSdkUtils.i(TAG, String.format(Locale.US, getClass().getSimpleName() +
								"-onBindSuccess, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId));
			}

			didBind(user);
		}

		@Override
		public void onFailure(int code, String msg) {
			// A failed bind is only logged; no loginDone is sent and the cached bound types are
			// kept.
			UniSdkUtils.w(TAG, String.format(Locale.US, getClass().getSimpleName() +
					"-onFailure, code=%d, msg=%s", code, msg));
		}

		@Override
		public void onUserLogout() {
			UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onUserLogout");
			resetCommonProp();
			//注销成功回调
			logoutDone(3);
		}

	}

	private class UniUnbindCallback implements UnBindCallback {

		@Override
		public void onSuccess(User user) {
			UniSdkUtils.i(TAG, "UnBindCallback-onSuccess: " + user);
			if (user != null) {
				UniSdkUtils.i(TAG, String.format(Locale.US, "UnBindCallback-onSuccess, thread=%d, uid=%s, devId=%s",
						Thread.currentThread().getId(), user.uid, user.deviceId));
			}
			// Unbind success reuses didBind, so the upper layer sees loginDone(13) with refreshed
			// bound types.
			didBind(user);
		}

		@Override
		public void onFailure(int code, String msg) {
			UniSdkUtils.w(TAG, String.format(Locale.US,
					"UnBindCallback-onFailure, code=%d, msg=%s", code, msg));

			// 上报
			saveClientLog("func", "UnBindCallback.onFailure",
					"step", "loginDone",
					"raw_code", "" + code,
					"raw_msg", msg);
		}

		@Override
		public void onLogout() {
			UniSdkUtils.w(TAG, "onLogout");
			resetCommonProp();
			//注销成功回调
			logoutDone(3);
		}
	}

	/**
	 * Holds the SDK weakly so a pending upload does not keep it alive; if it has been collected,
	 * nothing is posted back.
	 */
	private static class UploadEmailTask extends AsyncTask<Object, Void, JSONObject> {

		private WeakReference<SdkNeteaseGlobal> mRef;

		UploadEmailTask(SdkNeteaseGlobal sdk){
			mRef = new WeakReference<SdkNeteaseGlobal>(sdk);
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			if (params == null || 1 > params.length){
				return null;
			}
			final SdkNeteaseGlobal ref = mRef.get();
			JSONObject json = (JSONObject) params[0];
			String email = json.optString("email");
			// With an empty email or a collected SDK, the JSON is returned unchanged and answered
			// as it came in.
			if (TextUtils.isEmpty(email) || ref == null) {
				return json;
			}

			// Runs on the background thread and blocks until the upload returns its result.
			MpayFeedbackResult result = ref.mSdkInstance.uploadEmail(ref.getLoginUid(), email);
			try {
				json.putOpt("result", result.isOK());
				json.putOpt("code", result.getCode());
				json.putOpt("message", result.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			SdkNeteaseGlobal ref = mRef.get();
			if (ref != null) {
				// Runs on the main thread and answers with the original JSON plus result, code and
				// message.
				ref.extendFuncCall(json.toString());
			}
		}
	}

}
