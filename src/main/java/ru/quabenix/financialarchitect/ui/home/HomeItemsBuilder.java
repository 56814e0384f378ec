/*
 * Turns per-currency summaries into the ordered list of home cards. Each card pairs entries from
 * one builder method with a renderer and a click action that navigates from the given fragment.
 * The total, income and expense cards are always present, even with no entries. The operating
 * balance and savings, debt, budget and emergency fund cards appear only when their entry lists
 * are non-empty.
 */
package ru.quabenix.financialarchitect.ui.home;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.summary.CurrencySummary;
import ru.quabenix.financialarchitect.ui.UiHelper;

class HomeItemsBuilder {
    /**
     * The click lambdas capture the fragment and run only when a card is clicked, so the fragment
     * must still be attached at that point.
     */
    static List<SummaryItem> buildItems(Fragment fragment, List<CurrencySummary> summaries) {
        List<SummaryItem> items = new ArrayList<>();
        List<SummaryItem.Entry> savingAccountEntries = buildSavingAccountEntries(summaries);
        List<SummaryItem.Entry> debtEntries = buildDebtEntries(summaries);
        List<SummaryItem.Entry> budgetEntries = buildBudgetEntries(summaries);
        List<SummaryItem.Entry> firstSavings = buildFirstAccountEntries(summaries);

        // The total balance card comes first and is added even when every currency has zero
        // assets.
        items.add(new SummaryItem(R.string.totalBalance, R.drawable.ic_home_black_24px, R.attr.primaryColor,
                buildTotalEntries(summaries), new ItemRenderer(), () -> {
            UiHelper.navigateFragmentToScreen(fragment, R.id.accountList);
        }));
        // Both the operating balance card and the savings card depend on savings being non-zero.
        // The operating balance card still shows cash entries, which may be empty.
        if (savingAccountEntries.size() > 0) {
            items.add(new SummaryItem(R.string.operatingBalance, R.drawable.ic_credit_card_black_24px, R.attr.primaryColor,
                    buildSavingsEntries(summaries), new ItemRenderer(), () -> {
                UiHelper.navigateFragmentToScreen(fragment, R.id.accountList);
            }));
            items.add(new SummaryItem(R.string.savingAccounts, R.drawable.money_bag, R.attr.primaryColor,
                    savingAccountEntries, new ItemRenderer(), () -> UiHelper.navigateFragmentToTab(fragment, R.id.accountList, 1)));
        }
        // Debt bars are always drawn red, because the renderer is marked over budget before any
        // entry is bound.
        if (debtEntries.size() > 0) {
            ProgressRenderer renderer = new ProgressRenderer();
            renderer.markOverBudget();
            items.add(new SummaryItem(R.string.debts__screen_title, R.drawable.baseline_money_off_24px, R.attr.primaryColor,
                    debtEntries, renderer, () -> UiHelper.navigateFragmentToScreen(fragment, R.id.debts)));
        }
        // The income and expense cards are always added, even when their entry lists are empty.
        items.add(new SummaryItem(R.string.income, R.drawable.ic_monetization_on_black_24px, R.attr.primaryColor,
                buildIncomeEntries(summaries), new IncomeRenderer(), () -> UiHelper.navigateFragmentToScreen(fragment, R.id.incomeList)));
        items.add(new SummaryItem(R.string.expense, R.drawable.ic_shopping_cart_black_24px, R.attr.primaryColor,
                buildExpenseEntries(summaries), new ExpenseRenderer(), () -> UiHelper.navigateFragmentToScreen(fragment, R.id.expenseList)));
        if (budgetEntries.size() > 0) {
            items.add(new SummaryItem(R.string.remainingBudget, R.drawable.ic_business_center_black_24px, R.attr.primaryColor,
                    budgetEntries, new ProgressRenderer(), () -> UiHelper.navigateFragmentToTab(fragment, R.id.budget, 1)));
        }
        if (firstSavings.size() > 0) {
            items.add(new SummaryItem(R.string.emergencyFund, R.drawable.baseline_security_24px, R.attr.primaryColor,
                    firstSavings, new ProgressRenderer(), () -> Navigator.openEmergencyFund(fragment)));
        }
        return items;
    }

    /**
     * Returns part as a rounded, unsigned percentage of whole, or 0 when whole is zero or
     * negative. For example, whole 2000 and part 500 give 25, and part -500 also gives 25. Values
     * over 100 are not capped, so part 3000 gives 150.
     */
    private static int percentOf(long whole, long part) {
        int percent = 0;
        if (whole > 0L) {
            // The cast to float makes this a floating division; without it, integer division would
            // truncate 500/2000 to 0.
            percent = Math.round((float) part / whole * 100.0f);
            if (percent < 0)
                percent = -percent;
        }
        return percent;
    }

    /**
     * Returns an empty list for a null or empty list. Only the first summary is used, and no entry
     * is made when its six-month average is zero.
     */
    private static List<SummaryItem.Entry> buildFirstAccountEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        if (summaries != null && summaries.size() != 0) {
            CurrencySummary currencySummary = summaries.get(0);
            if (currencySummary.getAverageSixMonths() == 0L)
                return entries;
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getAverageSixMonths();
            entry.category = currencySummary.getCurrency();
            // Percent is savings measured against the six-month average. For example, an average
            // of 1000 with savings of 3000 gives 300.
            entry.percent = percentOf(currencySummary.getAverageSixMonths(), currencySummary.getSavings());
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Gives one entry per currency with non-zero expenses, in summary order; percent stays 0.
     */
    private static List<SummaryItem.Entry> buildExpenseEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getExpenses();
            entry.category = currencySummary.getCurrency();
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }

    private static List<SummaryItem.Entry> buildIncomeEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getIncome();
            entry.category = currencySummary.getCurrency();
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }

    /**
     * Takes the cash figure of each currency, keeping only non-zero values.
     */
    private static List<SummaryItem.Entry> buildSavingsEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getCash();
            entry.category = currencySummary.getCurrency();
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }

    private static List<SummaryItem.Entry> buildBudgetEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            // A currency with no budget is skipped entirely, so it gets no bar at all, not even
            // one at 0%.
            if (currencySummary.getBudgets() == 0) continue;
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getRemainingBudget();
            entry.category = currencySummary.getCurrency();
            // Percent is the remaining budget measured against the total budget. For example,
            // budgets of 10000 with 2500 remaining give 25. An overspent remainder of -2000 gives
            // 20, and its negative amount turns that bar red.
            entry.percent = percentOf(currencySummary.getBudgets(), currencySummary.getRemainingBudget());
            entries.add(entry);
        }
        return entries;
    }

    private static List<SummaryItem.Entry> buildDebtEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            // The amount is the negated debt total, so a positive total shows as a negative sum,
            // which ProgressRenderer colours red.
            entry.amount = -currencySummary.getTotalDebts();
            entry.category = currencySummary.getCurrency();
            // Percent is debts measured against credits. For example, credits of 4000 and debts of
            // 1000 give 25; with zero credits it is 0.
            entry.percent = percentOf(currencySummary.getTotalCredits(), currencySummary.getTotalDebts());
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }

    /**
     * Gives one entry per currency with non-zero savings. This list decides whether the two
     * account-related cards are shown.
     */
    private static List<SummaryItem.Entry> buildSavingAccountEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getSavings();
            entry.category = currencySummary.getCurrency();
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }

    /**
     * Gives one entry per currency with non-zero assets.
     */
    private static List<SummaryItem.Entry> buildTotalEntries(List<CurrencySummary> summaries) {
        List<SummaryItem.Entry> entries = new ArrayList<>();
        for (CurrencySummary currencySummary : summaries) {
            SummaryItem.Entry entry = new SummaryItem.Entry();
            entry.amount = currencySummary.getAssets();
            entry.category = currencySummary.getCurrency();
            if (entry.amount != 0)
                entries.add(entry);
        }
        return entries;
    }
}
