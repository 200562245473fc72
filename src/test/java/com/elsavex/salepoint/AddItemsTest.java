/*
 * Drives AddItemsActivity for order 500 on table H3 against the stub server and the real local
 * database. Each test loads the catalogue, works through taps, notes, dialogs and menu items, then
 * checks the local lines with lines() and the server's copy with held(). Helpers lay out the
 * RecyclerView before reading rows and idle the main looper so posted work has run. Network
 * answers are awaited with waitFor. The tests cover the grid and its filters, the PIN send,
 * failures that must keep the lines, leaving without saving, quantity bounds and the fragment.
 */
package com.elsavex.salepoint;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsavex.salepoint.Adapters.ItemsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest extends StubTest {
    /**
     * Rebuilt inside quantitiesStayAtOrAboveZeroAndReopenWithTheOrder, so the helpers read rows
     * from whichever screen was built last.
     */
    AddItemsActivity screen;

    @Before
    public void downloadCatalogue() throws Exception {
        // Points the database helper at the test context before Update writes, so the catalogue
        // lands in the database the activity reads.
        SQLiteDB.myHelper.setHelper(context);
        Update update = new Update().setContext(context);
        // Loads four tables from the stub's data: items, sets, subsets and set-item links. The
        // grid, strip and fragment checks rely on all four.
        update.setCategoryT(server.data.getJSONArray("items").toString());
        update.setCatBasicSetsT(server.data.getJSONArray("sets").toString());
        update.setCATSETSCLASST(server.data.getJSONArray("subsets").toString());
        update.setCATSETST(server.data.getJSONArray("links").toString());
        // These extras match what NewOrderActivity.startOrder sends: order 500 on table 3,
        // labelled H3. The stub and held() use the same order.
        Intent intent = new Intent(context, AddItemsActivity.class).putExtra("DOCNO", "500")
                .putExtra("POS_TABLE", "3").putExtra("POS_TABLE_LABEL", "H3");
        screen = Robolectric.buildActivity(AddItemsActivity.class, intent).setup().get();
    }

    RecyclerView grid() {
        return screen.findViewById(R.id.recycler_view_items);
    }

    /** The names the list's rows show, after a layout pass. */
    static List<String> names(RecyclerView list) {
        // Runs posted work, such as adapter updates after a search text change, before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView has no children until it is measured and laid out. A height of 5000 px
        // fits every row here, so each one is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(first(list.getChildAt(i), TextView.class).getText().toString());
        return names;
    }

    View row(String name) {
        // The index in the names list equals the child index, since both come from the same layout
        // pass.
        return grid().getChildAt(names(grid()).indexOf(name));
    }

    void tap(String name, int button) {
        row(name).findViewById(button).performClick();
    }

    /** This order's local lines as "CatID qty price note". */
    static List<String> lines(String docNo) {
        Cursor c = SQLiteDB.CateSInvDocDetT.getAllByDOCNO(docNo);
        List<String> lines = new ArrayList<>();
        while (c.moveToNext())
            lines.add(c.getString(c.getColumnIndex("CatID")) + " " + c.getDouble(c.getColumnIndex("CatQty")) + " "
                    + c.getDouble(c.getColumnIndex("CatPrice")) + " " + c.getString(c.getColumnIndex("CatNote")));
        return lines;
    }

    void note(String name, String text) {
        // Tapping the price opens the note dialog only when the item has a quantity, as
        // quantitiesStayAtOrAboveZeroAndReopenWithTheOrder shows.
        tap(name, R.id.item_price);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        first(note.getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the latest alert's button. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the button's handler and anything it posts have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN into the PIN dialog and presses send. */
    static void send(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.resaler_password)).setText(pin);
        // The PIN dialog can stay open after send, so sendingAsksForTheWaitersPin types a second
        // PIN into the same dialog.
        dialog.findViewById(R.id.send).performClick();
    }

    /** The texts the latest dialog shows. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Buttons and edit fields are TextViews too, so their texts are collected as well, depth
        // first.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The stub's lines of order 500 as "name unit qty price note". */
    List<String> held() throws Exception {
        // The stub's copy of order 500; it starts with two lines, which the send tests expect to
        // keep.
        JSONArray lines = server.order(500).getJSONArray("lines");
        List<String> held = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            held.add(l.get("CATNAME") + " " + l.get("UNIT") + " " + l.get("CATQTY") + " " + l.get("CATPRICE") + " " + l.get("NOTE"));
        }
        return held;
    }

    @Test
    public void gridSubSetsSearchQuantitiesAndNotes() {
        // With no set picked, all four catalogue items show in catalogue order, and loading raises
        // no toast.
        assertEquals(List.of("Tea", "Coffee", "Falafel", "Hummus"), names(grid()));
        assertEquals(0, ShadowToast.shownToastCount());
        RecyclerView strip = screen.findViewById(R.id.recycler_view_category);
        assertEquals(List.of("Hot", "Plates"), names(strip));
        // Picking the second set, Plates, limits the grid to its two items.
        strip.getChildAt(1).findViewById(R.id.item).performClick();
        assertEquals(List.of("Falafel", "Hummus"), names(grid()));
        ((EditText) screen.findViewById(R.id.searchv)).setText("ff");
        assertEquals(List.of("Coffee"), names(grid()));
        ((EditText) screen.findViewById(R.id.searchv)).setText("");

        tap("Tea", R.id.item_qty_add1);
        tap("Tea", R.id.item_qty_add1);
        tap("Coffee", R.id.item_qty_add1);
        // Coffee goes up to 1 and back to 0, which removes its line. Only Tea's line remains:
        // CatID 10, quantity 2, price 3.5.
        tap("Coffee", R.id.item_qty_min1);
        assertEquals(List.of("10 2.0 3.5 null"), lines("500"));
        // A note updates the existing line rather than adding one.
        note("Tea", "no sugar");
        assertEquals(List.of("10 2.0 3.5 no sugar"), lines("500"));
    }

    @Test
    public void sendingAsksForTheWaitersPin() throws Exception {
        tap("Tea", R.id.item_qty_add1);
        tap("Tea", R.id.item_qty_add1);
        tap("Hummus", R.id.item_qty_add1);
        note("Tea", "no sugar");
        note("Hummus", "hot");
        // The send menu opens a PIN dialog that lists the order's two local lines.
        shadowOf(screen).clickMenuItem(R.id.menu_add_item_send);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) pin.findViewById(R.id.list_items)).getAdapter().getCount());
        // A wrong PIN gives a toast and leaves both local lines in place.
        send(pin, "9999");
        waitFor(() -> "الرمز غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lines("500").size());

        // With the right PIN the screen finishes and the local lines are deleted. The stub keeps
        // its two earlier lines first and appends the new ones, with quantities sent as 2.0 and
        // 1.0.
        send(pin, "1234");
        waitFor(screen::isFinishing);
        assertEquals(List.of(), lines("500"));
        assertEquals(List.of("Tea cup 2 3.5 ", "Falafel plate 1 12 no onion", "Tea cup 2.0 3.5 no sugar", "Hummus plate 1.0 15.0 hot"), held());
    }

    @Test
    public void aTableHeldByAnotherOrderKeepsTheLines() throws Exception {
        tap("Coffee", R.id.item_qty_add1);
        // The stub now reports table 3 as held by order 777, so the save on leaving must fail.
        server.table(3).put("DocNo", 777);
        screen.onBackPressed();
        // The positive button of the leave dialog leads on to the PIN dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        send(ShadowDialog.getLatestDialog(), "4321");
        waitFor(() -> dialogTexts().contains("الطاوله مستخدمه من جهاز اخر"));
        // The error dialog shows both a fixed text and the server's own message naming the table
        // and the order holding it.
        assertTrue(dialogTexts().contains("table H3 holds order 777"));
        // The Coffee line stays on the device, and the stub's order keeps just its two earlier
        // lines.
        assertEquals(List.of("11 1.0 5.0 null"), lines("500"));
        assertEquals(2, held().size());
    }

    @Test
    public void dontSaveDeletesOnlyThisOrdersLines() {
        tap("Coffee", R.id.item_qty_add1);
        // A line of another order, 600, that must survive leaving order 500.
        SQLiteDB.CateSInvDocDetT.updateInvItem(600, "10", "1", "3.5", null, "3.5");
        screen.onBackPressed();
        // The negative button leaves without saving.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals(List.of(), lines("500"));
        assertEquals(List.of("10 1.0 3.5 null"), lines("600"));
    }

    @Test
    public void sendingFailuresKeepTheLines() throws Exception {
        tap("Coffee", R.id.item_qty_add1);
        // The stub's order 500 now has DocNo 999, so a send for 500 is refused with a server
        // message.
        server.order(500).put("DocNo", 999);
        // Calls the send step directly, without the PIN dialog.
        screen.sendOrderToServer("501");
        waitFor(() -> dialogTexts().contains("حدث خطأ اثناء التنفيذ في السيرفر"));
        assertTrue(dialogTexts().contains("no open order 500"));

        // With the stub stopped, a send from the menu gets the connection toast, and a direct send
        // shows a different error dialog.
        server.stop();
        shadowOf(screen).clickMenuItem(R.id.menu_add_item_send);
        send(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> "لا يمكن الاتصال باالسيرفر".equals(ShadowToast.getTextOfLatestToast()));
        screen.sendOrderToServer("501");
        waitFor(() -> dialogTexts().contains("خطأ في التنفيذ"));
        // After three failed sends the single local line remains and the screen stays open.
        assertEquals(1, lines("500").size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void quantitiesStayAtOrAboveZeroAndReopenWithTheOrder() {
        // At quantity 0 the minus button is hidden, and tapping the price opens no note dialog.
        assertEquals(View.INVISIBLE, row("Tea").findViewById(R.id.item_qty_min1).getVisibility());
        tap("Tea", R.id.item_price);
        assertNull(ShadowDialog.getLatestDialog());
        tap("Tea", R.id.item_qty_add1);
        assertEquals(View.VISIBLE, row("Tea").findViewById(R.id.item_qty_min1).getVisibility());
        // Item 11 (Coffee) gets quantity 4 in order 600; the recreated screen for order 500 must
        // still show Coffee at 0.
        SQLiteDB.CateSInvDocDetT.updateInvItem(600, "11", "4", "5", null, "20");

        // A new activity from the same intent: Tea's quantity 1 comes back from the local
        // database.
        screen = Robolectric.buildActivity(AddItemsActivity.class, screen.getIntent()).setup().get();
        assertEquals("1", ((TextView) row("Tea").findViewById(R.id.item_qty)).getText());
        assertEquals("0", ((TextView) row("Coffee").findViewById(R.id.item_qty)).getText());
    }

    @Test
    public void fragmentListsItsSetInOneColumnAndKeepsItWhenRecreated() {
        ActivityController<AddItemsActivity> host = Robolectric.buildActivity(AddItemsActivity.class, screen.getIntent()).setup();
        // Places a fragment for set 8 of order 500 over the activity's content.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddItemsFragment(8, "500")).commitNow();
        // The update part runs pass++ and then recreate. The lists are checked once before and
        // once after a recreation, and one more recreate runs after the last check.
        for (int pass = 0; pass < 2; pass++, host.recreate()) {
            // The fragment's root view is the RecyclerView itself.
            RecyclerView list = (RecyclerView) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
            assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
            assertEquals(List.of("Falafel", "Hummus"), names(list));
        }
    }

    @Test
    public void itemsListShowsTheRowsOfGetAll3() {
        // With empty arguments getAll3 returns only Tea and Coffee here. Prices show as stored
        // with a shekel sign appended, so 5 stays "5", not "5.0".
        ItemsListAdapter adapter = new ItemsListAdapter(screen, SQLiteDB.CategoryT.getAll3("", ""));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A plain FrameLayout parent is enough for inflation, and each position gets a new
            // holder.
            ItemsListAdapter.RecyclerViewHolders row = adapter.createViewHolder(new FrameLayout(screen), 0);
            adapter.bindViewHolder(row, i);
            rows.add(row.item_name.getText() + " " + row.item_price.getText());
        }
        assertEquals(List.of("Tea 3.5\u20aa", "Coffee 5\u20aa"), rows);
    }
}
