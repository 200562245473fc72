/*
 * Holds one item row as four strings: id, name, unit and sale price. Setters fill all four, but
 * only the name and price have getters, which is what the list shows.
 */
package com.elsavex.salepoint.Models;

/**
 * A row of SQLiteDB.CategoryT.getAll3 for ItemsListAdapter.
 */
public class itemsList {
    private String cat_id;
    private String cat_name;
    private String unit;
    private String sale_price;

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getSale_price() {
        return sale_price;
    }
}
