package com.elsavex.salepoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest extends StubTest {
    AddItemsActivity screen;

    @Before
    public void downloadCatalogue() throws Exception {
        SQLiteDB.myHelper.setHelper(context);
        Update update = new Update().setContext(context);
        update.setCategoryT(server.data.getJSONArray("items").toString());
        update.setCatBasicSetsT(server.data.getJSONArray("sets").toString());
        update.setCATSETSCLASST(server.data.getJSONArray("subsets").toString());
        update.setCATSETST(server.data.getJSONArray("links").toString());
        Intent intent = new Intent(context, AddItemsActivity.class).putExtra("DOCNO", "500")
                .putExtra("POS_TABLE", "3").putExtra("POS_TABLE_LABEL", "H3");
        screen = Robolectric.buildActivity(AddItemsActivity.class, intent).setup().get();
    }

    static RecyclerView grid(View root) {
        return root.findViewById(R.id.recycler_view_items);
    }

    /** The names the list's rows show, after a layout pass. */
    static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(first(list.getChildAt(i), TextView.class).getText().toString());
        return names;
    }

    View row(String name) {
        RecyclerView list = grid(screen.getWindow().getDecorView());
        return list.getChildAt(names(list).indexOf(name));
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

    @Test
    public void gridSubSetsSearchQuantitiesAndNotes() {
        assertEquals(List.of("Tea", "Coffee", "Falafel", "Hummus"), names(grid(screen.getWindow().getDecorView())));
        RecyclerView strip = screen.findViewById(R.id.recycler_view_category);
        assertEquals(List.of("Hot", "Plates"), names(strip));
        strip.getChildAt(1).findViewById(R.id.item).performClick();
        assertEquals(List.of("Falafel", "Hummus"), names(grid(screen.getWindow().getDecorView())));
        ((EditText) screen.findViewById(R.id.searchv)).setText("ff");
        assertEquals(List.of("Coffee"), names(grid(screen.getWindow().getDecorView())));
        ((EditText) screen.findViewById(R.id.searchv)).setText("");

        tap("Tea", R.id.item_qty_add1);
        tap("Tea", R.id.item_qty_add1);
        tap("Coffee", R.id.item_qty_add1);
        tap("Coffee", R.id.item_qty_min1);
        assertEquals(List.of("10 2.0 3.5 null"), lines("500"));
        tap("Tea", R.id.item_price);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        first(note.getWindow().getDecorView(), EditText.class).setText("no sugar");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("10 2.0 3.5 no sugar"), lines("500"));
    }
}
