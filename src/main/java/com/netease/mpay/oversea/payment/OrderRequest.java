package com.netease.mpay.oversea.payment;

import android.content.Context;

import com.netease.mpay.oversea.common.http.ApiRequest;
import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.payment.response.CreateOrderResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/** The account server's orders: a new order of the game's goods (POST), or where one order stands (GET). */
public class OrderRequest extends ApiRequest<CreateOrderResponse> {
    private final ArrayList<RequestParam> params;

    OrderRequest(ArrayList<RequestParam> params) {
        super(1, "/api/pay/orders");
        this.params = params;
    }

    OrderRequest(String orderId, ArrayList<RequestParam> params) {
        super(0, "/api/pay/orders/" + orderId);
        this.params = params;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        JSONObject order = getJSONObject(data, "order");
        return new CreateOrderResponse(getString(order, "id"), "paid".equals(getString(order, "status")));
    }
}
