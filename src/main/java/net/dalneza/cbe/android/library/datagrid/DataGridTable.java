package net.dalneza.cbe.android.library.datagrid;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a grid, kept in the order they were added.
 */
public class DataGridTable {
    private List<DataGridRow> _rows = new ArrayList<>();

    public void add(DataGridRow row) {
        _rows.add(row);
    }

    List<DataGridRow> getRows() {
        return _rows;
    }
}
