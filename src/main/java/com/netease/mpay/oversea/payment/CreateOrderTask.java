package com.netease.mpay.oversea.payment;

import android.app.Activity;

import com.netease.mpay.oversea.common.param.RequestParam;
import com.netease.mpay.oversea.common.param.StringParam;
import com.netease.mpay.oversea.login.model.LoginInfo;
import com.netease.mpay.oversea.login2.BaseTask2;
import com.netease.mpay.oversea.login2.Callback2;
import com.netease.mpay.oversea.login2.RequestException;
import com.netease.mpay.oversea.login2.RequestExecutor;
import com.netease.mpay.oversea.payment.response.CreateOrderResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/** Makes the order of a purchase in the game for the logged-in user on the account server. */
public class CreateOrderTask extends BaseTask2<CreateOrderResponse> {
    private final ArrayList<RequestParam> params = new ArrayList<>();

    public CreateOrderTask(Activity activity, String gameId, String deviceId, LoginInfo loginInfo, int payMethod,
                           String currency, String orderId, String goodsId, String goodsName, int goodsCount,
                           float price, JSONObject orderInfo, Callback2<CreateOrderResponse> callback) {
        super(activity, gameId, loginInfo.uid, callback);
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", loginInfo.uid));
        params.add(new StringParam("token", loginInfo.token));
        params.add(new StringParam("pay_method", String.valueOf(payMethod)));
        params.add(new StringParam("currency", currency));
        params.add(new StringParam("order_id", orderId));
        params.add(new StringParam("goods_id", goodsId));
        params.add(new StringParam("goods_name", goodsName));
        params.add(new StringParam("goods_count", String.valueOf(goodsCount)));
        params.add(new StringParam("price", String.valueOf(price)));
        if (orderInfo != null) {
            params.add(new StringParam("order_info", orderInfo.toString()));
        }
        showLoading();
    }

    @Override
    protected CreateOrderResponse load(TaskArgs args) throws RequestException {
        return new RequestExecutor<CreateOrderResponse>(activity, gameId).request(new OrderRequest(params));
    }
}
