/*
 * Writes errors to the log at error level under a tag of #CBE_ plus the source, and can also show
 * the message as a long toast.
 */
package net.dalneza.cbe.android.util;

import android.content.Context;
import android.widget.Toast;

public class ErrorHandler
{
    public static void Log(String source, String msg, Exception ex)
    {
        // String.valueOf makes a null message appear as the text null.
        android.util.Log.e("#CBE_" + source, String.valueOf(msg), ex);
    }

    /**
     * Logs the error and shows its message to the user.
     */
    public static void Inform(Context context, String source, String msg, Exception ex)
    {
        Log(source, msg, ex);
        Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_LONG).show();
    }
}
