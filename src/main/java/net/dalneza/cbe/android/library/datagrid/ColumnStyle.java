package net.dalneza.cbe.android.library.datagrid;

/**
 * Look of a whole column. TextAlign is a Gravity value; 0 leaves the default alignment.
 */
public class ColumnStyle extends CellStyle {
    public int TextAlign;
}
