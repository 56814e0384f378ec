/*
 * Screen for creating or editing one Expense through ExpenseService. onPrepare picks the starting
 * expense from its arguments: a stored id, a parcelled source to copy, a source id to clone, or a
 * blank expense. It loads that expense asynchronously and pushes it into the form with
 * updateViews. The save entry validates the form, copies the fields back into the expense, saves
 * it and returns it to the activity. The delete entry, shown only for stored expenses, asks for
 * confirmation first. Async results arrive through LiveData observed with this fragment as owner.
 */
package ru.quabenix.financialarchitect.transaction.ui.expense;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.ExpenseFormBinding;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.fragment.ChildValidator;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;

public class ExpenseEditFragment extends BindingFragment<ExpenseFormBinding> {

  ExpenseService service;
  private MenuEntry deleteItem;
  /**
   * The expense being edited. It is replaced whenever a load finishes, and saveTransaction writes
   * the form fields into it.
   */
  private Expense transaction;

  /**
   * Read in onPrepare under "source_id": the stored expense is fetched and cloned as a new one.
   */
  public static Bundle createSourceArguments(long sourceId) {
    Bundle arguments = new Bundle();
    arguments.putLong("source_id", sourceId);
    return arguments;
  }

  public static Bundle createIdArguments(long id) {
    Bundle arguments = new Bundle();
    arguments.putLong("id", id);
    return arguments;
  }
  private void loadTransaction(long id) {
    SingleResultLiveData.create(service.fetch(id))
        .observe(this, result -> {
          if (!result.isSuccess()) {
            handleError(result.getError());
            return;
          }

          transaction = result.getValue();
          updateViews();
        });
  }

  private void loadSourceTransaction(long sourceId) {
    SingleResultLiveData.create(service.fetch(sourceId))
        .observe(this, result -> {
          if (!result.isSuccess()) {
            handleError(result.getError());
            return;
          }

          transaction = result.getValue();
          // Id 0 makes the clone count as unsaved, so the delete entry stays hidden. The cleared
          // date lets the form fall back to now.
          transaction.setId(0);
          transaction.setDate(null);
          updateViews();
        });
  }

  private void confirmDelete() {
    // On confirm, the delete runs through service and then reloadInteractions; Expense::getTitle
    // supplies the name for the dialog.
    DialogAction dialog = new DeleteConfirm<>(this, service, transaction, Expense::getTitle);
    dialog.setOnConfirm(this::reloadInteractions);
    dialog.run();
  }

  private void saveTransaction() {
    ChildValidator v = getValidator();
    // On invalid input the expense is left untouched and nothing is saved.
    if (!v.allValid()) return;

    ExpenseFormBinding binding = getBinding();
    transaction.setAccount(binding.account.getValue());
    transaction.setCategoryId(binding.category.getCategoryId());
    transaction.setAmount(binding.amount.getAmount());
    transaction.setDate(binding.date.getDateOrNow());
    // Trimmed, so a comment made only of spaces is stored as an empty string.
    transaction.setDescription(binding.comment.getText().toString().trim());

    UiHelper.showProgress(getContext());
    CompletableLiveData.create(service.save(transaction)).observe(this, result -> {
      // Dismissed before the success check, so the progress indicator closes on both paths.
      UiHelper.dismissProgress();

      if (!result.isSuccess()) {
        handleError(result.getError());
        return;
      }

      Activity activity = getActivity();
      if (activity != null) {
        // The saved expense goes back in the "result" extra. Observers registered on both the
        // operations and accounts URIs are then notified.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", transaction));
        ContentResolver resolver = activity.getContentResolver();
        if (resolver != null) {
          resolver.notifyChange(ProviderUris.OPERATIONS_URI, null);
          resolver.notifyChange(ProviderUris.ACCOUNTS_URI, null);
        }
      }

      reloadInteractions();
    });
  }

  public static Bundle createArguments(Expense recurringExpense) {
    Bundle arguments = new Bundle();
    // An unsaved or null expense is passed whole as a Parcelable under "source" and copied in
    // onPrepare; a stored one is passed by id. For example, id 0 goes under "source" and id 7
    // becomes "id" = 7. A null expense leads to a blank form.
    if (recurringExpense == null || recurringExpense.isNew()) {
      arguments.putParcelable("source", recurringExpense);
    }
    else {
      arguments.putLong("id", recurringExpense.getId());
    }
    return arguments;
  }

  // True when the edited expense is already stored
  private boolean isNew() {
    return !transaction.isNew();
  }

  private void saveCopy(Expense sourceExpense) {
    // Resetting the id makes the copy count as unsaved before its references are resolved and it
    // is shown.
    sourceExpense.setId(0);
    SingleResultLiveData.create(service.resolveReferencesAsync(sourceExpense))
        .observe(this, result -> {
          if (!result.isSuccess()) {
            handleError(result.getError());
            return;
          }

          transaction = result.getValue();
          updateViews();
        });
  }

  private void updateViews() {
    ExpenseFormBinding binding = getBinding();

    binding.account.selectValue(transaction.getAccount());

    binding.category.bind(this, 0, OperationType.Expense);
    binding.category.loadCategories(transaction.getCategoryId());

    binding.amount.setAmount(transaction.getAmount());

    binding.date.setDateOrNow(transaction.getDate());

    binding.comment.setText(transaction.getDescription());

    // deleteItem stays null until configureOptionsMenu has run, and in that case
    // configureOptionsMenu sets the visibility itself.
    if (deleteItem != null) {
      deleteItem.setVisible(isNew());
    }
  }

  @Override
  protected ChildValidator createValidator() {
    ExpenseFormBinding binding = getBinding();
    return new ChildValidator(binding.getRoot()) {
      @Override
      public boolean allValid() {
        // Clears a credit-card error left from an earlier attempt before checking again.
        binding.accountLayout.setErrorEnabled(false);
        if (!super.allValid()) return false;

        Record account = binding.account.getValue();
        // A credit card account combined with that card's own credit card category is rejected,
        // and the error is shown on the account field.
        if (account instanceof CreditCardAccount) {
          CreditCardAccount card = (CreditCardAccount) account;
          if (binding.category.getCategoryId().equals(card.getCreditCardCategoryId())) {
            Context context = binding.account.getContext();
            binding.accountLayout.setErrorEnabled(true);
            binding.accountLayout.setError(context.getString(R.string.debts__error_select_another_account));
            return false;
          }
        }

        return true;
      }
    };
  }

  @Override
  protected void configureOptionsMenu(OptionsMenu menu) {
    MenuEntry deleteItem = new MenuEntry(menu, "delete");
    deleteItem.setTitleRes(R.string.delete);
    deleteItem.setIconRes(R.drawable.ic_delete_white_24px);
    deleteItem.setAction(this::confirmDelete);
    // Shown only when the expense is already stored; updateViews updates it after a load
    // completes.
    deleteItem.setVisible(isNew());

    this.deleteItem = deleteItem;

    MenuEntry saveItem = new MenuEntry(menu, "save");
    saveItem.setTitleRes(R.string.save);
    saveItem.setIconRes(R.drawable.ic_save_white_24px);
    saveItem.setAction(this::saveTransaction);

    super.configureOptionsMenu(menu);
  }

  @Override
  public void onPrepare(Bundle savedInstanceState) {
    super.onPrepare(savedInstanceState);
    startInteraction(R.string.expense);

    Bundle arguments = getArguments();
    // Missing arguments read as 0 and null, which leads to a blank new expense.
    long id = arguments == null ? 0 : arguments.getLong("id");

    // A fresh expense is set first, so the form and menu have an object while any async load runs.
    transaction = new Expense();
    // Checked in this order: a non-zero "id" wins over "source", which wins over "source_id".
    if (id != 0) {
      loadTransaction(id);
      return;
    }

    Expense source = arguments == null ? null : arguments.getParcelable("source");
    if (source != null) {
      transaction = source;
      saveCopy(transaction);
      return;
    }

    long sourceId = arguments == null ? 0 : arguments.getLong("source_id");
    if (sourceId != 0) {
      loadSourceTransaction(sourceId);
      return;
    }

    updateViews();
  }

  @Override
  protected ExpenseFormBinding createBinding() {
    ExpenseFormBinding binding = ExpenseFormBinding.inflate(getLayoutInflater());

    // The keyboard's Done action on the comment field saves, just like the menu entry.
    binding.comment.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        saveTransaction();
        return true;
      }
      return false;
    });

    // The result list fills the account selector's options; a failure goes to handleError.
    ObservableResultLiveData.from(service.fetchAll())
        .observe(this, result -> {
          if (!result.isSuccess()) {
            handleError(result.getError());
            return;
          }

          binding.account.setOptions(result.getValue());
        });

    // Lets the user add an account from the picker by opening the account form for a result.
    binding.account.showPicker(R.string.addAccount, this, (f, requestCode) ->
        Navigator.openAccountFormForResult(f, requestCode, null));

    return binding;
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so the category field also receives activity results.
    getBinding().category.onActivityResult(requestCode, resultCode, data);
  }
}
