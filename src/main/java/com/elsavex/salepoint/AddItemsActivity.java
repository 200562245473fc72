/*
 * Lets the user pick items for the order keyed by DOCNO at one table, then sends that order to a
 * server. onCreate reads DOCNO and the table values from the intent extras and hooks up the search
 * box. onStart builds the category strip and the item grid from SQLite, and each change to the
 * search text rebuilds the grid through setData. saveOrder lists the stored rows and asks for a
 * PIN, which is checked by a GET request; the ACCOUNT of the first match goes to
 * sendOrderToServer, which POSTs the rows, deletes them locally on success and finishes. Both
 * requests share one lazily created Volley queue, which onDestroy stops.
 */
package com.elsavex.salepoint;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elsavex.salepoint.Adapters.CategoryAdapter;
import com.elsavex.salepoint.Adapters.ItemsAdapter;
import com.elsavex.salepoint.Adapters.ItemsListAdapter;
import com.elsavex.salepoint.Models.CategoryItem;
import com.elsavex.salepoint.Models.SetItem;
import com.elsavex.salepoint.Models.itemsList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddItemsActivity extends AppCompatActivity {

    RecyclerView recycler_view_category;
    RecyclerView recycler_view_items;
    CategoryAdapter adapter;
    ItemsListAdapter adapter1;
    List<itemsList> item_list;
    List<CategoryItem> mList;
    /**
     * Order number from the "DOCNO" extra; it selects the local detail rows, goes to both adapters
     * and is posted as the DOCNO parameter.
     */
    public String DOCNO;

    /**
     * Table id from the extras, posted as the TABLE parameter; POS_TABLE_LABEL is only shown in
     * the toolbar title.
     */
    public String POS_TABLE;
    public String POS_TABLE_LABEL;

    public Cursor cursor;
    /** Made on the first send and stopped in onDestroy. */
    RequestQueue queue;
    /** The PIN dialog, closed when the order has been sent. */
    Dialog saveDialog;

    public EditText searchv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_items);
        searchv = findViewById(R.id.searchv);
        // All three values come from the launching intent's extras; if the activity is started
        // with no extras, getExtras() returns null and this line throws.
        DOCNO = this.getIntent().getExtras().getString("DOCNO");
        POS_TABLE = this.getIntent().getExtras().getString("POS_TABLE");
        POS_TABLE_LABEL = this.getIntent().getExtras().getString("POS_TABLE_LABEL");


        recycler_view_category = findViewById(R.id.recycler_view_category);
        recycler_view_items = findViewById(R.id.recycler_view_items);

        Toolbar myToolbar = findViewById(R.id.toobar);
        myToolbar.setTitle("اضافة اصناف الى طاوله رقم: " + POS_TABLE_LABEL);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(myToolbar);

        searchv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke queries SQLite again and replaces the
                // grid's adapter with a new filtered list.
                setData();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SQLiteDB.CatBasicSetsT.setHelper(this);
        // Runs on every onStart, before the category and item lists are read.
        SQLiteDB.CateSInvDocDetT.deleteInvAllItems("%");
        ArrayList<SetItem> subSets = SQLiteDB.CATSETSCLASST.getAll();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recycler_view_category.setHasFixedSize(false);
        recycler_view_category.setLayoutManager(layoutManager);

        // Besides the sets, the category adapter is given the items grid and DOCNO.
        adapter = new CategoryAdapter(this, subSets, recycler_view_items, DOCNO + "");

        recycler_view_category.setAdapter(adapter);
        recycler_view_items.setHasFixedSize(false);

        // Masking screenLayout leaves the size class, and only XLARGE lies above LARGE: an XLARGE
        // screen (4 > 3) gets 6 columns, while LARGE and smaller get 3.
        int screenSize = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        // Wider grid on screens larger than "large"
        if (screenSize > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            recycler_view_items.setLayoutManager(new GridLayoutManager(getBaseContext(), 6));
        } else {
            recycler_view_items.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        }

        recycler_view_items.setHasFixedSize(false);


        SQLiteDB.CategoryT.setHelper(this);
        // Same query as setData with an empty search string, which is also what setData sends when
        // the box is cleared.
        ArrayList<CategoryItem> list = SQLiteDB.CategoryT.getAll(DOCNO, "0", "");

        ItemsAdapter itemsAdapter = new ItemsAdapter(list, this, DOCNO);

        recycler_view_items.setHasFixedSize(false);
        // Keeps up to 50 off-screen item views so scrolling back does not rebind them.
        recycler_view_items.setItemViewCacheSize(50);
        recycler_view_items.setDrawingCacheEnabled(true);
        recycler_view_items.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recycler_view_items.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recycler_view_items.setAdapter(itemsAdapter);

    }

    /**
     * Builds a fresh adapter instead of updating the current one. It relies on the CategoryT
     * helper set in onStart, which has always run before the user can type.
     */
    public void setData() {
        ArrayList<CategoryItem> list = SQLiteDB.CategoryT.getAll(DOCNO, "0", searchv.getText().toString());
        ItemsAdapter itemsAdapter = new ItemsAdapter(list, this, DOCNO);
        recycler_view_items.setAdapter(itemsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null if no send was attempted; stopping it halts the dispatchers so queued
        // requests are not run.
        if (queue != null) queue.stop();
    }

    @Override
    public void onBackPressed() {

        // Back, and the toolbar home button through onOptionsItemSelected, never close the screen
        // directly. The positive button opens the PIN dialog and the activity stays; the negative
        // one deletes this DOCNO's rows and finishes.
        new AlertDialog.Builder(this).setTitle("حفظ الطلبية")
                .setMessage("هل تريد حفظ الطلبة وارسالها الى البرنامج؟")
                .setPositiveButton("حفظ وارسال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveOrder();
                    }
                })
                .setNegativeButton("عدم الحفظ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDB.CateSInvDocDetT.setHelper(getBaseContext());

                        SQLiteDB.CateSInvDocDetT.deleteInvAllItems("" + DOCNO);  //delete items
                        AddItemsActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu

        getMenuInflater().inflate(R.menu.menu_add_item, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_add_item_send:
                // Opens the same PIN dialog as the positive button of the back dialog.
                saveOrder();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Shows the rows of this DOCNO and asks for a PIN. The dialog cannot be cancelled by back or
     * outside taps; only the cancel button dismisses it. A failed send leaves it open, and a
     * successful send closes it and finishes the whole activity.
     */
    public void saveOrder() {


        final Dialog dialog = new Dialog(this);
        // Kept in a field so the success callback in sendOrderToServer can close it.
        saveDialog = dialog;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_save);

        final EditText Password = dialog.findViewById(R.id.resaler_password);
        ListView list = dialog.findViewById(R.id.list_items);
        Button sendButton = dialog.findViewById(R.id.send);
        Button cancel = dialog.findViewById(R.id.cancel);


        SQLiteDB.myHelper.setHelper(getBaseContext());
        // The cursor backs the list while the dialog is shown and is closed by the dismiss
        // listener, whether the dialog closes through cancel or through a successful send.
        Cursor c = SQLiteDB.CateSInvDocDetT.getAllByDOCNO(DOCNO);
        SendAdapter sendAdapter = new SendAdapter(c);
        list.setAdapter(sendAdapter);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                c.close();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (queue == null) queue = Volley.newRequestQueue(getBaseContext());
                // The PIN goes into the query string URL-encoded, so "12 3" is sent as "12%203".
                StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.getURL(getBaseContext(), Config.URL.ResalerPIN) + "?PIN=" + Uri.encode(Password.getText().toString()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("RRRRRR", response);

                                try {
                                    // The reply must be a JSON array: an empty array means the PIN
                                    // did not match, and only the first element's ACCOUNT is used.
                                    // A reply that is not an array, or has no ACCOUNT, lands in
                                    // the catch and shows the same toast as a network error.
                                    JSONArray json = new JSONArray(response);
                                    if (json.length() > 0) {
                                        JSONObject json_obj = json.getJSONObject(0);
                                        sendOrderToServer(json_obj.getString("ACCOUNT"));
                                    } else {
                                        Toast.makeText(AddItemsActivity.this, "الرمز غير صحيح", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddItemsActivity.this, "لا يمكن الاتصال باالسيرفر", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(AddItemsActivity.this, "لا يمكن الاتصال باالسيرفر", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                queue.add(stringRequest);


            }
        });

        dialog.show();


    }

    /**
     * Posts the DOCNO rows with the resaler account from the PIN check. A spinner covers the
     * screen until either callback runs, and the PIN dialog stays open unless the send succeeds.
     */
    public void sendOrderToServer(final String Resaler) {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Send Data :) ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        if (queue == null) queue = Volley.newRequestQueue(this);
        progress.show();

        StringRequest sr = new StringRequest(Request.Method.POST, Config.getURL(getBaseContext(), Config.URL.sendOrderItems), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is only logged, not checked: any successful response deletes the local
                // rows, closes the PIN dialog and with it its cursor, then finishes.
                progress.dismiss();

                Log.d("RRRRRR", response);

                SQLiteDB.CateSInvDocDetT.setHelper(getBaseContext());
                SQLiteDB.CateSInvDocDetT.deleteInvAllItems("" + DOCNO);  //delete items
                if (saveDialog != null) saveDialog.dismiss();
                AddItemsActivity.this.finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                String msg_header = "خطأ في التنفيذ";
                // Status is 0 when no HTTP response arrived, for example on a timeout. 409 and 400
                // each pick their own header; every other status keeps the general one.
                int StatusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                if (StatusCode == 409) {
                    msg_header = "الطاوله مستخدمه من جهاز اخر";
                } else if (StatusCode == 400) {
                    msg_header = "حدث خطأ اثناء التنفيذ في السيرفر";
                }
                // Starts as Volley's message, which may be null, and is replaced only when the
                // body parses as a JSON object with a "message" key.
                String msg = error.getMessage();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {

                        // The body is decoded as UTF-8 whatever the response headers say; if
                        // decoding or parsing fails, the Volley message is kept.
                        String jsonError = new String(error.networkResponse.data, "UTF-8");
                        Log.d("EEEE", jsonError);

                        JSONObject jsonObj = new JSONObject(jsonError);
                        if (jsonObj.has("message")) {
                            msg = jsonObj.getString("message");
                        }

                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }

                // The alert appears over the still-open PIN dialog, so the user can try the send
                // again.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddItemsActivity.this);
                builder.setMessage(msg);
                builder.setTitle(msg_header);
                builder.setPositiveButton("موافق", null);
                builder.show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                SQLiteDB.CateSInvDocDetT.setHelper(getBaseContext());
                Cursor c = SQLiteDB.CateSInvDocDetT.getAllByDOCNO(DOCNO + "");
                int i = 0;
                params.put("TABLE", POS_TABLE);
                params.put("DOCNO", DOCNO + "");
                params.put("RESALERID", Resaler+"");
                // Each row adds one value per indexed key, with i running from 0. Two rows give
                // CATID[0] and CATID[1], and likewise for the other fields.
                while (c.moveToNext()) {
                    Log.d("RRRR", c.getString(c.getColumnIndex("DocNo")));
                    Log.d("CATID", "CATID:=>" + c.getString(c.getColumnIndex("CatID")));
                    params.put("CATID[" + i + "]", c.getString(c.getColumnIndex("CatID")) + "");
                    // Doubles are turned into text through concatenation, so a quantity of 2 is
                    // sent as "2.0".
                    params.put("CATQTY[" + i + "]", c.getDouble(c.getColumnIndex("CatQty")) + "");
                    params.put("CATPRICE[" + i + "]", c.getDouble(c.getColumnIndex("CatPrice")) + "");

                    // A NULL column comes back from getString as null, and concatenating it with
                    // "" sends the text "null".
                    params.put("CATNAME[" + i + "]", c.getString(c.getColumnIndex("CATNAME")) + "");
                    params.put("UNIT[" + i + "]", c.getString(c.getColumnIndex("UNIT")) + "");

                    params.put("NOTE[" + i + "]", c.getString(c.getColumnIndex("CatNote")) + "");


                    i++;

                }
                c.close();

                return params;
            }

        };
        queue.add(sr);
    }

    /**
     * Adapter for the PIN dialog's list, read straight from the DOCNO cursor. It does not close
     * the cursor; the dialog's dismiss listener does.
     */
    class SendAdapter extends BaseAdapter {

        Cursor data;

        public SendAdapter(Cursor c) {
            data = c;
        }

        @Override
        public int getCount() {
            return data.getCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            String Item, Qty, Price, Total;
            // Inflates a new row on every call; the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.inv_cell, viewGroup, false);

            TextView name, qty, total;
            name = view.findViewById(R.id.category);
            qty = view.findViewById(R.id.qty);
            total = view.findViewById(R.id.total);

            // The shared cursor is moved to row i before its columns are read.
            data.moveToPosition(i);

            Item = data.getString(data.getColumnIndex("CATNAME"));
            // Quantity and price are shown as stored text from getString, while the total is
            // computed from getDouble.
            Qty = data.getString(data.getColumnIndex("CatQty")) + "";
            Price = data.getString(data.getColumnIndex("CatPrice")) + "";
            // Total is quantity times price as a double, for example 3 × 1.5 shows "4.5".
            Total = (data.getDouble(data.getColumnIndex("CatQty")) * data.getDouble(data.getColumnIndex("CatPrice"))) + "";

            name.setText(Item);
            qty.setText("" + Qty + " X " + Price);
            total.setText(Total);


            return view;
        }
    }

}
