/*
 * Edit form for one category, built on the MVP base. createComponent loads or creates the Category
 * from the arguments, and createPresenter inflates and fills the form from it. The options menu
 * offers save, plus delete for stored records. When save changes an existing category's type,
 * checkMove either refuses or opens a picker. After a category is picked, the picker moves the
 * records and calls save again. The save itself runs asynchronously; on success it returns the id
 * as the activity result, notifies category observers and finishes. Deletion is handed to
 * DeleteCategoryAction.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.view.FormValidator;
import ru.quabenix.financialarchitect.fragment.base.BaseMvpFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CategorySpinnerWidget;

public class CategoryEditFragment extends BaseMvpFragment<Category, CategoryEditFragment.CategoryFormHolder> {

    @Override
    protected void onOptionsMenuCreated(OptionsMenu menu) {
        MenuEntry delete = new MenuEntry(menu, "delete");
        delete.setTitleRes(R.string.delete);
        delete.setIconRes(R.drawable.ic_delete_white_24px);
        delete.setAction(this::deleteCategory);
        // Delete is hidden for a record that has not been stored yet.
        delete.setVisible(!ensureComponent().isNewRecord());

        MenuEntry save = new MenuEntry(menu, "save");
        save.setTitleRes(R.string.save);
        save.setIconRes(R.drawable.ic_save_white_24px);
        save.setAction(this::save);

        super.onOptionsMenuCreated(menu);
    }

    @Override
    public void onRestoreArguments(Bundle arguments) {
        super.onRestoreArguments(arguments);

        Category category = ensureComponent();
        // Operation type 1 gets the expense title; every other value gets the income title.
        setTitleRes(category.getOperationType() == 1 ?
                R.string.expenseCategory : R.string.incomeCategory);
    }

    /**
     * Holds the form's views and, as a FormValidator, answers isValid for save.
     */
    public static class CategoryFormHolder extends FormValidator {

        private final EditView titleView;
        private final CategorySpinnerWidget categoryWidget;
        private final Spinner typeSpinner;

        CategoryFormHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
            categoryWidget = view.findViewById(R.id.category);
            typeSpinner = view.findViewById(R.id.type);
        }

        public CategorySpinnerWidget getCategoryWidget() {
            return categoryWidget;
        }

        public EditView getTitleView() {
            return titleView;
        }

        public Spinner getTypeSpinner() {
            return typeSpinner;
        }
    }

    @Override
    protected CategoryFormHolder createPresenter(Category data) {
        View view = View.inflate(getContext(), R.layout.category_form, null);

        CategoryFormHolder holder = new CategoryFormHolder(view);
        // The keyboard's Done action submits the form just like the save menu entry; other actions
        // are left unhandled.
        holder.getTitleView().setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                save();
                return true;
            }

            return false;
        });

        holder.getTitleView().setText(data.getTitle());

        holder.getCategoryWidget().bind(this, 0,
                OperationType.fromCode(data.getOperationType()));
        holder.getCategoryWidget().loadCategoriesFiltered(data.getId(),
                data.getParentId());

        // The spinner position is the category type code, and save reads the position back as the
        // type, so the spinner's item order must match the type codes.
        holder.getTypeSpinner().setSelection(data.getType());

        return holder;
    }

    @Override
    protected Category createComponent() {
        Bundle args = getArguments();
        // Missing arguments mean id 0, a new record, with operation type 1.
        long categoryId = args == null ? 0 : args.getLong("id");

        Category category = new Category(getContext());
        category.setOperationType(args == null ?
                (byte) 1 :
                (byte) args.getInt("operation_type")
        );
        // Only a nonzero id is loaded. A null result, or an exception (which is also reported),
        // keeps the new Category built above.
        if (categoryId != 0) {
            try {
                Category loaded = new CategoryRepository(getContext()).getById(categoryId);
                category = loaded == null ? category : loaded;
            } catch (Exception e) {
                handleError(e);
            }
        }

        return category;
    }

    private void save() {

        CategoryFormHolder holder = ensureView();
        if (!holder.isValid())
            return;

        Category category = ensureComponent();
        byte type = (byte) holder.getTypeSpinner().getSelectedItemPosition();
        // Only a stored category whose type changes goes through checkMove; new records skip it.
        if (!category.isNewRecord() && category.getType() != type) {
            if (!checkMove(type))
                return;
        }

        // Form values are copied into the component only after every check has passed, so a
        // refused change leaves it untouched.
        category.setTitle(holder.getTitleView().getTextString());
        category.setParentId(holder.getCategoryWidget().getCategoryId());
        category.setType(type);
        // The progress indicator is dismissed in the observer on both success and failure.
        UiHelper.showProgress(getContext());

        CompletableLiveData.create(category.saveAsync())
                .observe(this, result -> {
                    UiHelper.dismissProgress();
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        // The id is read after the save completes and returned under "id" to the
                        // caller of the activity.
                        intent.putExtra("id", category.getId());
                        activity.setResult(Activity.RESULT_OK, intent);

                        ContentResolver cr = activity.getContentResolver();
                        if (cr != null) {
                            cr.notifyChange(ProviderUris.CATEGORIES_URI, null);
                        }
                    }

                    finish();
                });
    }

    /**
     * The keys written here are the ones createComponent reads.
     */
    public static Bundle newInstance(long id, int operationType) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putInt("operation_type", operationType);
        return args;
    }

    private boolean checkMove(byte type) {
        Category category = ensureComponent();

        try {
            // Switching to type 1 is refused while subcategories exist. Switching to type 0 while
            // budgets use the category opens a picker and also returns false, so the save resumes
            // only through moveAndSave.
            if (type == 1 && category.hasSubcategories()) {
                UiHelper.showToastRes(getContext(), R.string.moveSubcategories);
                return false;
            }
            if (type == 0 && category.isInUseByBudgets()) {
                String msgTypeText =
                        getString(category.getOperationType() == 0 ?
                                R.string.incomes : R.string.expenses)
                                .toLowerCase();
                // The picker is limited to this category's operation type.
                CategoryPickerDialog dialog = new CategoryPickerDialog(this, category.getOperationType());
                dialog.setTitle(getString(R.string.moveCategory, msgTypeText));
                dialog.setMessage(getString(R.string.moveAllFromCategory, msgTypeText, category.getTitle()));
                dialog.setCategory(category);
                dialog.setOnCategorySelected(this::moveAndSave);
                dialog.show();
                return false;
            }

            return true;
        } catch (Exception e) {
            handleError(e);
            // Any exception from the checks is reported and blocks the save.
            return false;
        }
    }

    private void moveAndSave(Category toCategory) {
        Category category = ensureComponent();
        try {
            // After the move, save runs checkMove again because the type still differs, so it
            // proceeds only if the category no longer reports budget use.
            category.moveRecordsTo(toCategory);
            save();
        } catch (Exception e) {
            handleError(e);
        }
    }

    private void deleteCategory() {

        DeleteCategoryAction deleteProcedure = new DeleteCategoryAction(this);
        deleteProcedure.setItem(ensureComponent());
        // The cast gives the handleError method reference the Callback<Throwable> type that
        // setErrorListener receives.
        deleteProcedure.setErrorListener((Callback<Throwable>) this::handleError);
        deleteProcedure.setSuccessAction(this::finish);
        // confirm starts the delete flow; the form finishes only through the success action.
        deleteProcedure.confirm();
    }
}
