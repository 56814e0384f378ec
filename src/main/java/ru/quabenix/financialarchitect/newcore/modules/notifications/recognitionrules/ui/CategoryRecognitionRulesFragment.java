/*
 * Lists category recognition rules in a recycler, and each row shows the rule key and its category
 * title. On restore it subscribes to the repository's stream of all rules and replaces the adapter
 * contents after each successful emission; failures go to the error handler. The context menu
 * offers edit, which opens the editor for the selected rule, and delete, which asks for
 * confirmation through DeleteConfirm. The repository must be injected before onRestoreState runs,
 * because the subscription reads it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.CategoryRecognitionRuleListItemBinding;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;

public class CategoryRecognitionRulesFragment extends RecyclerFragment<CategoryRule, CategoryRecognitionRuleListItemBinding> {
    /**
     * Package-private so CategoryRecognitionRulesFragmentInjector can assign it; it stays null
     * until then.
     */
    CategoryRuleRepository repository;

    public CategoryRecognitionRulesFragment() {
    }

    /**
     * The list needs no parameters, so the arguments bundle is empty.
     */
    public static Bundle createArguments() {
        return new Bundle();
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.ItemHolder<CategoryRecognitionRuleListItemBinding> holder, CategoryRule rule) {
        CategoryRecognitionRuleListItemBinding binding = holder.getBinding();
        binding.name.setText(rule.getKey());

        Category category = rule.getCategory();
        // A rule without a category shows an empty title instead of failing on null.
        binding.category.setText((category != null) ? category.getTitle() : "");
    }

    @Override
    protected CategoryRecognitionRuleListItemBinding createView(ViewGroup parent, int viewType) {
        return CategoryRecognitionRuleListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    private void deleteRule() {
        CategoryRule rule = getSelectedItem();
        // The rule key is the label DeleteConfirm shows. Unlike the edit screen, no confirm
        // callback is set, so the list relies on its stream to reflect the deletion.
        new DeleteConfirm<>(this, repository, rule, CategoryRule::getKey).run();
    }

    @Override
    protected void configureContextMenu(OptionsMenu menu) {
        MenuEntry editEntry = new MenuEntry(menu, "edit");
        editEntry.setTitleRes(R.string.edit);
        editEntry.setAction(this::onItemSelected);

        MenuEntry deleteEntry = new MenuEntry(menu, "delete");
        deleteEntry.setTitleRes(R.string.delete);
        deleteEntry.setAction(this::deleteRule);

        // This fragment's entries are added first, and then the base class configures the same
        // menu.
        super.configureContextMenu(menu);
    }

    @Override
    public void onRestoreState(Bundle args) {
        super.onRestoreState(args);

        startInteraction(R.string.categoryRecognitionRules);

        ObservableResultLiveData.from(repository.observeAllRules()).observe(this, result -> {
            // On failure the adapter keeps its previous items, and only the error is reported.
            if (!result.isSuccess()) {
                errorHandler.handle(getContext(), result.getError());
                return;
            }

            // The whole list is replaced on each successful emission rather than merged.
            getAdapter().replaceItems(result.getValue());
        });
    }

    @Override
    protected void onItemSelected() {
        // The edit menu entry also calls this method, so both paths open the editor with
        // getSelectedItem().
        Navigator.openCategoryRecognitionRule(this, getSelectedItem());
    }
}
