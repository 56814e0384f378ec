/*
 * A menu entry that, when triggered, opens a dialog for choosing which cash flow lines to show and
 * stores the choice in preferences. Its action reads each visibility key with a default of true
 * and preselects the enabled ones. On confirm it writes every key back, commits, and then runs the
 * onComplete callback. StatisticsFragment sets that callback to refreshTabs, and its cash flow tab
 * reads the same keys when it is built.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class ChartVisibilityAction extends MenuEntry {
    private ThrowingRunnable onComplete;

    public ChartVisibilityAction(SubMenuEntry parent, String key) {
        super(parent, key);

        // A new dialog is built on every trigger, so it always starts from the stored preferences.
        action = () -> loadVisibility();
    }

    private void loadVisibility() {
        Context context = menu.getContext();
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        ChartVisibilityOptions options = new ChartVisibilityOptions(context);
        List<String> selected = new ArrayList<>();
        for (String key : options.getVisibilityKeys()) {
            if (prefs.getBoolean(key, true))
                selected.add(key);
        }

        options.setSelected(selected);
        // An empty selection is treated as a reset that turns all lines back on, so the chart is
        // never left without series. Every key is written, not only the selected ones, so
        // deselected lines are stored as false.
        options.setResultCallback(selection -> {
            if (selection.isEmpty()) {
                // reset to default
                selection.addAll(options.getVisibilityKeys());
            }
            for (String key : options.getVisibilityKeys()) {
                prefs.putBoolean2(key, selection.contains(key));
            }
            prefs.commit();

            saveVisibility();
        });
        options.show();
    }

    /**
     * Runs the callback only after the preferences are committed, so whatever it rebuilds reads
     * the new values.
     */
    private void saveVisibility() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public ChartVisibilityAction setOnComplete(ThrowingRunnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }
}
