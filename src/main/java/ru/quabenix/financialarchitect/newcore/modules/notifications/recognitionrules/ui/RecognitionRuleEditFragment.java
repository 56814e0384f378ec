/*
 * Edits one category recognition rule: its key text and what it maps to. That is either a picked
 * category or one of two special repository categories, always-ask and skip. onPrepare starts from
 * an empty rule and, when the arguments carry a non-zero id, loads the stored rule into the form.
 * The two checkboxes exclude each other and hide the category picker when either is set. Saving
 * validates the form, copies it into the rule and writes it with insertRule; a successful save and
 * a confirmed delete both call reloadInteractions.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui;

import android.os.Bundle;
import android.view.View;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.CategoryRecognitionRuleFormBinding;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;

public class RecognitionRuleEditFragment extends BindingFragment<CategoryRecognitionRuleFormBinding> {
    /**
     * Package-private for RecognitionRuleEditFragmentInjector. It is used for loading, saving and
     * deleting, and it supplies the two special category instances.
     */
    CategoryRuleRepository repository;
    /**
     * Set to a new rule in onPrepare and replaced by the stored rule once loadRule succeeds.
     * saveRule writes into whichever instance is held at that moment.
     */
    private CategoryRule rule;

    public RecognitionRuleEditFragment() {
    }

    private void deleteRule() {
        DialogAction deleteAction = new DeleteConfirm<>(this, repository, rule, CategoryRule::getKey);
        // The screen reloads from this confirm callback, not right after run().
        deleteAction.setOnConfirm(() -> reloadInteractions());
        deleteAction.run();
    }

    private void saveRule() {
        // Nothing is copied or written when any validated field is invalid.
        if (!getValidator().allValid()) return;

        CategoryRecognitionRuleFormBinding binding = getBinding();

        rule.setKey(binding.name.getTextString());
        // Always-ask is checked first, then skip. The picked category id is stored only when
        // neither box is checked, and the listeners stop both from being checked at once.
        if (binding.alwaysAsk.isChecked()) {
            rule.setCategory(repository.alwaysChooseCategory);
        } else if (binding.skip.isChecked()) {
            rule.setCategory(repository.skipCategory);
        } else {
            rule.setCategoryId(binding.category.getCategoryId());
        }

        UiHelper.showProgress(getContext());
        // insertRule is called for new and loaded rules alike. The progress indicator is dismissed
        // before the result is checked, so it closes on failure too.
        CompletableLiveData.create(repository.insertRule(rule)).observe(this, result -> {
            UiHelper.dismissProgress();

            if (!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

            reloadInteractions();
        });
    }

    // The category picker is only needed when neither special option is chosen
    private void updateCategoryVisibility(CategoryRecognitionRuleFormBinding binding) {
        boolean hideCategory = binding.alwaysAsk.isChecked() || binding.skip.isChecked();
        binding.categoryRow.setVisibility(hideCategory ? View.GONE : View.VISIBLE);
        // An empty selection is allowed only while the picker is hidden, so a rule with a special
        // category needs no picked category.
        binding.category.setAllowEmpty(hideCategory);
    }

    public static Bundle createArguments(CategoryRule rule) {
        Bundle args = new Bundle();
        // A null rule maps to id 0, which onPrepare treats as a new rule.
        args.putLong("id", (rule != null) ? rule.getId() : 0);
        return args;
    }

    private void loadRule(long id) {
        SingleResultLiveData.create(repository.observeRuleById(id)).observe(this, result -> {
            if (!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

            rule = result.getValue();

            CategoryRecognitionRuleFormBinding binding = getBinding();
            binding.name.setText(rule.getKey());

            // Starts from the type stored on the rule. A real category's own operation type
            // overrides it below, but the special categories keep the rule's type.
            OperationType operationType = OperationType.fromCode(rule.getCategoryType());
            Category category = rule.getCategory();
            // Compared by reference, so only the exact instances held by the repository count as
            // special.
            boolean skip = (category == repository.skipCategory);
            boolean alwaysAsk = (category == repository.alwaysChooseCategory);

            Long categoryId = null;
            if (category != null) {
                categoryId = category.getId();
                if (!skip && !alwaysAsk) {
                    operationType = OperationType.fromCode(category.getOperationType());
                }
            }

            binding.alwaysAsk.setChecked(alwaysAsk);
            binding.skip.setChecked(skip);
            binding.category.bind(this, 0, operationType);
            // Special categories are not preselected in the picker; null is passed instead of
            // their id.
            binding.category.loadCategories(skip || alwaysAsk ? null : categoryId);
            // Runs after the checkboxes are set, so the picker's visibility matches the loaded
            // rule.
            updateCategoryVisibility(binding);
        });
    }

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
        // Missing arguments are treated like id 0, which means a new rule.
        long id = (args == null) ? 0 : args.getLong("id");

        rule = new CategoryRule();

        // With id 0 nothing is loaded, and the form keeps its inflated defaults.
        if (id != 0) {
            loadRule(id);
        }
    }

    @Override
    protected CategoryRecognitionRuleFormBinding createBinding() {
        CategoryRecognitionRuleFormBinding binding = CategoryRecognitionRuleFormBinding.inflate(getLayoutInflater());

        binding.alwaysAsk.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking a box clears the other one; unchecking leaves it alone. Both can be
            // off, but never both on.
            if (isChecked) {
                binding.skip.setChecked(false);
            }
            updateCategoryVisibility(binding);
        });

        binding.skip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                binding.alwaysAsk.setChecked(false);
            }
            updateCategoryVisibility(binding);
        });

        return binding;
    }
}
