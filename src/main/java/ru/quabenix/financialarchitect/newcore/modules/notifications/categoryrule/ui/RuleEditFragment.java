/*
 * Shows a form for creating or editing one account recognition rule: a key text plus either an
 * account or a skip flag. onPrepare reads the id argument, and when it is non-zero, loadRule
 * fetches the rule and fills the form; otherwise a blank rule is edited. createBinding fills the
 * account choices and wires the skip checkbox to updateForm. saveRule copies the form back into
 * currentRule and inserts it, and deleteRule asks for confirmation; both call reloadInteractions
 * when they finish.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui;

import android.os.Bundle;
import android.view.View;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.binding.AccountRecognitionRuleFormBinding;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public class RuleEditFragment extends BindingFragment<AccountRecognitionRuleFormBinding> {
    AccountRecognitionRepository repository;
    /**
     * Starts as a blank rule and is replaced by the loaded one, so save and delete act on
     * whichever object is current.
     */
    private AccountRecognitionRule currentRule;

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        MenuEntry deleteEntry = new MenuEntry(menu, "delete");
        deleteEntry.setTitleRes(R.string.delete);
        deleteEntry.setIconRes(R.drawable.ic_delete_white_24px);
        deleteEntry.setAction(this::deleteRule);
        MenuEntry saveEntry = new MenuEntry(menu, "save");
        saveEntry.setTitleRes(R.string.save);
        saveEntry.setIconRes(R.drawable.ic_save_white_24px);
        saveEntry.setAction(this::saveRule);

        super.configureOptionsMenu(menu);
    }

    @Override
    public void onPrepare(Bundle arguments) {
        super.onPrepare(arguments);

        startInteraction(R.string.recognitionRule);

        Bundle args = getArguments();
        // Missing arguments and an id of 0 both mean a new rule.
        long id = args == null ? 0 : args.getLong("id");
        currentRule = new AccountRecognitionRule();

        if (id != 0) {
            loadRule(id);
        }
    }

    private void loadRule(long id) {
        SingleResultLiveData.create(repository.getRuleById(id))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    // The loaded object replaces the blank rule, so a later save writes back under
                    // the same id.
                    currentRule = result.getValue();
                    AccountRecognitionRuleFormBinding binding = getBinding();
                    binding.name.setText(currentRule.getKey());
                    Record account = currentRule.getAccount();
                    // Skip is detected by reference identity with the repository's skipAccount.
                    // The account picker is then cleared, because a skipped rule shows no account.
                    boolean skip = account == repository.skipAccount;
                    binding.skip.setChecked(skip);
                    binding.account.selectValue(skip ? null : account);

                    // setChecked fires the listener only when the state changes, so this call also
                    // syncs the row visibility when the checkbox stays as it was.
                    updateForm(binding);
                });
    }

    private void deleteRule() {
        DialogAction deleteAction = new DeleteConfirm<>(this, repository, currentRule, AccountRecognitionRule::getKey);
        deleteAction.setOnConfirm(this::reloadInteractions);
        deleteAction.run();
    }

    private void saveRule() {
        // Invalid fields stop the save here, before any progress dialog is shown.
        if (!getValidator().allValid()) {
            return;
        }

        AccountRecognitionRuleFormBinding binding = getBinding();

        currentRule.setKey(binding.name.getTextString());
        // A checked skip box stores the skipAccount placeholder instead of the chosen account.
        currentRule.setAccount(binding.skip.isChecked()
                ? repository.skipAccount
                : binding.account.getValue());

        UiHelper.showProgress(getContext());

        CompletableLiveData.create(repository.insert(currentRule))
                .observe(this, result -> {
                    // The progress dialog is dismissed before the result is checked, so it closes
                    // on both success and error.
                    UiHelper.dismissProgress();

                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    reloadInteractions();
                });
    }

    @Override
    protected AccountRecognitionRuleFormBinding createBinding() {
        AccountRecognitionRuleFormBinding binding = AccountRecognitionRuleFormBinding.inflate(getLayoutInflater());

        ObservableResultLiveData.from(repository.observeAccountTypes())
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    binding.account.setOptions(result.getValue());
                });

        binding.skip.setOnCheckedChangeListener((button, isChecked) -> updateForm(binding));

        // The picker offers an add-account action that opens the account form for a result.
        binding.account.showPicker(R.string.addAccount, this,
                (fragment, requestCode) -> Navigator.openAccountFormForResult(fragment, requestCode, null));

        return binding;
    }

    private void updateForm(AccountRecognitionRuleFormBinding binding) {
        boolean skip = binding.skip.isChecked();
        binding.accountRow.setVisibility(skip ? View.GONE : View.VISIBLE);
        // An empty account is allowed only while skip is checked, matching the hidden account row.
        binding.account.setAllowEmpty(skip);
    }

    public static Bundle newArguments(AccountRecognitionRule rule) {
        Bundle args = new Bundle();
        // A null rule maps to id 0, which onPrepare treats as a new rule.
        args.putLong("id", rule == null ? 0 : rule.getId());
        return args;
    }
}
