/*
 * Holds one purchasable item's store fields as strings, and gives its title with anything from the
 * last "(" onward removed.
 */
package com.tellatra.zabanak2;

public class buy {
    public String price = "";
    public String title = "";
    public String description = "";
    public String price_amount_micros = "";
    public String sku = "";
    public String image = "";

    public String getTitle() {
        String n = title;
        if (n.lastIndexOf("(") != -1)
            n = title.substring(0, n.lastIndexOf("("));
        return n;
    }
}
