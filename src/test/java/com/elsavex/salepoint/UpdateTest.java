/*
 * Tests UpdateActivity against the RestaurantServer that StubTest starts for each test. They cover
 * downloading the catalogue into the SQLiteDB tables, downloading item and set images into the
 * app's files directory depending on the all-files-access app-op, uploading pending invoices with
 * their lines, and the counts and device id the screen shows. open() builds a fresh activity
 * before each test. finish() runs an action and returns the message of the result dialog, which is
 * what the assertions compare. pendingOrder writes an account, an invoice and a line straight into
 * the database, so sync has something to send.
 */
package com.elsavex.salepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elsavex.salepoint.Models.SetItem;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends StubTest {
    private ActivityController<UpdateActivity> controller;
    private UpdateActivity screen;

    @Before
    public void open() {
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage
        controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        screen = controller.get();
    }

    /** Runs the action and waits for the dialog that follows its progress dialog; returns its message. */
    private static String finish(Runnable action) {
        // The dialog shown before the action is remembered so that an older result dialog is not
        // mistaken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // ProgressDialog is itself an android.app.AlertDialog, so it has to be skipped explicitly
        // or the wait would stop at the progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The "" + prefix turns a null message into the text "null" instead of throwing, so the
        // assertion reports the mismatch.
        return "" + shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names of the local items in the set ("0": all). */
    private static String items(String set) {
        // Passing a set id instead of "0" narrows the list to that set's items; for example, "8"
        // gives [Falafel, Hummus] after the first update.
        return SQLiteDB.CategoryT.getAll("0", set, "").stream().map(item -> item.name).collect(Collectors.toList()).toString();
    }

    private static String names(List<SetItem> sets) {
        return sets.stream().map(set -> set.SETNAME).collect(Collectors.toList()).toString();
    }

    /** An account, one pending invoice for it and one line; returns the invoice's DocNo. */
    private static long pendingOrder() {
        SQLiteDB.myHelper.getDB().execSQL("INSERT INTO AccountT (ACCOUNTID, NAME, PriceID) VALUES (?, ?, ?)", new Object[]{501, "Sami", 1});
        long docNo = SQLiteDB.Inv.insertData("501");
        SQLiteDB.CateSInvDocDetT.addItemToInv((int) docNo, "10", "3.5", "2", "0", "0");
        return docNo;
    }

    @Test
    public void updateFillsTheLocalTablesAndReplacesThemButKeepsThemOnABadAnswer() throws Exception {
        assertEquals("تم تحميل البيانات من السيرفر بنجاح", finish(() -> screen.startUpdate(null)));
        assertEquals("[Tea, Coffee, Falafel, Hummus]", items("0"));
        assertEquals("[Drinks, Food]", names(SQLiteDB.CatBasicSetsT.getAll()));
        assertEquals("[Hot, Plates]", names(SQLiteDB.CATSETSCLASST.getAll()));
        assertEquals("[Falafel, Hummus]", items("8"));
        // The items count in the summary matches the four downloaded items.
        assertTrue(text(R.id.text_update).contains("\nالاصناف: 4\n"));

        // The second item lacks every field but CATID, subsets is not an array, and the only link
        // now puts item 21 into set 9, so the next update gets a mix of good and bad answers.
        server.data.put("items", new JSONArray("[{CATID: '30', CATNAME: Soup, SETNO: 3, UNIT: bowl, CCLASS: 1, SALEPRICE: 9, VATTYPE: 1, SALECUR: 1, DISCOUNT: 0}, {CATID: '31'}]"))
                .put("sets", new JSONArray("[{SETID: 3, SETNAME: Soups}]"))
                .put("subsets", "not an array")
                .put("links", new JSONArray("[{SETID: 9, CATID: '21'}]"));
        // A partly bad answer makes the whole update report the connection failure.
        assertEquals("لا يمكن الاتصال باالسيرفر", finish(() -> screen.startUpdate(null)));
        // As the test expects, each table is handled on its own: items and subsets, whose answers
        // are bad, keep their old rows, while sets and links are replaced.
        assertEquals("[Tea, Coffee, Falafel, Hummus]", items("0"));
        assertEquals("[Soups]", names(SQLiteDB.CatBasicSetsT.getAll()));
        assertEquals("[Hot, Plates]", names(SQLiteDB.CATSETSCLASST.getAll()));
        assertEquals("[]", items("8"));
        // With the new link, set 8 is empty and set 9 holds only Hummus, so item 21 is Hummus.
        assertEquals("[Hummus]", items("9"));
    }

    private List<String> images() {
        // list() gives null when the directory can't be read, which is turned into an empty list
        // below.
        String[] files = context.getFilesDir().list((dir, name) -> name.endsWith(".JPG") || name.endsWith(".png"));
        List<String> names = new ArrayList<>(Arrays.asList(files == null ? new String[0] : files));
        // Natural string order puts "10.JPG" before "7.png", because '1' sorts before '7'.
        names.sort(null);
        return names;
    }

    /** Sets the all-files access app-op, as the system settings screen does. */
    private void allFilesAccess(int mode) {
        // The mode is set for this app's uid and package under the manage-external-storage op,
        // which is the check the screen makes before downloading.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName(), mode);
    }

    @Test
    public void imagesAreWrittenWithAllFilesAccess() {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        finish(() -> screen.UpdateImages(null));
        // The names come from the stub's catalogue: item ids 10, 11, 20 and 21 with .JPG, and
        // subset ids 7 and 8 with .png.
        assertEquals("[10.JPG, 11.JPG, 20.JPG, 21.JPG, 7.png, 8.png]", images().toString());
        // A non-empty file shows that image bytes were written, not just a name.
        assertTrue(new File(context.getFilesDir(), "7.png").length() > 0);
    }

    @Test
    public void withoutAllFilesAccessOnlyThePermissionDialogShows() {
        // MODE_DEFAULT means the access was never granted.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        screen.UpdateImages(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button sends the user to the system page for granting all-files access.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, waitForStarted(screen).getAction());
        // No image is downloaded while the permission is missing.
        assertEquals("[]", images().toString());
    }

    @Test
    public void syncSendsPendingInvoicesAndLinesAndMarksThemSynced() throws Exception {
        long docNo = pendingOrder();
        // A second pending invoice, for account 999, which gets no lines.
        SQLiteDB.Inv.insertData("999");
        // Pausing and resuming rebuilds the counts text so that it includes the rows inserted
        // above.
        controller.pause().resume();
        assertTrue(text(R.id.text_sync).startsWith("الفواتير: 2\nاصناف الفواتير: 1\n"));

        assertEquals("تم ترحيل البيانات الى السيرفر بنجاح", finish(() -> screen.startSync(null)));
        // Only the invoice of account 501 reaches the server; the test expects the one for 999 to
        // stay pending.
        assertEquals(1, server.invoices.length());
        // The stub stores the posted form fields as strings, so DocNo is compared as text.
        assertEquals("" + docNo, server.invoices.getJSONObject(0).getString("DocNo"));
        assertEquals("Sami", server.invoices.getJSONObject(0).getString("NAME"));
        assertEquals("10", server.invoiceLines.getJSONObject(0).getString("CatID"));
        // Sent rows are removed from the local tables, so account 501 has no invoice left.
        assertEquals(0, SQLiteDB.Inv.getByAccountID(501).size());
        assertEquals(1, SQLiteDB.Inv.getByAccountID(999).size());
        assertTrue(text(R.id.text_sync).startsWith("الفواتير: 1\nاصناف الفواتير: 0\n"));
    }

    @Test
    public void rowsTheServerDoesNotConfirmStayPending() throws Exception {
        pendingOrder();
        // Port 0 takes any free port on the loopback address.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // 12 is the byte length of the JSON body written below.
            exchange.sendResponseHeaders(200, 12);
            exchange.getResponseBody().write("{\"result\":0}".getBytes());
            exchange.close();
        });
        refusing.start();
        // Sync now goes to the refusing server, which answers result 0 for every row.
        Config.setDevPort(context, "" + refusing.getAddress().getPort());
        assertEquals("لا يمكن الاتصال باالسيرفر", finish(() -> screen.startSync(null)));
        // With the refusing server stopped, the second sync can't connect at all.
        refusing.stop(0);
        finish(() -> screen.startSync(null));
        // After both failures, the invoice and its line are still pending locally.
        assertEquals(1, SQLiteDB.Inv.getAllData(context).size());
        assertEquals(1, SQLiteDB.CateSInvDocDetT.getAllData(context).size());
    }

    @Test
    public void screenShowsTheCountsAndTheDeviceId() {
        // Counts start at zero because each test gets a new, empty database.
        assertTrue(text(R.id.text_update).startsWith("الزبائن: 0\n"));
        assertTrue(text(R.id.text_sync).startsWith("الفواتير: 0\n"));
        // Settings.Secure provides the device id, which deviceID shows as a toast.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1ec7ed");
        screen.deviceID(null);
        assertEquals("5e1ec7ed", ShadowToast.getTextOfLatestToast());
    }
}
