/*
 * A form screen for creating or editing one credit card account. onPrepare starts with a blank
 * CreditCardAccount and fills the form. When the arguments carry a nonzero "id", it then fetches
 * that card and fills the form again once it arrives. Text watchers on the arrears and limit
 * fields write each edit straight into the held account and refresh the read-only remaining-limit
 * field from getAvailableCredit. The options menu offers save, which validates, copies every field
 * into the account and persists it, and delete, visible only for an existing card, which goes
 * through CreditCardDeleteBlocker; both then reload interactions.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.binding.CreditCardFormBinding;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class CreditCardEditFragment extends BindingFragment<CreditCardFormBinding> {
    /**
     * Package-private so CreditCardEditFragmentHelper can assign it. It must be set before any
     * load, save or delete runs.
     */
    CreditCardService repository;
    private CreditCardAccount debt;
    /**
     * Kept so fillForm can update delete visibility after an asynchronous load. It is null until
     * configureOptionsMenu has run.
     */
    private MenuEntry deleteAction;

    private void deleteCreditCard() {
        // The repository itself is handed to the blocker as the delete action, so confirming calls
        // into the service with this account.
        DialogAction action = new CreditCardDeleteBlocker(this, errorHandler, repository, debt);
        action.setOnConfirm(this::reloadInteractions);
        action.run();
    }

    private void saveCreditCard() {
        // Nothing is written to the account or saved unless every field passes validation.
        if (!getValidator().allValid()) return;
        CreditCardFormBinding binding = getBinding();
        debt.setTitle(binding.title.getTextString());
        debt.setCurrencyId(binding.currency.getCurrencyId());
        // The watchers already copy arrears and limit on each edit; copying them again here keeps
        // the saved account in step with every field.
        debt.setAmount(binding.arrears.getAmount());
        debt.setCreditCardLimit(binding.limit.getAmount());
        debt.setClosed(binding.closed.isChecked());
        // The progress indicator is dismissed before the result is checked, so it closes on
        // failure as well as success.
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(repository.save(debt))
                .observe(this, result -> {
                    UiHelper.dismissProgress();
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }
                    reloadInteractions();
                });
    }

    /**
     * A null choice yields an empty bundle, which onPrepare reads as id 0 and treats as a new
     * card.
     */
    public static Bundle createArguments(CreditCardAccount choice) {
        Bundle bundle = new Bundle();
        if (choice != null) {
            bundle.putLong("id", choice.getId());
        }
        return bundle;
    }

    private boolean isExisting() {
        return !debt.isNew();
    }

    private void fillForm() {
        CreditCardFormBinding binding = getBinding();
        binding.title.setText(debt.getTitle());
        binding.currency.loadCurrencies(this, debt.getCurrencyId());
        binding.arrears.setAmount(debt.getAmount());
        binding.limit.setAmount(debt.getCreditCardLimit());
        binding.restOfLimit.setAmount(debt.getAvailableCredit());
        binding.closed.setChecked(debt.isClosed());
        // deleteAction is null until the options menu is configured, so fillForm can safely run
        // before the menu exists.
        if (deleteAction != null)
            deleteAction.setVisible(isExisting());
    }

    /**
     * On failure the error is handled and the form keeps the blank account it already shows.
     */
    private void loadDebt(long creditId) {
        SingleResultLiveData.create(repository.fetchById(creditId))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }
                    debt = result.getValue();
                    fillForm();
                });
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        MenuEntry delete = new MenuEntry(menu, "delete");
        delete.setTitleRes(R.string.delete);
        delete.setIconRes(R.drawable.ic_delete_white_24px);
        delete.setAction(this::deleteCreditCard);
        // isExisting reads debt, so this expects onPrepare to have assigned it already. fillForm
        // corrects the visibility once a load finishes.
        delete.setVisible(isExisting());
        deleteAction = delete;
        MenuEntry save = new MenuEntry(menu, "save");
        save.setTitleRes(R.string.save);
        save.setIconRes(R.drawable.ic_save_white_24px);
        save.setAction(this::saveCreditCard);
        super.configureOptionsMenu(menu);
    }

    @Override
    public void onPrepare(Bundle state) {
        super.onPrepare(state);
        startInteraction(R.string.debts__credit_card);
        Bundle arguments = getArguments();
        // Missing arguments and a missing "id" key both give 0, which means a new card and no
        // fetch.
        long creditId = arguments == null ? 0 : arguments.getLong("id");
        // A blank account is created first so that the form and the watchers always have an object
        // to read and write, even while a fetch is pending.
        debt = new CreditCardAccount();
        fillForm();
        if (creditId != 0) {
            loadDebt(creditId);
        }
    }

    @Override
    protected CreditCardFormBinding createBinding() {
        final CreditCardFormBinding binding = CreditCardFormBinding.inflate(getLayoutInflater());
        // Each change to arrears is stored into debt at once, so the remaining-limit field always
        // reflects the current arrears and limit together.
        binding.arrears.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                debt.setAmount(binding.arrears.getAmount());
                binding.restOfLimit.setAmount(debt.getAvailableCredit());
            }
        });
        binding.limit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                debt.setCreditCardLimit(binding.limit.getAmount());
                binding.restOfLimit.setAmount(debt.getAvailableCredit());
            }
        });
        return binding;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the currency field as well as to the base class.
        getBinding().currency.onActivityResult(requestCode, resultCode, data);
    }
}
