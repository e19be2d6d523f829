// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api); the stand-in client offers none.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    private ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
