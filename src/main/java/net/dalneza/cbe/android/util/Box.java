/*
 * Shows a modal alert with a fixed title, the given message and one OK button.
 */
package net.dalneza.cbe.android.util;

import android.app.AlertDialog;
import android.content.Context;

public class Box
{
    public static void Information(Context context, String message)
    {
        show(context, "INFORMASI", message);
    }

    public static void Error(Context context, String message)
    {
        show(context, "ERROR", message);
    }

    private static void show(Context context, String title, String message)
    {
        // A null OK listener means the button only closes the dialog; the builder is created from
        // the given context, which must be able to host a dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
