/*
 * Shows a form for creating or editing an income transaction. onPrepare picks the transaction's
 * source from the arguments built by the static helpers and loads it asynchronously through the
 * injected service. bindTransactionToForm then copies the transaction into the view fields.
 * saveTransaction copies the fields back, saves, and notifies content observers. The delete menu
 * entry's visibility follows whether the transaction already has an id. serviceProvider must be
 * injected before onPrepare or createBinding run, since both call it.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.IncomeFormBinding;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;

public class IncomeEditFragment extends BindingFragment<IncomeFormBinding> {

	/**
	 * Package-private so IncomeEditInjector in the same package can assign it; every fetch, save
	 * and delete goes through it.
	 */
	TransactionService serviceProvider;
	/**
	 * Kept so bindTransactionToForm can correct the delete entry's visibility when an async load
	 * finishes; null until configureOptionsMenu runs.
	 */
	private MenuEntry deleteItem;
	/**
	 * The transaction being edited; each async load replaces it, and saveTransaction mutates it in
	 * place.
	 */
	private Transaction transaction;

	/**
	 * Saved transactions are passed by id and reloaded, while null or unsaved ones travel whole as
	 * a parcelable under "source"; a null source makes onPrepare fall through to an empty form.
	 */
	public static Bundle createArgs(Transaction transaction) {
		Bundle args = new Bundle();
		if (transaction == null || transaction.isNew()) {
			args.putParcelable("source", transaction);
		} else {
			args.putLong("id", transaction.getId());
		}
		return args;
	}

	/**
	 * Asks the form to copy the stored transaction with this id as a new entry, see
	 * loadSourceTransaction.
	 */
	public static Bundle createSourceArgs(long sourceId) {
		Bundle args = new Bundle();
		args.putLong("source_id", sourceId);
		return args;
	}

	public static Bundle createIdArgs(long id) {
		Bundle args = new Bundle();
		args.putLong("id", id);
		return args;
	}

	@Override
	protected void configureOptionsMenu(OptionsMenu menu) {
		MenuEntry deleteEntry = new MenuEntry(menu, "delete");
		deleteEntry.setTitleRes(R.string.delete);
		deleteEntry.setIconRes(R.drawable.ic_delete_white_24px);
		deleteEntry.setAction(this::deleteTransaction);
		// Evaluated once against the current transaction; bindTransactionToForm updates it after a
		// load.
		deleteEntry.setVisible(isExistingTransaction());
		deleteItem = deleteEntry;

		MenuEntry saveEntry = new MenuEntry(menu, "save");
		saveEntry.setTitleRes(R.string.save);
		saveEntry.setIconRes(R.drawable.ic_save_white_24px);
		saveEntry.setAction(this::saveTransaction);
		super.configureOptionsMenu(menu);
	}

	@Override
	public void onPrepare(Bundle savedInstanceState) {
		super.onPrepare(savedInstanceState);
		startInteraction(R.string.income);
		Bundle args = getArguments();
		// Bundle.getLong returns 0 for a missing key, so 0 means no id. Checks run in the order
		// id, source, source_id, so arguments holding id=5 and source_id=7 edit transaction 5.
		long id = args == null ? 0 : args.getLong("id");
		// An empty transaction is in place so isExistingTransaction has something to check while
		// an async load is still pending.
		transaction = new Transaction();
		if (id != 0) {
			loadTransaction(id);
			return;
		}
		Transaction sourceTransaction
				= args == null ? null : (Transaction) args.getParcelable("source");
		if (sourceTransaction != null) {
			transaction = sourceTransaction;
			initFromSource(sourceTransaction);
			return;
		}
		long sourceId = args == null ? 0 : args.getLong("source_id");
		if (sourceId != 0) {
			loadSourceTransaction(sourceId);
			return;
		}
		// No argument matched, so the empty new transaction is shown.
		bindTransactionToForm();
	}

	private boolean isExistingTransaction() {
		return !transaction.isNew();
	}

	private void initFromSource(Transaction sourceTransaction) {
		// Clearing the id makes the copy count as new, so saving creates a record rather than
		// overwriting the source.
		sourceTransaction.setId(0L);
		// The form is bound only once the resolved transaction arrives; on error it is left
		// unbound and handleError runs.
		SingleResultLiveData.create(serviceProvider.resolveReferences(sourceTransaction))
				.observe(this, result -> {
					if (!result.isSuccess()) {
						handleError(result.getError());
						return;
					}
					transaction = result.getValue();
					bindTransactionToForm();
				});
	}

	private void loadTransaction(long id) {
		SingleResultLiveData.create(serviceProvider.fetch(id))
				.observe(this, result -> {
					if (!result.isSuccess()) {
						handleError(result.getError());
						return;
					}
					transaction = result.getValue();
					bindTransactionToForm();
				});
	}

	private void loadSourceTransaction(long sourceId) {
		SingleResultLiveData.create(serviceProvider.fetch(sourceId))
				.observe(this, result -> {
					if (!result.isSuccess()) {
						handleError(result.getError());
						return;
					}
					// the loaded entry becomes a new one: no id, no date
					transaction = result.getValue();
					// Id 0 makes it new and a null date lets setDateOrNow show the current date.
					transaction.setId(0L);
					transaction.setDate(null);
					bindTransactionToForm();
				});
	}

	private void bindTransactionToForm() {
		IncomeFormBinding b = getBinding();
		b.account.selectValue(transaction.getAccount());
		b.category.bind(this, 0, OperationType.Income);
		b.category.loadCategories(transaction.getCategoryId());
		b.amount.setAmount(transaction.getAmount());
		b.date.setDateOrNow(transaction.getDate());
		b.comment.setText(transaction.getDescription());
		// A load can finish before the menu exists; in that case configureOptionsMenu sets the
		// visibility itself.
		if (deleteItem != null) {
			deleteItem.setVisible(isExistingTransaction());
		}
	}

	private void saveTransaction() {
		// Stops before any form value is written into the transaction when a field fails
		// validation.
		if (!getValidator().allValid()) {
			return;
		}
		IncomeFormBinding b = getBinding();
		transaction.setAccount(b.account.getValue());
		transaction.setCategoryId(b.category.getCategoryId());
		transaction.setAmount(b.amount.getAmount());
		transaction.setDate(b.date.getDateOrNow());
		// Trimmed so leading or trailing whitespace is not stored.
		transaction.setDescription(b.comment.getText().toString().trim());
		UiHelper.showProgress(getContext());
		CompletableLiveData.create(serviceProvider.save(transaction))
				.observe(this, result -> {
					// Dismissed before the success check, so the progress indicator closes on
					// failure as well.
					UiHelper.dismissProgress();
					if (!result.isSuccess()) {
						handleError(result.getError());
						return;
					}
					Activity activity = getActivity();
					if (activity != null) {
						// Hands the saved transaction back to whatever started the hosting
						// activity, then notifies both the operations and accounts URIs so
						// observers of either reload.
						activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", transaction));
						ContentResolver resolver = activity.getContentResolver();
						if (resolver != null) {
							resolver.notifyChange(ProviderUris.OPERATIONS_URI, null);
							resolver.notifyChange(ProviderUris.ACCOUNTS_URI, null);
						}
					}
					// Runs only after a successful save.
					reloadInteractions();
				});
	}

	private void deleteTransaction() {
		// The confirm dialog receives the service, the transaction and a title function;
		// reloadInteractions is the callback set for when the user confirms.
		DialogAction deleteAction = new DeleteConfirm<>(this, serviceProvider, transaction, Transaction::getTitle);
		deleteAction.setOnConfirm(this::reloadInteractions);
		deleteAction.run();
	}

	@Override
	protected IncomeFormBinding createBinding() {
		IncomeFormBinding b = IncomeFormBinding.inflate(getLayoutInflater());
		// Pressing Done on the comment keyboard saves and returns true to consume the action; any
		// other action is left to the default handling.
		b.comment.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				saveTransaction();
				return true;
			}
			return false;
		});
		// Each emitted result replaces the account options; an error result leaves the current
		// options unchanged.
		ObservableResultLiveData.from(serviceProvider.fetchAll())
				.observe(this, result -> {
					if (!result.isSuccess()) {
						handleError(result.getError());
						return;
					}
					b.account.setOptions(result.getValue());
				});
		// The picker's add action opens the account form for a result, passing null as its extra
		// argument.
		b.account.showPicker(R.string.addAccount, this, (fragment, requestCode)
				-> Navigator.openAccountFormForResult(fragment, requestCode, null));
		return b;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the category view can handle results of screens it started.
		getBinding().category.onActivityResult(requestCode, resultCode, data);
	}
}
