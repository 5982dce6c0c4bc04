package com.gardetec.purchase;

import android.os.Bundle;

/**
 * One purchase as the store records it, under the keys its payment screen answers with.
 */
public class Purchase {
    public final String productId;
    public final String orderId;
    public final String signature;
    public final String payload;

    public Purchase(Bundle record) {
        productId = record.getString("productId");
        orderId = record.getString("orderId");
        signature = record.getString("signature");
        payload = record.getString("payload");
    }
}
