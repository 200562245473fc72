/*
 * Runs the table screen through one Volley queue. onCreate builds the views, wires grid clicks to
 * openTable and fetches the groups once; onStart fetches the tables of selectGroup again each time
 * the screen returns. Group answers become SetItem objects for TableGroupAdapter. Table answers
 * stay as raw JSON inside the inner Adapter, which reads each table's fields when asked. A click
 * on a table either starts the order screen at once or first posts the table number to get a new
 * document number, and startOrder passes the same three extras in both cases.
 */
package com.elsavex.salepoint;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elsavex.salepoint.Adapters.TableGroupAdapter;
import com.elsavex.salepoint.Models.SetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: the table groups in a strip and the tables of the selected group in a grid.
 * A free table (DocNo 0) gets a new order and opens AddItemsActivity; a table with an open order
 * opens ViewInvActivity.
 */
public class NewOrderActivity extends AppCompatActivity {
    /**
     * SETNAME of the group whose tables are shown. Empty shows every table.
     */
    public String selectGroup = "";
    /**
     * Created in onCreate before any request is queued and stopped in onDestroy; loadGroups,
     * getData and openTable all add to it.
     */
    RequestQueue queue;
    RecyclerView recycler_view_group;
    GridView grid_tables;
    /**
     * Shared by every request of this screen, so any failure gives the same toast and leaves the
     * current group strip and grid as they are.
     */
    final Response.ErrorListener connectionError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(NewOrderActivity.this, "لا يمكن الاتصال باالسيرفر", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
        Toolbar toolbar = findViewById(R.id.toobar);
        toolbar.setTitle("الطاولات");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);

        recycler_view_group = findViewById(R.id.recycler_view_group);
        recycler_view_group.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        grid_tables = findViewById(R.id.grid_tables);
        grid_tables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid's adapter is the inner Adapter set by getData, so the cast holds once
                // tables have loaded; before that the grid has no items to click.
                openTable((Adapter) adapterView.getAdapter(), position);
            }
        });
        queue = Volley.newRequestQueue(this);
        // Groups load once per creation. The tables load from onStart, which follows onCreate, so
        // both requests go out on first launch.
        loadGroups();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from an order shows the tables' new state.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching so requests still queued are not run after the screen is
        // gone.
        queue.stop();
    }

    public void loadGroups() {
        queue.add(new StringRequest(Request.Method.GET, Config.getURL(this, Config.URL.TabelsGroup), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Groups", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<SetItem> groups = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SetItem group = new SetItem();
                        // optString gives an empty id when SETID is absent, but getString throws
                        // when SETNAME is missing; the catch below then leaves the strip without
                        // an adapter.
                        group.SETID = jsonArray.getJSONObject(i).optString("SETID");
                        group.SETNAME = jsonArray.getJSONObject(i).getString("SETNAME");
                        groups.add(group);
                    }
                    // The activity is passed as both context and listener; a group click sets
                    // selectGroup and reloads the grid, as NewOrderTest checks.
                    recycler_view_group.setAdapter(new TableGroupAdapter(NewOrderActivity.this, groups, NewOrderActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, connectionError));
    }

    /**
     * Reloads the tables of selectGroup into the grid.
     */
    public void getData() {
        // Uri.encode keeps group names with spaces or non-Latin letters intact in the query. With
        // selectGroup empty the URL ends in "?group=", and every table comes back (five in the
        // tests).
        String URL = Config.getURL(this, Config.URL.TabelsStatus) + "?group=" + Uri.encode(selectGroup);
        queue.add(new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Tables", response);
                try {
                    // Each answer gets a new Adapter. If the answer is not a JSON array the
                    // constructor throws, and the previous grid stays on screen.
                    grid_tables.setAdapter(new Adapter(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, connectionError));
    }

    /**
     * A free table first asks the server for a new order. Both screens get DOCNO, POS_TABLE and
     * POS_TABLE_LABEL.
     */
    public void openTable(Adapter adapter, int position) {
        // The TableItem is built fresh from the last loaded JSON row, so it shows the state at the
        // last reload, not the server's current state.
        final TableItem table = adapter.getItem(position);
        final String label = adapter.getLabel(position);
        // Example: H3 with DocNo 500 goes straight to ViewInvActivity with DOCNO "500". H1 with
        // DocNo 0 falls through to the request below.
        if (table.tableDocNo != 0) {
            startOrder(ViewInvActivity.class, "" + table.tableDocNo, table, label);
            return;
        }
        // Volley sends the getParams map as the form body of this POST. The whole answer body,
        // trimmed of surrounding whitespace, becomes the new order's DOCNO.
        queue.add(new StringRequest(Request.Method.POST, Config.getURL(this, Config.URL.NewOrder), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("NewOrder", response);
                startOrder(AddItemsActivity.class, response.trim(), table, label);
            }
        }, connectionError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the table number goes to the server; the label stays on the device and
                // reaches the next screen as an extra.
                params.put("TABLE", "" + table.tableNumber);
                return params;
            }
        });
    }

    /**
     * Every value is put as a String, so the receiving screens read DOCNO and POS_TABLE with
     * getStringExtra, as the tests do.
     */
    void startOrder(Class<?> screen, String docNo, TableItem table, String label) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("DOCNO", docNo);
        intent.putExtra("POS_TABLE", "" + table.tableNumber);
        intent.putExtra("POS_TABLE_LABEL", label);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.update)
            startActivity(new Intent(this, UpdateActivity.class));
        else if (id == R.id.settings)
            askSettingPassword();
        return super.onOptionsItemSelected(item);
    }

    /**
     * SettingActivity opens only when the typed text is the settings password.
     */
    public void askSettingPassword() {
        final EditText Password = new EditText(this);
        Password.setGravity(Gravity.CENTER);
        Password.setHint("Password");
        new AlertDialog.Builder(this)
                .setTitle("الاعدادات")
                .setMessage("ادخل كلمة المرور")
                .setView(Password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is compared by exact string equality with
                        // Config.getSettingPassword at the moment OK is pressed, so any extra
                        // leading or trailing space fails the check.
                        if (Password.getText().toString().equals(Config.getSettingPassword(NewOrderActivity.this)))
                            startActivity(new Intent(NewOrderActivity.this, SettingActivity.class));
                        else
                            Toast.makeText(NewOrderActivity.this, "كلمة المرور غير صحيحة", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The tables of one answer: tabel (id), label and DocNo (0 = free).
     */
    class Adapter extends BaseAdapter {
        /**
         * Holds the parsed answer as is. getItem, getLabel and getView read rows with
         * optJSONObject and optInt on each call instead of copying them into objects.
         */
        JSONArray jsonArray;

        public Adapter(String response) throws JSONException {
            jsonArray = new JSONArray(response);
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public TableItem getItem(int position) {
            JSONObject jsonObject = jsonArray.optJSONObject(position);
            // optInt gives 0 when DocNo is missing or not a number, so such a table counts as
            // free.
            int docNo = jsonObject.optInt("DocNo");
            // The status is derived from DocNo: 0 when it is 0, otherwise 1. For example, DocNo
            // 777 gives status 1 and docNo 777.
            return new TableItem(jsonObject.optInt("tabel"), docNo == 0 ? 0 : 1, docNo);
        }

        public String getLabel(int position) {
            return jsonArray.optJSONObject(position).optString("label");
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used: clicks go by position through openTable.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views get their label and both colours set again below, so no colour from
            // the table shown there before carries over.
            if (convertView == null)
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.row_table_group, parent, false);
            TextView text = convertView.findViewById(R.id.text);
            text.setText(getLabel(position));
            // Free tables are blue with light text, tables with an open order amber with dark text.
            boolean free = getItem(position).tableStatus == 0;
            convertView.setBackgroundColor(getResources().getColor(free ? R.color.colorPrimary : R.color.colorAccent));
            text.setTextColor(getResources().getColor(free ? R.color.colorBackground : R.color.colorPrimaryDark));
            return convertView;
        }
    }
}
