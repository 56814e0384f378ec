/*
 * Contract for drawing a chart into the chart view found by id under a given view.
 */
package ru.quabenix.financialarchitect.chart;

import android.view.View;

public interface ChartRenderer {

    void render(View findViewById, int chartId);
}
