/*
 * Fills an Android Spinner from a key-to-text map, a SQL query, or both. Keys and display texts
 * are kept in two lists whose indices match spinner positions. Each showData call reloads both
 * lists, builds a new adapter over the text list and attaches the optional selection listener. The
 * lookup methods then translate between positions, keys and texts through the same indices.
 */
package net.dalneza.cbe.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.manager.db.DbManager;

public class SpinnerLoader
{
    private List<String> _lsText = new ArrayList<>();
    private List<String> _lsKey = new ArrayList<>();
    private ArrayAdapter<String> _adapter;
    private Context _context;
    private Spinner _spinner;
    private AdapterView.OnItemSelectedListener _listener;

    public SpinnerLoader(Context context, Spinner spinner, AdapterView.OnItemSelectedListener listener)
    {
        _context = context;
        _spinner = spinner;
        _listener = listener;
    }

    public String getSelectedValue()
    {
        // Returns the displayed text of the selected item, not its key.
        return _spinner.getSelectedItem().toString();
    }

    public void setPosition(int position)
    {
        _spinner.setSelection(position);
    }

    public void setPositionByKey(String key)
    {
        boolean found = false;
        int index = -1;

        // Stops at the first equal key, so with duplicate keys the earliest position wins; an
        // unknown key leaves the selection unchanged.
        for (int idx = 0; !found && idx < _lsKey.size(); idx++)
        {
            if (_lsKey.get(idx).equals(key))
            {
                found = true;
                index = idx;
            }
        }

        if (index != -1)
            _spinner.setSelection(index);
    }

    public void setPositionByText(String value)
    {
        boolean found = false;
        int index = -1;

        // Bounded by the key list, which always has the same length as the text list because
        // loadData adds to both together.
        for (int idx = 0; !found && idx < _lsKey.size(); idx++)
        {
            if (_lsText.get(idx).equals(value))
            {
                found = true;
                index = idx;
            }
        }

        if (index != -1)
            _spinner.setSelection(index);
    }

    public String getSelectedKey()
    {
        // With texts A/B/C keyed 1/2/3 and B selected, position 1 returns key 2.
        int position = _spinner.getSelectedItemPosition();
        return _lsKey.get(position);
    }

    public int count()
    {
        return _lsKey.size();
    }

    public void showData(String sql)
    {
        loadData(null, sql);

        _adapter = new ArrayAdapter<>(_context, R.layout.spinner_style, _lsText);
        _adapter.setDropDownViewResource(R.layout.spinner_item_style);
        if (_listener != null)
            _spinner.setOnItemSelectedListener(_listener);
        _spinner.setAdapter(_adapter);
    }

    public void clear()
    {
        // Only detaches the adapter; the key and text lists keep the last load, so count still
        // reports its size.
        _spinner.setAdapter(null);
    }

    public void showData(LinkedHashMap<String, String> paramValues)
    {
        loadData(paramValues, null);

        _adapter = new ArrayAdapter<>(_context, R.layout.spinner_style, _lsText);
        _adapter.setDropDownViewResource(R.layout.spinner_item_style);
        if (_listener != null)
            _spinner.setOnItemSelectedListener(_listener);
        _spinner.setAdapter(_adapter);
    }

    public void showData(LinkedHashMap<String, String> paramValues, String sql)
    {
        loadData(paramValues, sql);

        _adapter = new ArrayAdapter<>(_context, R.layout.spinner_style, _lsText);
        _adapter.setDropDownViewResource(R.layout.spinner_item_style);
        if (_listener != null)
            _spinner.setOnItemSelectedListener(_listener);
        _spinner.setAdapter(_adapter);

        // Only this overload selects the first item explicitly, and only when something was
        // loaded.
        if (_lsKey.size() != 0)
            _spinner.setSelection(0);
    }

    private void loadData(LinkedHashMap<String, String> paramValues, String sql)
    {
        // Both lists are cleared first, so each load replaces the previous items rather than
        // appending to them.
        _lsKey.clear();
        _lsText.clear();

        if (paramValues != null)
        {
            // Map entries come first in insertion order, which LinkedHashMap preserves, followed
            // by the query rows.
            for (Map.Entry<String, String> entry : paramValues.entrySet())
            {
                String key = entry.getKey();

                String value = entry.getValue();
                _lsKey.add(key);
                _lsText.add(value);
            }
        }

        if (sql != null)
        {
            SQLiteDatabase connection = DbManager.getConnection();

            // The query must return the key in column 0 and the display text in column 1; it runs
            // without bind arguments.
            Cursor cursor = connection.rawQuery(sql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    _lsKey.add(key);
                    _lsText.add(value);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    private void Log(String method, String message)
    {
        android.util.Log.d("#CBE_SpinnerLoader_"+method, message);
    }
}
