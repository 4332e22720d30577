package com.netease.mpay.oversea;

public interface PaymentCallback {
    /**
     * <p>Payment success.</p>
     */
    int PAY_SUCCESS = 2000;

    /**
     * <p>Payment failed.</p>
     */
    int PAY_FAILED = 2001;

    /**
     * <p>User cancel the payment.</p>
     */
    int PAY_CANCEL = 2002;

    /**
     * <p>Unknown problems.</p>
     */
    int PAY_UNKNOWN = 2003;

    /**
     * <p>Returned when payment requires login.</p>
     */
    int PAY_REQUIRE_LOGIN = 2004;

    void onPaymentFinish(int paymentResultCode);
}
