/*
 * Shows the accounts of one type, code 0 or 1 as set by operatingArguments or savingArguments, in
 * a list whose header holds per-currency balance totals. onRestoreState subscribes to the
 * repository's fetch for that type; each emission replaces the adapter items and recomputes the
 * totals. Context menu entries act on the selected record: edit it, list its operations, open a
 * transfer with it as source or destination, or open the delete warning. The floating button
 * shares the edit path, and the reorder entry toggles selection mode, with onSelectionChanged
 * passing the list to the repository's reorder.
 */
package ru.quabenix.financialarchitect.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.binding.AccountTotalListItemBinding;
import ru.quabenix.financialarchitect.binding.BasicAccountListItemBinding;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;

public class AccountListFragment extends RecyclerFragment<AccountRecord, BasicAccountListItemBinding> {

	/**
	 * Read from the arguments in onRestoreState; 0 selects the operating title and any other value
	 * the saving title, and new records get this type.
	 */
	private byte accountType;
	/**
	 * Created in onPrepareAdapter; renderTotals writes into it, so totals can only be drawn after
	 * that call.
	 */
	private AccountTotalListItemBinding summaryBinding;
	BasicAccountService repository;

	public static Bundle operatingArguments() {
		Bundle data = new Bundle();
		data.putByte("account_type", (byte) 0);
		return data;
	}

	public static Bundle savingArguments() {
		Bundle data = new Bundle();
		data.putByte("account_type", (byte) 1);
		return data;
	}

	private void openOperationList() {
		AccountRecord account = getSelectedItem();
		Navigator.openAllOperationsList(this, account.getId(), account.getTitle());
	}

	private void confirmAccountDelete() {
		new AccountMoveWarning(this, errorHandler, repository, getSelectedItem()).run();
	}

	/**
	 * from true makes the account the source, false the destination; with no selection an empty
	 * transfer form opens.
	 */
	private void openTransferDialog(boolean from) {
		AccountRecord account = getSelectedItem();
		Transaction operation = new Transaction();
		if (account != null) {
			if (from) operation.setAccount(account);
			else operation.setToAccount(account);
		}
		Navigator.openTransferForm(this, operation);
	}

	private void updateTotals() {
		DraggableListAdapter<AccountRecord, ?> accountListAdapter = getAdapter();
		// A missing or empty adapter gives an empty map, so the header is cleared without asking
		// the repository.
		Map<Currency, Long> sums = !(accountListAdapter == null || accountListAdapter.getItems().isEmpty())
				? repository.sumBalanceByBank(accountListAdapter.getItems())
				: new HashMap<>();
		renderTotals(sums);
	}

	// Shows one line per currency with a non-zero total.
	private void renderTotals(Map<Currency, Long> sums) {
		// Example: sums {A: 1500, B: 0} yield one line for A; null and zero sums are skipped, and
		// line order follows the map's key order.
		List<String> lines = new ArrayList<>();
		for (Currency currency : sums.keySet()) {
			Long sum = sums.get(currency);
			if (sum != null && sum != 0) {
				lines.add(Money.formatWithCurrency(sum, currency.getTitle()));
			}
		}
		// Clearing first keeps repeated calls from stacking old lines under the header.
		summaryBinding.values.removeAllViews();
		for (String label : lines) {
			TextView view = (TextView) View.inflate(getContext(), R.layout.item_text, null);
			view.setText(label);
			summaryBinding.values.addView(view);
		}
	}

	@Override
	protected void toggleSelection() {
		super.toggleSelection();
		// Flips the reorder entry after the base toggle, starting from the isSelectionMode() value
		// set in configureOptionsMenu.
		MenuEntry menuItem = getOptionsMenu().findChild("reorder");
		menuItem.setEnabled(!menuItem.isEnabled());
	}

	@Override
	protected void bindViewHolder(ItemHolder<BasicAccountListItemBinding> holder, AccountRecord item) {
		BasicAccountListItemBinding binding = holder.getBinding();
		binding.title.setText(item.getTitle());
		Currency currency = item.getBank();
		// A record without a currency gets an empty currency label.
		binding.balance.setText(Money.formatWithCurrency(item.getBalance(), currency == null ? "" : currency.getTitle()));
		Context context = getContext();
		// With no context the method returns before recoloring, so a reused row can keep the
		// colors of its previous item.
		if (context == null) return;
		// Closed accounts use the secondary text color for both title and balance; open ones use
		// the primary.
		int color = LocaleContextWrapper.resolveColor(context, R.attr.primaryText);
		if (item.isClosed()) {
			color = LocaleContextWrapper.resolveColor(context, R.attr.secondaryText);
		}
		binding.title.setTextColor(color);
		binding.balance.setTextColor(color);
	}

	@Override
	protected BasicAccountListItemBinding createView(ViewGroup parent, int viewType) {
		return BasicAccountListItemBinding.inflate(getLayoutInflater(), parent, false);
	}

	@Override
	protected ItemHolder<BasicAccountListItemBinding> createHolder(ViewGroup parent, int viewType) {
		BasicAccountListItemBinding binding = createView(parent, viewType);
		ItemHolder<BasicAccountListItemBinding> holder = new ItemHolder<>(binding);
		// Assigns the row's handle view to the holder, which the plain binding from createView
		// does not do.
		holder.handle = binding.handle;
		return holder;
	}

	@Override
	protected void configureContextMenu(OptionsMenu optionsMenu) {
		MenuEntry editItem = new MenuEntry(optionsMenu, "edit");
		editItem.setTitleRes(R.string.edit);
		// Edit reuses onItemSelected, the same path as the floating button.
		editItem.setAction(this::onItemSelected);

		MenuEntry allOperations = new MenuEntry(optionsMenu, "allOperationList");
		allOperations.setTitleRes(R.string.accountTransactions);
		allOperations.setAction(this::openOperationList);

		MenuEntry transferFromItem = new MenuEntry(optionsMenu, "transferFrom");
		transferFromItem.setTitleRes(R.string.transferFrom);
		transferFromItem.setAction(() -> openTransferDialog(true));

		MenuEntry transferToItem = new MenuEntry(optionsMenu, "transferTo");
		transferToItem.setTitleRes(R.string.transferTo);
		transferToItem.setAction(() -> openTransferDialog(false));

		MenuEntry deleteItem = new MenuEntry(optionsMenu, "delete");
		deleteItem.setTitleRes(R.string.delete);
		deleteItem.setAction(this::confirmAccountDelete);

		super.configureContextMenu(optionsMenu);
	}

	@Override
	protected void configureOptionsMenu(OptionsMenu optionsMenu) {
		MenuEntry reorderItem = new MenuEntry(optionsMenu, "reorder");
		reorderItem.setTitleRes(R.string.reorder);
		reorderItem.setIconRes(R.drawable.ic_swap_vert_black_24px);
		reorderItem.setAction(this::toggleSelection);
		reorderItem.setEnabled(isSelectionMode());

		super.configureOptionsMenu(optionsMenu);
	}

	@Override
	protected void configureToolbar(FabController.FabOptions fabOptions) {
		fabOptions.setVisible(true);
		fabOptions.setIconRes(R.drawable.ic_add_white_24px);
		// onItemSelected creates a new record only when getSelectedItem returns null.
		fabOptions.setAction(this::onItemSelected);
	}

	@Override
	protected void onPrepareAdapter() {
		super.onPrepareAdapter();
		final Context context = getContext();
		summaryBinding = AccountTotalListItemBinding.inflate(getLayoutInflater());
		summaryBinding.title.setText(R.string.total);
		// The summary goes above a divider; updateTotals then draws whatever the adapter holds at
		// this point, an empty map when it has no items.
		addHeader(summaryBinding.getRoot());
		addHeader(View.inflate(context, R.layout.divider, null));
		updateTotals();
		// A failure to add the footer is logged and the list is built without it.
		try {
			addFooter(View.inflate(getContext(), R.layout.bottom_gap, null));
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	public void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		Bundle arguments = getArguments();
		accountType = arguments == null ? (byte) 0 : arguments.getByte("account_type");
		startInteraction(accountType == 0
				? R.string.operatingAccounts
				: R.string.savingAccounts);
		// The observer stays attached for the fragment's lifecycle, so each later emission also
		// refreshes the items and totals; errors go to errorHandler with the current context.
		ObservableResultLiveData.<List<AccountRecord>>from(repository.fetchByType(accountType))
								.observe(this, result -> {
									if (result.isSuccess()) {
										getAdapter().replaceItems(result.getValue());
										updateTotals();
									} else {
										errorHandler.handle(getContext(), result.getError());
									}
								});
	}

	@Override
	protected void onItemSelected() {
		AccountRecord account = getSelectedItem();
		if (account == null) {
			account = new AccountRecord();
			// A new record takes the list's type so the form opens with a matching type.
			account.setType(accountType);
		}
		Navigator.openAccountForm(this, account);
	}

	@Override
	protected void onSelectionChanged(List<AccountRecord> selection) {
		// Only failures of the reorder are acted on.
		CompletableLiveData.create(repository.reorder(selection))
						   .observe(this, result -> {
							   if (!result.isSuccess()) {
								   handleError(result.getError());
							   }
						   });
	}
}
