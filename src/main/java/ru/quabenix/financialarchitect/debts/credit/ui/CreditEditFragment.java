/*
 * A form for creating or editing one credit. onPrepare always starts from a blank CreditRecord and
 * fills the views from it. When the arguments carry a nonzero id, it loads the stored record
 * asynchronously and fills the views again. Text watchers keep four amounts consistent: the credit
 * sum, the total debt, the paid sum and the remaining debt. Saving copies every field back into
 * the same record and persists it through CreditService. The activity result then carries the
 * record under "result", which CreditListFragment reads to offer an income entry. The delete menu
 * entry is shown only for records that are not new.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.CreditFormBinding;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.debts.credit.CreditService;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class CreditEditFragment extends BindingFragment<CreditFormBinding> {

    /**
     * Set by CreditEditFragmentInjector. It is also handed to CreditDeleteFlow as its delete
     * action, so CreditService must satisfy ThrowingCompletableAction<CreditRecord>.
     */
    CreditService presenter;

    /**
     * Stays null until configureOptionsMenu runs, which is why fillViews checks it before toggling
     * visibility.
     */
    private MenuEntry deleteAction;

    /**
     * Non-null from onPrepare on. It is first a blank record, then it is replaced by the loaded
     * one, and saveCredit mutates this same object.
     */
    private CreditRecord credit;

    private void loadCredit(long id) {
        // The observer is tied to this fragment's lifecycle. On success it swaps in the loaded
        // record and refills every view, which also updates the delete entry's visibility.
        SingleResultLiveData.create(presenter.findById(id))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                    } else {
                        credit = result.getValue();
                        fillViews();
                    }
                });
    }

    private void confirmDelete() {
        DialogAction deleteFlow = new CreditDeleteFlow(this, errorHandler, presenter, credit);
        // After a confirmed delete, the fragment reloads its interactions rather than closing
        // itself.
        deleteFlow.setOnConfirm(this::reloadInteractions);
        deleteFlow.run();
    }

    private void saveCredit() {
        // Invalid input returns silently, and the record is left untouched.
        if (!getValidator().allValid()) {
            return;
        }
        CreditFormBinding binding = getBinding();
        // This view-to-record mapping must stay the exact mirror of fillViews. For example,
        // debtSum is stored through setPaid and read back through getPaid, and monthlyPayment goes
        // through setCategoryIdBox.
        credit.setTitle(binding.title.getTextString());
        credit.setBankId(binding.currency.getCurrencyId());
        credit.setOpenDate(binding.openDate.getDateOrNow());
        credit.setCloseDate(binding.closeDate.getDate());
        credit.setPrincipal(binding.creditSum.getAmount());
        credit.setPaid(binding.debtSum.getAmount());
        credit.setInterest(binding.creditCost.getAmount());
        credit.setCategoryIdBox(binding.monthlyPayment.getAmount());
        credit.setPaidSum(binding.paidSum.getAmount());
        credit.setDebtRemain(binding.debtRemain.getAmount());

        // The progress indicator is dismissed first thing in the callback, so it closes on both
        // success and failure.
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(presenter.saveCredit(credit))
                .observe(this, result -> {
                    UiHelper.dismissProgress();
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }

                    Activity activity = getActivity();
                    // getActivity can be null if the fragment has been detached by the time the
                    // save completes.
                    if (activity != null) {
                        // "result" is the key CreditListFragment reads with getParcelableExtra
                        // after a create.
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", credit));
                    }
                    reloadInteractions();
                });
    }

    public static Bundle newArguments(CreditRecord credit) {
        Bundle args = new Bundle();
        // A null credit gives an empty bundle. Bundle.getLong then returns 0 for "id", and
        // onPrepare treats that as a new credit.
        if (credit != null) {
            args.putLong("id", credit.getId());
        }
        return args;
    }

    // Credit cost follows the total debt minus the credit sum, once a debt sum is set.
    private void updateCreditCost() {
        CreditFormBinding binding = getBinding();
        // Example: a debt sum of 120000 and a credit sum of 100000 give a credit cost of 20000.
        // With a debt sum of 0, the old cost is kept.
        long oldValue = binding.creditCost.getAmount();
        long newValue = binding.debtSum.getAmount() != 0
                ? binding.debtSum.getAmount() - binding.creditSum.getAmount()
                : oldValue;
        if (oldValue != newValue) binding.creditCost.setAmount(newValue);
    }

    // Remaining debt follows the total debt minus the paid sum, once a debt sum is set.
    private void updateDebtRemain() {
        CreditFormBinding binding = getBinding();
        // Example: a debt of 1000 with 300 paid leaves 700. The equality guard below matters
        // because the paidSum and debtRemain watchers call each other's update.
        long oldValue = binding.debtRemain.getAmount();
        long newValue = binding.debtSum.getAmount() != 0
                ? binding.debtSum.getAmount() - binding.paidSum.getAmount()
                : oldValue;
        if (oldValue != newValue) binding.debtRemain.setAmount(newValue);
    }

    // Paid sum follows the total debt minus the remaining debt, once a debt sum is set.
    private void updatePaidSum() {
        CreditFormBinding binding = getBinding();
        // This is the inverse of updateDebtRemain. Continuing the example, a debt of 1000 with 700
        // remaining gives 300, which equals the current paid sum, so nothing is set and the mutual
        // watcher updates stop.
        long oldValue = binding.paidSum.getAmount();
        long newValue = binding.debtSum.getAmount() != 0
                ? binding.debtSum.getAmount() - binding.debtRemain.getAmount()
                : oldValue;
        if (oldValue != newValue) binding.paidSum.setAmount(newValue);
    }

    private boolean isExistingCredit() {
        return !credit.isNew();
    }


    private void fillViews() {
        CreditFormBinding binding = getBinding();
        binding.title.setText(credit.getTitle());
        // Currency loading is passed this fragment, and its picker results arrive through
        // onActivityResult.
        binding.currency.loadCurrencies(this, credit.getBankId());
        binding.openDate.setDateOrNow(credit.getOpenDate());
        binding.closeDate.setDate(credit.getCloseDate());
        binding.creditSum.setAmount(credit.getPrincipal());
        binding.debtSum.setAmount(credit.getPaid());
        binding.creditCost.setAmount(credit.getInterest());
        binding.monthlyPayment.setAmount(credit.getCategoryIdBox());
        binding.paidSum.setAmount(credit.getPaidSum());
        binding.debtRemain.setAmount(credit.getDebtRemain());

        // On the first call from onPrepare the menu may not exist yet; in that case
        // configureOptionsMenu applies the same visibility rule itself.
        if (deleteAction != null) {
            deleteAction.setVisible(isExistingCredit());
        }
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu a1) {
        MenuEntry del = new MenuEntry(a1, "delete");
        del.setTitleRes(R.string.delete);
        del.setIconRes(R.drawable.ic_delete_white_24px);
        del.setAction(this::confirmDelete);
        // A blank record keeps delete hidden until a stored credit is loaded and fillViews reveals
        // it.
        del.setVisible(isExistingCredit());
        deleteAction = del;

        MenuEntry save = new MenuEntry(a1, "save");
        save.setTitleRes(R.string.save);
        save.setIconRes(R.drawable.ic_save_white_24px);
        save.setAction(this::saveCredit);

        super.configureOptionsMenu(a1);
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        startInteraction(R.string.debts__credit);

        Bundle args = getArguments();
        // Missing arguments and an id of 0 both mean "create".
        long id = args == null ? 0 : args.getLong("id");
        // The blank record is in place before any load finishes, so the menu and the views never
        // see a null credit.
        credit = new CreditRecord();
        fillViews();
        if (id != 0) {
            loadCredit(id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the currency field, which needs them for its picker.
        getBinding().currency.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected CreditFormBinding createBinding() {
        CreditFormBinding binding = CreditFormBinding.inflate(getLayoutInflater());
        binding.creditSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a credit sum overwrites the debt sum with the same amount. Example:
                // entering 50000 makes the debt 50000, so the credit cost recomputes to 0 until
                // the debt sum is edited separately.
                binding.debtSum.setAmount(binding.creditSum.getAmount());
                updateDebtRemain();
                updatePaidSum();
                updateCreditCost();
            }
        });
        binding.debtSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A changed total debt recomputes all three derived amounts from the current
                // credit, paid and remaining fields.
                updateDebtRemain();
                updatePaidSum();
                updateCreditCost();
            }
        });
        binding.debtRemain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the remaining debt derives the paid sum. The paidSum watcher then
                // recomputes the remaining debt, and the equality guard in updateDebtRemain stops
                // that cycle.
                updatePaidSum();
            }
        });
        binding.paidSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the paid sum derives the remaining debt, and the mirror of the
                // debtRemain watcher closes the loop.
                updateDebtRemain();
            }
        });
        return binding;
    }
}
