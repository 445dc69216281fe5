/*
 * Holds app-wide static settings with default values; initialize only hands the context to
 * Env.initialize.
 */
package net.dalneza.cbe.android.include;

import android.content.Context;

public class Config {

    public static Env Environment;

    public static int StartYear = 2017;

    public static boolean CameraAccess = false;
    public static boolean ExternalStorageAccess = false;

    public static void initialize(Context context) {
        Env.initialize(context);
    }
}
