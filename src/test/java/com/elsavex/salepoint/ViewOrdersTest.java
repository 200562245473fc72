/*
 * Tests the order screens against the RestaurantServer: ViewInvActivity showing order 500's lines
 * and total, opening AddItemsActivity for the same order, moving the order to another table,
 * merging it into order 600, and the dialogs shown when the server refuses a move or merge or
 * can't be reached; a last test checks ViewOrderActivity's download of an order's lines into the
 * local CateSInvDocDetT table. pick opens a menu item's table-list dialog and clicks one row, and
 * press and dialogTexts come from AddItemsTest. Conflicts are set up by editing the server's data
 * between steps, which changes what the next request finds.
 */
package com.elsavex.salepoint;

import static com.elsavex.salepoint.AddItemsTest.dialogTexts;
import static com.elsavex.salepoint.AddItemsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewOrdersTest extends StubTest {
    ViewInvActivity screen;

    /** Opens order 500 of table H3 and waits for its lines. */
    void open() {
        // DOCNO travels as the string "500" here; ViewOrderActivity below is given it as an int.
        Intent intent = new Intent(context, ViewInvActivity.class).putExtra("DOCNO", "500")
                .putExtra("POS_TABLE", "3").putExtra("POS_TABLE_LABEL", "H3");
        screen = Robolectric.buildActivity(ViewInvActivity.class, intent).setup().get();
        // The adapter is set only once the lines have arrived from the server, so its presence is
        // the sign that loading has finished.
        waitFor(() -> list().getAdapter() != null);
    }

    ListView list() {
        return screen.findViewById(R.id.listview);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the menu item's table list and picks the label's row; returns the rows. */
    List<String> pick(int menuItem, String label) {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(screen).clickMenuItem(menuItem);
        // The table list is loaded from the server first, so the wait is for any dialog newer than
        // the one that was showing before.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView tables = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tables.getAdapter().getCount(); i++)
            rows.add("" + tables.getAdapter().getItem(i));
        // The click goes to the row whose text matches the label, which is how the target table is
        // chosen.
        tables.performItemClick(null, rows.indexOf(label), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Opens order 600 on table T1. */
    void secondOrder() throws Exception {
        // This adds order 600 with no lines and marks table 4 as holding it, so a merge target
        // exists.
        server.data.getJSONArray("orders").put(new JSONObject().put("DocNo", 600).put("tabel", 4).put("lines", new JSONArray()));
        server.table(4).put("DocNo", 600);
    }

    @Test
    public void viewAddMoveAndMerge() throws Exception {
        open();
        // Two lines, 2 x 3.5 plus 1 x 12, make the total of 19.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("\u20aa 19", text(R.id.inv_total));

        shadowOf(screen).clickMenuItem(R.id.add);
        Intent add = shadowOf(screen).getNextStartedActivity();
        AddItemsActivity items = Robolectric.buildActivity(AddItemsActivity.class, add).setup().get();
        // AddItemsActivity is given the same order and table number, and its title uses the label
        // H3.
        assertEquals("500 3", items.DOCNO + " " + items.POS_TABLE);
        assertEquals("اضافة اصناف الى طاوله رقم: H3", ((Toolbar) items.findViewById(R.id.toobar)).getTitle());

        // The old adapter is kept so that the reload after the move can be detected.
        ListAdapter shown = list().getAdapter();
        // H3, the order's own table, is not offered as a destination.
        assertEquals(List.of("H1", "H2", "T1", "T2"), pick(R.id.move_table, "H2"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list().getAdapter() != shown);
        assertEquals("H2", text(R.id.pos_table));
        assertEquals("\u20aa 19", text(R.id.inv_total));
        // On the server, the order moves to table 2 and table 3 is freed.
        assertEquals(500, server.table(2).getInt("DocNo"));
        assertEquals(0, server.table(3).getInt("DocNo"));

        secondOrder();
        // Only T1, which now holds order 600, is offered for the merge.
        assertEquals(List.of("T1"), pick(R.id.merge_table, "T1"));
        press(DialogInterface.BUTTON_POSITIVE);
        // A successful merge closes the screen.
        waitFor(screen::isFinishing);
        // Order 600 takes both lines of order 500, and order 500 is deleted.
        assertEquals(2, server.order(600).getJSONArray("lines").length());
        assertNull(server.order(500));
    }

    @Test
    public void refusedMovesAndMergesShowTheServersReason() throws Exception {
        open();
        pick(R.id.move_table, "H1");
        // Table H1 is taken after it was picked, so the server refuses the move with 409.
        server.table(1).put("DocNo", 999);
        press(DialogInterface.BUTTON_POSITIVE);
        // The dialog shows the app's own text together with the server's reason.
        waitFor(() -> dialogTexts().contains("الطاوله مستخدمه من جهاز اخر"));
        assertTrue(dialogTexts().contains("table H1 is not free"));
        // After the refusal, the screen still shows the old table.
        assertEquals("H3", text(R.id.pos_table));

        secondOrder();
        pick(R.id.merge_table, "T1");
        // Removing order 600 before the merge makes the server answer that no such order is open.
        server.data.getJSONArray("orders").remove(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().contains("حدث خطأ اثناء التنفيذ في السيرفر"));
        assertTrue(dialogTexts().contains("no open order 600"));

        // With the server stopped, the request fails to connect, which produces a different
        // dialog, and the screen stays open.
        server.stop();
        screen.sendMergeTable(600, "T1");
        waitFor(() -> dialogTexts().contains("خطأ في التنفيذ"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void viewOrderDownloadsTheOrdersLines() {
        SQLiteDB.myHelper.setHelper(context);
        // A line of another order is stored first; the wait below expects the local table to end
        // up with order 500's lines alone.
        SQLiteDB.CateSInvDocDetT.updateInvItem(600, "11", "1", "5", null, "5");
        Robolectric.buildActivity(ViewOrderActivity.class, new Intent(context, ViewOrderActivity.class).putExtra("DOCNO", 500)).setup();
        // The wait compares against the DocNo, CatID, unit, quantity and price of each of the two
        // lines, in query order.
        waitFor(() -> List.of("500 10 cup 2.0 3.5", "500 20 plate 1.0 12.0").equals(localLines()));
    }

    static List<String> localLines() {
        Cursor c = SQLiteDB.myHelper.getDB().rawQuery("SELECT DocNo, CatID, CatUnit, CatQty, CatPrice FROM CateSInvDocDetT", null);
        List<String> lines = new ArrayList<>();
        while (c.moveToNext())
            lines.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getDouble(3) + " " + c.getDouble(4));
        return lines;
    }
}
