package com.elsavex.salepoint.Models;

/**
 * A set of items, or a group of tables: its id and name.
 */
public class SetItem {
    public String SETID;
    public String SETNAME;
}
