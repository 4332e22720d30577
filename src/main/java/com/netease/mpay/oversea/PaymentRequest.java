/*
 * Immutable-from-outside payment parameters built through the nested Builder. Builder setters fill
 * private fields, and build() copies them into a new PaymentRequest whose fields are
 * package-private. Code in this package can then check isValid before using the request.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import org.json.JSONObject;

public final class PaymentRequest {
    String currency; //币种
    float price;
    int payMethod;
    String orderId; //订单号，对应OrderID
    String goodsId; //道具ID
    String goodsName; //道具名称
    int goodsCount; //购买道具数量
    JSONObject orderInfo; //自定义参数

    private PaymentRequest() {
    }

    /**
     * Requires non-empty order id, goods id, goods name and currency, a price of zero or more, and
     * a goods count of at least one. orderInfo and payMethod are not checked. A request built
     * without setPrice keeps price 0.0 and passes, but one built without setGoodsCount keeps 0 and
     * fails.
     */
    boolean isValid() {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        if (TextUtils.isEmpty(goodsId)) {
            return false;
        }
        if (TextUtils.isEmpty(goodsName)) {
            return false;
        }
        if (TextUtils.isEmpty(currency)) {
            return false;
        }
        if (price < 0) {
            return false;
        }
        if (goodsCount <= 0) {
            return false;
        }
        return true;
    }

    //BUILDER CLASS
    public static class Builder {
        private JSONObject orderInfo;
        private String orderId;
        private String goodsId;
        private String goodsName;
        private String currency;
        private float price;
        private int goodsCount;
        private int payMethod;

        public Builder() {
            // Every request gets pay method 5 unless setPayMethod is called.
            payMethod = 5;
        }

        /**
         * Each call returns a new request, so one builder can produce several. orderInfo is copied
         * by reference, so later changes to the JSONObject show up in every request built from it.
         */
        public PaymentRequest build() {
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.currency = this.currency;
            paymentRequest.price = this.price;
            paymentRequest.goodsCount = this.goodsCount;
            paymentRequest.goodsId = this.goodsId;
            paymentRequest.goodsName = this.goodsName;
            paymentRequest.orderId = this.orderId;
            paymentRequest.orderInfo = this.orderInfo;
            paymentRequest.payMethod = this.payMethod;
            return paymentRequest;
        }

        public Builder setOrderID(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setGoodsID(String id) {
            this.goodsId = id;
            return this;
        }

        public Builder setGoodsName(String name) {
            this.goodsName = name;
            return this;
        }

        public Builder setGoodsCount(int count) {
            this.goodsCount = count;
            return this;
        }

        public Builder setOrderInfo(JSONObject info) {
            this.orderInfo = info;
            return this;
        }

        public Builder setPayMethod(int payMethod) {
            this.payMethod = payMethod;
            return this;
        }
    }
}
