/*
 * Checks SQLiteDB's tables directly. fill inserts three items, two in base set 1 and one in set 2,
 * plus set-item links that cross the base sets: set 7 holds 10 and 20, set 8 holds 11. The tests
 * cover order lines per document, item filtering by links and by words, invoices joined with
 * accounts, and price-list queries. Helpers turn query results into short strings so each
 * assertion reads as a list.
 */
package com.elsavex.salepoint;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The rules of the local database that the jobs rest on, against the real database. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every item gets base price 5, so the price-list test can tell list prices from base ones.
     */
    private static void item(String id, String name, int set) {
        ContentValues values = new ContentValues();
        values.put("CATID", id);
        values.put("CATNAME", name);
        values.put("SETNO", set);
        values.put("SALEPRICE", 5);
        SQLiteDB.CategoryT.insertData(values);
    }

    private static void account(int id, int priceList) {
        // Accounts are inserted with raw SQL; PriceID ties the account to a price list.
        SQLiteDB.myHelper.getDB().execSQL("INSERT INTO AccountT (ACCOUNTID, NAME, PriceID) VALUES (?, ?, ?)", new Object[]{id, "Sami", priceList});
    }

    @Before
    public void fill() throws Exception {
        SQLiteDB.myHelper.setHelper(context);
        item("10", "Red tea", 1);
        item("11", "Green tea", 1);
        item("20", "Tea cake", 2);
        new Update().setCATSETST("[{SETID: 7, CATID: '10'}, {SETID: 7, CATID: '20'}, {SETID: 8, CATID: '11'}]");
    }

    private static String names(String docNo, String set, String text) {
        // A quantity of 0 prints the bare name, so lines of other orders must not add an " x"
        // count.
        return SQLiteDB.CategoryT.getAll(docNo, set, text).stream().map(item -> item.name + (item.qty > 0 ? " x" + item.qty : "")).collect(Collectors.toList()).toString();
    }

    @Test
    public void orderLinesAreAddedUpdatedDeletedAndNoted() {
        SQLiteDB.CateSInvDocDetT.updateInvItem(5, "10", "2", "3.5", "0", "0");
        SQLiteDB.CateSInvDocDetT.updateInvItem(5, "11", "1", "4", "0", "0");
        // A second call for the same order and item replaces the quantity, giving 3, not 5.
        SQLiteDB.CateSInvDocDetT.updateInvItem(5, "10", "3", "3.5", "0", "0");
        // Order 6's line for item 10 must not show in order 5's list.
        SQLiteDB.CateSInvDocDetT.updateInvItem(6, "10", "9", "3.5", "0", "0");
        assertEquals("[Red tea x3, Green tea x1, Tea cake]", names("5", "0", ""));
        String[] line = SQLiteDB.CateSInvDocDetT.getByDocNo("5").get(0);
        // In getByDocNo rows, the name is at index 1, the quantity at 2, the price at 4 and the
        // serial at 7.
        assertEquals("Red tea 3.0 3.5", line[1] + " " + Double.parseDouble(line[2]) + " " + line[4]);
        assertEquals("Red tea", SQLiteDB.CateSInvDocDetT.getBySerialNo(line[7])[1]);

        SQLiteDB.CateSInvDocDetT.updateNote("5", "10", "no sugar");
        assertEquals("no sugar", SQLiteDB.CateSInvDocDetT.getNote("5", "10"));
        // getNote gives null for a line that has no note, and an empty string when the order has
        // no line for the item.
        assertEquals(null, SQLiteDB.CateSInvDocDetT.getNote("6", "10"));
        assertEquals("", SQLiteDB.CateSInvDocDetT.getNote("5", "20"));

        // deleteInvItem takes the item id first and the order second, unlike updateInvItem; only
        // order 5's line goes.
        SQLiteDB.CateSInvDocDetT.deleteInvItem("10", "5");
        assertEquals("[Red tea, Green tea x1, Tea cake]", names("5", "0", ""));
        assertEquals("[Red tea x9, Green tea, Tea cake]", names("6", "0", ""));
    }

    @Test
    public void itemsFilterBySetLinksAndSearchByWordsInOrder() {
        // Set 7 comes from the links, not from SETNO: Tea cake is in base set 2 yet listed here.
        assertEquals("[Red tea, Tea cake]", names("0", "7", ""));
        // The search ignores case and stays within the chosen set.
        assertEquals("[Green tea]", names("0", "8", "TEA"));
        assertEquals("[]", names("0", "8", "red"));
        assertEquals("[Red tea, Green tea, Tea cake]", names("0", "0", "tea"));
        // Each word must occur, and in the typed order: "red tea" matches Red tea, while "tea red"
        // matches nothing.
        assertEquals("[Red tea]", names("0", "0", "red tea"));
        assertEquals("[]", names("0", "0", "tea red"));
    }

    @Test
    public void invoicesAreCreatedUpdatedListedTotalledAndDeleted() {
        account(501, 1);
        // Account 502 has no AccountT row, so its invoice has no account to join to.
        String docNo = "" + SQLiteDB.Inv.insertData("501"), orphan = "" + SQLiteDB.Inv.insertData("502");
        SQLiteDB.Inv.updateInv(docNo, "10", "1.5", "13.5", "table 3");
        Cursor invoice = SQLiteDB.Inv.getByDocNo(docNo);
        assertEquals("Sami 13.5 table 3", invoice.getString(invoice.getColumnIndex("NAME")) + " " + invoice.getDouble(invoice.getColumnIndex("DocValue")) + " " + invoice.getString(invoice.getColumnIndex("Notes")));
        // getByDocNo joins the account, so the invoice without an account gives no row.
        assertEquals(0, SQLiteDB.Inv.getByDocNo(orphan).getCount());

        for (double count : new double[]{7, 5.5}) {
            ContentValues line = new ContentValues();
            line.put("DocNo", docNo);
            line.put("CatID", "10");
            line.put("CatCount", count);
            SQLiteDB.CateSInvDocDetT.insertData(line);
        }
        // The total sums CatCount over the order's lines: 7 + 5.5 = 12.5. An order with no lines
        // gives 0.
        assertEquals(12.5, SQLiteDB.Inv.getInvDetTotal(docNo), 0);
        assertEquals(0, SQLiteDB.Inv.getInvDetTotal(orphan), 0);

        // getAllData lists only docNo's invoice, with the document number at index 1 and the
        // account name at index 12; the invoice without an account does not appear.
        assertEquals(docNo + " Sami", SQLiteDB.Inv.getAllData(context).stream().map(row -> row[1] + " " + row[12]).collect(Collectors.joining(",")));
        // Once marked synced, the invoice drops out of getAllData, while getByAccountID still
        // finds the other invoice by its account id.
        SQLiteDB.Inv.updateInvSync(docNo, 1);
        assertEquals(0, SQLiteDB.Inv.getAllData(context).size());
        assertEquals(1, SQLiteDB.Inv.getByAccountID(502).size());

        // Deleting the invoice also removes its lines.
        SQLiteDB.Inv.DeleteInv(docNo);
        assertEquals(0, SQLiteDB.Inv.getByDocNo(docNo).getCount());
        assertEquals(0, SQLiteDB.CateSInvDocDetT.getAllData(context).size());
    }

    private static String priced(String account, String set) {
        return SQLiteDB.CategoryT.getAll2(account, set).stream().map(row -> row[0]).collect(Collectors.toList()).toString();
    }

    private static List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext())
            ids.add(cursor.getString(cursor.getColumnIndex("CATID")));
        return ids;
    }

    @Test
    public void priceListQueriesKeepTheItemsOfTheAccountsPriceList() throws Exception {
        account(501, 1);
        account(502, 2);
        // Price list 1 holds items 10 and 20 at 3 and 6; list 2 holds item 11 at 4.
        new Update().setCatPriceT("[{PRICEID: 1, CATID: '10', SALEPRICE: 3, MINSALEPRICE: 2, DISCOUNT: 0, VATTYPE: 1},"
                + " {PRICEID: 1, CATID: '20', SALEPRICE: 6, MINSALEPRICE: 5, DISCOUNT: 0, VATTYPE: 1},"
                + " {PRICEID: 2, CATID: '11', SALEPRICE: 4, MINSALEPRICE: 4, DISCOUNT: 0, VATTYPE: 1}]");
        new Update().setCatBasicSetsT("[{SETID: 1, SETNAME: Drinks}, {SETID: 2, SETNAME: Food}]");

        assertEquals("[10, 20]", priced("501", "0"));
        // Column 3 is the list price 6, not the base price 5.
        assertEquals("6", SQLiteDB.CategoryT.getAll2("501", "2").get(0)[3]);
        assertEquals("[20]", priced("501", "2"));
        assertEquals("[11]", priced("502", "0"));
        // getSubCategory keeps base set 1's items that are on the account's price list: 501 keeps
        // 10, 502 keeps 11, and base set 2 has nothing on list 2.
        assertEquals("[10]", ids(SQLiteDB.CategoryT.getSubCategory("1", "501")).toString());
        assertEquals("[11]", ids(SQLiteDB.CategoryT.getSubCategory("1", "502")).toString());
        assertEquals("[]", ids(SQLiteDB.CategoryT.getSubCategory("2", "502")).toString());
    }
}
