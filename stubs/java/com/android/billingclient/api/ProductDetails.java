// Stand-in for Play billing's ProductDetails: the id and type of a product in the store.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Gives the product id, not a description.
     */
    public String getDescription() {
        return productId;
    }
}
