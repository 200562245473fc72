/*
 * Keeps the app's local SQLite store: the schema, plus static query and update helpers grouped
 * into one nested class per table. A single static SQLHelper is set up through myHelper.setHelper
 * and shared by the nested table classes, which extend myHelper to reach it. Any call made before
 * setHelper, or after closeDatabase, finds a null helper. Catalogue tables are filled with
 * insertData and cleared with emptyData. Invoice headers live in Inv and their lines in
 * CateSInvDocDetT, linked by DocNo; rows whose Sync is 0 are the ones listed by getAllData and
 * counted by UPDATE.getNotSync, and updateInvSync changes that flag. Read methods either return
 * lists they build and close their cursor, or return an open Cursor that the caller must close.
 */
package com.elsavex.salepoint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elsavex.salepoint.Models.CategoryItem;
import com.elsavex.salepoint.Models.SetItem;
import com.elsavex.salepoint.Models.itemsList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Only groups the nested classes; it holds no state or methods of its own.
 */
public class SQLiteDB {

    /**
     * Static holder for the shared SQLHelper and the Context it was built from. Because these
     * fields are static, every table class sees the same helper. setHelper must run before any
     * query method, since those methods use helper directly and throw NullPointerException while
     * it is null.
     */
    public static class myHelper {

        /**
         * Null until setHelper runs and again after closeDatabase.
         */
        public static SQLHelper helper;
        public static Context context;
        /**
         * Each call builds a new SQLHelper over the same database file and stores it in place of
         * the previous one.
         */
        public static void setHelper(Context context) {
            myHelper.context = context;
            helper = new SQLHelper(context);
        }
        /**
         * Closes the open database and clears the field, so every table method fails until
         * setHelper is called again. A second call in a row throws, because helper is then null.
         */
        public static void closeDatabase () {
            helper.close();
            helper = null;
        }
        /**
         * getDB and getDatabase both return the writable handle. SQLiteOpenHelper opens it on
         * first use, and at that moment runs onCreate or onUpgrade as needed.
         */
        public static SQLiteDatabase getDB() {
            return helper.getWritableDatabase();
        }
        public static SQLiteDatabase getDatabase() {
            return helper.getWritableDatabase();
        }
    }

    /**
     * Opens SalePointDb.db and owns its schema. A fresh install runs onCreate only, while an
     * existing file at an older version runs onUpgrade.
     */
    private static class SQLHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "SalePointDb.db";
        /**
         * Raising this number makes the next open of an existing database file call onUpgrade with
         * the old and new numbers.
         */
        private static final int DATABASE_VERSION = 3;
        Context context;

        public SQLHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Empty override, so connection settings stay at SQLite's defaults.
         */
        @Override
        public void onConfigure(SQLiteDatabase db) {}

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every statement uses IF NOT EXISTS, so running them again over a database that
            // already has these tables changes nothing. Order does not matter here because no
            // table declares a foreign key.
            db.execSQL(CategoryT.CREATE_TABLE);
            db.execSQL(CatBasicSetsT.CREATE_TABLE);
            db.execSQL(CateSInvDocDetT.CREATE_TABLE);
            db.execSQL(CATSETSCLASST.CREATE_TABLE);
            db.execSQL(CATSETST.CREATE_TABLE);
            db.execSQL(Inv.CREATE_TABLE);
            db.execSQL(CatPriceT.CREATE_TABLE);
            // These eight tables are used in this file only through literal SQL, for example in
            // the joins on AccountT.PriceID and in the counts built by UPDATE.
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountT (ACCOUNTID INTEGER, NAME VARCHAR(50), PriceID INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS Acc_Stat (id INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS DetAcc_Stat (id INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS AreaT (AreaID INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS BankT (BANKID INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS CurT (CurID INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS RecDocT (Sync INTEGER DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS RecDocDetT (Sync INTEGER DEFAULT 0);");
        }

        /**
         * Whatever the old and new version numbers are, an upgrade only adds CATSETSCLASST and
         * CATSETST if they are absent. Tables that already exist keep their columns and rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {
            db.execSQL(CATSETSCLASST.CREATE_TABLE);
            db.execSQL(CATSETST.CREATE_TABLE);
        }
    }

    /**
     * Invoice headers. DocNo is an INTEGER PRIMARY KEY and so aliases the rowid. Lines in
     * CateSInvDocDetT refer back to a header through their own DocNo column.
     */
    public static class Inv extends myHelper {
        public static final String TABLE_NAME = "Inv";
        public static final String DocNo = "DocNo";
        public static final String AccountID = "AccountID";
        public static final String ManualNo = "ManualNo";
        public static final String VatType = "VatType";
        public static final String DocDATE = "DocDATE";
        public static final String DocTime = "DocTime";
        public static final String DisCountP = "DisCountP";
        public static final String DisCountV = "DisCountV";
        public static final String DocValue = "DocValue";
        public static final String Notes = "Notes";
        public static final String Sync = "Sync";
        public static final String Printed = "Printed";

        /**
         * DocDATE and DocTime default to SQLite's CURRENT_DATE and CURRENT_TIME, which are in UTC,
         * so an insert that omits them stamps the header in UTC. Sync defaults to 0, the value the
         * Sync=0 queries below select.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + DocNo + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AccountID + " INTEGER ,"
                + ManualNo + " VARCHAR(20) ,"
                + VatType + " INTEGER ,"
                + DocDATE + " DATE DEFAULT CURRENT_DATE,"
                + DocTime + " TIME DEFAULT CURRENT_TIME ,"
                + DisCountP + " REAL ,"
                + DisCountV + " REAL ,"
                + DocValue + " REAL ,"
                + Notes + " VARCHAR(100) ,"
                + Sync + " INTEGER DEFAULT 0,"
                + Printed + " INTEGER" + " );";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Returns the new DocNo, because insert returns the rowid and DocNo aliases it.
         * SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected.
         */
        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * Deletes every header but leaves lines in CateSInvDocDetT in place. The AUTOINCREMENT
         * counter is not reset by a delete, so new DocNo values keep rising past the deleted ones.
         */
        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }

        /**
         * Lists the account's headers whose Sync is still 0, each as text in the form [DocNo,
         * DocDATE, DocTime, DocValue]. No ORDER BY is given, so row order is whatever SQLite
         * returns. An account with no such invoices yields an empty list.
         */
        public static List<String[]> getByAccountID(int id) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(Inv.TABLE_NAME, null, Inv.AccountID + " = ? AND " + Inv.Sync + " = ?", new String[]{String.valueOf(id), "0"}, null, null, null);
            List<String[]> l = new LinkedList<>();

            while (cursor.moveToNext()) {
                l.add(new String[]{cursor.getString(cursor.getColumnIndex(Inv.DocNo)), cursor.getString(cursor.getColumnIndex(Inv.DocDATE)), cursor.getString(cursor.getColumnIndex(Inv.DocTime)), cursor.getString(cursor.getColumnIndex(Inv.DocValue))});
            }
            cursor.close();
            return l;
        }

        /**
         * Returns the header joined with the account NAME as one extra column. The join is INNER,
         * so an invoice whose AccountID has no AccountT row is not found. The caller must close
         * the cursor.
         */
        public static Cursor getByDocNo(String id) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "SELECT Inv.*,AccountT.NAME FROM " + Inv.TABLE_NAME
                            + " INNER JOIN AccountT"
                            + " ON " + Inv.TABLE_NAME + "." + Inv.AccountID + " = AccountT.ACCOUNTID"
                            + " WHERE " + Inv.TABLE_NAME + "." + Inv.DocNo + " = ?", new String[]{id});

            // Leaves the cursor on the first row so the caller can read it at once. When no row
            // matches, the cursor sits past the end, so the caller should check its position or
            // getCount before reading.
            c.moveToNext();
            return c;
        }

        /**
         * Sums CatCount over all lines of the invoice. An aggregate without GROUP BY always
         * returns exactly one row, so the moveToFirst branch is taken even for an invoice with no
         * lines.
         */
        public static float getInvDetTotal(String DOCNO) {
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor c = db.rawQuery(
                    "SELECT SUM(" + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatCount + ") as total FROM " + CateSInvDocDetT.TABLE_NAME
                            + " WHERE " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + " = ?", new String[]{DOCNO});
            float total = 0;
            if (c.moveToFirst()) {
                total = c.getFloat(c.getColumnIndex("total"));
            }
            c.close();
            return total;
        }

        /**
         * Overwrites the discount percent, discount value, total and notes of the one header with
         * this DocNo. The strings go into REAL columns, where SQLite's type affinity stores
         * numeric text as numbers. A DocNo that matches nothing updates no row and raises no
         * error.
         */
        public static void updateInv(String DocNo, String Discount, String DiscountValue, String TotalValue, String Note) {
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("DisCountP", Discount);
            values.put("DisCountV", DiscountValue);
            values.put("DocValue", TotalValue);
            values.put("Notes", Note);

            db.update("Inv", values, "DocNo = ?", new String[]{DocNo});
        }

        /**
         * Creates an empty invoice for the account, with zero discount and zero value, leaving
         * DocDATE, DocTime and Sync to their defaults. Returns the new DocNo, or -1. The key
         * "DiscountV" differs in case from the DisCountV column, which SQLite accepts because it
         * compares column names without regard to case.
         */
        public static long insertData(String ACCOUNTID) {
            ContentValues values = new ContentValues();
            values.put("AccountID", ACCOUNTID);
            values.put("DisCountP", "0");
            values.put("DiscountV", "0");
            values.put("DocValue", "0");
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * Removes the header and then every line with the same DocNo, as two separate statements.
         */
        public static void DeleteInv(String DocNo) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("Inv", "DocNo = ?", new String[]{DocNo});
            db.delete("CateSInvDocDetT", "DocNo = ?", new String[]{DocNo});
        }

        /**
         * Reads all headers with Sync 0, joined to their account name. Each array starts with a
         * blank element at index 0. Indexes 1 to 12 then hold DocNo, AccountID, ManualNo, VatType,
         * DocDATE, DocTime, DisCountP, DisCountV, DocValue, Notes, Printed and NAME, and callers
         * index into this layout.
         */
        public static ArrayList<String[]> getAllData(Context context) {
            ArrayList<String[]> data = new ArrayList<>();
            SQLiteDatabase db = helper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT  Inv.*,AccountT.NAME FROM Inv INNER JOIN AccountT " +
                    "ON Inv.AccountID = AccountT.ACCOUNTID WHERE Sync=0", null);
            // moveToFirst guards the do-while, so an empty result gives an empty list instead of
            // reading a row that is not there.
            if (cursor.moveToFirst()) {
                do {
                    data.add(new String[]{
                            "",
                            cursor.getString(cursor.getColumnIndex("DocNo")),
                            cursor.getString(cursor.getColumnIndex("AccountID")),
                            cursor.getString(cursor.getColumnIndex("ManualNo")),
                            cursor.getString(cursor.getColumnIndex("VatType")),
                            cursor.getString(cursor.getColumnIndex("DocDATE")),
                            cursor.getString(cursor.getColumnIndex("DocTime")),
                            cursor.getString(cursor.getColumnIndex("DisCountP")),
                            cursor.getString(cursor.getColumnIndex("DisCountV")),
                            cursor.getString(cursor.getColumnIndex("DocValue")),
                            cursor.getString(cursor.getColumnIndex("Notes")),
                            cursor.getString(cursor.getColumnIndex("Printed")),
                            cursor.getString(cursor.getColumnIndex("NAME"))
                    });
                } while (cursor.moveToNext());
            }
            cursor.close();
            return data;
        }

        /**
         * Sets the header's Sync flag. Any value other than 0 takes the invoice out of getAllData,
         * getByAccountID and UPDATE.getNotSync, because all three filter on Sync=0.
         */
        public static void updateInvSync(String DocNo, int Sync) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Sync", Sync);
            db.update("Inv", values, "DocNo = ?", new String[]{DocNo});
        }
    }

    /**
     * Builds text summaries of row counts for display, with one labelled line per table.
     */
    public static class UPDATE extends myHelper {

        /**
         * Runs nine COUNT queries in a fixed order and appends, for each one, an Arabic label, the
         * count and a newline. COUNT without GROUP BY always returns one row, so moveToFirst never
         * fails and an empty table shows 0. COUNT(column) counts only the non-null values of that
         * column, so rows with a null key are not counted.
         */
        public static String getTabelsCount () {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "SELECT Count(AccountID) as cc FROM AccountT", null);
            c.moveToFirst();
            // getString returns the integer count as its decimal text.
            String message = "الزبائن: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            // Each cursor is closed before the variable is reused, so at most one is open at a
            // time.
            c = db.rawQuery(
                    "SELECT Count(id) as cc FROM Acc_Stat", null);
            c.moveToFirst();
            message += "كشف الحساب: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(id) as cc FROM DetAcc_Stat", null);
            c.moveToFirst();
            message += "تفاصيل كشف الحساب: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(CatID) as cc FROM " + CategoryT.TABLE_NAME, null);
            c.moveToFirst();
            message += "الاصناف: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(" + CatBasicSetsT.SETID + ") as cc FROM " + CatBasicSetsT.TABLE_NAME, null);
            c.moveToFirst();
            message += "مجموعات الاصناف: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(" + CatPriceT.PriceID + ") as cc FROM " + CatPriceT.TABLE_NAME, null);
            c.moveToFirst();
            message += "اسعار الاصناف: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(AreaID) as cc FROM AreaT", null);
            c.moveToFirst();
            message += "المناطق: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(BANKID) as cc FROM BankT", null);
            c.moveToFirst();
            message += "البنوك: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            c = db.rawQuery(
                    "SELECT Count(CurID) as cc FROM CurT", null);
            c.moveToFirst();
            message += "العملات: " + c.getString(c.getColumnIndex("cc")) + "\n";
            c.close();

            return message;
        }

        /**
         * Counts rows whose Sync is 0 in the two invoice tables and then the two receipt tables,
         * producing four labelled lines. As in getTabelsCount, each COUNT returns one row, so a
         * table with no such rows shows 0 instead of failing.
         */
        public static String getNotSync() {
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT Count(Sync) as cc FROM Inv WHERE Sync=0", null);
            cursor.moveToFirst();

            String msg = "الفواتير: " + cursor.getString(cursor.getColumnIndex("cc")) + "\n" ;
            cursor.close();

           cursor = db.rawQuery("SELECT Count(Sync) as cc FROM CateSInvDocDetT WHERE Sync=0", null);
            cursor.moveToFirst();
            msg +=  "اصناف الفواتير: " + cursor.getString(cursor.getColumnIndex("cc")) + "\n" ;
            cursor.close();

            cursor = db.rawQuery("SELECT Count(Sync) as cc FROM RecDocT WHERE Sync=0", null);
            cursor.moveToFirst();
            msg +=  "سندات القبض: " + cursor.getString(cursor.getColumnIndex("cc")) + "\n" ;
            cursor.close();

            cursor = db.rawQuery("SELECT Count(Sync) as cc FROM RecDocDetT WHERE Sync=0", null);
            cursor.moveToFirst();
            msg +=  "تفاصيل سندات القبض: " + cursor.getString(cursor.getColumnIndex("cc")) + "\n" ;
            cursor.close();

            return msg;
        }

    }

    /**
     * Product catalogue keyed by a text CATID. Rows come in through insertData and are cleared
     * through emptyData. The read methods join it with prices (CatPriceT), sets (CatBasicSetsT and
     * CATSETST) and invoice lines (CateSInvDocDetT).
     */
    public static class CategoryT extends myHelper {
        public static final String TABLE_NAME = "CategoryT";
        public static final String CATID = "CATID";
        public static final String CATNAME = "CATNAME";
        public static final String UNIT = "UNIT";
        public static final String SETNO = "SETNO";
        public static final String CCLASS = "CCLASS";
        public static final String SALEPRICE = "SALEPRICE";
        public static final String SALECUR = "SALECUR";
        public static final String VATTYPE = "VATTYPE";
        public static final String DISCOUNT = "DISCOUNT";

        /**
         * CATID is a declared PRIMARY KEY, so inserting a second row with the same CATID fails and
         * insertData returns -1 for it.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + CATID + "  VARCHAR(20), "
                + CATNAME + " VARCHAR(50) ,"
                + UNIT + " VARCHAR(50) ,"
                + SETNO + " INTEGER ,"
                + CCLASS + " INTEGER ,"
                + SALEPRICE + " REAL ,"
                + SALECUR + " INTEGER ,"
                + VATTYPE + " INTEGER ,"
                + DISCOUNT + " INTEGER ,"
                + "PRIMARY KEY(" + CATID + ")"
                + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Returns the new rowid, or -1 when the row is rejected, for example on a duplicate CATID.
         */
        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * Deletes all categories but not the invoice lines that use them. Those lines then drop
         * out of the inner joins in CateSInvDocDetT.getByDocNo, getBySerialNo and getAllByDOCNO.
         */
        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }

        /**
         * Returns categories priced in the account's price list. CatPriceT rows are matched
         * through AccountT.PriceID, so a category with no price in that list is left out. SETNO
         * "0" means every set, and a null SETNO throws NullPointerException. Each row is [CATID,
         * CATNAME, UNIT, price-list SalePrice].
         */
        public static List<String[]> getAll2(String AccountID, String SETNO) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String SQ =
                    "SELECT " + TABLE_NAME + ".*," + CatPriceT.TABLE_NAME + "." + CatPriceT.SalePrice + "," + CatPriceT.TABLE_NAME + "." + CatPriceT.MinSalePrice
                            + " FROM (" + TABLE_NAME
                            + " INNER JOIN " + CatPriceT.TABLE_NAME
                            + " ON " + TABLE_NAME + ".CatID = " + CatPriceT.TABLE_NAME + "." + CatPriceT.CatID
                            + " )  INNER JOIN AccountT"
                            + " ON " + CatPriceT.TABLE_NAME + "." + CatPriceT.PriceID + " = AccountT.PriceID"
                            + " WHERE AccountT.AccountID=?";
            String[] args;
            if (!SETNO.contentEquals("0")) {
                SQ = SQ + " AND " + TABLE_NAME + ".SetNo=?";
                args = new String[]{AccountID, SETNO};
            } else {
                args = new String[]{AccountID};
            }
            Log.d("TT_QUERY", SQ);
            Cursor cursor = db.rawQuery(SQ, args);

            // No ORDER BY is applied, so callers should not rely on the order of the list.
            List<String[]> data = new LinkedList<>();
            while (cursor.moveToNext()) {
                data.add(new String[]{
                        cursor.getString(cursor.getColumnIndex(CATID)),
                        cursor.getString(cursor.getColumnIndex(CATNAME)),
                        cursor.getString(cursor.getColumnIndex(UNIT)),
                        // Column lookup ignores case and would find CategoryT's SALEPRICE first, so
                        // the price list's SalePrice, second to last, is read by position.
                        cursor.getString(cursor.getColumnCount() - 2),
                });
            }
            cursor.close();
            return data;
        }

        // Uses a fixed document number (-55) and set number (1); the parameters are not used.
        public static List<itemsList> getAll3(String CatID, String SETNO) {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Each correlated subquery adds the matching line's CatQty or CatNote as an extra
            // column, NULL when the category has no line in that document. If several lines match,
            // SQLite takes the value from the first row it finds.
            String SQ =
                    "SELECT " + TABLE_NAME + ".*,"
                            + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatQty
                            + " FROM " + CateSInvDocDetT.TABLE_NAME
                            + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                            + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=-55) AS " + CateSInvDocDetT.CatQty + ","
                            + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatNote
                            + " FROM " + CateSInvDocDetT.TABLE_NAME
                            + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                            + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=-55) AS " + CateSInvDocDetT.CatNote
                            + " FROM " + TABLE_NAME
                            + " WHERE " + TABLE_NAME + "." + CategoryT.SETNO + "=1"
                    ;
            Log.d("TT_QUERY", SQ);
            Cursor c = db.rawQuery(SQ, null);

            List<itemsList> d=new LinkedList<> ();
            while(c.moveToNext()) {
                // Each row becomes one itemsList holding the id, name, unit and the catalogue
                // SALEPRICE.
                itemsList item =new itemsList();
                item.setCat_id(c.getString(c.getColumnIndex(CATID)));
                item.setCat_name(c.getString(c.getColumnIndex(CATNAME)));
                item.setUnit(c.getString(c.getColumnIndex(UNIT)));
                item.setSale_price(c.getString(c.getColumnIndex(SALEPRICE)));
                d.add(item);
                Log.d("aadslksd", "CATID : " + c.getString(c.getColumnIndex(CATID)));
                Log.d("aadslksd", "CATNAME : " + c.getString(c.getColumnIndex(CATNAME)));
                Log.d("aadslksd", "UNIT : " + c.getString(c.getColumnIndex(UNIT)));
                Log.d("aadslksd", "SALEPRICE : " + c.getString(c.getColumnIndex(SALEPRICE)));
            }
            c.close();
            return d;
        }

        /**
         * Searches categories by name for one invoice. CatID is bound to both DocNo placeholders,
         * so each CategoryItem also carries the quantity and note that invoice already holds for
         * that category, or NULL when it has none. SETNO "0" searches all categories; any other
         * value keeps only those linked to that SETID in CATSETST. A null text or SETNO throws
         * NullPointerException.
         */
        public static ArrayList<CategoryItem> getAll (String CatID, String SETNO, String text) {
            // Spaces become wildcards, so "red box" becomes "%red%box%" and matches any name
            // containing "red" followed later by "box". SQLite's LIKE ignores case for ASCII
            // letters by default.
            text = "%" + text.replace(" ", "%") + "%";
            SQLiteDatabase db = helper.getReadableDatabase();
            String SQ;
            String[] args;
            if(SETNO.equals("0")){
                SQ = "SELECT " + TABLE_NAME + ".*,"
                        + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatQty
                        + " FROM " + CateSInvDocDetT.TABLE_NAME
                        + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                        + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=?) AS " + CateSInvDocDetT.CatQty + ","
                        + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatNote
                        + " FROM " + CateSInvDocDetT.TABLE_NAME
                        + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                        + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=?) AS " + CateSInvDocDetT.CatNote
                        + " FROM " + TABLE_NAME
                        + " WHERE " + TABLE_NAME + "." + CATNAME + " LIKE ? "
                ;
                // Arguments follow the placeholder order: the two subquery DocNo values first,
                // then the LIKE pattern.
                args = new String[]{CatID, CatID, text};
            } else {
                SQ = "SELECT " + TABLE_NAME + ".*,"
                        + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatQty
                        + " FROM " + CateSInvDocDetT.TABLE_NAME
                        + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                        + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=?) AS " + CateSInvDocDetT.CatQty + ","
                        + "(SELECT " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatNote
                        + " FROM " + CateSInvDocDetT.TABLE_NAME
                        + " WHERE  " + TABLE_NAME + "." + CATID + " = " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.CatID
                        + " AND " + CateSInvDocDetT.TABLE_NAME + "." + CateSInvDocDetT.DocNo + "=?) AS " + CateSInvDocDetT.CatNote
                        + " FROM " + TABLE_NAME
                        + " WHERE " + TABLE_NAME + "." + CATID + " IN (SELECT " + CATSETST.TABLE_NAME + "." + CATSETST.CATID + " FROM " + CATSETST.TABLE_NAME + " WHERE " + CATSETST.TABLE_NAME + "." + CATSETST.SETID + " = ?)"
                        + " AND " + TABLE_NAME + "." + CATNAME + " LIKE ?"

                ;
                // In this query the SETID placeholder sits between the subqueries and the LIKE
                // pattern, so SETNO must be the third argument.
                args = new String[]{CatID, CatID, SETNO, text};
            }
            Cursor c = db.rawQuery(SQ, args);
            ArrayList<CategoryItem> arr = new ArrayList<>();
            // The constructor takes its values by position: id, name, unit, catalogue SALEPRICE, a
            // blank fifth value, the invoice quantity, the invoice note and DISCOUNT.
            while(c.moveToNext()) {
                arr.add(new CategoryItem(c.getString(c.getColumnIndex(CATID)),
                        c.getString(c.getColumnIndex(CATNAME)),
                        c.getString(c.getColumnIndex(UNIT)),
                        c.getString(c.getColumnIndex(SALEPRICE)),
                        "",
                        c.getString(c.getColumnIndex(CateSInvDocDetT.CatQty)),
                        c.getString(c.getColumnIndex(CateSInvDocDetT.CatNote)),
                        c.getString(c.getColumnIndex(DISCOUNT))
                ));
            }
            c.close();
            return arr;
        }

        /**
         * Returns an open cursor over every row of CatBasicSetsT, not yet positioned. The caller
         * must move it before reading and must close it.
         */
        public static Cursor getMainCategory () {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM " + CatBasicSetsT.TABLE_NAME;
            return db.rawQuery(query, null);
        }

        /**
         * Reads the same rows as getMainCategory, but copies each into a CategoryItem with only
         * the set id and name filled and every other field null, and closes the cursor here.
         */
        public static ArrayList<CategoryItem> getMainCategory_gridview () {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM " + CatBasicSetsT.TABLE_NAME;
            Log.d("TT_QUERY", query);
            Cursor c = db.rawQuery(query, null);
            ArrayList<CategoryItem> arr = new ArrayList<>();
            while (c.moveToNext()) {
                arr.add(new CategoryItem(
                        c.getString(c.getColumnIndex(CatBasicSetsT.SETID)),
                        c.getString(c.getColumnIndex(CatBasicSetsT.SETNAME)),
                        null, null, null, null, null, null
                ));
            }
            c.close();
            return arr;
        }

        /**
         * Lists one set's categories as priced for one account; the first parameter is compared
         * with CatBasicSetsT.SETID. A category appears only when its SetNO has a CatBasicSetsT row
         * and its CatID has a price in the account's price list. The price list's SalePrice and
         * MinSalePrice are the last two columns; a name lookup for SALEPRICE finds CategoryT's
         * column first. Rows are ordered by CatID, and the caller must move and close the returned
         * cursor.
         */
        public static Cursor getSubCategory(String CatID, String AccountID) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT " + CategoryT.TABLE_NAME + ".*," + CatPriceT.TABLE_NAME + "." + CatPriceT.SalePrice + "," + CatPriceT.TABLE_NAME + "." + CatPriceT.MinSalePrice +
                    "  FROM ((" + CategoryT.TABLE_NAME +
                    " INNER JOIN " + CatBasicSetsT.TABLE_NAME +
                    " ON " + CategoryT.TABLE_NAME + ".SetNO = " + CatBasicSetsT.TABLE_NAME + "." + CatBasicSetsT.SETID +
                    ") INNER JOIN " + CatPriceT.TABLE_NAME + " ON " + CategoryT.TABLE_NAME + ".CatID = " + CatPriceT.TABLE_NAME + "." + CatPriceT.CatID + " )" +
                    "  INNER JOIN AccountT" +
                    " ON " + CatPriceT.TABLE_NAME + "." + CatPriceT.PriceID + " = AccountT.PriceID" +
                    "  WHERE " + CatBasicSetsT.SETID + "=? AND AccountT.AccountID=?" +
                    " ORDER BY CatID", new String[]{CatID, AccountID});
            return c;
        }
    }

    /**
     * Top-level item sets. SETID is an INTEGER PRIMARY KEY that aliases the rowid, so insertData
     * returns the SETID itself, or -1 when that SETID already exists.
     */
    public static class CatBasicSetsT extends myHelper {
        public static final String TABLE_NAME = "CatBasicSetsT";
        public static final String SETID = "SETID";
        public static final String SETNAME = "SETNAME";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + SETID + "  INTEGER PRIMARY KEY, "
                + SETNAME + " VARCHAR(50) );";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * Categories whose SETNO no longer has a matching set then drop out of getSubCategory's
         * inner join.
         */
        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }

        /**
         * Returns every set, ordered by SETID, as SetItem objects holding SETID and SETNAME as
         * strings.
         */
        public static ArrayList<SetItem> getAll () {
            ArrayList<SetItem> arr = new ArrayList<>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + SETID;
            Cursor c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                SetItem subSet = new SetItem();
                subSet.SETID = c.getString(c.getColumnIndex(SETID));
                subSet.SETNAME = c.getString(c.getColumnIndex(SETNAME));
                arr.add(subSet);
            }
            c.close();
            return arr;
        }
    }

    /**
     * Prices per price list, where one row links a PriceID to a CatID. Accounts choose their list
     * through AccountT.PriceID. No key is declared, so repeated inserts add duplicate rows, and
     * each duplicate appears as an extra row in the price joins of CategoryT.getAll2 and
     * getSubCategory.
     */
    public static class CatPriceT extends myHelper {
        public static final String TABLE_NAME = "CatPriceT";
        public static final String PriceID = "PriceID";
        public static final String CatID = "CatID";
        public static final String SalePrice = "SalePrice";
        public static final String MinSalePrice = "MinSalePrice";
        public static final String Discount = "Discount";
        public static final String VATTYPE = "VATTYPE";

        /**
         * Every column except PriceID is declared VARCHAR, which gives it text affinity, so prices
         * are stored as text and come back as strings.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + PriceID + "  INTEGER, "
                + CatID + " VARCHAR(50) ,"
                + SalePrice + " VARCHAR(50) ,"
                + MinSalePrice + " VARCHAR(50) ,"
                + Discount + " VARCHAR(50) ,"
                + VATTYPE + " VARCHAR(50) "
                + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * With prices cleared, getAll2 and getSubCategory return nothing, because both require a
         * CatPriceT match.
         */
        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * Invoice lines. Each row belongs to the Inv header with the same DocNo and is identified by
     * its AUTOINCREMENT Serial. The methods below treat DocNo plus CatID as naming one line per
     * category: they look up its Serial first and then act by Serial.
     */
    public static class CateSInvDocDetT extends myHelper {
        public static final String TABLE_NAME = "CateSInvDocDetT";
        public static final String Serial = "Serial";
        public static final String DocNo = "DocNo";
        public static final String CatID = "CatID";
        public static final String CatUnit = "CatUnit";
        public static final String CatQty = "CatQty";
        public static final String PackQty = "PackQty";
        public static final String CatPrice = "CatPrice";
        public static final String CatDiscount = "CatDiscount";
        public static final String CatBonus = "CatBonus";
        public static final String CatCount = "CatCount";
        public static final String CatNote = "CatNote";

        /**
         * The literal Sync column defaults to 0, the value that getAllData and UPDATE.getNotSync
         * select.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + DocNo + "  INTEGER , "
                + Serial + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CatID + " VARCHAR(20) ,"
                + CatUnit + " VARCHAR(20) ,"
                + CatQty + " REAL ,"
                + PackQty + " REAL ,"
                + CatPrice + " REAL ,"
                + CatDiscount + " REAL ,"
                + CatBonus + " REAL ,"
                + CatCount + " REAL ,"
                + CatNote + " VARCHAR(100) ,"
                + "Sync INTEGER DEFAULT 0" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Returns the new Serial, which is an INTEGER PRIMARY KEY and so the rowid, or -1 on
         * failure.
         */
        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        /**
         * Deletes the lines of every invoice, whatever their Sync value.
         */
        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }

        /**
         * Adds or changes the line for one category on one invoice. If a line with this DocNo and
         * CatID exists, the first one found is rewritten through updateItem; otherwise
         * addItemToInv inserts a new one. addItemToInv takes price before quantity, while this
         * method and updateItem take quantity first, and the calls keep those orders. For example,
         * docNo 7 with item "A1" and no line yet inserts one row with its CatQty and CatPrice set.
         */
        public static void updateInvItem(int docNo, String itemCode, String quantity, String price, String catCount, String bonus) {
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[]{Serial}, DocNo + " = ? AND " + CatID + " = ?", new String[]{String.valueOf(docNo), itemCode}, null, null, null);
            Log.d("QQQQ", "Updating item for docNo=" + docNo + ", catID=" + itemCode);

            if (cursor.moveToFirst()) {
                String serial = cursor.getString(cursor.getColumnIndex(Serial));
                // The cursor is closed before delegating, because updateItem and addItemToInv run
                // their own statements.
                cursor.close();
                updateItem(serial, quantity, price, catCount, bonus);
            } else {
                cursor.close();
                addItemToInv(docNo, itemCode, price, quantity, catCount, bonus);
            }
        }

        /**
         * Takes the item code before the document number, the reverse of getNote. Only the first
         * line found for the pair is deleted, and nothing happens when none matches.
         */
        public static void deleteInvItem(String itemCode, String docNo) {
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[]{Serial}, DocNo + " = ? AND " + CatID + " = ?", new String[]{docNo, itemCode}, null, null, null);
            if (cursor.moveToFirst()) {
                String serial = cursor.getString(cursor.getColumnIndex(Serial));
                deleteItem(serial);
            }
            cursor.close();

        }

        /**
         * Returns the note of the first line for this invoice and category, or "" when there is no
         * such line.
         */
        public static String getNote(String docNo, String catId) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[]{CatNote}, DocNo + " = ? AND " + CatID + " = ?", new String[]{docNo, catId}, null, null, null);
            String note = "";
            if (cursor.moveToFirst()) {
                note = cursor.getString(cursor.getColumnIndex(CatNote));
            }
            cursor.close();
            return note;
        }

        /**
         * Removes every line of the invoice but leaves its Inv header in place.
         */
        public static void deleteInvAllItems(String docNo) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, DocNo + " = ?", new String[]{docNo});
        }

        /**
         * Reads an invoice's lines with their category names, ordered by CatID. Each array is
         * [DocNo, CatName, CatQty, CatBonus, CatPrice, CatDiscount, CatCount, Serial]. The inner
         * join drops any line whose CatID has no CategoryT row.
         */
        public static List<String[]> getByDocNo(String docNo) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "SELECT " + CateSInvDocDetT.TABLE_NAME + ".*," + CategoryT.TABLE_NAME + ".CatName FROM " + CateSInvDocDetT.TABLE_NAME
                            + " INNER JOIN " + CategoryT.TABLE_NAME
                            + " ON " + CateSInvDocDetT.TABLE_NAME + "." + CatID + " = " + CategoryT.TABLE_NAME + ".CatID"
                            + " WHERE " + CateSInvDocDetT.TABLE_NAME + "." + DocNo + " = ? ORDER BY " + CatID, new String[]{docNo});

            List<String[]> l = new LinkedList<>();

            while (c.moveToNext()) {
                String[] string = new String[]{
                        c.getString(c.getColumnIndex(DocNo)),
                        c.getString(c.getColumnIndex(CategoryT.CATNAME)),
                        c.getString(c.getColumnIndex(CatQty)),
                        c.getString(c.getColumnIndex(CatBonus)),
                        c.getString(c.getColumnIndex(CatPrice)),
                        c.getString(c.getColumnIndex(CatDiscount)),
                        c.getString(c.getColumnIndex(CatCount)),
                        c.getString(c.getColumnIndex(CateSInvDocDetT.Serial)),
                };
                l.add(string);
            }
            c.close();
            return l;
        }

        /**
         * Uses the same layout as getByDocNo for the single line with this Serial. When none
         * matches it returns an empty array rather than null, so callers should check the length.
         */
        public static String[] getBySerialNo(String serial) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT " + CateSInvDocDetT.TABLE_NAME + ".*," + CategoryT.TABLE_NAME + ".CatName FROM " + CateSInvDocDetT.TABLE_NAME
                    + " INNER JOIN " + CategoryT.TABLE_NAME
                    + " ON " + CateSInvDocDetT.TABLE_NAME + "." + CatID + " = " + CategoryT.TABLE_NAME + ".CatID"
                    + " WHERE " + CateSInvDocDetT.TABLE_NAME + "." + Serial + " = ?", new String[]{serial});
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new String[]{};
            } else {
                String[] string;
                string = new String[]{
                        cursor.getString(cursor.getColumnIndex(DocNo)),
                        cursor.getString(cursor.getColumnIndex(CategoryT.CATNAME)),
                        cursor.getString(cursor.getColumnIndex(CatQty)),
                        cursor.getString(cursor.getColumnIndex(CatBonus)),
                        cursor.getString(cursor.getColumnIndex(CatPrice)),
                        cursor.getString(cursor.getColumnIndex(CatDiscount)),
                        cursor.getString(cursor.getColumnIndex(CatCount)),
                        cursor.getString(cursor.getColumnIndex(CateSInvDocDetT.Serial)),
                };
                cursor.close();
                return string;
            }
        }

        /**
         * Inserts a line holding only DocNo, CatID, CatQty and CatPrice. The other columns get
         * NULL, and Sync gets its default of 0. The Serial returned by insert is discarded.
         */
        public static void addItemToInv(int docNo, String itemCode, String price, String quantity, String catCount, String bonus) {
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DocNo, docNo);
            values.put(CatID, itemCode);
            values.put(CatQty, quantity);
            values.put(CatPrice, price);
            db.insert(TABLE_NAME, null, values);
        }

        /**
         * Serial is the primary key, so at most one row is deleted.
         */
        public static void deleteItem(String serial) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(CateSInvDocDetT.TABLE_NAME, CateSInvDocDetT.Serial + " = ?", new String[]{serial});
        }

        /**
         * Rewrites the quantity and price of one line, found by Serial. The price is parsed first:
         * "12.5" is stored as 12.5, while a string that does not parse, such as "abc", leaves
         * priceValue at 0, so 0.0 is written. The quantity string is stored as given; the REAL
         * column's affinity turns it into a number when it looks numeric.
         */
        public static void updateItem(String serial, String quantity, String price, String catCount, String bonus) {
            SQLiteDatabase db = helper.getWritableDatabase();

            int count;
            try {
                count = Integer.parseInt(catCount);
            } catch (NumberFormatException e) {
                count = 0;
            }

            float priceValue = 0;
            try {
                priceValue = Float.parseFloat(price);
            } catch (NumberFormatException e) {

            }

            ContentValues values = new ContentValues();
            values.put(CateSInvDocDetT.CatQty, quantity);
            values.put(CateSInvDocDetT.CatPrice, priceValue);
            db.update(CateSInvDocDetT.TABLE_NAME, values, CateSInvDocDetT.Serial + " = ?", new String[]{serial});
            Log.d("Query Update:", "Updated serial=" + serial);
        }

        /**
         * Reads every line whose Sync is 0. Each array has a blank element at index 0. Indexes 1
         * to 10 then hold DocNo, Serial, CatID, CatUnit, CatQty, PackQty, CatPrice, CatDiscount,
         * CatBonus and CatCount.
         */
        public static ArrayList<String[]> getAllData(Context context) {
            ArrayList<String[]> data = new ArrayList<>();
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM CateSInvDocDetT" + " WHERE Sync=0", null);
            if (cursor.moveToFirst()) {
                do {
                    data.add(new String[]{
                            "",
                            cursor.getString(cursor.getColumnIndex("DocNo")),
                            cursor.getString(cursor.getColumnIndex("Serial")),
                            cursor.getString(cursor.getColumnIndex("CatID")),
                            cursor.getString(cursor.getColumnIndex("CatUnit")),
                            cursor.getString(cursor.getColumnIndex("CatQty")),
                            cursor.getString(cursor.getColumnIndex("PackQty")),
                            cursor.getString(cursor.getColumnIndex("CatPrice")),
                            cursor.getString(cursor.getColumnIndex("CatDiscount")),
                            cursor.getString(cursor.getColumnIndex("CatBonus")),
                            cursor.getString(cursor.getColumnIndex("CatCount"))
                    });
                } while (cursor.moveToNext());
            }
            cursor.close();
            return data;
        }

        /**
         * Sets the flag on one line, found by Serial. Any value other than 0 removes the line from
         * getAllData and from the count in UPDATE.getNotSync. A header's flag and its lines' flags
         * are set by separate calls.
         */
        public static void updateInvSync(String Serial, int Sync) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Sync", Sync);
            db.update("CateSInvDocDetT", values, "Serial = ?", new String[]{Serial});
        }

        /**
         * Returns a cursor over the invoice's lines, each with its category's CATNAME and UNIT,
         * not yet positioned. The caller must move it and close it. As in getByDocNo, lines with
         * no CategoryT row are left out.
         */
        public static Cursor getAllByDOCNO(String docNo) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String SQ = "SELECT " + CateSInvDocDetT.TABLE_NAME + ".*,"
                    + CategoryT.TABLE_NAME + "." + CategoryT.CATNAME + ","
                    + CategoryT.TABLE_NAME + "." + CategoryT.UNIT
                    + " FROM " + CateSInvDocDetT.TABLE_NAME
                    + " INNER JOIN " + CategoryT.TABLE_NAME
                    + " ON " + CateSInvDocDetT.TABLE_NAME + "." + CatID + " = " + CategoryT.TABLE_NAME + "." + CategoryT.CATID
                    + " WHERE " + CateSInvDocDetT.TABLE_NAME + "." + DocNo + " = ?";
            Cursor c = db.rawQuery(SQ, new String[]{docNo});
            return c;
        }


        /**
         * Sets the note on every line of this invoice that has this category. When no such line
         * exists, no row is created, so updateInvItem has to add the line first.
         */
        public static void updateNote(String DOCNO, String CATID, String note) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues CatNoteValue = new ContentValues();
            CatNoteValue.put(CateSInvDocDetT.CatNote, note);
            db.update(CateSInvDocDetT.TABLE_NAME, CatNoteValue, CateSInvDocDetT.DocNo + " = ? AND " + CateSInvDocDetT.CatID + " = ?", new String[]{DOCNO, CATID});
        }
    }

    /**
     * Links categories to sets, one row per pair. No key is declared, so a category can belong to
     * several sets and duplicate pairs can be stored. CategoryT.getAll reads this table to filter
     * by SETID.
     */
    public static class CATSETST extends myHelper {
        public static final String TABLE_NAME = "CATSETST";
        public static final String CATID = "CATID";
        public static final String SETID = "SETID";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + CATID + "  INTEGER, "
                + SETID + "  INTEGER" + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * With no key, each call adds a row; emptyData clears the whole mapping.
         */
        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * Named sets, each with a parent set number in MAINSETNO. The table holds SETID, MAINSETNO and
     * SETNAME, and is created by both onCreate and onUpgrade.
     */
    public static class CATSETSCLASST extends myHelper {
        public static final String TABLE_NAME = "CATSETSCLASST";
        public static final String SETID = "SETID";
        public static final String MAINSETNO = "MAINSETNO"; //  رقم المجموعة الرئيسي الموجود فيها
        public static final String SETNAME = "SETNAME";
        public static final String MinSalePrice = "MinSalePrice";
        public static final String Discount = "Discount";
        public static final String VATTYPE = "VATTYPE";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + SETID + "  INTEGER, "
                + MAINSETNO + "  INTEGER, "
                + SETNAME + " VARCHAR(50) "
                + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static long insertData(ContentValues values) {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, values);
            return id;
        }

        public static void emptyData() {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        }

        /**
         * Returns every row, ordered by SETID, as SetItem objects holding SETID and SETNAME;
         * MAINSETNO is not copied.
         */
        public static ArrayList<SetItem> getAll () {
            ArrayList<SetItem> arr = new ArrayList<>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + SETID;
            Cursor c = db.rawQuery(query, null);
            while (c.moveToNext()) {
                SetItem subSet = new SetItem();
                subSet.SETID = c.getString(c.getColumnIndex(SETID));
                subSet.SETNAME = c.getString(c.getColumnIndex(SETNAME));
                arr.add(subSet);
            }
            c.close();
            return arr;
        }
    }
}
