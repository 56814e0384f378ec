// Stand-in for the MPAndroidChart library (not served here, 2.2.x-shaped API): the x labels and data
// sets a chart is given.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<String> mXVals;
    protected final List<T> mDataSets;
    protected int mValueTextColor;
    protected float mValueTextSize;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /** The size in dp, as the caller gives it. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }
}
