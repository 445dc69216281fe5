package net.dalneza.cbe.android.library.datagrid;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid row; its cells are kept in the order they were added.
 */
public class DataGridRow {
    static class Cell {
        String Text;
        CellStyle Style;
        Object Tag;
        CellListener Listener;
    }

    private List<Cell> _cells = new ArrayList<>();

    public static DataGridRow newRow() {
        return new DataGridRow();
    }

    public void addText(String text) {
        addText(text, null, null, null);
    }

    public void addText(String text, CellStyle style, Object tag, CellListener listener) {
        Cell cell = new Cell();
        cell.Text = text;
        cell.Style = style;
        cell.Tag = tag;
        cell.Listener = listener;
        _cells.add(cell);
    }

    List<Cell> getCells() {
        return _cells;
    }
}
