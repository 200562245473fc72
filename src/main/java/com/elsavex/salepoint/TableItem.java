/*
 * Plain holder for a table's number, status and document number, all set once by the constructor.
 */
package com.elsavex.salepoint;

public class TableItem {
    public int tableNumber;
    public int tableStatus;
    public int tableDocNo;

    public TableItem(int tableNumber,int tableStatus,int tableDocNo){
        this.tableNumber = tableNumber;
        this.tableStatus = tableStatus;
        this.tableDocNo = tableDocNo;
    }
}
