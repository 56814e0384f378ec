package ru.quabenix.financialarchitect.chart.line;

import java.util.List;

/**
 * One named, colored line. The total is summed once in the constructor, so later changes to the
 * entries list do not update it. An empty list gives a total of 0.
 */
public class LineSeries {

    private String name;
    private List<LineEntry> entries;
    private int color;
    private long total;

    public LineSeries(List<LineEntry> entries) {
        this.entries = entries;
        this.total = computeTotal(entries);
    }

    private long computeTotal(List<LineEntry> entries) {
        long total = 0;
        for (LineEntry entry : entries) {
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

    public List<LineEntry> getEntries() {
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

    public static class LineEntry {

        public long value;
        public String label;
    }
}
