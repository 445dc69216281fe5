package net.dalneza.cbe.android.library.datagrid;

public interface CellListener {
    void OnCellClick(CellTag tag);
}
