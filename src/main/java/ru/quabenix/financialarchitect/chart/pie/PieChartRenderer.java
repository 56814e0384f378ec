/*
 * Draws PieSlice values as a pie chart in an MPAndroidChart PieChart, labeled with percentages and
 * with a legend of slice labels. A slice below one percent of the total keeps its legend entry but
 * gets a zero value, so it draws nothing and gets no value label. Sort order, colors and text
 * color are read only in render, and the slice list is held by reference, so sortByValue and
 * setColors change the caller's objects.
 */
package ru.quabenix.financialarchitect.chart.pie;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.chart.ChartRenderer;

public class PieChartRenderer implements ChartRenderer {

    private List<PieSlice> slices;
    private int textColor = Color.BLACK;

    public PieChartRenderer(List<PieSlice> slices) {
        this.slices = slices;
    }

    private List<Integer> getColors(List<PieSlice> slices) {
        List<Integer> colors = new LinkedList<>();
        for (PieSlice slice : slices) {
            colors.add(slice.getColor());
        }
        return colors;
    }

    /**
     * Each entry's x index is the slice's position, matching the label and color lists built in
     * the same order.
     */
    private List<Entry> toPercentEntries(List<PieSlice> slices) {
        long totalSum = 0;
        List<Entry> entries = new ArrayList<>();
        int index = 0;
        for (PieSlice slice : slices) {
            totalSum += slice.getValue();
            entries.add(new Entry(slice.getValue(), index++));
        }

        // slices below one percent of the total are zeroed out
        for (Entry entry : entries) {
            // Float divided by long is float division: values 500 and 3 give 3 / 503, about 0.006,
            // so the second slice becomes 0. totalSum is complete before this loop starts.
            if (entry.getVal() / totalSum < 0.01) {
                entry.setVal(0);
            }
        }
        return entries;
    }

    private List<String> getLabels(List<PieSlice> slices) {
        List<String> labels = new ArrayList<>();
        for (PieSlice slice : slices) {
            labels.add(slice.getLabel());
        }
        return labels;
    }

    @Override
    public void render(View rootView, int id) {
        final int textSize = AndroidUtils.spToDp(12, rootView.getContext());

        PieChart pieChart = rootView.findViewById(id);
        pieChart.getLegend().setWordWrapEnabled(true);
        pieChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        pieChart.getLegend().setTextSize(textSize);
        pieChart.getLegend().setTextColor(this.textColor);

        pieChart.setDescription(null);
        // The formatter then receives each slice's percent share instead of its raw value.
        pieChart.setUsePercentValues(true); //draw label %
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawSliceText(false);
        pieChart.setRotationEnabled(false);

        PieDataSet pieDataSet = new PieDataSet(toPercentEntries(slices), "");
        pieDataSet.setColors(getColors(slices));
        pieDataSet.setSliceSpace(2f);

        pieDataSet.setValueFormatter((float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) -> {
            if (value == 0.0) {
                return "";
            }
            // Two decimals and a percent sign, so 12.5 becomes "12.50%"; the decimal separator
            // follows the default locale.
            return String.format("%1.2f", value) + "%";
        });

        pieChart.setData(new PieData(getLabels(slices), pieDataSet));
        // Value labels get the shared text size, but their color is not set here; textColor
        // reaches only the legend.
        pieChart.getData().setValueTextSize(textSize);

        pieChart.setMinimumHeight(AndroidUtils.dpToPx(270 + this.slices.size() * 8, rootView.getContext()));
        pieChart.invalidate();
    }

    /**
     * Colors are assigned by current list position; the list needs at least one element per slice,
     * or get throws.
     */
    public void setColors(List<Integer> integers) {
        int index = 0;
        for (PieSlice slice : this.slices) {
            slice.setColor(integers.get(index++));
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Sorts in place, largest value first, which orders the slices, the colors and the legend.
     */
    public void sortByValue() {
        Collections.sort(slices, (s, o) -> Long.compare(o.getValue(), s.getValue()));
    }
}
