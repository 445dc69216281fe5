/*
 * A thin wrapper that forwards to one Cursor and reads integer columns by name instead of by
 * index.
 */
package net.dalneza.cbe.android.util;

import android.database.Cursor;

/**
 * Reads cursor columns by name.
 */
public class DbCursorReader
{
    private Cursor _cursor;

    public DbCursorReader(Cursor cursor)
    {
        _cursor = cursor;
    }

    public boolean moveToFirst()
    {
        return _cursor.moveToFirst();
    }

    public int getInt(String column)
    {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column rather than
        // giving -1.
        return _cursor.getInt(_cursor.getColumnIndexOrThrow(column));
    }

    public void close()
    {
        _cursor.close();
    }
}
