/*
 * Billing stand-in for the Google Play in-app billing client (Play's billing service is not here):
 * what the user owns; the stand-in store answers an empty inventory.
 */
package com.netease.ntunisdk.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
