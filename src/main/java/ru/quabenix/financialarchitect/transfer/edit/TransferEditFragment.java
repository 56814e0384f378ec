/*
 * Edits a transfer between two accounts. onPrepare reads its arguments and chooses one of four
 * starts: load a stored transfer by id, copy a passed source as a new record, load a stored one as
 * a template, or begin blank. Each start ends in fillForm, which pushes the shared transfer field
 * into the binding. saveTransfer goes the other way: it validates the form, copies it back into
 * transfer, saves through the repository, then publishes the result and change notifications.
 * TransferEditInjector must set the repository first, because createBinding and every load use it.
 */
package ru.quabenix.financialarchitect.transfer.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.TransferFormBinding;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.fragment.ChildValidator;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountSpinnerWidget;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class TransferEditFragment extends BindingFragment<TransferFormBinding> {
    /**
     * Package-private so that TransferEditInjector can assign it. It is null until that happens.
     */
    TransferService repository;
    /**
     * The record behind the form. Each async load replaces it. onPrepare assigns a fresh
     * Transaction before starting any load, so it is non-null after onPrepare.
     */
    private Transaction transfer;
    /**
     * Kept so fillForm can update delete visibility after an async load completes. It stays null
     * until configureOptionsMenu runs, and fillForm checks for that.
     */
    private MenuEntry deleteMenuItem;

    /**
     * onPrepare reads "source_id" only when "id" is 0 or absent and no "source" parcelable is
     * present.
     */
    public static Bundle sourceArguments(long sourceId) {
        Bundle args = new Bundle();
        args.putLong("source_id", sourceId);
        return args;
    }

    /**
     * onPrepare treats an id of 0 as absent, so idArguments(0) opens a blank form.
     */
    public static Bundle idArguments(long id) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        return args;
    }

    private void loadTransfer(long id) {
        // The observer is tied to this fragment's lifecycle. On failure, handleError runs,
        // transfer stays the blank placeholder, and the form is not filled.
        SingleResultLiveData.create(repository.fetch(id)).observe(this, it -> {
            if (!it.isSuccess()) {
                handleError(it.getError());
                return;
            }

            this.transfer = it.getValue();
            fillForm();
        });
    }

    // Loads an existing transfer as a template: id and date are reset so it is stored as a new one
    private void loadSourceTransfer(long id) {

        SingleResultLiveData.create(repository.fetch(id)).observe(this, it -> {
            if (!it.isSuccess()) {
                handleError(it.getError());
                return;
            }

            this.transfer = it.getValue();
            this.transfer.setId(0);
            this.transfer.setDate(null);
            fillForm();
        });
    }

    private void confirmDelete() {
        // The title function supplies the text shown for the transfer. reloadInteractions runs
        // only after the action reports confirmation.
        DialogAction action = new DeleteConfirm<>(this, repository, transfer, v -> v.getTitle());
        action.setOnConfirm(this::reloadInteractions);
        action.run();
    }

    private void saveTransfer() {
        // Invalid input stops the save before any form value is copied into transfer.
        if (!getValidator().allValid()) {
            return;
        }
        TransferFormBinding form = getBinding();
        transfer.setAccount(form.fromAccount.getValue());
        transfer.setAmount(form.fromAmount.getAmount());
        transfer.setToAccount(form.toAccount.getValue());
        // When isTransfer() is false, the source amount doubles as the target amount. For example,
        // a from-amount of 100 gives a toAmount of 100, and the toAmount field is ignored.
        transfer.setToAmount((transfer.isTransfer() ? form.toAmount : form.fromAmount).getAmount());
        //noinspection ConstantConditions
        transfer.setDate(form.date.getDateOrNow());
        transfer.setComment(form.comment.getText().toString().trim());
        // The progress indicator is dismissed first in the callback, on both success and failure.
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(repository.save(transfer))
                .observe(this, result -> {
                    UiHelper.dismissProgress();
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    // The fragment may have detached before the save completes. In that case the
                    // result and notifications are skipped, but reloadInteractions still runs.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", transfer));
                        ContentResolver resolver = activity.getContentResolver();
                        if (resolver != null) {
                            // Both URIs are notified, so observers of transfer lists and of
                            // account lists are each told to reload.
                            resolver.notifyChange(ProviderUris.TRANSFERS_URI, null);
                            resolver.notifyChange(ProviderUris.ACCOUNTS_URI, null);
                        }
                    }

                    reloadInteractions();
                });
    }

    public static Bundle createArguments(Transaction transfer) {
        Bundle result = new Bundle();
        // A null or new transfer is passed whole as the "source" parcelable. onPrepare treats null
        // as absent and opens a blank form. A stored transfer passes only its id and is fetched
        // again.
        if (transfer == null || transfer.isNew()) {
            result.putParcelable("source", transfer);
        } else {
            result.putLong("id", transfer.getId());
        }

        return result;
    }

    /**
     * Decides whether the delete entry is shown, both in configureOptionsMenu and after each
     * fillForm.
     */
    private boolean isPersisted() {
        return !transfer.isNew();
    }

    /**
     * Resolves the source's accounts and edits it as a new record (id 0). The form stays unfilled
     * until the accounts are resolved. setId also changes the object already held in transfer.
     */
    private void copyTransfer(Transaction source) {
        source.setId(0);
        SingleResultLiveData.create(repository.resolveAccounts(source)).observe(this, it -> {
            if (!it.isSuccess()) {
                handleError(it.getError());
                return;
            }
            TransferEditFragment.this.transfer = it.getValue();
            fillForm();
        });
    }

    /**
     * Requires the binding to exist already. Every field is overwritten from transfer, and delete
     * visibility is then re-derived because a load may have changed isNew.
     */
    private void fillForm() {
        TransferFormBinding binding = getBinding();

        binding.fromAccount.selectValue(transfer.getAccount());
        binding.fromAmount.setAmount(transfer.getAmount());
        binding.toAccount.selectValue(transfer.getToAccount());
        binding.toAmount.setAmount(transfer.getToAmount());
        binding.date.setDateOrNow(transfer.getDate());
        binding.comment.setText(transfer.getComment());

        if (deleteMenuItem != null) {
            deleteMenuItem.setVisible(isPersisted());
        }
    }

    private boolean hasDifferentAccounts(AccountSpinnerWidget fromAccount, AccountSpinnerWidget toAccount) {
        // Compares the banks of the selected records, not the records themselves. It returns false
        // when either selection is null or the source bank is null. Two accounts at the same bank
        // give false, so the target amount becomes optional and hidden.
        Record fromValue = fromAccount.getValue();
        Record toValue = toAccount.getValue();
        return fromValue != null && toValue != null
                && fromValue.getBank() != null && !fromValue.getBank().equals(toValue.getBank());
    }

    @Override
    protected ChildValidator createValidator() {
        TransferFormBinding binding = getBinding();
        return new ChildValidator(binding.getRoot()) {
            @Override
            public boolean allValid() {
                // Errors from an earlier failed attempt are cleared before checking, so they do
                // not linger once the input is fixed.
                binding.fromAccountLayout.setErrorEnabled(false);
                binding.toAccountLayout.setErrorEnabled(false);
                if (!super.allValid()) {
                    return false;
                }
                // This runs only after the base checks pass. Choosing the same record on both
                // sides marks both layouts with the same error.
                if (binding.fromAccount.getValue().equals(binding.toAccount.getValue())) {
                    Context context = binding.fromAccount.getContext();
                    binding.fromAccountLayout.setErrorEnabled(true);
                    binding.toAccountLayout.setErrorEnabled(true);
                    binding.fromAccountLayout.setError(context.getString(R.string.selectDifferentAccounts));
                    binding.toAccountLayout.setError(context.getString(R.string.selectDifferentAccounts));
                    return false;
                }
                return true;
            }
        };
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        // The entry is stored in deleteMenuItem so its visibility can follow later loads. It
        // starts hidden for a new transfer.
        MenuEntry deleteEntry = new MenuEntry(menu, "delete");
        deleteEntry.setTitleRes(R.string.delete);
        deleteEntry.setIconRes(R.drawable.ic_delete_white_24px);
        deleteEntry.setAction(this::confirmDelete);
        deleteEntry.setVisible(isPersisted());
        this.deleteMenuItem = deleteEntry;
        MenuEntry saveEntry = new MenuEntry(menu, "save");
        saveEntry.setTitleRes(R.string.save);
        saveEntry.setIconRes(R.drawable.ic_save_white_24px);
        saveEntry.setAction(this::saveTransfer);
        // The base configuration runs after both entries are added.
        super.configureOptionsMenu(menu);
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        startInteraction(R.string.transfer);

        Bundle arguments = getArguments();
        // A missing bundle or missing key both yield 0, which means "no stored transfer".
        long id = arguments == null ? 0 : arguments.getLong("id");

        // This placeholder serves the blank path and stands in while async loads are pending.
        this.transfer = new Transaction();

        if (id != 0) {
            loadTransfer(id);
        } else {
            Transaction source = arguments == null ? null : arguments.getParcelable("source");
            if (source != null) {
                // The source is held at once so transfer is never null. copyTransfer replaces it
                // once the accounts are resolved.
                this.transfer = source;
                copyTransfer(source);
            } else {
                long sourceId = arguments == null ? 0 : arguments.getLong("source_id");
                if (sourceId != 0) {
                    loadSourceTransfer(sourceId);
                } else {
                    fillForm();
                }
            }
        }
    }

    @Override
    protected TransferFormBinding createBinding() {
        TransferFormBinding binding = TransferFormBinding.inflate(getLayoutInflater());
        // The initial value is computed before fetchAll delivers any account options. Afterward
        // the listener keeps it current.
        binding.toAmount.setAllowEmpty(!hasDifferentAccounts(binding.fromAccount, binding.toAccount));
        // The target amount is shown and required only when the selected accounts differ
        AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both spinners share this listener, so changing either one recomputes visibility
                // and whether the target amount is required.
                boolean differentAccounts = hasDifferentAccounts(binding.fromAccount, binding.toAccount);
                binding.toAmount.setAllowEmpty(!differentAccounts);
                binding.toAmountRow.setVisibility(differentAccounts ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        binding.fromAccount.setOnItemSelectedListener(accountSelectedListener);
        binding.toAccount.setOnItemSelectedListener(accountSelectedListener);

        // Pressing Done on the comment field saves the same way the save menu entry does.
        binding.comment.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveTransfer();
                return true;
            }
            return false;
        });
        // Each emission replaces the options of both spinners with the same list.
        ObservableResultLiveData.from(repository.fetchAll()).observe(this, it -> {
            if (!it.isSuccess()) {
                handleError(it.getError());
                return;
            }
            binding.fromAccount.setOptions(it.getValue());
            binding.toAccount.setOptions(it.getValue());
        });
        // Each spinner offers an "add account" choice that opens the account form for a result,
        // with no preset account.
        binding.fromAccount.showPicker(R.string.addAccount, this,
                (fragment, requestCode) -> Navigator.openAccountFormForResult(fragment, requestCode, null));
        binding.toAccount.showPicker(R.string.addAccount, this,
                (fragment, requestCode) -> Navigator.openAccountFormForResult(fragment, requestCode, null));
        return binding;
    }
}
