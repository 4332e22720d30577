/*
 * Billing stand-in for the Google Play in-app billing client (Play's billing service is not here):
 * a purchase as the store describes it in JSON. The stand-in store never makes one.
 */
package com.netease.ntunisdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Purchase implements Serializable {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;

    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
