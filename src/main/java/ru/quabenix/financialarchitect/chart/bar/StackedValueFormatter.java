/*
 * Labels bar values so that a stacked bar shows one total, while a plain value shows as itself. In
 * stacked mode it keeps state across calls: it counts the segments of the current entry and adds
 * up their values, relying on the library to format all segments of one entry one after another.
 */
package ru.quabenix.financialarchitect.chart.bar;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import ru.quabenix.financialarchitect.util.Money;

public class StackedValueFormatter implements ValueFormatter {

    /**
     * Entry whose segments are being summed; reset to null after its last segment so the next call
     * starts fresh.
     */
    private BarEntry currentEntry;
    private int index;
    private int count;
    private float accumulated;
    private final boolean showAll;

    public StackedValueFormatter(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        long finalValue;

        if (!showAll && entry instanceof BarEntry) {
            // sums the stack and shows the total on its last segment only
            BarEntry stackedBarEntry = (BarEntry) entry;

            if (stackedBarEntry != currentEntry) {
                currentEntry = stackedBarEntry;
                index = 0;
                count = stackedBarEntry.getVals().length;
                accumulated = 0;
            }

            // Example: stack {100, 0, 250} returns "" twice, then the formatted 350 kopecks on the
            // third call.
            accumulated += value;

            if (index != count - 1) {
                index++;
                return "";
            }

            currentEntry = null;

            if (accumulated == 0) {
                return "";
            }

            finalValue = (long) accumulated;
        } else {
            // A zero value gets no label.
            if (value == 0.0) {
                return "";
            }

            finalValue = (long) value;
        }

        return Money.formatKopecks(finalValue);
    }
}
