package net.dalneza.cbe.android.library.datagrid;

/**
 * Look of a grid cell. FontSize is in sp; colours are "#rrggbb" strings.
 */
public class CellStyle {
    public int FontSize;
    public String BgColor;
    public String FgColor;
}
