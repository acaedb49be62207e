/*
 * Immutable coin product read from a map of productId, coins and price.
 */
package com.renravio.call.Models;

import java.util.Map;

public class ProductionCoinInfo {

    private String productId;
    private int coinsCount;
    private double productPrice;

    /**
     * Expects a String productId, an Integer coins and a Double price. A missing coins or price
     * entry, or another boxed number type, throws when cast or unboxed.
     */
    public ProductionCoinInfo(Map map) {
        this.productId = (String) map.get("productId");
        this.coinsCount = (int) map.get("coins");
        this.productPrice = (double) map.get("price");
    }

    public String getProductId() {
        return productId;
    }

    public int getCoinsCount() {
        return coinsCount;
    }

    public double getProductPrice() {
        return productPrice;
    }

}
