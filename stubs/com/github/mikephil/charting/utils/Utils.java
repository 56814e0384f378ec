// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): unit helpers.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Utils {

    /** Pixels to density-independent pixels, by the system display density. */
    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
