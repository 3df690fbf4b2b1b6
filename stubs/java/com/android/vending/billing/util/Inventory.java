// Stand-in for the in-app billing inventory: the purchases owned and not yet consumed.
package com.android.vending.billing.util;

import java.util.List;

public final class Inventory {

    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    /** The owned purchase of this SKU, or null. */
    public Purchase getPurchase(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
