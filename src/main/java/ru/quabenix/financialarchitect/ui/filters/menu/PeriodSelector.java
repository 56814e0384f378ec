/*
 * Builds a period submenu whose entries set a DateRange and report it to one listener. The month,
 * week and year options build a range from a fixed unit and the current time. The set option opens
 * a dialog, and the reset option restores a stored default. Each change goes through
 * notifyPeriodChanged, which calls the listener and then refreshOptionLabels. That method enables
 * this submenu, and shows and titles the reset entry, only while the period differs from the
 * default.
 */
package ru.quabenix.financialarchitect.ui.filters.menu;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.ui.dialog.input.PeriodDialog;

public class PeriodSelector extends SubMenuEntry {

    /**
     * Current period; null until setPeriod or an option assigns it.
     */
    private DateRange period;
    private ThrowingConsumer<DateRange> listener;

    private DateRange defaultPeriod;

    private MenuEntry resetOption;

    public PeriodSelector(SubMenuEntry parent, String id) {
        super(parent, id);
    }

    /**
     * The listener runs before the labels are refreshed, so if it throws, the reset entry keeps
     * its previous state.
     */
    private void notifyPeriodChanged() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if(listener != null)
            listener.accept(period);

        refreshOptionLabels();
    }

    private void refreshOptionLabels() {
        // Both ranges must be non-null to count as different, so a missing default or a missing
        // period keeps the reset entry hidden and this submenu disabled.
        boolean notDefault = defaultPeriod != null && period != null && !defaultPeriod.equals(period);

        setEnabled(notDefault);
        // Without a reset entry only the enabled state is updated; its visibility and title are
        // set once resetOption creates it.
        if(resetOption == null)
            return;

        resetOption.setVisible(notDefault);
        resetOption.setTitle(periodLabel());
    }

    /**
     * Describes the default, not the current period, since that is what reset restores.
     */
    private String periodLabel() {
        if(defaultPeriod == null)
            return "";

        int  unitTitleId = R.string.period;
        // Uses a specific unit word only when the default is exactly one aligned unit: one aligned
        // month gives "current month". Two months, an unaligned range or any unit other than year,
        // month or week gives the generic "current period".
        if(defaultPeriod.count(defaultPeriod.getUnit()) == 1 && defaultPeriod.isAligned()) {
            switch (defaultPeriod.getUnit()) {
                case YEAR:
                    unitTitleId = R.string.year;
                    break;

                case MONTH:
                    unitTitleId = R.string.month;
                    break;

                case WEEK:
                    unitTitleId = R.string.week;
                    break;
            }
        }

        Context context = AppContext.getContext();
        return context.getString(R.string.current) + " " + context.getString(unitTitleId).toLowerCase();
    }

    /**
     * Stores a copy of the argument, or null, then refreshes the labels without notifying the
     * listener.
     */
    public PeriodSelector setDefaultPeriod(DateRange period) {
        defaultPeriod = null;
        if(period != null)
            defaultPeriod = new DateRange(period);

        refreshOptionLabels();
        return this;
    }

    public PeriodSelector setListener(ThrowingConsumer<DateRange> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores a copy in the same way as setDefaultPeriod, so later changes to the caller's range do
     * not affect the selector.
     */
    public PeriodSelector setPeriod(DateRange period) {
        this.period = null;
        if(period != null)
            this.period = new DateRange(period);

        refreshOptionLabels();
        return this;
    }

    public MenuEntry monthOption() {
        MenuEntry option = new MenuEntry(this, id + ".month");
        option.setTitleRes(R.string.month);
        option.setAction(() -> {
            // Each tap rebuilds the range from the current time, so the result follows the present
            // date rather than the date the menu was built.
            period = new DateRange(DateRange.RangeUnit.MONTH, new Date());
            notifyPeriodChanged();
        });

        return option;
    }

    public MenuEntry resetOption() {
        resetOption = new MenuEntry(this, id + ".reset");
        resetOption.setTitleRes(R.string.filterReset);
        resetOption.setAction(() -> {
            // With no default set, the tap does nothing: it neither notifies the listener nor
            // refreshes the labels.
            if(defaultPeriod != null) {
                period = new DateRange(defaultPeriod);
                notifyPeriodChanged();
            }
        });

        // Refreshes right after the entry is assigned so it starts with the correct visibility and
        // title.
        refreshOptionLabels();
        return resetOption;
    }

    public MenuEntry periodSetOption() {
        MenuEntry option = new MenuEntry(this, id + ".set");
        Context context = AppContext.getContext();
        option.setTitleRes(R.string.periodSet);
        option.setAction(() -> {
            PeriodDialog dialog = new PeriodDialog(context);
            dialog.setTitle(context.getString(R.string.periodSet));
            dialog.setPeriod(period);
            dialog.setOnPeriodSelected((period) -> {
                // Stores the range object returned by the dialog directly rather than making a
                // copy, unlike setPeriod.
                this.period = period;
                notifyPeriodChanged();
            });

            dialog.show();
        });

        return option;
    }

    public MenuEntry weekOption() {
        MenuEntry option = new MenuEntry(this, id + ".week");
        option.setTitleRes(R.string.week);
        option.setAction(() -> {
            period = new DateRange(DateRange.RangeUnit.WEEK, new Date());
            notifyPeriodChanged();
        });

        return option;
    }

    public MenuEntry yearOption() {
        MenuEntry option = new MenuEntry(this, id + ".year");
        option.setTitleRes(R.string.year);
        option.setAction(() -> {
            period = new DateRange(DateRange.RangeUnit.YEAR, new Date());
            notifyPeriodChanged();
        });

        return option;
    }

}
