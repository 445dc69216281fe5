/*
 * Caches the display's pixel size and density in static fields for other code to read, for example
 * the dialog width in IPDialogFragment. getRealMetrics reports the full display, including areas
 * used by system bars. Fields stay 0 until initializeScreenMeasure runs; if it throws, the error
 * is only logged and the earlier values remain.
 */
package net.dalneza.cbe.android.include;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import net.dalneza.cbe.android.util.Logger;

public class AppRuntime {

    public static float DensityScale;

    public static int ScreenWidth;
    public static int ScreenHeight;

    public static void initializeScreenMeasure(Activity activity) {
        try {

            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);

            ScreenWidth = outMetrics.widthPixels;
            ScreenHeight = outMetrics.heightPixels;

            Resources resources = activity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            DensityScale = metrics.density;
        } catch (Exception ex) {
            Logger.Log(ex.getMessage());
        }
    }

}
