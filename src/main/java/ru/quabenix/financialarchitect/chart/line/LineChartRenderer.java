/*
 * Draws a list of LineSeries as smoothed lines in an MPAndroidChart LineChart, one data set per
 * series, named and colored from that series. Points are placed by their position in the series,
 * and the x labels come from the first series. Styling, fill and sort order take effect only when
 * render runs, because the data sets are built there. The series list is held by reference, so
 * sorting and coloring change the caller's objects.
 */
package ru.quabenix.financialarchitect.chart.line;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.chart.ChartRenderer;

public class LineChartRenderer implements ChartRenderer {

    private List<LineSeries> series;
    /**
     * Read when the data sets are built in render, so enableFill must be called before render.
     */
    private boolean filled;
    private int textColor = Color.BLACK;

    public LineChartRenderer(List<LineSeries> series) {
        this.filled = false;
        this.series = series;
    }

    private LineDataSet createDataSet(String seriesTitle,
                              List<Entry> entries,
                              int color) {
        LineDataSet dataSet = new LineDataSet(entries, seriesTitle);

        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        // Zero points get no value label; all others are shown as money from kopecks.
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            if (value == 0.0) {
                return "";
            }
            return Money.formatKopecks((long) value);
        });
        dataSet.setDrawFilled(this.filled);
        dataSet.setDrawCircles(true);

        // Horizontal bezier mode smooths the curve between points.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setFillColor(color);
        dataSet.setLineWidth(1.5f);
        // The fill reaches down to y = 0 rather than to the axis minimum.
        dataSet.setFillFormatter(new LineFillFormatter());

        return dataSet;
    }

    private ArrayList<ILineDataSet> createDataSets() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (LineSeries lineSeries : this.series) {
            dataSets.add(createDataSet(lineSeries.getName(),
                    this.toEntries(lineSeries.getEntries()),
                    lineSeries.getColor()));
        }

        return dataSets;
    }

    /**
     * The x index is the entry's position: the third entry gets x 2, matching the third label.
     */
    private List<Entry> toEntries(List<LineSeries.LineEntry> lineEntries) {
        List<Entry> entries = new ArrayList<>();
        int index = 0;
        for (LineSeries.LineEntry lineEntry : lineEntries) {
            entries.add(new Entry(lineEntry.value, index++));
        }
        return entries;
    }

    /**
     * Only the first series is read because of the break; an empty series list gives no labels.
     */
    private List<String> getLabels() {
        List<String> labels = new ArrayList<>();
        for (LineSeries lineSeries : this.series) {
            for (LineSeries.LineEntry entry : lineSeries.getEntries()) {
                labels.add(entry.label);
            }
            break;
        }

        return labels;
    }

    @Override
    public void render(View findViewById, int chartId) {
        final int textSize = AndroidUtils.spToDp(12, findViewById.getContext());

        LineChart chart = findViewById.findViewById(chartId);
        chart.setDescription(null);

        chart.getLegend().setWordWrapEnabled(true);
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        chart.getLegend().setTextSize(textSize);
        chart.getLegend().setTextColor(this.textColor);

        chart.getXAxis().setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);

        chart.getAxisRight().setEnabled(false);
        // Ticks show money from kopecks, with every ".00" and ".99" substring removed from the
        // text.
        chart.getAxisLeft().setValueFormatter((float value, YAxis axis) ->
                Money.formatKopecks((long) value)
                        .replace(".00", "")
                        .replace(".99", ""));
        chart.setScaleYEnabled(false);

        // Data is set before getLineData is used below, because that call returns this data.
        chart.setData(new LineData(getLabels(), createDataSets()));
        chart.getLineData().setValueTextSize(textSize);
        chart.getLineData().setValueTextColor(textColor);

        chart.getXAxis().setTextSize(textSize);
        chart.getXAxis().setTextColor(this.textColor);

        chart.getAxisLeft().setTextSize(textSize);
        chart.getAxisLeft().setTextColor(this.textColor);

        // Height is 270 dp plus 8 dp per series, converted to pixels.
        chart.setMinimumHeight(AndroidUtils.dpToPx(270 + this.series.size() * 8, findViewById.getContext()));
        chart.invalidate();
    }

    /**
     * Colors are assigned by current list position; the list needs at least one element per
     * series, or get throws.
     */
    public void setColors(List<Integer> integers) {
        int index = 0;
        for (LineSeries series : this.series) {
            series.setColor(integers.get(index++));
        }
    }

    public void enableFill() {
        this.filled = true;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Sorts in place, largest total first, which sets the data set and legend order.
     */
    public void sortByTotal() {
        Collections.sort(this.series, (s, o) -> Long.compare(o.getTotal(), s.getTotal()));
    }
}
