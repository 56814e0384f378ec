// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a stacked bar entry;
// its value is the sum of its stack.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] mVals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals;
    }

    public float[] getVals() {
        return mVals;
    }

    private static float sum(float[] vals) {
        float total = 0f;
        if (vals != null) {
            for (float val : vals) {
                total += val;
            }
        }
        return total;
    }
}
