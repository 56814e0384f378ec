/*
 * Builds a stacked bar chart from a list of BarSeries and draws it into an MPAndroidChart
 * BarChart. Each x position stacks the values at the same index from every series, one color per
 * series, with x labels taken from the first series. Colors, text color and order must be set
 * before render, because render reads the series list and fields only then. The list is held by
 * reference, so sortByTotal and setColors change the caller's list and series objects.
 */
package ru.quabenix.financialarchitect.chart.bar;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.chart.ChartRenderer;

public class BarChartRenderer implements ChartRenderer {

    /**
     * Held by reference, not copied; its order sets stack order, colors and legend names.
     */
    private List<BarSeries> series;
    private int textColor = Color.BLACK;

    public BarChartRenderer(List<BarSeries> series) {
        this.series = series;
    }

    /**
     * Pairs the x labels from the first series with a single stacked data set that covers every
     * series.
     */
    private com.github.mikephil.charting.data.BarData createChartData() {
        ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(createDataSet(toBarEntries(), getNames()));

        com.github.mikephil.charting.data.BarData chartData = new com.github.mikephil.charting.data.BarData(getLabels(), dataSets);
        return chartData;
    }

    private BarDataSet createDataSet(List<BarEntry> entries,
                            List<String> names) {

        BarDataSet barDataSet = new BarDataSet(entries, "");
        // A single series gets a one-element empty label array, and its name goes to setLabel instead.
        if (names.size() == 1) {
            barDataSet.setStackLabels(new String[]{""});
            barDataSet.setLabel(names.get(0));
        } else {
            barDataSet.setStackLabels(names.toArray(new String[names.size()]));
        }

        // With showAll false, each stack shows only its summed total rather than one label per
        // segment.
        barDataSet.setValueFormatter(new StackedValueFormatter(false));
        // One color per series, used by the library for the stack segments in series order.
        barDataSet.setColors(getColors());
        return barDataSet;
    }

    /**
     * Each series must have at least as many entries as the first, or get(index) throws
     * IndexOutOfBoundsException; extra entries are ignored. Example: series [100, 200] and [50,
     * 70] give stacks {100, 50} at x 0 and {200, 70} at x 1.
     */
    private List<BarEntry> toBarEntries() {
        List<BarEntry> entries = new ArrayList<>();

        // No series means no bars and no first series to size the loop.
        if (series.size() == 0) {
            return entries;
        }

        List<BarSeries.BarEntry> sampleSeries = series.get(0).getEntries();

        for (int index = 0; index < sampleSeries.size(); index++) {
            float[] data = new float[series.size()];
            int dataIndex = 0;
            for (BarSeries rawSeries : series) {
                // The long kopeck value becomes a float for the chart.
                data[dataIndex++] = rawSeries.getEntries().get(index).value;
            }

            entries.add(new BarEntry(data, index));
        }

        return entries;
    }

    private List<Integer> getColors() {
        List<Integer> colors = new ArrayList<>();

        for (BarSeries rawSeries : series) {
            colors.add(rawSeries.getColor());
        }

        return colors;
    }

    private List<String> getNames() {
        List<String> names = new ArrayList<>();

        for (BarSeries rawSeries : series) {
            names.add(rawSeries.getName());
        }

        return names;
    }

    /**
     * Only the first series is read, since the break ends the loop after it; labels of the other
     * series are never used. An empty series list gives no labels.
     */
    private List<String> getLabels() {
        List<String> labels = new ArrayList<>();

        for (BarSeries rawSeries : series) {
            for (BarSeries.BarEntry entry : rawSeries.getEntries()) {
                labels.add(entry.label);
            }
            break;
        }

        return labels;
    }

    @Override
    public void render(View findViewById, int id) {
        // Text size is derived once from 12 sp and reused for the legend, the values and both
        // axes.
        final int textSize = AndroidUtils.spToDp(12, findViewById.getContext());

        BarChart chart = findViewById.findViewById(id);
        chart.setDrawValueAboveBar(true);

        chart.getLegend().setWordWrapEnabled(true);
        chart.getLegend().setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.BELOW_CHART_LEFT);
        chart.getLegend().setTextSize(textSize);
        chart.getLegend().setTextColor(this.textColor);

        chart.setDescription(null);
        chart.getXAxis().setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft();
        chart.getAxisRight().setEnabled(false);
        // The left axis always starts at zero.
        chart.getAxisLeft().setAxisMinValue(0);

        // Axis ticks are formatted as money from kopecks, and every ".00" or ".99" substring is
        // then removed from the text.
        chart.getAxisLeft().setValueFormatter((float value, YAxis axis) ->
                Money.formatKopecks((long) value)
                        .replace(".00", "")
                        .replace(".99", ""));
        // Only horizontal zoom stays enabled.
        chart.setScaleYEnabled(false);

        // Data must be set before the calls below, because getBarData returns the data set here.
        chart.setData(createChartData());
        // Height grows by 8 dp per series: five series give 270 + 40 = 310 dp, then converted to
        // pixels.
        chart.setMinimumHeight(AndroidUtils.dpToPx(270 + this.series.size() * 8, findViewById.getContext()));

        chart.getBarData().setValueTextSize(textSize);
        chart.getBarData().setValueTextColor(textColor);
        chart.getXAxis().setTextSize(textSize);
        chart.getXAxis().setTextColor(this.textColor);
        chart.getAxisLeft().setTextSize(textSize);
        chart.getAxisLeft().setTextColor(this.textColor);

        // Redraws the chart with the new data and styling.
        chart.invalidate();
    }

    /**
     * Assigns colors by position in the current series order; colors needs at least one element
     * per series, or get throws. Called after sortByTotal, it colors series by their sorted
     * position.
     */
    public void setColors(List<Integer> colors) {
        int index = 0;
        for (BarSeries series : this.series) {
            series.setColor(colors.get(index++));
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Sorts in place, largest total first, so that series supplies the first value of every stack.
     */
    public void sortByTotal() {
        Collections.sort(series, (s, o) -> Long.compare(o.getTotal(), s.getTotal()));
    }
}
