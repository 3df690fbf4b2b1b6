// Stand-in for an in-app billing purchase: the SKU bought and the payload it was bought with.
package com.android.vending.billing.util;

public final class Purchase {

    private final String sku;
    private final String developerPayload;

    /**
     * The library parses the store's JSON and signature instead.
     */
    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
