/*
 * Lists income, expense and transfer operations for a chosen period and filter, under a header
 * with a period chooser and one total line. onRestoreState sets the period to the month range and
 * reads the filter from the arguments. loadItems queries OperationRepository with the "period" and
 * "filter" bundle keys, and buildResult turns the same items into the total text that
 * onItemsLoaded puts into the header. Filter or period changes from the options menu or the
 * chooser go through setFilter and setPeriod, which restart the loader. Context menu actions
 * branch on type code 0, 1 or 2, either opening a form through Navigator or fetching the item and
 * asking for delete confirmation through the injected services.
 */
package ru.quabenix.financialarchitect.ui.transfers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.OperationTotalListItemBinding;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.fragment.base.BaseRecyclerFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.DateRangePresets;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.data.operation.Operation;
import ru.quabenix.financialarchitect.data.operation.OperationRepository;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.ui.filters.menu.FilterOptions;
import ru.quabenix.financialarchitect.ui.filters.menu.PeriodSelector;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class OperationListFragment extends BaseRecyclerFragment<Operation,
        OperationListFragment.TransactionViewHolder, String> implements Injectable {

    /**
     * These three lazy service handles are assigned by OperationListFragmentInjector. get() is
     * called on them only inside deleteOperation.
     */
    dagger.Lazy<TransactionService> incomeProvider;

    dagger.Lazy<ExpenseService> expenseProvider;

    dagger.Lazy<TransferService> transferProvider;

    private PeriodChooser periodView;
    private OperationTotalListItemBinding headerBinding;
    /**
     * period is the range currently shown. defaultPeriod is the month range the period selector
     * resets to.
     */
    private DateRange period;
    private DateRange defaultPeriod;
    private Filter filter;
    /**
     * initialFilter holds the filter the fragment was opened with and serves as the reset target
     * of the filter menu.
     */
    private Filter initialFilter;

    /**
     * Makes arguments for a list restricted to one account, under the "filter" and "title" keys
     * that onRestoreState reads back. With one account in the filter, bindViewHolder shows
     * transfers from that account's side.
     */
    public static Bundle createArguments(long accountId, String accountTitle) {
        Bundle args = new Bundle();
        Filter filter = new Filter();
        filter.addAccountId(accountId);
        args.putParcelable("filter", filter);
        args.putString("title", accountTitle);
        return args;
    }

    /**
     * Colours the text red for expenses and green otherwise. Given a formatted text S, a bracketed
     * amount becomes (S) with no sign, and otherwise it becomes -S for an expense or +S for
     * income. A null currency formats with an empty currency title.
     */
    private void setAmountText(TextView amountView, long amount,
                               Currency currency, boolean inBrackets, boolean isExpense) {

        amountView.setTextColor(LocaleContextWrapper.resolveColor(amountView.getContext(),
                isExpense ? R.attr.myRed : R.attr.myGreen));

        String s =  Money.formatWithCurrency(amount, currency == null ? "" : currency.getTitle());
        if(inBrackets)
            s = "(" + s + ")";
        else
            s = (isExpense ? "-" : "+") + s;
        amountView.setText(s);
    }

    /**
     * Opens the copy form that matches the operation type. Types other than 0, 1 and 2 fall
     * through and do nothing.
     */
    private void copyOperation() {
        Operation transaction = getSelectedItem();
        if(transaction == null)
            return;

        // operation type: 0 income, 1 expense, 2 transfer
        switch(transaction.getType()) {
            case 0:
                Navigator.openIncomeFormLegacyCopy(this,
                        transaction.getId());
                break;

            case 1:
                Navigator.openExpenseFormLegacyCopy(this,
                        transaction.getId());
                break;

            case 2:
                Navigator.openTransferFormLegacyCopy(this,
                        transaction.getId());
                break;
        }
    }

    /**
     * Each branch fetches the full item from the service for its type and observes the single
     * result on this fragment. A failure goes to handleError. A success opens DeleteConfirm with
     * the same service and that type's title getter, so the deletion runs through that service.
     * Other type codes do nothing.
     */
    private void deleteOperation() {
        Operation transaction = getSelectedItem();
        if(transaction == null)
            return;

        long itemId = transaction.getId();

        // income
        if(transaction.getType() == 0) {
            SingleResultLiveData.create(incomeProvider.get().fetch(itemId)).observe(this, result -> {
                if (!result.isSuccess()) {
                    handleError(result.getError());
                    return;
                }

                Transaction item = result.getValue();
                DeleteConfirm<Transaction> confirm = new DeleteConfirm<>(
                        this,
                        incomeProvider.get(),
                        item, Transaction::getTitle
                );
                confirm.run();
            });
        }

        // expense
        if(transaction.getType() == 1) {
            SingleResultLiveData.create(expenseProvider.get().fetch(itemId)).observe(this, result -> {
                if (!result.isSuccess()) {
                    handleError(result.getError());
                    return;
                }

                Expense item = result.getValue();
                DeleteConfirm<Expense> confirm = new DeleteConfirm<>(
                        this,
                        expenseProvider.get(),
                        item, Expense::getTitle
                );
                confirm.run();
            });
        }

        // transfer
        if(transaction.getType() == 2) {
            SingleResultLiveData.create(transferProvider.get().fetch(itemId)).observe(this, result -> {
                if (!result.isSuccess()) {
                    handleError(result.getError());
                    return;
                }

                ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction item = result.getValue();
                DeleteConfirm<ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction> confirm = new DeleteConfirm<>(
                        this,
                        transferProvider.get(),
                        item, ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction::getTitle
                );
                confirm.run();
            });
        }
    }

    /**
     * Builds a fresh bundle holding the current period and filter, under the keys loadItems and
     * buildResult read, and restarts loading with it.
     */
    private void refreshWithArguments() {
        final Bundle args = new Bundle();
        args.putParcelable("period", period);
        args.putParcelable("filter", filter);
        startLoader(args);
    }

    @Override
    protected void bindViewHolder(TransactionViewHolder holder, Operation transaction) {
        Date date = transaction.getDate();
        // A missing date shows as empty text instead of failing in the formatter.
        holder.getDateView().setText(date == null ? "" : DateUtils.formatDate(date));

        TextView commentView = holder.getCommentView();
        commentView.setText(transaction.getComment());
        // getComment must not return null here, since isEmpty is called on it. An empty comment
        // hides the view.
        commentView.setVisibility(transaction.getComment().isEmpty() ? View.GONE : View.VISIBLE);

        TextView fromAmount = holder.getFromAmountView();
        TextView accountsView = holder.getAccountsView();
        TextView toAmount = holder.getToAmountView();

        // transfer
        if(transaction.getType() == 2) {
            // The viewpoint account is the first filtered account. If the filter has no accounts
            // it is the transfer's own source account, so an unfiltered list always shows
            // transfers as outgoing.
            long accountId = filter.getAccountIds().isEmpty() ?
                    transaction.getAccountId() : filter.getAccountIds().get(0);
            // The second, bracketed amount is shown only when the transfer converts currency.
            toAmount.setVisibility(transaction.isCurrencyConversion() ?
                    View.VISIBLE : View.GONE);
            String transferString =
                    accountsView.getContext().getString(R.string.transfer) + " ";
            boolean isExpense;
            long amount;
            Currency currency;
            // Outgoing side: the main amount is the source amount, red with a minus, and the
            // brackets hold the received amount in the target currency. Incoming side: the main
            // amount is the received amount, green with a plus, and the brackets hold the source
            // amount in the source currency.
            if (accountId == transaction.getAccountId()) {
                String to = accountsView.getContext().getString(R.string.to).toLowerCase();
                String text = transferString + to + " " + transaction.getToAccount().getTitle();
                accountsView.setText(text);
                setAmountText(fromAmount, transaction.getAmount(), transaction.getCurrency(), false, true);
                amount = transaction.getToAmount();
                currency = transaction.getToCurrency();
                isExpense = true;
            } else {
                String from = accountsView.getContext().getString(R.string.from).toLowerCase();
                String text = transferString + from + " " + transaction.getAccount().getTitle();
                accountsView.setText(text);
                setAmountText(fromAmount, transaction.getToAmount(), transaction.getToCurrency(), false, false);
                amount = transaction.getAmount();
                currency = transaction.getCurrency();
                isExpense = false;
            }
            // The bracketed amount uses the same colour as the main one, because it is passed the
            // same expense flag.
            setAmountText(toAmount, amount, currency, true, isExpense);

        } else {
            // Income and expense rows show the category title, and type 1 selects the expense
            // styling.
            accountsView.setText(transaction.getCategory().getTitle());
            setAmountText(fromAmount, transaction.getAmount(),
                    transaction.getCurrency(), false,
                    transaction.getType() == 1);
            toAmount.setVisibility(View.GONE);
        }
    }

    @Override
    protected TransactionViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.transfer_list_item,
                parent, false);
        return new TransactionViewHolder(view);
    }

    /**
     * Runs on the loader's items. Income adds to the total and expense subtracts from it. Every
     * other type is treated as a transfer and counts only its sides on filtered accounts. All
     * counted amounts go into one number, labelled with the first counted currency. Example: with
     * account A filtered, income 500, expense 200 and a transfer of 100 from A to B give 500 - 200
     * - 100 = 200. With no accounts in the filter, transfers add nothing.
     */
    @Override
    protected String buildResult(Bundle args, Context context, List<Operation> items,
                               UriChangeObserver changeListener) {
        Currency currency = null;
        long totalAmount = 0;

        for(Operation transaction: items) {
            switch(transaction.getType()) {
                case 1:
                    totalAmount -= transaction.getAmount();
                    if(currency == null)
                        currency = transaction.getCurrency();
                    break;

                case 0:
                    totalAmount += transaction.getAmount();
                    if(currency == null)
                        currency = transaction.getCurrency();
                    break;

                default:
                    // transfer: only the sides on the filtered accounts count
                    Filter filter = args.getParcelable("filter");
                    Set<Long> accountIds = new HashSet<>();
                    if(filter != null)
                        accountIds.addAll(filter.getAccountIds());

                    if(accountIds.contains(transaction.getAccountId())) {
                        totalAmount -= transaction.getAmount();
                        if(currency == null)
                            currency = transaction.getCurrency();
                    }

                    if(accountIds.contains(transaction.getToAccountId())) {
                        totalAmount += transaction.getToAmount();
                        if(currency == null)
                            currency = transaction.getToCurrency();
                    }
                    break;
            }
        }

        // A zero total yields an empty string, which makes onItemsLoaded show no total line.
        if(totalAmount == 0)
            return "";

        return Money.formatWithCurrency(totalAmount,
                currency == null ? "" : currency.getTitle());
    }

    /**
     * Always reloads, even when the same filter object is passed again.
     */
    void setFilter(Filter filter) {
        this.filter = filter;
        refreshWithArguments();
    }

    void setPeriod(DateRange period) {
        // Needs this.period to be non-null, which onRestoreState ensures. An equal period skips
        // the reload.
        if(this.period.equals(period))
            return;

        this.period = period;
        refreshWithArguments();
    }

    @Override
    protected void onItemsLoaded(String result) {
        super.onItemsLoaded(result);

        // After each load the chooser is set to the period that was loaded, keeping header and
        // data consistent.
        periodView.setPeriod(period);

        // The previous total is removed first, so repeated loads never stack lines.
        headerBinding.values.removeAllViews();

        if(!result.isEmpty()) {
            TextView textView = (TextView) View.inflate(getContext(),
                    R.layout.item_text, null);
            textView.setText(result);

            headerBinding.values.addView(textView);
        }
    }

    @Override
    protected void onContextMenuCreated(OptionsMenu optionsMenu) {
        // Edit reuses the item-click handler, so it opens the same form as tapping a row.
        MenuEntry edit = new MenuEntry(optionsMenu, "edit");
        edit.setTitleRes(R.string.edit);
        edit.setAction(this::onAfterItemClick);

        MenuEntry copy = new MenuEntry(optionsMenu, "copy");
        copy.setTitleRes(R.string.copy);
        copy.setAction(this::copyOperation);

        MenuEntry delete = new MenuEntry(optionsMenu, "delete");
        delete.setTitleRes(R.string.delete);
        delete.setAction(this::deleteOperation);

        super.onContextMenuCreated(optionsMenu);
    }

    @Override
    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
        final FilterOptions filterOptions = new FilterOptions(optionsMenu, "filter");
        filterOptions.currencyOption();
        filterOptions.setCategoryOption((byte) 0);
        filterOptions.setCategoryOption((byte) 1);
        filterOptions.commentOption();
        filterOptions.resetOption();
        // The menu starts from the current filter, resets to initialFilter, and reports choices
        // back through setFilter.
        filterOptions.setFilter(filter);
        filterOptions.setDefaultFilter(initialFilter);
        filterOptions.setListener(this::setFilter);
        filterOptions.setTitleRes(R.string.filter);
        filterOptions.setIconRes(R.drawable.ic_filter_list_white_24px);

        final PeriodSelector periodSelector = new PeriodSelector(optionsMenu, "period");
        periodSelector.weekOption();
        periodSelector.monthOption();
        periodSelector.yearOption();
        periodSelector.periodSetOption();
        periodSelector.resetOption();
        // The period selector works the same way: it starts from the current period, resets to
        // defaultPeriod, and reports choices through setPeriod.
        periodSelector.setPeriod(period);
        periodSelector.setDefaultPeriod(defaultPeriod);
        periodSelector.setListener(this::setPeriod);
        periodSelector.setTitleRes(R.string.period);
        periodSelector.setIconRes(R.drawable.ic_date_range_white_24px);
        super.onOptionsMenuCreated(optionsMenu);
    }

    @Override
    protected void onBeforeCreate() {
        super.onBeforeCreate();

        periodView = new PeriodChooser(getContext());
        addHeader(periodView);
        addDivider(null);

        // A period picked in the header chooser is also pushed into the menu's selector, when a
        // menu exists, so both show the same range. setPeriod then reloads. The cast relies on the
        // "period" child being the PeriodSelector added in onOptionsMenuCreated.
        periodView.setOnPeriodChanges(period-> {
            SubMenuEntry optionsMenu = getOptionsMenu();
            if(optionsMenu != null) {
                PeriodSelector periodSelector = (PeriodSelector) optionsMenu.findChild("period");
                periodSelector.setPeriod(period);
            }
            setPeriod(period);
        });

        // Header order: period chooser, divider, total block, divider.
        headerBinding = OperationTotalListItemBinding.inflate(getLayoutInflater());
        headerBinding.title.setText(R.string.total);
        addHeader(headerBinding.getRoot());

        addHeader(View.inflate(getContext(), R.layout.divider, null));

        // If inflating the footer throws, the error is logged and the list shows no footer.
        try {
            addFooter(View.inflate(getContext(), R.layout.home_list_item_text, null));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected List<Operation> loadItems(Bundle args, Context context,
                                      UriChangeObserver changeListener) {
        List<Operation> items = new ArrayList<>();
        // A repository is created for every load and configured from the bundle. It is given the
        // change listener passed in with this load.
        OperationRepository repository = new OperationRepository(context);
        repository.setDateRange(args.getParcelable("period"));
        repository.setFilter(args.getParcelable("filter"));
        repository.setListener(changeListener);

        try {
            items = repository.listOperations();
        } catch (Exception ex) {
            // A failed query is reported through handleError, and an empty list is returned
            // instead.
            handleError(ex);
        }

        return items;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setEmptyText("all_operation_list");

        // Both fields are reset to the month range every time state is restored. Arguments are
        // created if missing, so the getArguments calls below cannot see null.
        period = defaultPeriod = DateRangePresets.monthRange(getContext());
        if(getArguments() == null)
            setArguments(new Bundle());

        setTitle(getArguments().getString("title", ""));

        // A missing filter is replaced by an empty one and written back, so the arguments always
        // carry "filter" and "period" for the loader.
        filter = getArguments().getParcelable("filter");
        if(filter == null) {
            filter = new Filter();
            getArguments().putParcelable("filter", filter);
        }

        // initialFilter refers to the same object as filter at this point.
        initialFilter = filter;

        getArguments().putParcelable("period", period);
    }

    @Override
    protected void onAfterItemClick() {
        Operation transaction = getSelectedItem();
        // No selection and an id of 0 are treated the same way and open nothing.
        long tId = transaction == null ? 0 : transaction.getId();
        if(tId == 0)
            return;

        try {
            // Opens the edit form for the type. Any exception from navigation goes to handleError.
            switch(transaction.getType()) {
                case 0:
                    Navigator.openIncomeFormLegacy(this,
                            transaction.getId());
                    break;

                case 1:
                    Navigator.openExpenseFormLegacy(this,
                            transaction.getId());
                    break;

                case 2:
                    Navigator.openTransferFormLegacy(this,
                            transaction.getId());
                    break;
            }
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * Looks up the five text views of transfer_list_item once, so binding a row needs no further
     * lookups.
     */
    static class TransactionViewHolder extends DraggableListAdapter.ItemHolder {

        private TextView dateView;
        private TextView accountsView;
        private TextView commentView;
        private TextView fromAmountView;
        private TextView toAmountView;

        TransactionViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.date);
            accountsView = itemView.findViewById(R.id.accounts);
            commentView = itemView.findViewById(R.id.comment);
            fromAmountView = itemView.findViewById(R.id.from_amount);
            toAmountView = itemView.findViewById(R.id.to_amount);
        }

        public TextView getFromAmountView() {
            return fromAmountView;
        }

        public TextView getCommentView() {
            return commentView;
        }

        public TextView getToAmountView() {
            return toAmountView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getAccountsView() {
            return accountsView;
        }
    }
}
