/*
 * Deletes a category as a DeleteHandler. canDelete checks in order and refuses with a toast when
 * the category is used by transactions or credit cards, or is a type-0 group that still has
 * subcategories. A type-1 category used by budgets also returns false, but it opens a picker. The
 * picked category goes to confirmDelete, and after confirmation moveAndDelete moves the records
 * and deletes in one transaction. Any other category passes with true.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.view.DeleteHandler;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.database.QueryBuilder;

public class DeleteCategoryAction extends DeleteHandler<Category> {

    public DeleteCategoryAction(Fragment fragment) {
        super(fragment);
        // Items are labelled by their title.
        setLabelProvider(Category::getTitle);
    }

    private void confirmDelete(Category target) {

        Category category = getItem();
        // Operation type 0 is worded as incomes, and any other type as expenses, lower-cased to
        // fit inside the message.
        String msgTypeText = fragment.getString(category.getOperationType() == 0 ?
                R.string.incomes : R.string.expenses).toLowerCase();

        AlertDialogBuilder.showTextDialog(
                fragment.getContext(),
                fragment.getString(R.string.deleteConfirmTitle),
                fragment.getString(R.string.moveAndDeleteCategory,
                        msgTypeText, category.getTitle(), target.getTitle()),
                (dialogInterface, i) -> moveAndDelete(target)
        );
    }

    private void moveAndDelete(Category toCategory) {
        try {
            Category category = getItem();
            // The move and the delete run together in one transaction. An exception skips
            // notifySuccess and goes to onError.
            QueryBuilder.runInTransaction(fragment.getContext(), () -> {
                category.moveRecordsTo(toCategory);
                category.delete();
            });
            notifySuccess();
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    protected boolean canDelete(Category category) {
        // Checks run in order and the first one that matches refuses the delete.
        if (category.isInUseByTransactions()) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.debts__error_category_has_credit), Toast.LENGTH_LONG).show();
            return false;
        }
        if (category.isInUseByCreditCards()) {
            // The credit-card message always uses the expenses wording.
            String msgCategoryText = fragment.getString(R.string.expenses).toLowerCase();
            Toast.makeText(fragment.getContext(),
                    fragment.getString(R.string.debts__error_category_has_credit_card, msgCategoryText),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // a group still holding subcategories cannot be deleted
        if (category.getType() == 0 && category.hasSubcategories()) {
            Toast.makeText(fragment.getContext(), R.string.moveSubcategories, Toast.LENGTH_LONG).show();
            return false;
        }

        // records of a category used by budgets are moved to another category first
        if (category.getType() == 1 && category.isInUseByBudgets()) {
            int titleRes = category.getOperationType() == 0 ? R.string.incomes : R.string.expenses;
            String msgTypeText = fragment.getString(titleRes).toLowerCase();
            // The picker offers categories of the same operation type, and the choice goes to
            // confirmDelete rather than being deleted at once.
            CategoryPickerDialog dialog = new CategoryPickerDialog(fragment, category.getOperationType());
            dialog.setTitle(fragment.getString(R.string.deleteCategory));
            dialog.setMessage(fragment.getString(R.string.moveAllFromCategory,
                    msgTypeText, category.getTitle()));
            dialog.setCategory(category);
            dialog.setOnCategorySelected(this::confirmDelete);
            dialog.show();
            return false;
        }

        return true;
    }


}
