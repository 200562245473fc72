package com.elsavex.salepoint.Models;

import com.elsavex.salepoint.Config;

/**
 * One item of the grid for an order. qty arrives as the text of a REAL column ("2.0") or null,
 * which counts as 0.
 */
public class CategoryItem {
    public String itemID;
    public String name;
    public String price;
    public String note;
    public int qty;
    public double total;

    public CategoryItem(String itemID, String name, String unit, String price, String image, String qty, String note, String discount) {
        this.itemID = itemID;
        this.name = name;
        this.price = price;
        this.note = note;
        this.qty = (int) Config.toDouble(qty);
        this.total = this.qty * Config.toDouble(price);
    }
}
