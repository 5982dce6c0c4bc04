package com.gardetec.purchase;

import java.util.Map;

/**
 * The store's details of the products asked for, by product id.
 */
public class Products {
    public final Map<String, String> details;

    public Products(Map<String, String> details) {
        this.details = details;
    }
}
