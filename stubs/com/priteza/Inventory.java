// Stand-in for the billing helper's com.priteza.Inventory: with no store here it holds no purchases.
package com.priteza;

public class Inventory {

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
