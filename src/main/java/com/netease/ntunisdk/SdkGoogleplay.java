/*
 * Bridges the UniSDK base layer to Google Play in-app billing through an IabHelper. init registers
 * a receiver for purchase-update broadcasts and starts helper setup; its callback reloads two
 * lists kept in the app's files directory and sets initRes, which gates purchasing, SKU queries,
 * inventory queries and consume. checkOrder stores the pending OrderInfo and launches the purchase
 * flow, then PurchaseFinishedListener stores the resulting Purchase, reports it through
 * checkOrderDone and starts consumption. Inventory queries append all owned purchases and report
 * every stored one, and consume deletes matching entries from both lists and files once the game
 * confirms delivery. Login is local and uses fixed uid and session strings.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.IabHelper;
import com.netease.ntunisdk.util.IabResult;
import com.netease.ntunisdk.util.Inventory;
import com.netease.ntunisdk.util.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkGoogleplay extends SdkBase {
	private static final String TAG = "UniSDK Googleplay";

	/**
	 * Created in init and set to null in exit only when setup had succeeded; the billing callbacks
	 * test it for null to detect that exit has disposed it.
	 */
	private IabHelper mHelper;

	/**
	 * Read only in init when the helper is built, so setDebugMode has to be called before init to
	 * have any effect.
	 */
	private boolean debugMode = false;
	/**
	 * Purchases received from Play that the game has not yet confirmed through consume; replaced
	 * by the contents of the "SdkGoogleplayPurchaseOrder" file once setup succeeds and rewritten
	 * to it after each change.
	 */
	private List<Purchase> purchaseList = new ArrayList<Purchase>();
	/**
	 * Orders started by checkOrder, kept in the "SdkGoogleplayOrderInfo" file so a purchase whose
	 * developer payload equals an order id can get that order's user data back after a restart.
	 */
	private List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
	/**
	 * True only after a setup callback reported success with the helper still present; checkOrder,
	 * querySkuDetails, queryInventory4PromoCodes, consume and sdkOnActivityResult all do nothing
	 * useful while it is false.
	 */
	private boolean initRes = false;
	/**
	 * Set just before the setup started by init and cleared in its callback, so sdkOnResume does
	 * not start a second setup while the first is still pending.
	 */
	private boolean isInit = false;
	/**
	 * Request code for the purchase activity; sdkOnActivityResult passes every activity result on
	 * to the helper together with its request code.
	 */
	private static final int RC_REQUEST = 123454321;
	private MyBroadcastReceiver myBroadcastReceiver;

	public SdkGoogleplay(Context _myCtx) {
		super(_myCtx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	@Override
	public void init(OnFinishInitListener finishInitListener) {
		UniSdkUtils.i(TAG, "init");
		// Tells the base layer that querySkuDetails is implemented by this channel.
		setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);

		// The receiver stays registered until exit unregisters it; each PURCHASES_UPDATED
		// broadcast triggers an inventory query.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		myCtx.registerReceiver(myBroadcastReceiver, promoFilter);

		String base64EncodedPublicKey = "";
		mHelper = new IabHelper(myCtx, base64EncodedPublicKey);
		mHelper.enableDebugLogging(debugMode);

		UniSdkUtils.d(TAG, "Starting setup.");
		isInit = true;
		// Setup completes asynchronously; only this callback loads the persisted lists, so
		// purchases and orders saved by an earlier run are visible only after a successful first
		// setup.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				UniSdkUtils.d(TAG, "Setup finished.");
				isInit = false;
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					initRes = false;
					return;
				}

				if (mHelper == null) {
					initRes = false;
					return;
				}

				purchaseList = readObject();
				orderInfoList = readObjectOrderInfo();
				initRes = true;
			}
		});

		// Reported at once, without waiting for setup, so the game can call checkOrder while
		// initRes is still false and get the not-supported toast.
		finishInitListener.finishInit(2);
	}

	@Override
	public void sdkOnResume() {
		UniSdkUtils.d(TAG, "sdkOnResume");
		// Restarts setup when the helper has lost its billing service and no setup from init is
		// pending; unlike init it leaves both lists as they are, and initRes stays false until the
		// new callback succeeds.
		if (mHelper != null && mHelper.getIInAppBillingService() == null && !isInit) {
			initRes = false;
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					UniSdkUtils.d(TAG, "sdkOnResume Setup ...");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						initRes = false;
						return;
					}

					if (mHelper == null) {
						initRes = false;
						return;
					}

					initRes = true;
				}
			});
		}
	}

	@Override
	public void sdkOnPause() {
		UniSdkUtils.d(TAG, "sdkOnPause");
	}

	@Override
	public void login() {
		// No account is involved: uid and session are fixed strings and login always reports code
		// 0.
		this.setPropStr("UIN", "GoogleplayUid");
		this.setPropStr("SESSION", "GoogleplaySession");
		setPropInt("LOGIN_STAT", 1);
		this.loginDone(0);
	}

    @Override
    public String getLoginSession() {
        // Returns "not_login" instead of the stored session until login has run.
        return (this.hasLogin() ? this.getPropStr("SESSION") : "not_login");
    }

    @Override
    public String getLoginUid() {
        return (this.hasLogin() ? this.getPropStr("UIN") : "");
    }

	@Override
	public void checkOrder(final OrderInfo orderInfo) {
		UniSdkUtils.i(TAG, "checkOrder");
		if (initRes) {
			// The channel-specific product id stored under "google_play" is preferred; an empty or
			// missing entry falls back to the generic product id.
			String paycode = orderInfo.getSdkPids().get(this.getChannel());
			if (TextUtils.isEmpty(paycode) == true) {
				paycode = orderInfo.getProductId();
			}
			UniSdkUtils.d(TAG, "google paly checkorder, paycode:" + paycode);
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "Check_start");
				extraJson.putOpt("payCode", paycode);
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(orderInfo, extraJson.toString());
			// The order is stored and written before the flow starts, so a purchase that completes
			// after the app is killed can still be matched to its user data on the next start.
			orderInfoList.add(orderInfo);
			writeObjectOrderInfo();
			// The order id is passed as the developer payload, which later matching compares with
			// OrderInfo order ids.
			mHelper.launchPurchaseFlow((Activity) myCtx, paycode, RC_REQUEST, new PurchaseFinishedListener(orderInfo), orderInfo.getOrderId());
		} else {
			Toast.makeText(myCtx, getNotSupportTip(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void logout() {

	}

	@Override
	public void openManager() {

	}

    @Override
    public String getChannel() {
        return getChannelSts();
    }

    public static String getChannelSts() {
        return "google_play";
    }

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void exit() {
		UniSdkUtils.d(TAG, "exit...");
		// Unregistering can throw if the receiver is no longer registered; the exception is
		// ignored so that exit can continue.
		if (myBroadcastReceiver != null) {
			try {
				UniSdkUtils.d(TAG, "myCtx.unregisterReceiver");
				myCtx.unregisterReceiver(myBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		// The helper is disposed only when setup had succeeded; otherwise it is kept.
		if (mHelper != null && initRes) {
			mHelper.dispose();
			mHelper = null;
		}
		// Only the in-memory purchase list is cleared; the file is untouched, so the next
		// successful init restores the same purchases.
		if (purchaseList != null) {
			purchaseList.clear();
		}
		this.resetFields();
	}

	/**
	 * Appends without looking for an equal purchase already in the list.
	 */
	private void addPurchase(Purchase newP) {
		purchaseList.add(newP);
	}

	/**
	 * Overwrites the purchase file with the whole current list; the file descriptor is synced
	 * before close so the data reaches disk, and an IOException only prints its trace, leaving the
	 * list in memory unchanged.
	 */
	private void writeObject() {
		ObjectOutputStream objectOut = null;
		try {
			UniSdkUtils.d(TAG, "writeObject, purchase count:" + purchaseList.size());
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(filePath);
			if (!f.exists()) {
				UniSdkUtils.d(TAG, filePath + " not exists");
				f.mkdirs();
			}
			String fileName = filePath + File.separator + "SdkGoogleplayPurchaseOrder";
			FileOutputStream output = new FileOutputStream(fileName);
			objectOut = new ObjectOutputStream(output);

			objectOut.writeObject(purchaseList);
			// synchronize the file to disk
			output.getFD().sync();
		} catch (IOException e) {
			// 步骤5：捕获IO异常。
			e.printStackTrace();
		} finally {
			// 关闭流。
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					// 步骤6：捕获IO异常
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same procedure as writeObject, applied to the pending order list and its own file.
	 */
	private void writeObjectOrderInfo() {
		ObjectOutputStream objectOut = null;
		try {
			UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(filePath);
			if (!f.exists()) {
				UniSdkUtils.d(TAG, filePath + " not exists");
				f.mkdirs();
			}
			String fileName = filePath + File.separator + "SdkGoogleplayOrderInfo";
			FileOutputStream output = new FileOutputStream(fileName);
			objectOut = new ObjectOutputStream(output);

			objectOut.writeObject(orderInfoList);
			// synchronize the file to disk
			output.getFD().sync();
		} catch (IOException e) {
			// 步骤5：捕获IO异常。
			e.printStackTrace();
		} finally {
			// 关闭流。
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					// 步骤6：捕获IO异常
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns an empty list when the file is missing or reading fails with one of the caught
	 * exceptions, and logs each purchase it restored.
	 */
	private List<Purchase> readObject() {
		List<Purchase> tempPurchase = new ArrayList<Purchase>();
		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayPurchaseOrder";
			File f = new File(filePath);
			if (f.exists()) {

				FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis);

				// The file holds a single serialized list, the one written by writeObject.
				Object readObject = ois.readObject();
				if (readObject != null) {
					tempPurchase = (ArrayList<Purchase>) readObject;
					UniSdkUtils.d(TAG, "Purchase read success");
				}
				ois.close();
			} else {
				UniSdkUtils.d(TAG, filePath + " not exists");
			}
		} catch (FileNotFoundException e) {
			// 步骤5：捕获文件未找到异常
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			// 步骤6：捕获流获取异常
			e.printStackTrace();
		} catch (IOException e) {
			// 步骤7：捕获IO异常
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// 步骤8：捕获类未找到异常
			e.printStackTrace();
		}

		UniSdkUtils.d(TAG, "history purchase:");
		UniSdkUtils.d(TAG, "Purchase Count: " + tempPurchase.size());
		for (Purchase p : tempPurchase) {
			UniSdkUtils.d(TAG, "purchase:" + p.toString());
		}
		return tempPurchase;
	}

	/**
	 * Mirror of readObject for the pending order file, with the same empty-list fallback.
	 */
	private List<OrderInfo> readObjectOrderInfo() {
		List<OrderInfo> tempPurchase = new ArrayList<OrderInfo>();
		try {
			String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayOrderInfo";
			File f = new File(filePath);
			if (f.exists()) {

				FileInputStream fis = new FileInputStream(f);
				ObjectInputStream ois = new ObjectInputStream(fis);

				Object readObject = ois.readObject();
				if (readObject != null) {
					tempPurchase = (ArrayList<OrderInfo>) readObject;
					UniSdkUtils.d(TAG, "OrderInfo read success");
				}
				ois.close();
			} else {
				UniSdkUtils.d(TAG, filePath + " not exists");
			}
		} catch (FileNotFoundException e) {
			// 步骤5：捕获文件未找到异常
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			// 步骤6：捕获流获取异常
			e.printStackTrace();
		} catch (IOException e) {
			// 步骤7：捕获IO异常
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// 步骤8：捕获类未找到异常
			e.printStackTrace();
		}

		UniSdkUtils.d(TAG, "history OrderInfo:");
		UniSdkUtils.d(TAG, "OrderInfo Count: " + tempPurchase.size());
		for (OrderInfo p : tempPurchase) {
			UniSdkUtils.d(TAG, "OrderInfo:" + p.toString());
		}
		return tempPurchase;
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are ignored until setup has succeeded; after that the helper decides
		// whether the request code belongs to its purchase flow.
		UniSdkUtils.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (mHelper == null || initRes == false) {
		} else if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			UniSdkUtils.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void querySkuDetails(String itemType, List<String> sku) {
		UniSdkUtils.d(TAG, "call querySkuDetails");
		// The helper query runs synchronously on the calling thread and its results go to
		// querySkuDetailsDone; without a finished setup this only logs the not-supported text and
		// sends no callback.
		if (initRes) {
			// StringBuilder help
			StringBuilder sb = new StringBuilder();

			// convert to array list
			ArrayList<String> skuList = new ArrayList<String>();
			for (String s : sku) {
				skuList.add(s);
				sb.append(" ").append(s);
			}
			// Each SKU detail is converted field by field into the base-layer SkuDetailsInfo,
			// keeping the order the helper returned.
			UniSdkUtils.d(TAG, "ids:" + sb.toString());

			// query sku details
			List<com.netease.ntunisdk.util.SkuDetails> list = mHelper.querySkuDetails(itemType, skuList);

			// convert
			List<SkuDetailsInfo> skuDetailsInfoList = new ArrayList<SkuDetailsInfo>();
			// The list returned by the helper is iterated directly without a null check.
			for (com.netease.ntunisdk.util.SkuDetails skuDetails : list) {
				SkuDetailsInfo skuDetailsInfo = new SkuDetailsInfo(
					skuDetails.getSku(), skuDetails.getType(),
					skuDetails.getPrice(), skuDetails.getPrice_amount_micros(), skuDetails.getPrice_currency_code(), 
					skuDetails.getTitle(), skuDetails.getDescription());
				UniSdkUtils.d(TAG, skuDetailsInfo.toString());
				skuDetailsInfoList.add(skuDetailsInfo);
			}

			// callback with results
			querySkuDetailsDone(skuDetailsInfoList);

		} else {
			UniSdkUtils.e(TAG, this.getNotSupportTipStr());
		}
	}

	/**
	 * queryInventory, detect google play promo codes
	 */
	@Override
	public void queryInventory() {
		UniSdkUtils.d(TAG, "queryInventory...");
		// The inventory query runs only when the "ENABLE_GOOGE_PLAY_PROMO_CODES" feature is
		// absent; with the feature present this call does nothing.
		boolean enablePromoCodes = SdkMgr.getInst().hasFeature("ENABLE_GOOGE_PLAY_PROMO_CODES");
		UniSdkUtils.d(TAG, "promo codes:" + enablePromoCodes);
		if (!enablePromoCodes) {
			this.queryInventory4PromoCodes();
		}
	}

	/**
	 * override: queryInventory4PromoCodes, detect google play promo codes
	 */
	@Override
	protected void queryInventory4PromoCodes() {
		// Also reached from the broadcast receiver and after a failed purchase; the result arrives
		// asynchronously in mGotInventoryListener.
		if (initRes) {
			UniSdkUtils.d(TAG, "queryInventory4PromoCodes...");
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "UpdateTransaction_restored");
				extraJson.putOpt("channel", getChannel());
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(null, extraJson.toString());
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} else {
			UniSdkUtils.e(TAG, this.getNotSupportTipStr());
		}
	}

	/**
	 * The string is looked up by name at runtime; getIdentifier returns 0 when the app has no
	 * "not_support_google_iap" string.
	 */
	private int getNotSupportTip() {
		int resid = myCtx.getResources().getIdentifier("not_support_google_iap", "string", myCtx.getPackageName());
		return resid;
	}

	private String getNotSupportTipStr() {
		return myCtx.getString(this.getNotSupportTip());
	}

	@Override
	public void consume(final OrderInfo orderInfo) {
		// Removes from both lists every entry belonging to the given order and rewrites both
		// files, which is how the game acknowledges a delivered order; nothing happens before
		// setup succeeds.
		UniSdkUtils.d(TAG, "consume order:" + orderInfo.toString());

		// safety
		if (initRes == false) {
			String s = this.getNotSupportTipStr();
			UniSdkUtils.e(TAG, s);
			return;
		}

		// operation
		UniSdkUtils.d(TAG, "removeCheckedOrders...");
		List<Purchase> save = new ArrayList<Purchase>();
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		synchronized (purchaseList) {
			for (Purchase p : purchaseList) {
				// A purchase matches if its payload equals the order id, or if its original JSON,
				// raw or Base64-encoded, equals the order id or orderEtc. Orders built by
				// getCheckedOrders carry the original JSON as orderEtc, so they match even when
				// the payload is empty. Base64.DEFAULT wraps lines and ends with a newline, so
				// only values encoded with the same flags match.
				if (p.getDeveloperPayload().equals(orderInfo.getOrderId())
					|| p.getOriginalJson().equals(orderInfo.getOrderId())
					|| p.getOriginalJson().equals(orderInfo.getOrderEtc())
					|| Base64.encodeToString(p.getOriginalJson().getBytes(), Base64.DEFAULT).equals(orderInfo.getOrderId())
					|| Base64.encodeToString(p.getOriginalJson().getBytes(), Base64.DEFAULT).equals(orderInfo.getOrderEtc())) {
					save.add(p);
					UniSdkUtils.d(TAG, "orderid:" + orderInfo.getOrderId() + ",orderEtc:" + orderInfo.getOrderEtc() + ",consume purchase:" + p);
				}
			}
			UniSdkUtils.d(TAG, "consume size:" + save.size());
			// Matches are collected first and removed afterwards, because removing during the
			// for-each loop would throw ConcurrentModificationException.
			purchaseList.removeAll(save);

			for (OrderInfo oi : orderInfoList) {
				// Pending orders are matched by order id alone.
				if (oi.getOrderId().equals(orderInfo.getOrderId())) {
					list.add(oi);
					UniSdkUtils.d(TAG, "consume OrderInfo:" + oi);
				}
			}
			UniSdkUtils.d(TAG, "consume size:" + list.size());
			orderInfoList.removeAll(list);

			// writeObject in sync
			writeObject();
			// Both files are rewritten even when nothing matched.
			writeObjectOrderInfo();

			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "Check_end");
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(orderInfo, extraJson.toString());
		}
	}

	@Override
	public void removeCheckedOrders(String orderId) {
		OrderInfo orderInfo = new OrderInfo("undefine");
		orderInfo.setOrderId(orderId);
		this.consume(orderInfo);
	}

	@Override
	public List<OrderInfo> getCheckedOrders() {
		UniSdkUtils.d(TAG, "getCheckedOrders...");
		// Builds one status-2 order per stored purchase, with the payload as order id, the
		// original JSON as orderEtc and the signature, copying user data from the first pending
		// order whose id equals the payload; it reads the lists without checking initRes.
		List<OrderInfo> resList = new ArrayList<OrderInfo>();
		for (Purchase p : purchaseList) {
			UniSdkUtils.d(TAG, "getCheckedOrders:" + p.toString());
			OrderInfo orderInfo = new OrderInfo(p.getSku());
			for (OrderInfo oi : orderInfoList) {
				if (oi.getOrderId().equals(p.getDeveloperPayload())) {
					orderInfo.setUserData(oi.getUserData());
					break;
				}
			}
			if (TextUtils.isEmpty(orderInfo.getUserData())) {
				UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
			} else {
				UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
			}

			orderInfo.setOrderId(p.getDeveloperPayload());
			orderInfo.setOrderEtc(p.getOriginalJson());
			orderInfo.setSignature(p.getSignature());
			orderInfo.setOrderStatus(2);
			orderInfo.setOrderChannel(this.getChannel());
			resList.add(orderInfo);
		}
		return resList;
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after an inventory query; a null helper means exit disposed it meanwhile, and a
		// failed query is logged and stops here.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			UniSdkUtils.d(TAG, "Query inventory finished.");
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("step", "QueryInventoryFinishedListener");
				extraJson.putOpt("channel", getChannel());
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(null, extraJson.toString());
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				try {
					extraJson.putOpt("step", "QueryInventoryFinishedListener_fail");
				} catch (JSONException e1) {
					UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
				}
				saveClientLog(null, extraJson.toString());
				complain("Failed to query inventory: " + result);
				return;
			}

			UniSdkUtils.d(TAG, "Query inventory was successful.");

			// Every owned purchase is appended to the stored list and written before consumeAsync
			// starts, so the local copy remains until the game calls consume even though Play
			// consumes all of them in one batch.
			List<Purchase> list = inventory.getAllPurchases();
			UniSdkUtils.d(TAG, "Query inventory count:" + list.size());
			for (Purchase p : list) {
				UniSdkUtils.d(TAG, "Query inventory:" + p.toString());
				addPurchase(p);
			}
			writeObject();

			try {
				extraJson.putOpt("step", "QueryInventoryFinishedListener_writeObject");
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(null, extraJson.toString());

			UniSdkUtils.d(TAG, "mHelper.consumeAsync...");
			mHelper.consumeAsync(list, mConsumeMultiFinishedListener);
			
			// Iterates the whole stored list, including purchases kept from earlier, so each one
			// is reported again on every query until consume removes it.
			for (Purchase p : purchaseList) {
				UniSdkUtils.d(TAG, "checkOrderDone inventory:" + p.toString());
				// The order starts from the purchase SKU, which is replaced below when it turns
				// out to be a channel-specific id.
				final OrderInfo orderInfo = new OrderInfo(p.getSku());
			
				// get product map
				Hashtable<String,OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
				// check product existed
				boolean checkRes = OrderInfo.hasProduct(p.getSku());
				// get and check again
				if (checkRes == false && pList != null && pList.isEmpty() == false) {
					UniSdkUtils.d(TAG, "check reg product id");
					for (String key : pList.keySet()) {
						boolean isRegPid = false;
						// foreach pid
						OrderInfo.ProductInfo pInfo = pList.get(key);
						// get sdkPids
						Map<String,String> sdkPids = pInfo.sdkPids;
						if (sdkPids != null && sdkPids.isEmpty() == false) {
							// foreach sdkPids
							UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());
							for (String k : sdkPids.keySet()) {
								// check channel
								if (k.equals(getChannel())) {
									// found
									String sdkPid = sdkPids.get(k);
									if (p.getSku().equals(sdkPid)) {
										// found sdkPid
										isRegPid = true;
										break;
									}
								}
							}
						}
						if (isRegPid) {
							UniSdkUtils.d(TAG, "check reg product id:" + key);
							orderInfo.setProductId(key);
							break;
						}
					}
				}
				
				// User data comes from the first pending order whose id equals the purchase
				// payload; without a match it stays empty and an error is logged.
				for (OrderInfo oi : orderInfoList) {
					if (oi.getOrderId().equals(p.getDeveloperPayload())) {
						orderInfo.setUserData(oi.getUserData());
						break;
					}
				}
				if (TextUtils.isEmpty(orderInfo.getUserData())) {
					UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
				} else {
					UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
				}

				orderInfo.setOrderId(p.getDeveloperPayload());
				orderInfo.setOrderEtc(p.getOriginalJson());
				orderInfo.setSignature(p.getSignature());
				// Orders found by an inventory query get status 10, whereas a completed purchase
				// flow reports status 2.
				orderInfo.setOrderStatus(10);
				orderInfo.setOrderChannel(getChannel());
				saveClientLog(orderInfo, extraJson.toString());
				
				// With "UNISDK_JF_GAS3", a purchase lacking a payload first gets an order created
				// on the server: code 200 sets the order id to the returned "sn", and any other
				// code or unparsable reply sets status 3; checkOrderDone then runs inside that
				// callback.
				if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")) {
				    UniSdkUtils.d(TAG, "using gas3");
					// without an order id, create one on the server before checking
					if (TextUtils.isEmpty(orderInfo.getOrderId())) {
							UniSdkUtils.d(TAG, "orderInfo pid:" + orderInfo.getProductId());
							JfGas gas3 = new JfGas((SdkBase) SdkMgr.getInst());
							gas3.createOrder(orderInfo, new JfGas.CreateOrderCallback() {
								@Override
								public void callbackResult(String res) {
									try {
										JSONObject json = new JSONObject(res);
										int code = json.optInt("code");
										if (200 == code) {
											String sn = json.optString("sn");
										    orderInfo.setOrderId(sn);
										} else {
											orderInfo.setOrderStatus(3);
										}
									} catch (JSONException e) {
										UniSdkUtils.e(TAG, "promo codes createorder fail:" + e.getMessage());
										orderInfo.setOrderStatus(3);
									}
									checkOrderDone(orderInfo);
								}
							});
					} else {
						checkOrderDone(orderInfo);
					}
				} else {
			        // Otherwise a missing order id is filled with the Play order id when there is
			        // one, else with a random UUID, and the order is reported at once.
			        UniSdkUtils.d(TAG, "using gas2");
					// without an order id, use the google play order id or a random one
					if (TextUtils.isEmpty(orderInfo.getOrderId())) {
	                    UniSdkUtils.d(TAG, "gen unisdkOrderId");
						String unisdkOrderId = UUID.randomUUID().toString();
						if (!TextUtils.isEmpty(p.getOrderId())) {
	                        UniSdkUtils.d(TAG, "unisdkOrderId = google play order id");
							unisdkOrderId = p.getOrderId();
						}
						orderInfo.setOrderId(unisdkOrderId);
					}
					checkOrderDone(orderInfo); // new order
				}
			}
			UniSdkUtils.d(TAG, "Initial inventory query finished; checkOrderDone");
		}
	};

	/**
	 * Bound to the order passed to launchPurchaseFlow, so the result can be reported against it.
	 */
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
		private OrderInfo orderInfo;

		PurchaseFinishedListener(OrderInfo orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			UniSdkUtils.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			JSONObject extraJson = new JSONObject();
			try {
				extraJson.putOpt("setp", "PurchaseFinishedListener");
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(orderInfo, extraJson.toString());

			// After disposal the pending order is dropped and its file rewritten, and the game
			// gets no callback.
			if (mHelper == null) {
				if (orderInfo != null) {
					orderInfoList.remove(orderInfo);
					writeObjectOrderInfo();
				}
				return;
			}

			// On failure the order is reported with status 3 and the helper's message and removed
			// from the pending list; an inventory query then follows, so purchases Play already
			// holds are still reported.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				orderInfo.setOrderStatus(3);
				orderInfo.setOrderErrReason(result.getMessage());
				try {
					extraJson.putOpt("step", "UpdateTransaction_failed");
				} catch (JSONException e1) {
					UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
				}
				saveClientLog(orderInfo, extraJson.toString());
				UniSdkUtils.d(TAG, "orderInfoList.remove(orderInfo)");
				if (orderInfo != null) {
					orderInfoList.remove(orderInfo);
					writeObjectOrderInfo();
				}

				checkOrderDone(orderInfo);

				UniSdkUtils.d(TAG, "PurchaseFinishedListener queryInventory4PromoCodes");
				queryInventory4PromoCodes();

				return;
			}

			// get product map
			Hashtable<String,OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
			// check product existed
			boolean checkRes = OrderInfo.hasProduct(purchase.getSku());
			// get and check again
			if (checkRes == false && pList != null && pList.isEmpty() == false) {
				// Same channel-specific SKU lookup as in the inventory listener, choosing the
				// product whose "google_play" id equals the purchased SKU.
				UniSdkUtils.d(TAG, "check reg product id");
				for (String key : pList.keySet()) {
					boolean isRegPid = false;
					// foreach pid
					OrderInfo.ProductInfo pInfo = pList.get(key);
					// get sdkPids
					Map<String,String> sdkPids = pInfo.sdkPids;
					if (sdkPids != null && sdkPids.isEmpty() == false) {
						// foreach sdkPids
						UniSdkUtils.d(TAG, "sdkPids length:" + sdkPids.size());
						for (String k : sdkPids.keySet()) {
							// check channel
							if (k.equals(getChannel())) {
								// found
								String sdkPid = sdkPids.get(k);
								if (purchase.getSku().equals(sdkPid)) {
									// found sdkPid
									isRegPid = true;
									break;
								}
							}
						}
					}
					if (isRegPid) {
						UniSdkUtils.d(TAG, "check reg product id:" + key);
						orderInfo.setProductId(key);
						break;
					}
				}
			}
			
			UniSdkUtils.d(TAG, "Purchase successful.");
			// The order id is replaced by the payload, which checkOrder set to that same order id.
			orderInfo.setOrderId(purchase.getDeveloperPayload());
			orderInfo.setOrderEtc(purchase.getOriginalJson());
			orderInfo.setSignature(purchase.getSignature());

			// The purchase is stored and written before the game is notified, so a crash before
			// consume still leaves it to be reported by getCheckedOrders or the next inventory
			// query.
			addPurchase(purchase);
			writeObject(); // save
			try {
				extraJson.putOpt("step", "UpdateTransaction_purchased");
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(orderInfo, extraJson.toString());

			// 发货
			orderInfo.setOrderStatus(2);
			// Status 2 is reported before consumption starts; the local record remains until
			// consume is called, whatever the Play consumption result.
			checkOrderDone(orderInfo);
			try {
				extraJson.putOpt("step", "Removed_transaction");
			} catch (JSONException e1) {
				UniSdkUtils.d(TAG, "extraJson:" + e1.getMessage());
			}
			saveClientLog(orderInfo, extraJson.toString());

			// consume the product in order to repurchase
			if (purchase != null) {
				UniSdkUtils.d(TAG, "mHelper.consumeAsync...");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	}

	/**
	 * Only logs the outcome of consuming a single purchase; it changes neither list.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			UniSdkUtils.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				UniSdkUtils.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			UniSdkUtils.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Results are paired with purchases by index, and a purchase is logged only while the index is
	 * within the purchase list; failures are logged and nothing is retried.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			UniSdkUtils.d(TAG, "Consumption finished");
			if (results != null && results.isEmpty() == false) {
				for (int i = 0; i < results.size(); i++) {
					IabResult result = results.get(i);
					if (i < purchases.size()) {
						UniSdkUtils.d(TAG, String.format("query inventory consume, id:%s, sku:%s", purchases.get(i).getOrderId(), purchases.get(i).getSku()));
					}
					if (result.isSuccess()) {
						UniSdkUtils.d(TAG, "Consumption successful. Provisioning.");
					} else {
						complain("Error while consuming: " + result);
					}
				}
			}
			UniSdkUtils.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Logs at error level only and shows nothing to the user.
	 */
	private void complain(String message) {
		UniSdkUtils.e(TAG, "**** Error: " + message);
	}

	@Override
	public String getSDKVersion() {
		return "3";
	}
	
	@Override 
	protected String getUniSDKVersion() {
	    return "3" + "(9)";
	}

	/**
	 * Registered in init for PURCHASES_UPDATED; it calls queryInventory4PromoCodes directly, so it
	 * queries even when the promo-codes feature keeps queryInventory idle, as long as setup has
	 * succeeded.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.android.vending.billing.PURCHASES_UPDATED".equalsIgnoreCase(intent.getAction())) {
				UniSdkUtils.d(TAG, "MyBroadcastReceiver PURCHASES_UPDATED");
				queryInventory4PromoCodes();
			}
		}
	}
}
