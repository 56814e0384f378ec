/*
 * Plain holder for one pie slice: its legend label, the value the renderer sums and sorts by, and
 * the color set by setColors.
 */
package ru.quabenix.financialarchitect.chart.pie;

public class PieSlice {

    private String label;
    private long value;
    private int color;

    public int getColor() {
        return this.color;
    }

    public String getLabel() {
        return this.label;
    }

    public long getValue() {
        return this.value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
