/*
 * Lets the user create or edit one account record. onPrepare reads the id and type that
 * createArguments packs, starts with a fresh record carrying that type, and either loads the
 * stored record by id or fills the form at once. populateFields copies the record into the form
 * widgets and asks the repository whether the record exists, which decides if the currency picker
 * is enabled. saveAccount validates the form, copies the widgets back into the same record and
 * saves it; on success it hands the record to the host activity as the "result" extra and notifies
 * the accounts URI.
 */
package ru.quabenix.financialarchitect.account.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.BasicAccountFormBinding;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class AccountEditFragment extends BindingFragment<BasicAccountFormBinding> {

	private MenuEntry deleteItem;
	private AccountRecord account;
	BasicAccountService repository;

	/**
	 * Writes the two keys onPrepare reads; a null account gives an empty bundle, which onPrepare
	 * treats as id 0, a new record of type 0.
	 */
	public static Bundle createArguments(AccountRecord account) {
		Bundle data = new Bundle();
		if (account != null) {
			data.putLong("id", account.getId());
			data.putByte("account_type", account.getType());
		}
		return data;
	}

	/**
	 * The delete entry is kept in a field so populateFields can recompute its visibility once a
	 * load has replaced the placeholder record.
	 */
	@Override
	protected void configureOptionsMenu(OptionsMenu optionsMenu) {
		deleteItem = new MenuEntry(optionsMenu, "delete");
		deleteItem.setTitleRes(R.string.delete);
		deleteItem.setIconRes(R.drawable.ic_delete_white_24px);
		deleteItem.setAction(this::deleteAccount);
		deleteItem.setVisible(canDelete());

		MenuEntry saveItem = new MenuEntry(optionsMenu, "save");
		saveItem.setTitleRes(R.string.save);
		saveItem.setIconRes(R.drawable.ic_save_white_24px);
		saveItem.setAction(this::saveAccount);

		super.configureOptionsMenu(optionsMenu);
	}

	private boolean canDelete() {
		return !account.isUnsaved();
	}

	/**
	 * The result arrives through a lifecycle-bound observer; on success the loaded record replaces
	 * the placeholder from onPrepare before the form is filled, and on failure the form is left
	 * unfilled.
	 */
	private void loadAccount(long accountId) {
		SingleResultLiveData.create(repository.fetchById(accountId))
							.observe(this, account -> {
								if (account.isSuccess()) {
									this.account = account.getValue();
									populateFields();
								} else {
									handleError(account.getError());
								}
							});
	}

	/**
	 * After the user confirms, reloadInteractions runs.
	 */
	private void deleteAccount() {
		AccountMoveWarning deleteWarning = new AccountMoveWarning(this, errorHandler, repository, account);
		deleteWarning.setOnConfirm(this::reloadInteractions);
		deleteWarning.run();
	}

	/**
	 * An invalid form returns before the record is changed. The type is the spinner position cast
	 * to a byte, matching populateFields, which selects the position equal to the stored type.
	 */
	private void saveAccount() {
		if (!getValidator().allValid()) return;
		BasicAccountFormBinding binding = getBinding();
		account.setTitle(binding.title.getTextString());
		account.setType((byte) binding.type.getSelectedItemPosition());
		account.setBankId(binding.currency.getCurrencyId());
		account.setBalance(binding.balance.getAmount());
		account.setClosed(binding.closed.isChecked());
		// The progress indicator is dismissed first in the observer, so it closes on both success
		// and failure.
		UiHelper.showProgress(getContext());
		CompletableLiveData.create(repository.save(account))
						   .observe(this, result -> {
							   UiHelper.dismissProgress();
							   if (result.isSuccess()) {
								   Activity activity = getActivity();
								   if (activity != null) {
									   activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", account));
									   ContentResolver resolver = activity.getContentResolver();
									   if (resolver != null) resolver.notifyChange(ProviderUris.ACCOUNTS_URI, null);
								   }
								   reloadInteractions();
							   } else {
								   handleError(result.getError());
							   }
						   });
	}

	private void populateFields() {
		final BasicAccountFormBinding binding = getBinding();
		// Either the IME Done action or an Enter key event on the balance field saves; event is
		// null for plain IME actions, hence the check, and returning true consumes the action.
		binding.balance.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				saveAccount();
				return true;
			}
			return false;
		});
		binding.title.setText(account.getTitle());
		binding.currency.loadCurrencies(this, account.getBankId());
		binding.type.setSelection(account.getType());
		binding.balance.setAmount(account.getBalance());
		binding.closed.setChecked(account.isClosed());
		// The currency can only be changed while the check reports false.
		SingleResultLiveData.create(repository.exists(account))
							.observe(this, result -> {
								// A failed check also locks the currency picker.
								if (result.isSuccess()) {
									binding.currency.setEnabled(!result.getValue());
								} else {
									binding.currency.setEnabled(false);
									handleError(result.getError());
								}
							});
		// The entry is null if the menu is not configured yet; configureOptionsMenu then sets the
		// visibility itself.
		if (deleteItem != null) {
			deleteItem.setVisible(canDelete());
		}
	}

	@Override
	protected BasicAccountFormBinding createBinding() {
		return BasicAccountFormBinding.inflate(getLayoutInflater());
	}

	@Override
	public void onPrepare(Bundle savedState) {
		super.onPrepare(savedState);
		startInteraction(R.string.account);
		final Bundle data = getArguments();
		// Absent arguments or an id of 0 both mean a new account.
		long accountId = data == null ? 0 : data.getLong("id");
		// A placeholder exists even when an id is given, so account is non-null while the load is
		// pending.
		account = new AccountRecord();
		account.setType(data == null ? (byte) 0 : data.getByte("account_type"));
		if (accountId != 0) {
			loadAccount(accountId);
		} else {
			populateFields();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BasicAccountFormBinding binding = getBinding();
		// Every result is forwarded to the currency widget without filtering by request code.
		binding.currency.onActivityResult(requestCode, resultCode, data);
	}
}
