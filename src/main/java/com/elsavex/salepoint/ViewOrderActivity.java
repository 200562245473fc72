/*
 * Downloads the detail lines of one document and stores them in a local SQLite table, replacing
 * the rows that were there. onCreate reads the number from the DOCNO int extra and starts
 * MyAsyncTaskget. Its background thread POSTs the number with OkHttp and hands the body text to
 * prepairData, which parses the text and inserts the rows.
 */
package com.elsavex.salepoint;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrderActivity extends AppCompatActivity {
    /**
     * Defaults to 0 when the extra is absent. It is sent to the server as the DOCNO form field.
     */
    public int DOCNO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order);
        DOCNO = getIntent().getExtras().getInt("DOCNO", 0);
        new MyAsyncTaskget().execute();
    }

    /**
     * Runs on the AsyncTask worker thread. The array is parsed before the transaction opens, so a
     * body that is not a JSON array throws before any row is touched. Each object becomes one row:
     * DocNo, CatID and CatUnit are stored as strings, and CatQty and CatPrice as doubles.
     */
    public void prepairData(String jsonm) throws JSONException {
        Log.d("RRRR", jsonm);
        final JSONArray array = new JSONArray(jsonm);
        SQLiteDB.CateSInvDocDetT.setHelper(this);
        SQLiteDatabase db = SQLiteDB.myHelper.getDB();
        try {
            // One transaction, so a line that fails to read leaves the old rows as they were.
            db.beginTransaction();
            SQLiteDB.CateSInvDocDetT.emptyData();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("DocNo", jsonObject.getString("DOCNO"));
                contentValues.put("CatID", jsonObject.getString("CATID"));
                contentValues.put("CatUnit", jsonObject.getString("CATUNIT"));
                contentValues.put("CatQty", jsonObject.getDouble("CATQTY"));
                contentValues.put("CatPrice", jsonObject.getDouble("CATPRICE"));
                SQLiteDB.CateSInvDocDetT.insertData(contentValues);
            }
            // Marks the transaction as successful. Without this call, endTransaction rolls back
            // both the emptyData call and the inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }


    public class MyAsyncTaskget extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            URL url = null;
            try {
                url = new URL(Config.getURL(getBaseContext(), Config.URL.CateSInvDocDetT));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient();
            // The document number is sent as a form field, for example 42 becomes DOCNO=42.
            RequestBody body = new FormBody.Builder()
                    .add("DOCNO", DOCNO+"")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;Charset=UTF-8")
                    .post(body)
                    .build();
            Response response = null;
            String jsonData = "";
            try {
                response = client.newCall(request).execute();
                // If the call throws an IOException, jsonData stays "". prepairData then fails to
                // parse it, the exception is caught, and the local table keeps its old rows.
                jsonData = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                prepairData(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }
    }
}
