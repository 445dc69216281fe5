/*
 * Checks, under Robolectric, that a grid built from column definitions and a table of rows renders
 * into a parent view as one header row plus one row per data row, with each cell's text in column
 * order. It also checks that clicking a button cell hands the listener the tag given for that row.
 * The layout supplies the header cells and column kinds, the table supplies the rows, and the
 * container combines both when show is called.
 */
package net.dalneza.cbe.android.library.datagrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataGridTest {

    @Test
    public void showDrawsHeaderAndRowsAndButtonClickGivesTheRowTag() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(app);
        // The parent starts with a plain TextView, so the later count of one shows that show left
        // a single child in its place rather than adding beside it.
        parent.addView(new TextView(app));

        DataGridLayout layout = new DataGridLayout(app);
        layout.addTextView(50, "No");
        // The second column is a button column with an empty header, which is why the expected
        // header row holds "" in that position.
        layout.addButton(100, "");
        layout.addTextView(200, "Ujian", new ColumnStyle());

        // A one-element array lets the anonymous listener record the tag, because a captured local
        // must be effectively final.
        final Object[] clicked = new Object[1];
        CellListener listener = new CellListener() {
            @Override
            public void OnCellClick(CellTag tag) {
                clicked[0] = tag.Tag;
            }
        };

        DataGridTable table = new DataGridTable();
        for (int i = 1; i <= 2; i++) {
            DataGridRow row = DataGridRow.newRow();
            row.addText(String.valueOf(i));
            // Only the middle cell carries a tag and listener; for i = 2 the tag is "tag2", which
            // the click at the end must deliver.
            row.addText("Download", new CellStyle(), "tag" + i, listener);
            row.addText("Ujian " + i);
            table.add(row);
        }

        new DataGridContainer(app, parent).show(layout, table);

        assertEquals(1, parent.getChildCount());
        // The container's single child wraps the grid, so the rows sit one level further down:
        // index 0 is the header, and 1 and 2 are the data rows.
        ViewGroup grid = (ViewGroup) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
        assertEquals(3, grid.getChildCount());
        String[][] expected = { { "No", "", "Ujian" }, { "1", "Download", "Ujian 1" }, { "2", "Download", "Ujian 2" } };
        for (int r = 0; r < 3; r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < 3; c++)
                assertEquals(expected[r][c], ((TextView) row.getChildAt(c)).getText().toString());
        }

        // Row index 2 is the second data row, and column 1 is its button cell.
        View button = ((ViewGroup) grid.getChildAt(2)).getChildAt(1);
        assertTrue(button instanceof Button);
        button.performClick();
        assertEquals("tag2", clicked[0]);
    }
}
