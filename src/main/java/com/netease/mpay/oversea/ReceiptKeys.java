package com.netease.mpay.oversea;

public class ReceiptKeys{
    /**
     * <p>Receipt field, Order ID.</p>
     */
    public static final String KEY_RECEIPT_ORDER_ID = "order_id";

    /**
     * <p>Receipt field, Product name.</p>
     */
    public static final String KEY_RECEIPT_PRODUCT_NAME = "product_name";

    /**
     * <p>Receipt field, Product ID.</p>
     */
    public static final String KEY_RECEIPT_PRODUCT_ID = "product_id";
    /**
     * <p>Receipt field, Purchase time.</p>
     */
    public static final String KEY_RECEIPT_PURCHASE_TIME = "purchase_time";
    /**
     * <p>Receipt field, Price.</p>
     */
    public static final String KEY_RECEIPT_PRICE = "price";
    /**
     * <p>Receipt field, Currency.</p>
     */
    public static final String KEY_RECEIPT_CURRENCY = "currency";
    /**
     * <p>Receipt field, Role ID.</p>
     */
    public static final String KEY_RECEIPT_ROLE_ID = "role_id";
}
