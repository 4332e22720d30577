package com.netease.ntunisdk.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase of a product, from the game's checkOrder to the channel's checkOrderDone. The
 * game registers its products (name, price, currency and each channel's own product id) in the
 * shared product list.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Hashtable<String, ProductInfo> productList = new Hashtable<String, ProductInfo>();

    /** A product as the game registers it; sdkPids maps a channel to its own id of the product. */
    public static class ProductInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name = "";
        public float price;
        public String currency = "";
        public Map<String, String> sdkPids = new HashMap<String, String>();
    }

    private String productId;
    private String orderId = "";
    private String orderChannel = "";
    private int orderStatus;
    private String orderEtc = "";
    private String userData = "";
    private String orderErrReason = "";
    private String signature = "";
    private int count = 1;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public static Hashtable<String, ProductInfo> getProductList() {
        return productList;
    }

    public static boolean hasProduct(String productId) {
        return productId != null && productList.containsKey(productId);
    }

    public static JSONObject obj2Json(OrderInfo order) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", order.productId);
            json.put("orderId", order.orderId);
            json.put("orderChannel", order.orderChannel);
            json.put("orderStatus", order.orderStatus);
            json.put("orderEtc", order.orderEtc);
            json.put("userData", order.userData);
            json.put("orderErrReason", order.orderErrReason);
            json.put("count", order.count);
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK OrderInfo", "obj2Json: " + e.getMessage());
        }
        return json;
    }

    private ProductInfo product() {
        ProductInfo info = hasProduct(productId) ? productList.get(productId) : null;
        return info != null ? info : new ProductInfo();
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return product().name;
    }

    public float getProductCurrentPrice() {
        return product().price;
    }

    public String getOrderCurrency() {
        return product().currency;
    }

    public Map<String, String> getSdkPids() {
        return product().sdkPids;
    }

    public int getCount() {
        return count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderChannel() {
        return orderChannel;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return obj2Json(this).toString();
    }
}
