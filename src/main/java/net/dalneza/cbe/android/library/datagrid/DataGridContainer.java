package net.dalneza.cbe.android.library.datagrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Draws a DataGridLayout and DataGridTable into a LinearLayout, inside a HorizontalScrollView so
 * the grid scrolls sideways when the columns are wider than the screen.
 */
public class DataGridContainer {
    private Context _context;
    private LinearLayout _parent;
    private float _density;

    public DataGridContainer(Context context, LinearLayout parent) {
        _context = context;
        _parent = parent;
        _density = context.getResources().getDisplayMetrics().density;
    }

    public void show(DataGridLayout layout, DataGridTable table) {
        _parent.removeAllViews();

        HorizontalScrollView scroll = new HorizontalScrollView(_context);
        LinearLayout grid = new LinearLayout(_context);
        grid.setOrientation(LinearLayout.VERTICAL);
        // The grid background shows through the 1px gaps between cells as grid lines.
        grid.setBackgroundColor(Color.parseColor("#BBBBBB"));
        grid.setPadding(1, 1, 0, 0);
        scroll.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        _parent.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        List<DataGridLayout.Column> columns = layout.getColumns();

        CellStyle headerStyle = new CellStyle();
        headerStyle.FontSize = 12;
        headerStyle.BgColor = "#555555";
        headerStyle.FgColor = "#FFFFFF";

        LinearLayout headerView = newRowView(grid);
        for (DataGridLayout.Column col : columns) {
            TextView tv = new TextView(_context);
            tv.setText(col.Header);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            addCell(headerView, tv, col, headerStyle);
        }

        for (DataGridRow row : table.getRows()) {
            LinearLayout rowView = newRowView(grid);
            List<DataGridRow.Cell> cells = row.getCells();
            for (int i = 0; i < cells.size() && i < columns.size(); i++) {
                final DataGridRow.Cell cell = cells.get(i);
                DataGridLayout.Column col = columns.get(i);

                TextView tv;
                if (col.IsButton && cell.Listener != null) {
                    Button bt = new Button(_context);
                    bt.setAllCaps(false);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CellTag tag = new CellTag();
                            tag.Tag = cell.Tag;
                            cell.Listener.OnCellClick(tag);
                        }
                    });
                    tv = bt;
                } else {
                    tv = new TextView(_context);
                }
                tv.setText(cell.Text);
                addCell(rowView, tv, col, cell.Style != null ? cell.Style : col.Style);
            }
        }
    }

    private LinearLayout newRowView(LinearLayout grid) {
        LinearLayout rowView = new LinearLayout(_context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        grid.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return rowView;
    }

    /**
     * Styles the cell (style may be null; unset fields fall back to 12 sp, black on white) and adds
     * it to the row with the column's width converted from dp to pixels.
     */
    private void addCell(LinearLayout rowView, TextView tv, DataGridLayout.Column col, CellStyle style) {
        int fontSize = (style != null && style.FontSize > 0) ? style.FontSize : 12;
        String bgColor = (style != null && style.BgColor != null) ? style.BgColor : "#FFFFFF";
        String fgColor = (style != null && style.FgColor != null) ? style.FgColor : "#000000";

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tv.setBackgroundColor(Color.parseColor(bgColor));
        tv.setTextColor(Color.parseColor(fgColor));
        if (col.Style != null && col.Style.TextAlign != 0) {
            tv.setGravity(col.Style.TextAlign);
        }

        int pad = dpToPx(4);
        tv.setPadding(pad, pad, pad, pad);

        // MATCH_PARENT height makes every cell in a row as tall as the tallest one.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(col.Width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 1, 1);
        rowView.addView(tv, lp);
    }

    private int dpToPx(int dp) {
        return (int) (dp * _density + 0.5f);
    }
}
