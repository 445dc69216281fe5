/*
 * Receives which button of SimpleDialog's confirmation was pressed.
 */
package net.dalneza.cbe.android.util;

public interface SimpleDialogListener
{
    void onPositive();

    void onNegative();
}
