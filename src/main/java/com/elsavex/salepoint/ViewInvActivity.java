/*
 * Shows the lines of one open order as a priced list with a running total, and lets the user add
 * items, move the order to a free table, or merge it into another occupied table. onCreate reads
 * the order number and table from the intent extras. onStart creates the shared Volley queue and
 * calls loadData, whose response builds an Adapter that also sums quantity times price into
 * invTotal and shows it. Move and merge fetch the table status list, offer a filtered pick list,
 * confirm in a second dialog, then POST to the server. A successful move reloads the lines and
 * relabels the table; a successful merge closes the screen.
 */
package com.elsavex.salepoint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewInvActivity extends AppCompatActivity {
    TextView inv_total;
    /**
     * Sum of quantity times price over the loaded lines. Adapter adds to it rather than assigning
     * it, so every caller of loadData resets it to 0.0 first, as onStart and sendMoveTable do.
     */
    Double invTotal;
    /**
     * Shared by every request in this class. It is created in onStart and stopped in onDestroy, so
     * any request method called before onStart would find it null.
     */
    RequestQueue queue;
    /**
     * Holds only the most recently built request; mergeTable, moveTable, sendMoveTable and
     * sendMergeTable each overwrite it before queueing.
     */
    StringRequest stringRequest;
    /**
     * DocNo identifies the order and is sent with every request. POS_TABLE and POS_TABLE_LABEL
     * start from the extras and are replaced after a successful move.
     */
    String DocNo, POS_TABLE,POS_TABLE_LABEL;
    ListView  listView;
    TextView Table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_inv);
        invTotal = 0.0;
        // getExtras() is null if the intent carried no extras. A missing key gives a null string,
        // and that null would then be sent with requests or passed on to AddItemsActivity.
        DocNo = getIntent().getExtras().getString("DOCNO");
        POS_TABLE = getIntent().getExtras().getString("POS_TABLE");
        POS_TABLE_LABEL = getIntent().getExtras().getString("POS_TABLE_LABEL");
        listView = findViewById(R.id.listview);
        Table = findViewById(R.id.pos_table);
        inv_total = findViewById(R.id.inv_total);
        Table.setText(POS_TABLE_LABEL);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("\u0639\u0631\u0636 \u062a\u0641\u0627\u0635\u064a\u0644 \u0637\u0644\u0628\u064a\u0629");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBackground));
        setSupportActionBar(toolbar);


        // getSupportActionBar() returns the toolbar only after setSupportActionBar has run on the
        // line above, so these two steps cannot swap.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back from AddItemsActivity reloads the lines with a
        // fresh total. The queue is made once and stopped in onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(this);
        invTotal = 0.0;
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Fetches the order's lines with a GET and replaces the list adapter with one built from the
     * response. The caller must reset invTotal first, because the Adapter constructor adds to it.
     * On a network error only a toast is shown, and the current list and total stay as they were.
     */
    public void loadData() {
        String URL = Config.getURL(this, Config.URL.viewInv);
        // DocNo is appended to the query as-is. For example, DocNo "125" gives the viewInv URL
        // followed by "?DocNo=125".
        URL += "?DocNo=" + DocNo;
          queue.add(new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LoadData", response);


                try {
                    // The constructor parses the array and updates the total text. If parsing
                    // throws, the old adapter stays on the list.
                    listView.setAdapter(new Adapter(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ViewInvActivity.this, "لا يمكن الاتصال باالسيرفر", Toast.LENGTH_SHORT).show();
            }
        }));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_inv, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Add opens AddItemsActivity with the same three extras this screen received, so the item
        // screen works on the same order and table. Move and merge start their own request chains.
        if (id == R.id.add) {
            Intent intent = new Intent(this, AddItemsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DOCNO", DocNo);
            intent.putExtra("POS_TABLE", POS_TABLE);
            intent.putExtra("POS_TABLE_LABEL", POS_TABLE_LABEL);
            startActivity(intent);
        }
        else if (id==R.id.move_table){
            moveTable();
        }
        else if (id==R.id.merge_table){
            mergeTable();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Lists the other tables that can take this order. These are tables with a non-zero DocNo (an
     * open order) that is not this order's number. For example, entries with DocNo 0, 125 (this
     * order) and 130 offer only the table with 130. arraylist keeps the JSON index of each offered
     * entry, so a dialog position can be mapped back to its object.
     */
    public void mergeTable(){
        stringRequest=new StringRequest(Request.Method.GET, Config.getURL(getBaseContext(), Config.URL.TabelsStatus), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RRR", response);
                try {
                    final ArrayList<Integer> arraylist = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Config.toInt turns the string DocNo into a number so it can be compared
                        // with the integer field from the server.
                        if (jsonObject.getInt("DocNo") != 0 && jsonObject.getInt("DocNo") != Config.toInt(DocNo))
                            arraylist.add(i);
                    }
                    // strings is filled in arraylist order, so dialog position "which" and
                    // arraylist.get(which) point at the same table.
                    String[] strings = new String[arraylist.size()];
                    int c=0;
                    for (int i : arraylist) {
                        strings[c]=jsonArray.getJSONObject(i).getString("label");

                        c++;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewInvActivity.this);
                    builder.setTitle("\u062f\u0645\u062c \u0627\u0644\u0637\u0627\u0648\u0644\u0629");
                    builder.setItems(strings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The merge target is given by that table's DocNo, not its table
                                // id, and its label is carried along only for the confirmation
                                // text.
                                String table_name =jsonArray.getJSONObject(arraylist.get(which)).getString("label");
                                int new_docno =jsonArray.getJSONObject(arraylist.get(which)).getInt("DocNo");
                                alertMergeTable(table_name,new_docno);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();


            }
        });
        queue.add(stringRequest);

    }

    /**
     * Same flow as mergeTable, but offers only free tables, meaning entries whose DocNo is 0. If
     * none are free, the dialog opens with an empty list.
     */
    public void moveTable(){
        stringRequest=new StringRequest(Request.Method.GET, Config.getURL(getBaseContext(), Config.URL.TabelsStatus), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RRR",response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    final ArrayList<Integer> arraylist=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getInt("DocNo") == 0 )
                         arraylist.add(i);
                    }
                    String[] strings=new String[arraylist.size()];
                    int c=0;
                    for (int i : arraylist) {
                        strings[c]=jsonArray.getJSONObject(i).getString("label");

                        c++;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewInvActivity.this);
                    builder.setTitle("\u0646\u0642\u0644 \u0627\u0644\u0637\u0627\u0648\u0644\u0629");
                    builder.setItems(strings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String table_name =jsonArray.getJSONObject(arraylist.get(which)).getString("label");
                                // For a move, the target is the table id read from the "tabel"
                                // field, because a free table has no order number to target.
                                int tableid =jsonArray.getJSONObject(arraylist.get(which)).getInt("tabel");
                                alertMoveTable(table_name,tableid);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.create().show();



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        queue.add(stringRequest);

    }
    /**
     * Asks for confirmation before merging. Only the positive button sends the request; the
     * negative button has a null listener and only dismisses the dialog.
     */
    public void alertMergeTable(final String table_name, final int new_docno){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u062f\u0645\u062c \u0627\u0644\u0637\u0627\u0648\u0644\u0629");
        builder.setMessage("\u0647\u0644 \u0627\u0646\u062a \u0645\u062a\u0627\u0643\u062f \u0645\u0646 \u062f\u0645\u062c \u0627\u0644\u0637\u0627\u0648\u0644\u0629 \u0627\u0644\u0649 :" + table_name);
        builder.setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendMergeTable(new_docno, table_name);
            }
        });
        builder.setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0627\u0645\u0631", null);
        builder.show();

    }

    /**
     * Confirmation step for a move, built the same way as alertMergeTable. Nothing is sent unless
     * the positive button is pressed.
     */
    public void alertMoveTable(final String table_name, final int tableid){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u0646\u0642\u0644 \u0627\u0644\u0637\u0627\u0648\u0644\u0629");
        builder.setMessage("\u0647\u0644 \u0627\u0646\u062a \u0645\u062a\u0627\u0643\u062f \u0645\u0646 \u0646\u0642\u0644 \u0627\u0644\u0637\u0627\u0648\u0644\u0629 \u0627\u0644\u0649 :" + table_name);
        builder.setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendMoveTable(tableid, table_name);
            }
        });
        builder.setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0627\u0645\u0631", null);
        builder.show();

    }
    /**
     * POSTs the order number and the new table id. On success it resets the total and reloads the
     * lines. It then updates POS_TABLE and the label, so a later Add passes the new table to
     * AddItemsActivity. loadData only queues its request, so the label changes before the reloaded
     * lines arrive.
     */
    public void sendMoveTable(final int tableid, final String label) {
        stringRequest = new StringRequest(Request.Method.POST, Config.getURL(getBaseContext(), Config.URL.MoveTable), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                invTotal = 0.0;
                loadData();
                POS_TABLE="" + tableid;
                POS_TABLE_LABEL=label;
                Table.setText(POS_TABLE_LABEL);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // No response at all (e.g. timeout or no connection) falls to the generic title
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                // The title depends on the HTTP status. 409 (conflict) and 400 (bad request) each
                // get their own title, and any other status, including 0, gets a generic one.
                String title="";
                if (statusCode == 409)
                    title = "\u0627\u0644\u0637\u0627\u0648\u0644\u0647 \u0645\u0633\u062a\u062e\u062f\u0645\u0647 \u0645\u0646 \u062c\u0647\u0627\u0632 \u0627\u062e\u0631";
                else if (statusCode == 400)
                    title = "\u062d\u062f\u062b \u062e\u0637\u0623 \u0627\u062b\u0646\u0627\u0621 \u0627\u0644\u062a\u0646\u0641\u064a\u0630 \u0641\u064a \u0627\u0644\u0633\u064a\u0631\u0641\u0631";
                else
                    title = "\u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u062a\u0646\u0641\u064a\u0630";

                // The message starts as Volley's own message, which can be null. It is replaced
                // only when the response body parses as a JSON object with a "message" key. For
                // example, a body of {"message":"busy"} shows "busy", while a plain-text body
                // keeps the default.
                String message = error.getMessage();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {

                        String jsonError = new String(error.networkResponse.data,"UTF-8");
                        Log.d("EEEE", jsonError);
                        JSONObject object = new JSONObject(jsonError);
                        if (object.has("message"))
                            message = object.getString("message");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog has only an acknowledge button, and the order stays on its current
                // table.
                AlertDialog.Builder builder = new AlertDialog.Builder(ViewInvActivity.this);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setPositiveButton("\u0645\u0648\u0627\u0641\u0642", null);
                builder.show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley sends these entries as form fields. The table id goes as its
                // decimal string, for example 7 becomes "7".
                Map<String, String> params = new HashMap<String, String>();

                params.put("docno", DocNo);
                params.put("new_table", "" + tableid);
                return params;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * POSTs this order's number and the target order's number. On success the screen finishes
     * instead of reloading, and the user returns to the previous screen. Errors are reported
     * exactly as in sendMoveTable.
     */
    public void sendMergeTable(final int new_docno, final String label) {
        stringRequest = new StringRequest(Request.Method.POST, Config.getURL(getBaseContext(), Config.URL.MergeTable), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RRR", response);
                ViewInvActivity.this.finish();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // No response at all (e.g. timeout or no connection) falls to the generic title
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                String title="";
                if (statusCode == 409)
                    title = "\u0627\u0644\u0637\u0627\u0648\u0644\u0647 \u0645\u0633\u062a\u062e\u062f\u0645\u0647 \u0645\u0646 \u062c\u0647\u0627\u0632 \u0627\u062e\u0631";
                else if (statusCode == 400)
                    title = "\u062d\u062f\u062b \u062e\u0637\u0623 \u0627\u062b\u0646\u0627\u0621 \u0627\u0644\u062a\u0646\u0641\u064a\u0630 \u0641\u064a \u0627\u0644\u0633\u064a\u0631\u0641\u0631";
                else
                    title = "\u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u062a\u0646\u0641\u064a\u0630";

                String message = error.getMessage();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {

                        String jsonError = new String(error.networkResponse.data,"UTF-8");
                        Log.d("EEEE", jsonError);
                        JSONObject object = new JSONObject(jsonError);
                        if (object.has("message"))
                            message = object.getString("message");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewInvActivity.this);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setPositiveButton("\u0645\u0648\u0627\u0641\u0642", null);
                builder.show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both keys are needed: docno names the order being merged and new_docno names the
                // order it joins.
                params.put("docno", DocNo);
                params.put("new_docno", "" + new_docno);
                return params;
            }
        };
        queue.add(stringRequest);
    }
    class Adapter extends BaseAdapter {
        JSONArray jsonArray;

        public Adapter(String response) throws JSONException {

            jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                invTotal += (Config.toDouble(jsonObject.getString("CATQTY")) * Config.toDouble(jsonObject.getString("CATPRICE")));
                inv_total.setText("\u20aa " + Config.getValueDecemal("" + invTotal));

            }

        }

        @Override
        public int getCount() {
            // One row per element of the server array. An empty array gives an empty list and
            // leaves the total text unchanged.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the raw JSONObject for the row. An out-of-range position is caught and
                // gives null.
                return jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates inv_cell only when there is no recycled row to reuse, so views are re-bound
            // rather than re-created while scrolling.
            if (convertView == null)
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.inv_cell, parent, false);

            TextView category, qty, total;
            category = convertView.findViewById(R.id.category);
            qty = convertView.findViewById(R.id.qty);
            total = convertView.findViewById(R.id.total);
            JSONObject jsonObject = null;
            try {

                jsonObject = jsonArray.getJSONObject(position);
                category.setText(jsonObject.getString("CATNAME"));
                // The row total is the server's TOTAL field as sent; it is not computed from
                // quantity and price, unlike the header total.
                total.setText("\u20aa " + jsonObject.getString("TOTAL"));
                // Shows the formatted quantity and the raw price, for example "2 x 3.5".
                qty.setText(Config.getValueDecemal(jsonObject.getString("CATQTY")) + " x " + jsonObject.getString("CATPRICE"));
                Log.d("Total", "" + invTotal);
            } catch (JSONException e) {

            }
            return convertView;
        }
    }
}
