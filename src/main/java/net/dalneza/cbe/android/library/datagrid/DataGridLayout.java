package net.dalneza.cbe.android.library.datagrid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered columns of a grid. Cell i of every row goes into column i.
 */
public class DataGridLayout {
    static class Column {
        boolean IsButton;
        int Width;
        String Header;
        ColumnStyle Style;
    }

    private List<Column> _columns = new ArrayList<>();

    public DataGridLayout(Context context) {
    }

    public void addTextView(int width, String header) {
        addColumn(false, width, header, null);
    }

    public void addTextView(int width, String header, ColumnStyle style) {
        addColumn(false, width, header, style);
    }

    public void addButton(int width, String header) {
        addColumn(true, width, header, null);
    }

    List<Column> getColumns() {
        return _columns;
    }

    private void addColumn(boolean isButton, int width, String header, ColumnStyle style) {
        Column col = new Column();
        col.IsButton = isButton;
        col.Width = width;
        col.Header = header;
        col.Style = style;
        _columns.add(col);
    }
}
