/*
 * Builds menu entries that each select a chart type code and pass it to one registered listener.
 * Each option factory creates a child entry whose action overwrites the shared chartType and then
 * calls notifyChanged. The listener should be set before any entry runs; otherwise the choice is
 * stored but not reported.
 */
package ru.quabenix.financialarchitect.ui.filters.menu;

import java.io.IOException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class ChartTypeSelector extends SubMenuEntry {

    private ThrowingConsumer<Integer> listener;
    /**
     * Last code chosen through an option; null until an option's action runs.
     */
    private Integer chartType;

    public ChartTypeSelector(SubMenuEntry parent, String id) {
        super(parent, id);
    }

    /**
     * Does nothing when no listener is set; the long throws list lets the listener's checked
     * exceptions propagate out of the menu action.
     */
    private void notifyChanged() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if(listener != null)
            listener.accept(chartType);
    }

    public MenuEntry lineChartOption() {
        // Child ids are this selector's id plus a fixed suffix, so id "chart" gives "chart.line",
        // "chart.pie" and "chart.stack", keeping the three options distinct.
        MenuEntry lineType = new MenuEntry(this, id + ".line");
        lineType.setTitleRes(R.string.line);
        lineType.setAction(() -> {
            // line chart
            chartType = 53;
            // The listener receives the value that was just assigned, so a repeated tap reports
            // the same code again rather than being skipped.
            notifyChanged();
        });
        return  lineType;
    }

    public MenuEntry pieChartOption() {
        MenuEntry pieType = new MenuEntry(this, id + ".pie");
        pieType.setTitleRes(R.string.pie);
        pieType.setAction(() -> {
            // pie chart
            chartType = 52;
            notifyChanged();
        });
        return  pieType;
    }

    public MenuEntry stackedBarChartOption() {
        MenuEntry stackedType = new MenuEntry(this, id + ".stack");
        stackedType.setTitleRes(R.string.stacked_bar);
        stackedType.setAction(() -> {
            // stacked bar chart
            chartType = 51;
            notifyChanged();
        });
        return stackedType;
    }

    /**
     * Returns this so setup calls can be chained; a later call replaces any earlier listener
     * rather than adding another.
     */
    public ChartTypeSelector setListener(ThrowingConsumer<Integer> listener) {
        this.listener = listener;
        return this;
    }
}
