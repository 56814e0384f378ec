// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): colour helpers.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** An opaque colour from a "#rrggbb" hex string. */
    public static int rgb(String hex) {
        int rgb = (int) Long.parseLong(hex.replace("#", ""), 16);
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }
}
