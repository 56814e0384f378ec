/*
 * Lists all account recognition rules and lets the user open or delete one. onRestoreState
 * subscribes to the repository's rule list and replaces the adapter items on each successful
 * emission, while errors go to the error handler. Each row shows the rule key and its account
 * title. The edit context entry and item selection both open the rule form for the selected item,
 * and delete goes through a confirmation dialog labelled by the rule key.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.AccountRecognitionRuleListItemBinding;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public class RuleListFragment extends RecyclerFragment<AccountRecognitionRule, AccountRecognitionRuleListItemBinding> {
    AccountRecognitionRepository repository;

    @Override
    protected void configureContextMenu(OptionsMenu menu) {
        MenuEntry editEntry = new MenuEntry(menu, "edit");
        editEntry.setTitleRes(R.string.edit);
        editEntry.setAction(this::onItemSelected);
        MenuEntry deleteEntry = new MenuEntry(menu, "delete");
        deleteEntry.setTitleRes(R.string.delete);
        deleteEntry.setAction(this::deleteRule);

        super.configureContextMenu(menu);
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);

        startInteraction(R.string.accountRecognitionRules);

        // Each emission replaces the whole item list rather than merging into it, so the adapter
        // shows the latest list in full.
        ObservableResultLiveData.from(repository.getAllRules())
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }

                    getAdapter().replaceItems(result.getValue());
                });
    }

    @Override
    protected void bindViewHolder(ItemHolder<AccountRecognitionRuleListItemBinding> holder, AccountRecognitionRule item) {
        AccountRecognitionRuleListItemBinding view = holder.getBinding();

        view.name.setText(item.getKey());
        Record account = item.getAccount();
        // A null account shows as an empty string rather than throwing.
        view.account.setText(account == null ? "" : account.getTitle());
    }

    @Override
    protected void onItemSelected() {
        Navigator.openAccountRuleForm(this, getSelectedItem());
    }

    @Override
    protected AccountRecognitionRuleListItemBinding createView(ViewGroup parent, int type) {
        return AccountRecognitionRuleListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    private void deleteRule() {
        AccountRecognitionRule item = getSelectedItem();

        // The selected item's key labels the confirmation dialog.
        new DeleteConfirm<>(this, repository, item, AccountRecognitionRule::getKey)
                .run();
    }

    /**
     * No arguments are needed, since the list loads every rule.
     */
    public static Bundle newArguments() {
        return new Bundle();
    }
}
