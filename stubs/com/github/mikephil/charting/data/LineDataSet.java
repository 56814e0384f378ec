// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a line data set.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stores line styling unread; the chart draws nothing.
 */
public class LineDataSet extends BaseDataSet<Entry> implements ILineDataSet {

    public enum Mode {
        HORIZONTAL_BEZIER
    }

    protected int mCircleColor;
    protected boolean mDrawFilled;
    protected int mFillColor;
    protected float mLineWidth = 1f;
    protected FillFormatter mFillFormatter;
    protected Mode mMode;
    protected boolean mDrawCircles = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    /**
     * Kept as given; MPAndroidChart clamps it to 0.2–10 dp and converts it to pixels.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }
}
