/*
 * Keeps the context, texts and listener given at construction, and builds a new two-button dialog
 * each time showOkCancel runs, so it can be shown again.
 */
package net.dalneza.cbe.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirmation: OK calls onPositive, Batal calls onNegative.
 */
public class SimpleDialog
{
    private Context _context;
    private String _title;
    private String _message;
    /**
     * Must be non-null by the time a button is pressed, because the click handlers call it without
     * checking.
     */
    private SimpleDialogListener _listener;

    public SimpleDialog(Context context, String title, String message, SimpleDialogListener listener)
    {
        _context = context;
        _title = title;
        _message = message;
        _listener = listener;
    }

    public void showOkCancel()
    {
        // setCancelable(false) turns off closing by the back key or by an outside touch, so the
        // dialog ends through one of its two buttons and calls the matching listener method.
        new AlertDialog.Builder(_context)
                .setTitle(_title)
                .setMessage(_message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        _listener.onPositive();
                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        _listener.onNegative();
                    }
                })
                .show();
    }
}
