/*
 * Describes one home card: title, icon, tint attribute, per-currency entries, the renderer that
 * draws it, and an optional click action. createView hands the item to its renderer, and
 * performClick runs the action.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.content.Context;
import android.view.View;

import java.util.List;

import ru.quabenix.financialarchitect.currency.Currency;

public class SummaryItem {

    public SummaryItem(int titleRes, int iconRes, int colorAttr, List<Entry> entries,
                       ItemRenderer renderer, Runnable onClick) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.colorAttr = colorAttr;
        this.entries = entries;
        this.onClick = onClick;
        this.renderer = renderer;
    }

    private int titleRes;
    private int iconRes;
    private int colorAttr;
    private List<Entry> entries;
    private Runnable onClick;
    private ItemRenderer renderer;

    public int getColorAttr() {
        return colorAttr;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public View createView(Context context) {
        return renderer.bind(context, this);
    }

    public void performClick() {
        // A card built without an action does nothing when clicked.
        if (onClick != null) {
            onClick.run();
        }
    }

    /**
     * The fields are package-private and set directly by HomeItemsBuilder. percent stays 0
     * wherever a builder does not set it.
     */
    public static class Entry {
        Currency category;
        long amount;
        int percent;
    }

}
