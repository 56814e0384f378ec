/*
 * Lists transfer operations for a period and a filter, with a period chooser as the list header
 * and a text view as the footer. onRestoreState puts the default month period and an empty filter
 * into the arguments. Later changes, from the header chooser or from the options menu selectors,
 * store the new value and call pushArguments, which starts the loader with both values. loadItems
 * queries operations for those arguments, bindItem draws each one, and showData shows the loaded
 * period in the header. The context menu edits, copies or deletes the selected transfer, and
 * deletion goes through the transfer service.
 */
package ru.quabenix.financialarchitect.ui.transfers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.fragment.base.BaseLoaderListFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.common.fragment.menu.SubMenuEntry;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.DateRangePresets;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.data.operation2.Operation;
import ru.quabenix.financialarchitect.data.operation2.OperationQuery;
import ru.quabenix.financialarchitect.ui.filters.menu.FilterOptions;
import ru.quabenix.financialarchitect.ui.filters.menu.PeriodSelector;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class TransferListFragment extends BaseLoaderListFragment<Operation, Void> implements Injectable {
  /**
   * Month range chosen in onRestoreState, which the period selector offers as its reset value.
   */
  private DateRange defaultPeriod;
  private DateRange period;
  private Filter filter;
  private PeriodChooser periodView;

  /**
   * Package-private so TransferListBinder can inject it; deleteTransfer and the account filter
   * option use it.
   */
  TransferService transferSource;

  public static Bundle newArguments() {
    return new Bundle();
  }

  private void copyTransfer() {
    Operation transfer = getSelectedItem();
    if (transfer != null) {
      // Opens the transfer form as a copy of the selected transfer; nothing happens without a
      // selection.
      Navigator.openTransferFormLegacyCopy(this, transfer.getId());
    }
  }

  private void deleteTransfer() {
    Operation selected = getSelectedItem();
    if (selected == null) return;
    long id = selected.getId();

    // Loads the full transaction by id first, because the delete confirmation needs a Transaction
    // and its title. A failed fetch goes to handleError and nothing is deleted.
    SingleResultLiveData.create(transferSource.fetch(id)).observe(this, result -> {
      if (!result.isSuccess()) {
        handleError(result.getError());
        return;
      }
      DeleteConfirm<Transaction> confirm = new DeleteConfirm<>(
          this, transferSource, result.getValue(), Transaction::getTitle);
      confirm.run();
    });
  }

  /**
   * Both values are always sent together, so a filter change keeps the current period and the
   * other way round.
   */
  private void pushArguments() {
    Bundle args = new Bundle();
    args.putParcelable("period", period);
    args.putParcelable("filter", filter);
    startLoader(args);
  }

  @Override
  protected void bindItem(View view, Context context, Operation operation) {
    Date date = operation.getDate();
    TextView date_view = view.findViewById(R.id.date);
    // A missing date shows as blank text.
    date_view.setText(date == null ? "" : DateUtils.formatDate(date));

    TextView accounts = view.findViewById(R.id.accounts);
    accounts.setText(operation.getAccountsTitle());

    TextView comment = view.findViewById(R.id.comment);
    comment.setText(operation.getComment());
    // Hides the comment line when the comment is empty; getComment is expected to be non-null
    // here.
    comment.setVisibility(operation.getComment().isEmpty() ? View.GONE : View.VISIBLE);

    Currency currency = operation.getCurrency();
    // A transfer without a currency is formatted with an empty currency title.
    String from_amount = Money.formatWithCurrency(operation.getAmount(), currency == null ? "" : currency.getTitle());
    TextView from_amount_view = view.findViewById(R.id.from_amount);
    from_amount_view.setText(from_amount);

    Currency toCurrency = operation.getToCurrency();
    boolean differentCurrencies = operation.hasDifferentCurrencies();
    String to_amount = Money.formatWithCurrency(operation.getToAmount(), toCurrency != null ? toCurrency.getTitle() : "");
    TextView to_amount_view = view.findViewById(R.id.to_amount);
    // The target amount is shown only when the two sides use different currencies.
    to_amount_view.setVisibility(differentCurrencies ? View.VISIBLE : View.GONE);
    to_amount_view.setText(to_amount);
  }

  protected void onAddClicked() {
    Navigator.openTransferForm(this, null);
  }

  /**
   * Some filter option has changed
   *
   * @param f new filter
   */
  void onFilterChanged(Filter f) {
    // Unlike the period, a filter change always reloads, even if the filter is equal.
    this.filter = f;
    pushArguments();
  }

  /**
   * Some period option has changed
   *
   * @param p new period
   */
  void onPeriodChanged(DateRange p) {
    // Skips reloading when the same period comes back.
    if (period.equals(p)) {
      return;
    }
    period = p;
    pushArguments();
  }

  @Override
  protected void showData(Void result) {
    super.showData(result);
    // Keeps the header chooser showing the period the data was loaded for.
    periodView.setPeriod(period);
  }

  @Override
  protected void onContextMenuCreated(OptionsMenu menu) {
    MenuEntry edit = new MenuEntry(menu, "edit");
    edit.setTitleRes(R.string.edit);
    edit.setAction(this::onItemSelected);

    MenuEntry copy = new MenuEntry(menu, "copy");
    copy.setTitleRes(R.string.copy);
    copy.setAction(this::copyTransfer);

    MenuEntry delete = new MenuEntry(menu, "delete");
    delete.setTitleRes(R.string.delete);
    delete.setAction(this::deleteTransfer);

    // The entries are added before the base class handles the menu.
    super.onContextMenuCreated(menu);
  }

  @Override
  protected void onOptionsMenuCreated(OptionsMenu menu) {
    FilterOptions filterOptions = new FilterOptions(menu, "filter");
    filterOptions.currencyOption();
    // The account option gets its choices from the transfer service, so transferSource must be set
    // before the menu is built.
    filterOptions.accountOption(this, transferSource.fetchAll());
    filterOptions.commentOption();
    filterOptions.resetOption();
    filterOptions.setFilter(filter);
    filterOptions.setListener(this::onFilterChanged);
    filterOptions.setTitleRes(R.string.filter);
    filterOptions.setIconRes(R.drawable.ic_filter_list_white_24px);

    PeriodSelector periodSelector = new PeriodSelector(menu, "period");
    periodSelector.weekOption();
    periodSelector.monthOption();
    periodSelector.yearOption();
    periodSelector.periodSetOption();
    periodSelector.resetOption();
    // Starts from the current period and resets to the default month range.
    periodSelector.setPeriod(period);
    periodSelector.setDefaultPeriod(defaultPeriod);
    periodSelector.setListener(this::onPeriodChanged);
    periodSelector.setTitleRes(R.string.period);
    periodSelector.setIconRes(R.drawable.ic_date_range_white_24px);

    super.onOptionsMenuCreated(menu);
  }

  @Override
  protected void onViewStateReady(FabController.FabOptions options) {
    options.setVisible(true);
    options.setIconRes(R.drawable.ic_add_white_24px);
    options.setAction(this::onAddClicked);
  }

  @Override
  protected void onBeforeCreate() {
    super.onBeforeCreate();

    periodView = new PeriodChooser(getContext());
    getListView().addHeaderView(periodView);
    getListView().setHeaderDividersEnabled(false);
    getListView().setDivider(null);

    // keep the period item of the filter menu in sync with the header chooser
    periodView.setOnPeriodChanges(period -> {
      // The options menu may not exist yet, hence the null check; the "period" key matches the
      // selector created in onOptionsMenuCreated.
      SubMenuEntry subMenu = getOptionsMenu();
      if (subMenu != null) {
        ((PeriodSelector) subMenu.findChild("period")).setPeriod(period);
      }
      onPeriodChanged(period);
    });

    // A failure to add the footer is only logged, so the list still works without it.
    try {
      View textView = View.inflate(getContext(), R.layout.home_list_item_text, null);
      getListView().addFooterView(textView);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  @Override
  protected List<Operation> loadItems(Bundle args, Context context,
                                      UriChangeObserver observer) {
    // On a query error the list stays empty after handleError.
    List<Operation> operations = new ArrayList<>();
    OperationQuery query = new OperationQuery(context);
    // Period and filter come from the bundle built by pushArguments or stored in onRestoreState.
    query.setDateRange((DateRange) args.getParcelable("period"));
    query.setFilter((Filter) args.getParcelable("filter"));
    query.setListener(observer);

    try {
      operations = query.getOperations();
    } catch (Exception e) {
      handleError(e);
    }

    return operations;
  }

  @Override
  public void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);

    setTitleRes(R.string.transfers);
    setLayoutRes(R.layout.transfer_list_item);
    setEmptyText("transfer_list");

    // setup filter and period
    period = defaultPeriod = DateRangePresets.monthRange(getContext());
    filter = new Filter();
    // Arguments are created if absent, so the initial filter and period are always stored there.
    if (getArguments() == null) {
      setArguments(new Bundle());
    }
    getArguments().putParcelable("filter", filter);
    getArguments().putParcelable("period", period);
  }


  @Override
  protected void onItemSelected() {
    Operation operation = getSelectedItem();
    // Opens the transfer form to edit the selected transfer.
    Navigator.openTransferFormLegacy(this, operation.getId());
  }
}
