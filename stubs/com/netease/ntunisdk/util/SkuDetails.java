/*
 * Billing stand-in for the Google Play in-app billing client (Play's billing service is not here):
 * a product's details. The stand-in store knows no prices, so price, amount and currency are empty.
 */
package com.netease.ntunisdk.util;

public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetails(String itemType, String sku, String price, long priceAmountMicros, String priceCurrencyCode,
                      String title, String description) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return priceAmountMicros;
    }

    public String getPrice_currency_code() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
