/*
 * Builds a filter submenu whose entries each open a dialog, update one part of a working Filter
 * and then report the whole filter. Every dialog result goes through notifyFilterChanged, which
 * passes the filter to the listener and then calls refreshOptionTitles. refreshOptionTitles
 * rewrites the labels of whichever options have been created, adding selection counts or the
 * comment text. It also compares the working filter with a stored default to enable this submenu
 * and show the reset entry. The setters copy the Filter they are given, so callers' objects are
 * not changed by later edits.
 */
package ru.quabenix.financialarchitect.ui.filters.menu;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.ui.category.CategoryOptionsLoader;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.currency.CurrencyOptionsLoader;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountExclusionAdapter;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.ui.dialog.input.CommentDialog;
import ru.quabenix.financialarchitect.view.MultiSelectDialog;

public class FilterOptions extends SubMenuEntry {

    /**
     * Receives the working filter itself on every change, not a copy.
     */
    private ThrowingConsumer<Filter> listener;

    private Filter filter = new Filter();
    /**
     * Baseline for reset and for the "differs from default" check; starts equal to a fresh Filter.
     */
    private Filter defaultFilter = new Filter();

    /**
     * Option fields stay null until their factory method runs, and refreshOptionTitles skips any
     * that are null.
     */
    private MenuEntry accountOption;

    private MenuEntry incomeCategoryOption;

    private MenuEntry expenseCategoryOption;

    private MenuEntry currencyOption;

    private MenuEntry commentOption;

    private MenuEntry resetOption;

    public FilterOptions(SubMenuEntry parent, String id) {
        super(parent, id);
    }

    /**
     * The listener runs before the titles are refreshed, so if it throws, the labels keep their
     * previous text.
     */
    private void notifyFilterChanged() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if(listener != null)
            listener.accept(filter);

        refreshOptionTitles();
    }

    /**
     * Each label is rebuilt from the base resource string every time, so counts never accumulate
     * across refreshes.
     */
    private void refreshOptionTitles() {
        if(currencyOption != null) {
            String currencyTitle = AppContext.getContext().getString(R.string.filterByCurrency);
            currencyOption.setTitle(titleWithCount(currencyTitle, filter.getCurrencyIds()));
        }

        if(accountOption != null) {
            String title = AppContext.getContext().getString(R.string.filterByAccount);
            accountOption.setTitle(titleWithCount(title, filter.getAccountIds()));
        }

        // When both category entries exist, each label gets a lowercased type tag so the two can
        // be told apart, e.g. "<category title> [expenses] (2)".
        boolean bothCategoryOptionsSet = expenseCategoryOption != null && incomeCategoryOption != null;

        if(expenseCategoryOption != null) {
            String expenseCategoryTitle = AppContext.getContext().getString(R.string.filterByCategory);
            String titleFinal = bothCategoryOptionsSet ? expenseCategoryTitle + " [" +
                    AppContext.getContext().getString(R.string.expenses).toLowerCase() + "] " :
                    expenseCategoryTitle;

            expenseCategoryOption.setTitle(titleWithCount(titleFinal, filter.getExpenseCategoryIds()));
        }

        if(incomeCategoryOption != null) {
            String incomeCategoryTitle = AppContext.getContext().getString(R.string.filterByCategory);
            String titleFinal = bothCategoryOptionsSet ? incomeCategoryTitle + " [" +
                    AppContext.getContext().getString(R.string.incomes).toLowerCase() + "] " :
                    incomeCategoryTitle;

            incomeCategoryOption.setTitle(titleWithCount(titleFinal, filter.getIncomeCategoryIds()));
        }

        if(commentOption != null) {
            String commentTitle = AppContext.getContext().getString(R.string.filterByComment);
            // A null comment leaves the bare title; any other value is shown in parentheses,
            // including an empty string, which shows as "()".
            if(filter.getComment() != null)
                commentTitle += " (" + filter.getComment() +  ")";
            commentOption.setTitle(commentTitle);
        }

        // Calls setEnabled on this submenu with the result, and shows the reset entry only while
        // the filter differs from the default.
        boolean notDefault = !filter.equals(defaultFilter);
        setEnabled(notDefault);
        if(resetOption != null)
            resetOption.setVisible(notDefault);
    }

    /**
     * Appends the number of selected ids only when it is positive: three ids give "title (3)", and
     * an empty list returns the title unchanged.
     */
    private String titleWithCount(String title, List<Long> ids) {
        int idCount = ids.size();
        return idCount > 0 ? title + " (" + idCount + ")" : title;
    }

    private MenuEntry createCategoryOption(byte categoryType) {
        // Gets no title here; its label comes from refreshOptionTitles, which runs on setFilter,
        // setDefaultFilter or any filter change.
        MenuEntry option = new MenuEntry(this, id + ".categories." + categoryType);
        Context context = AppContext.getContext();
        String title = context.getString(R.string.filterByCategory);
        option.setAction(() -> {
            MultiSelectDialog<Long> dialog = new CategoryOptionsLoader(context, categoryType);
            dialog.setTitle(title);
            // The dialog is preselected from getCategoryIds, while the result is written to the
            // expense or income list according to categoryType.
            dialog.setSelected(filter.getCategoryIds());
            dialog.setResultCallback((selected) -> {
                // type 1 denotes expense categories
                if(categoryType == 1)
                    filter.setExpenseCategoryIds(selected);
                else
                    filter.setIncomeCategoryIds(selected);

                notifyFilterChanged();
            });
            dialog.show();
        });

        return option;
    }

    /**
     * Passing null stores a null default; otherwise a copy is kept so later changes to the
     * argument do not affect it.
     */
    public FilterOptions setDefaultFilter(Filter filter) {
            defaultFilter = null;
        if(filter != null)
            defaultFilter = new Filter(filter);

        refreshOptionTitles();
        return this;
    }

    /**
     * Replaces the working filter with a copy, then refreshes the labels and reset visibility
     * without notifying the listener.
     */
    public FilterOptions setFilter(Filter filter) {
        this.filter = new Filter(filter);
        refreshOptionTitles();
        return this;
    }

    public FilterOptions setListener(ThrowingConsumer<Filter> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The adapter works with excluded accounts: it is seeded with the filter's account ids and
     * writes its result back through setAccountsFrom.
     */
    public MenuEntry accountOption(Fragment fragment, io.reactivex.Observable<List<SelectOption<Record>>> choiceSupplier) {
        accountOption = new MenuEntry(this, id + ".accounts");
        String title = AppContext.getContext().getString(R.string.filterByAccount);
        accountOption.setTitle(title);
        accountOption.setAction(() -> {
            AccountExclusionAdapter adapter = new AccountExclusionAdapter(fragment, title, choiceSupplier);
            adapter.setExcludedIds(filter.getAccountIds());
            adapter.setOnMultiSelect(excluded -> {
                filter.setAccountsFrom(excluded);
                notifyFilterChanged();
            });
            adapter.run();
        });

        return accountOption;
    }

    /**
     * A categoryType of 1 is stored as the expense option, and any other value as the income
     * option; refreshOptionTitles uses this to label each option.
     */
    public MenuEntry setCategoryOption(byte categoryType) {
        MenuEntry option = createCategoryOption(categoryType);

        if(categoryType == 1)
            expenseCategoryOption = option;
        else
            incomeCategoryOption = option;

        return option;
    }

    public MenuEntry commentOption() {
        // Like the category options, this entry gets no title here; refreshOptionTitles supplies
        // it.
        commentOption = new MenuEntry(this, id + ".comment");

        Context context = AppContext.getContext();
        String title = context.getString(R.string.filterByComment);
        commentOption.setAction(() -> {
            CommentDialog commentDialog = new CommentDialog(context);
            commentDialog.setTitle(title);
            commentDialog.setComment(filter.getComment());
            commentDialog.setOnCommentSet(comment -> {
                filter.setComment(comment);
                notifyFilterChanged();
            });
            commentDialog.show();
        });

        return commentOption;
    }

    public MenuEntry currencyOption() {
        currencyOption = new MenuEntry(this, id + ".currencies");
        Context context = AppContext.getContext();
        String title = context.getString(R.string.filterByCurrency);
        currencyOption.setTitle(title);
        currencyOption.setAction(() -> {
            MultiSelectDialog<Long> dialog = new CurrencyOptionsLoader(context);
            dialog.setTitle(title);
            dialog.setSelected(filter.getCurrencyIds());
            dialog.setResultCallback((selected) -> {
                filter.setCurrencyIds(selected);
                notifyFilterChanged();
            });
            dialog.show();
        });

        return currencyOption;
    }

    public MenuEntry resetOption() {
        resetOption = new MenuEntry(this, id + ".reset");
        resetOption.setTitleRes(R.string.filterReset);
        resetOption.setAction(() -> {
            // Copies the default so that later edits to the working filter do not change the
            // default.
            filter = new Filter(defaultFilter);
            notifyFilterChanged();
        });

        return resetOption;
    }

}
