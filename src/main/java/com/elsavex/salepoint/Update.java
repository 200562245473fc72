/*
 * Replaces the full contents of five local SQLite tables with rows parsed from JSON array text,
 * one method per table. Each method parses the whole array first and then opens a transaction on
 * the shared database. It empties the table, inserts one ContentValues row per JSON object by
 * copying named fields, and marks the transaction successful only after the last insert.
 * setContext returns the same instance so calls can be chained.
 */
package com.elsavex.salepoint;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update {

	private Context context;

	public Update setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * Text that is not a JSON array throws here, before the transaction starts, so the table is
	 * left untouched. JSON keys map to column names, for example PRICEID to PriceID. An empty
	 * array clears the table and still commits.
	 */
	public void setCatPriceT(String mResult) throws JSONException {
		JSONArray data = new JSONArray(mResult);

		SQLiteDatabase db = SQLiteDB.myHelper.getDB();
		try {
			db.beginTransaction();
			//Emp data
			SQLiteDB.CatPriceT.emptyData();

				for (int i = 0; i < data.length(); i++) {
					// getString throws JSONException when a key is missing. That skips
					// setTransactionSuccessful, so endTransaction rolls back the emptying and any
					// rows already inserted on db.
					JSONObject row = data.getJSONObject(i);
					ContentValues values=new ContentValues();
					values.put("PriceID", row.getString("PRICEID"));
					values.put("CatID", row.getString("CATID"));
					values.put("SalePrice", row.getString("SALEPRICE"));
					values.put("MinSalePrice", row.getString("MINSALEPRICE"));
					values.put("Discount", row.getString("DISCOUNT"));
					values.put("VATTYPE", row.getString("VATTYPE"));

					SQLiteDB.CatPriceT.insertData(values);

				}

				db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
	}

	public void setCategoryT(String mResult) throws JSONException {
		JSONArray data = new JSONArray(mResult);

		SQLiteDatabase db = SQLiteDB.myHelper.getDB();
		try {
			db.beginTransaction();
			//Emp data
			SQLiteDB.CategoryT.emptyData();

			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				ContentValues values=new ContentValues();

				values.put("CATID", row.getString("CATID"));
				values.put("CATNAME", row.getString("CATNAME"));
				values.put("SETNO", row.getString("SETNO"));
				values.put("UNIT", row.getString("UNIT"));
				values.put("CCLASS", row.getString("CCLASS"));
				values.put("SALEPRICE", row.getString("SALEPRICE"));
				values.put("VATTYPE", row.getString("VATTYPE"));
				values.put("SALECUR", row.getString("SALECUR"));
				// DISCOUNT is read with getInt here, where setCatPriceT reads it as a string. A
				// value that is neither a number nor a numeric string throws and rolls back the
				// whole table.
				values.put("DISCOUNT", row.getInt("DISCOUNT"));
				SQLiteDB.CategoryT.insertData(values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	public void setCatBasicSetsT(String mResult) throws JSONException {
		JSONArray data = new JSONArray(mResult);

		SQLiteDatabase db = SQLiteDB.myHelper.getDB();
		try {
			db.beginTransaction();
			//Emp data
			SQLiteDB.CatBasicSetsT.emptyData();

			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				ContentValues values=new ContentValues();

				values.put("SETID", row.getString("SETID"));
				values.put("SETNAME", row.getString("SETNAME"));

				SQLiteDB.CatBasicSetsT.insertData(values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Follows the same steps as setCatBasicSetsT, with an added MAINSETNO column.
	 */
	public void setCATSETSCLASST(String mResult) throws JSONException {
		JSONArray data = new JSONArray(mResult);


		SQLiteDatabase db = SQLiteDB.myHelper.getDB();
		try {
			db.beginTransaction();
			//Emp data
			SQLiteDB.CATSETSCLASST.emptyData();


				for (int i = 0; i < data.length(); i++) {
					JSONObject row = data.getJSONObject(i);
					ContentValues values=new ContentValues();

					values.put("SETID", row.getString("SETID"));
					values.put("SETNAME", row.getString("SETNAME"));
					values.put("MAINSETNO", row.getString("MAINSETNO"));

					SQLiteDB.CATSETSCLASST.insertData(values);
				}

				db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}

	}

	/**
	 * Each row pairs a SETID with a CATID. The table is rebuilt in full on each call, so pairs
	 * missing from the incoming array are gone after the commit.
	 */
	public void setCATSETST(String mResult) throws JSONException {
		JSONArray data = new JSONArray(mResult);

			SQLiteDatabase db = SQLiteDB.myHelper.getDB();
			try {
				db.beginTransaction();
				//Emp data
				SQLiteDB.CATSETST.emptyData();


			 	for (int i = 0; i < data.length(); i++) {
					JSONObject row = data.getJSONObject(i);
					ContentValues values=new ContentValues();

					values.put("SETID", row.getString("SETID"));
					values.put("CATID", row.getString("CATID"));

					SQLiteDB.CATSETST.insertData(values);
				}

					db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				}

	}
}
