package com.netease.ntunisdk.base;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

/** The game's pay server (UNISDK_JF_GAS3_URL): creates orders for purchases that came without one. */
public class JfGas {
    private final SdkBase sdk;

    public interface CreateOrderCallback {
        /** The server's answer, {"code":200,"sn":…} on success; "" when none came. */
        void callbackResult(String result);
    }

    public JfGas(SdkBase sdk) {
        this.sdk = sdk;
    }

    public void createOrder(OrderInfo order, final CreateOrderCallback callback) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("gameid", sdk.getPropStr("JF_GAMEID"));
        body.put("login_channel", sdk.getChannel());
        body.put("app_channel", sdk.getAppChannel());
        body.put("uid", sdk.getPropStr("UIN"));
        body.put("pid", order.getProductId());
        body.put("count", String.valueOf(order.getCount()));
        body.put("user_data", order.getUserData());
        body.putAll(sdk.getJfPaylMap(order));
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = HTTPQueue.METHOD_POST;
        item.url = sdk.getPropStr("UNISDK_JF_GAS3_URL");
        item.setBody(body);
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                callback.callbackResult(result);
                return false;
            }
        };
        HTTPQueue.getInstance(HTTPQueue.HTTPQUEUE_PAY).addItem(item);
    }
}
