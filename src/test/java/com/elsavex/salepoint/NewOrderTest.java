/*
 * Checks the table screen against the stub server. Groups and tables load on start, a group click
 * narrows the grid, and a table click starts the right screen with the right extras. Each test
 * waits for the answers with waitFor before reading views.
 */
package com.elsavex.salepoint;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest extends StubTest {

    /**
     * Reads the R.id.text view of each child; both the group strip and the table grid use that id
     * in their rows.
     */
    private static List<String> labels(android.view.ViewGroup list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return labels;
    }

    @Test
    public void firstScreenShowsGroupsAndTheSelectedGroupsTables() {
        NewOrderActivity activity = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        RecyclerView groups = activity.findViewById(R.id.recycler_view_group);
        GridView tables = activity.findViewById(R.id.grid_tables);
        // With selectGroup empty, every table loads: five tables across two groups.
        waitFor(() -> groups.getChildCount() == 2 && tables.getChildCount() == 5);
        assertEquals(List.of("Hall", "Terrace"), labels(groups));
        assertEquals(List.of("H1", "H2", "H3", "T1", "T2"), labels(tables));

        // Clicking Terrace sets selectGroup and reloads only its two tables.
        groups.getChildAt(1).performClick();
        waitFor(() -> tables.getChildCount() == 2);
        assertEquals("Terrace", activity.selectGroup);
        assertEquals(List.of("T1", "T2"), labels(tables));
    }

    @Test
    public void freeTableStartsAnOrderAndBusyTableShowsItsOrder() throws Exception {
        NewOrderActivity activity = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        GridView tables = activity.findViewById(R.id.grid_tables);
        waitFor(() -> tables.getChildCount() == 5);

        // H1 is free, so a new order is posted first. The stub records the new DocNo on table 1,
        // and the DOCNO extra must equal it.
        tables.performItemClick(tables.getChildAt(0), 0, 0);
        Intent started = waitForStarted(activity);
        assertEquals(AddItemsActivity.class.getName(), started.getComponent().getClassName());
        String docNo = started.getStringExtra("DOCNO");
        assertEquals(docNo, "" + server.table(1).getInt("DocNo"));
        assertEquals("1", started.getStringExtra("POS_TABLE"));
        assertEquals("H1", started.getStringExtra("POS_TABLE_LABEL"));

        // H3 already holds order 500, so openTable returns before queuing a request and
        // ViewInvActivity opens.
        tables.performItemClick(tables.getChildAt(2), 2, 0);
        started = waitForStarted(activity);
        assertEquals(ViewInvActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("500", started.getStringExtra("DOCNO"));
        assertEquals("3", started.getStringExtra("POS_TABLE"));
        assertEquals("H3", started.getStringExtra("POS_TABLE_LABEL"));
    }
}
