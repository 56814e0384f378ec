/*
 * Builds a dialog that lets the user pick one category of a given operation type from a spinner
 * and passes the chosen category to a callback. Setters return this for chaining. show reads the
 * message, title and category set before it and leaves that category out of the spinner. On OK it
 * reloads the chosen category by id from the repository.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CategorySpinnerWidget;

public class CategoryPickerDialog {
    private String message = "";
    private String title;
    /**
     * Category left out of the spinner's choices; null leaves nothing out.
     */
    private Category category = null;
    private Fragment fragment;
    private byte operationType;
    private Callback<Category> successCallback;
    /**
     * Receives failures from the OK handler's lookup or callback; when null, such failures are
     * dropped.
     */
    private Callback<Exception> errorCallback;

    public CategoryPickerDialog(Fragment fragment, byte operationType) {
        this.fragment = fragment;
        this.operationType = operationType;
    }

    private void notifyError(Exception ex) {
        if (errorCallback != null) {
            errorCallback.accept(ex);
        }
    }

    public CategoryPickerDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CategoryPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CategoryPickerDialog setOnCategorySelected(Callback<Category> callback) {
        this.successCallback = callback;
        return this;
    }

    public void show() {
        final Context context = fragment.getContext();
        LinearLayout customView = (LinearLayout) View.inflate(context, R.layout.select_category_form, null);
        ((TextView) customView.findViewById(R.id.message)).setText(message);
        final CategorySpinnerWidget categoriesView = customView.findViewById(R.id.category);
        categoriesView.bind(fragment, 1, OperationType.fromCode(operationType));
        if (category != null) {
            categoriesView.setExcludeId(category.getId());
        }
        // The spinner is bound to the fragment and the operation type, with the current category
        // excluded, before its categories are loaded.
        categoriesView.loadCategories(null);
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        if (title != null) builder.title(title);
        builder.customView(customView);
        // Dismiss is called only after a valid choice and a successful lookup and callback: an
        // invalid choice returns before it, and any exception goes to notifyError instead.
        builder.positiveButtonResFlag(android.R.string.ok, false, (d, v) -> {
            if (!categoriesView.isValid()) return;
            try {
                if (successCallback != null)
                    successCallback.accept(new CategoryRepository(context).getById(categoriesView.getCategoryId()));
                d.dismiss();
            } catch (Exception ex) {
                notifyError(ex);
            }

        });
        builder.negativeButtonRes(android.R.string.no, null);
        Dialog dialog = builder.create();
        dialog.show();

    }

    public CategoryPickerDialog setCategory(Category category) {
        this.category = category;
        return this;
    }

}
