/*
 * Billing stand-in for the Google Play in-app billing client (Play's billing service is not here).
 * It answers unpaid: setup succeeds, but a purchase flow ends at once without a purchase (billing
 * unavailable, response 3), the inventory is empty, a consume finds the item not owned (response 8),
 * and sku details list each asked sku with no price. Nothing here makes a purchase.
 */
package com.netease.ntunisdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private boolean setUp;
    private boolean debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setUp = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /** The connection to the billing service, or null before setup and after dispose. */
    public Object getIInAppBillingService() {
        return setUp ? this : null;
    }

    public void dispose() {
        setUp = false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String developerPayload) {
        log("purchase of " + sku + " for " + developerPayload + ": billing unavailable");
        listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing unavailable: no store to pay " + sku), null);
    }

    /** No purchase flow waits for an activity result, since each ends at once. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<SkuDetails> querySkuDetails(String itemType, ArrayList<String> skus) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new SkuDetails(itemType, sku, "", 0, "", sku, ""));
        }
        return details;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, notOwned(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(notOwned(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    private IabResult notOwned(Purchase purchase) {
        return new IabResult(ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, context.getPackageName() + ": " + message);
        }
    }
}
