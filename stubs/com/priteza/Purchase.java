// Stand-in for the billing helper's com.priteza.Purchase: only its getters exist; with no store here none is ever created.
package com.priteza;

public class Purchase {

    private final String sku;
    private final String token;

    private Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + sku + ")";
    }
}
