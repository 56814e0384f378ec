// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): a line data set.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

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
    protected boolean mDrawCircleHole = true;
    protected boolean mDrawCubic;
    protected boolean mDrawStepped;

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

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    // The app calls one of the next four (its call is shortened and the maps leave it open).
    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setDrawStepped(boolean enabled) {
        mDrawStepped = enabled;
    }
}
