/*
 * Writes debug-level log lines under the single tag #CBE, with null messages printed as null.
 */
package net.dalneza.cbe.android.util;

public class Logger
{
    public static void Log(String msg)
    {
        android.util.Log.d("#CBE", String.valueOf(msg));
    }
}
