package com.netease.mpay.oversea.payment.response;

import com.netease.mpay.oversea.login2.ApiResult;

/** An order on the account server: its id, and whether it is paid. */
public class CreateOrderResponse extends ApiResult {
    public final String orderId;
    public final boolean paid;

    public CreateOrderResponse(String orderId, boolean paid) {
        this.orderId = orderId;
        this.paid = paid;
    }
}
