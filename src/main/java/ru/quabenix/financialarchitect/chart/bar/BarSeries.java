/*
 * Holds one named, colored series of labeled kopeck values for the bar chart, with its sum
 * computed once in the constructor. The total is used for sorting and is not recomputed if the
 * entries or their values change later.
 */
package ru.quabenix.financialarchitect.chart.bar;

import java.util.List;

public class BarSeries {

    private String name;
    private List<BarEntry> entries;
    private int color;
    private long total;

    public BarSeries(List<BarEntry> entries) {
        this.entries = entries;
        this.total = computeTotal(entries);
    }

    /**
     * Sums every entry value; an empty list gives 0.
     */
    private long computeTotal(List<BarEntry> entries) {
        long total = 0;
        for (BarEntry entry : entries) {
            total += entry.value;
        }
        return total;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public List<BarEntry> getEntries() {
        return this.entries;
    }

    public long getTotal() {
        return total;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * One bar value with its x-axis label.
     */
    public static class BarEntry {

        public long value;
        public String label;
    }
}
