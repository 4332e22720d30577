package com.netease.ntunisdk.base;

/** A store product's details, as querySkuDetailsDone hands them to the game. */
public class SkuDetailsInfo {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String currency;
    private final String title;
    private final String description;

    public SkuDetailsInfo(String sku, String type, String price, long priceAmountMicros, String currency,
                          String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SkuDetailsInfo{sku=" + sku + ", type=" + type + ", price=" + price + ", micros=" + priceAmountMicros
                + ", currency=" + currency + ", title=" + title + ", description=" + description + "}";
    }
}
