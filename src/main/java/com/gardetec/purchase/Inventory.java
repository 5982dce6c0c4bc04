package com.gardetec.purchase;

import java.util.List;

/**
 * The purchases the store says are owned.
 */
public class Inventory {
    public final List<Purchase> purchases;

    public Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }
}
