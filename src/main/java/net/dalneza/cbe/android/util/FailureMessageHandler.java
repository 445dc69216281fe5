/*
 * A two-step notice for a failed server contact that uses the platform fragment manager of the
 * given activity.
 */
package net.dalneza.cbe.android.util;

import android.app.Activity;
import android.widget.Toast;

import net.dalneza.cbe.android.form.util.InfoKendalaFragment;

/**
 * Tells the user that the CBE Server could not be reached: the error, and the help text of
 * InfoKendalaFragment.
 */
public class FailureMessageHandler
{
    public static void Dialog(Activity activity, String error)
    {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        // The tag infokendala is how this dialog is later found in the activity's fragment
        // manager.
        new InfoKendalaFragment().show(activity.getFragmentManager(), "infokendala");
    }
}
