/*
 * Forwards to Box.Information, which shows the INFORMASI title and an OK button.
 */
package net.dalneza.cbe.android.util;

import android.content.Context;

public class MessageBox
{
    public static void ShowInformation(Context context, String message)
    {
        Box.Information(context, message);
    }
}
