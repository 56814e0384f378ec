/*
 * Form screen for creating or editing one currency. createComponent loads the currency named by
 * the "id" argument, or builds a new one when the id is 0 or missing. createPresenter fills the
 * form from it. Saving runs asynchronously behind the progress dialog. On success it returns the
 * id as the activity result, notifies the currency URI and finishes. Deleting goes through
 * CurrencyDeleteValidator, which finishes the screen on success.
 */
package ru.quabenix.financialarchitect.ui.currency;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.view.DeleteHandler;
import ru.quabenix.financialarchitect.view.FormValidator;
import ru.quabenix.financialarchitect.fragment.base.BaseMvpFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class CurrencyFormFragment extends BaseMvpFragment<Currency, CurrencyFormFragment.FormHolder> {

    /**
     * An id of 0 makes createComponent build a new currency.
     */
    public static Bundle createArguments(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        return bundle;
    }

    /**
     * The validator checks isInUse before confirming; finish runs only after a successful delete.
     */
    private void deleteCurrency() {
        DeleteHandler deleteHandler = new CurrencyDeleteValidator(this);
        deleteHandler.setItem(ensureComponent());
        deleteHandler.setErrorListener((Callback<Throwable>) this::handleError);
        deleteHandler.setSuccessAction(this::finish);
        deleteHandler.confirm();
    }

    private void saveCurrency() {
        FormHolder holder = ensureView();
        // Invalid input stops the save before any progress dialog appears.
        if (!holder.isValid()) {
            return;
        }
        Currency expense = ensureComponent();
        expense.setTitle(holder.getTitleView().getTextString());
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(expense.saveAsync()).observe(this, saveResult -> {
            // The dialog is dismissed first, so it closes on both failure and success.
            UiHelper.dismissProgress();
            if (!saveResult.isSuccess()) {
                handleError(saveResult.getError());
                return;
            }
            Activity activity = getActivity();
            // A detached fragment skips the result and the change notification but still calls
            // finish.
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("id", expense.getId());
                activity.setResult(Activity.RESULT_OK, intent);
                ContentResolver resolver = activity.getContentResolver();
                if (resolver != null) {
                    // Notifies observers of CURRENCIES_URI so that lists using this data can see
                    // the saved currency.
                    resolver.notifyChange(ProviderUris.CURRENCIES_URI, null);
                }
            }
            this.finish();
        });
    }

    @Override
    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
        MenuEntry entry = new MenuEntry(optionsMenu, "delete");
        entry.setTitleRes(R.string.delete);
        entry.setIconRes(R.drawable.ic_delete_white_24px);
        entry.setAction(this::deleteCurrency);
        // A new record cannot be deleted, so its delete entry is hidden.
        entry.setVisible(!ensureComponent().isNewRecord());
        entry = new MenuEntry(optionsMenu, "save");
        entry.setTitleRes(R.string.save);
        entry.setIconRes(R.drawable.ic_save_white_24px);
        entry.setAction(this::saveCurrency);
        super.onOptionsMenuCreated(optionsMenu);
    }

    @Override
    public void onRestoreArguments(Bundle args) {
        super.onRestoreArguments(args);
        setTitleRes(R.string.currency);
    }

    @Override
    protected FormHolder createPresenter(Currency component) {
        View currencyFormView = View.inflate(getContext(), R.layout.currency_form, null);
        FormHolder holder = new FormHolder(currencyFormView);
        // The keyboard's Done action saves, as the save menu entry does.
        holder.getTitleView().setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveCurrency();
                return true;
            }
            return false;
        });
        holder.getTitleView().setText(component.getTitle());
        return holder;
    }

    @Override
    protected Currency createComponent() {
        long id;
        Bundle args = getArguments();
        // With no arguments, the id defaults to 0 and a new currency is created.
        if (args == null) {
            id = 0;
        } else {
            id = args.getLong("id");
        }
        Currency currency = new Currency(getContext());
        // When the id is not found or the lookup throws, the form falls back to a new currency;
        // the error goes to handleError.
        if (id != 0) {
            try {
                Currency found = new CurrencyRepository(getContext()).findById(id);
                if (found != null) {
                    currency = found;
                }
            } catch (Exception e) {
                handleError(e);
            }
        }
        return currency;
    }

    /**
     * Validation comes from FormValidator over the whole form view; this holder only exposes the
     * title field.
     */
    static class FormHolder extends FormValidator {
        private final EditView titleView;

        FormHolder(View formView) {
            super(formView);
            titleView = formView.findViewById(R.id.title);
        }

        EditView getTitleView() {
            return titleView;
        }
    }
}
