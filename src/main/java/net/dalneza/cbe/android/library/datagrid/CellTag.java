package net.dalneza.cbe.android.library.datagrid;

/**
 * Passed to a CellListener; Tag is the object the row gave with the cell.
 */
public class CellTag {
    public Object Tag;
}
