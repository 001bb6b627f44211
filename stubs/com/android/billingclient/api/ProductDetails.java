/*
 * Stand-in for Google Play Billing's ProductDetails: a product id and its type.
 */
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
