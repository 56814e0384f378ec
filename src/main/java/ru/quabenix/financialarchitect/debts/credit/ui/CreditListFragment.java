/*
 * Lists the user's credits under a header showing total remaining debt per currency. Access is
 * gated by the "view-debt-list" permission. onRestoreState loads all credits through
 * CreditService, replaces the adapter items, and then refreshes the totals; that header must
 * already exist from onPrepareAdapter. Each row shows the open date, the negated remaining debt
 * and a progress bar, plus buttons to record a payment expense or list the payments in the
 * credit's category. The add button and the edit entry both go through onItemSelected. When a new
 * credit comes back saved, that flow offers to create a matching income transaction.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dagger.Lazy;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.CreditListItemBinding;
import ru.quabenix.financialarchitect.binding.CreditTotalListItemBinding;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.dialogs.ProFeaturePrompt;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.debts.credit.CreditService;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;

public class CreditListFragment extends RecyclerFragment<CreditRecord, CreditListItemBinding> implements Injectable {

    /**
     * Checked in both reload and onRestoreState; without the permission, the list is never loaded.
     */
    AccessControlService featureFlags;
    /**
     * Dagger's Lazy creates the service on the first get() and returns that same instance
     * afterwards.
     */
    Lazy<CreditService> presenterProvider;
    /**
     * The header row holding the totals. It is set in onPrepareAdapter, and showTotals writes into
     * it, so totals cannot be shown before that.
     */
    private CreditTotalListItemBinding binding;

    private void showCreateIncomeDialog(CreditRecord credit) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.titleRes(R.string.debts__dialog_credit_create_income_title);
        builder.messageRes(R.string.debts__dialog_credit_create_income_message);
        // The transaction is prefilled from the new credit: the principal as the amount, the open
        // date as the date and the title as the description. The user finishes it in the income
        // form.
        builder.positiveButtonRes(R.string.debts__dialog_credit_create_income_btn, (dialog, which) -> {
            Transaction transaction = new Transaction();
            transaction.setAmount(credit.getPrincipal());
            transaction.setDate(credit.getOpenDate());
            transaction.setDescription(credit.getTitle());
            Navigator.openIncomeForm(this, transaction);
        });
        // A null listener means "No" only closes the dialog.
        builder.negativeButtonRes(R.string.no, null);
        builder.create().show();
    }

    public static Bundle newArguments() {
        return new Bundle();
    }

    private void deleteCredit() {
        // Acts on the item chosen through the context menu.
        CreditRecord credit = getSelectedItem();
        CreditDeleteFlow deleteFlow =
                new CreditDeleteFlow(this, errorHandler, presenterProvider.get(), credit);
        deleteFlow.run();
    }

    private void refreshTotals() {
        DraggableListAdapter adapter = getAdapter();
        // A null or empty adapter yields an empty map without calling the service, which clears
        // the header values.
        Map<Currency, Long> itemTotals = adapter == null || adapter.getItems().isEmpty() ?
                new HashMap<>() :
                presenterProvider.get().sumByBank(adapter.getItems());
        showTotals(itemTotals);
    }

    private void showTotals(Map<Currency, Long> itemTotals) {
        List<String> titles = new ArrayList<>();
        for (Currency currency : itemTotals.keySet()) {
            Long sum = itemTotals.get(currency);
            // Null and zero totals are skipped. Amounts are negated so debts read as negative; for
            // example, a total of 5000 is shown as -5000 in that currency. The lines follow the
            // map's iteration order.
            if (sum != null && sum != 0)
                titles.add(Money.formatWithCurrency(-sum, currency.getTitle()));
        }
        // Old lines are removed first, so repeated refreshes don't pile up duplicates.
        binding.values.removeAllViews();
        for (String s : titles) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.item_text, null);
            textView.setText(s);
            textView.setTextColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.myRed));
            binding.values.addView(textView);
        }
    }

    @Override
    protected void bindViewHolder(ItemHolder<CreditListItemBinding> holder, CreditRecord item) {
        CreditListItemBinding binding = holder.getBinding();
        Date openDate = item.getOpenDate();
        Currency bank = item.getBank();
        // This is the remaining share of the total debt held in paid, truncated to an int.
        // Example: 750 remaining of 1000 gives 75. A zero total gives 0 instead of dividing by
        // zero.
        int percentage = (int) (item.getPaid() == 0 ? 0f
                : (float) item.getDebtRemain() / item.getPaid() * 100f);
        binding.date.setText(openDate == null
                ? ""
                : DateUtils.formatDate(openDate));
        binding.title.setText(item.getTitle());
        long debtRemain = item.getDebtRemain();
        binding.debtRemain.setText(Money.formatWithCurrency(
                -debtRemain, bank.getTitle()
        ));
        // Red only while some debt remains; a fully paid or overpaid credit uses the normal text
        // colour.
        int color = debtRemain > 0
                ? R.attr.myRed
                : R.attr.primaryText;
        binding.debtRemain.setTextColor(LocaleContextWrapper.resolveColor(getContext(), color));

        LayerDrawable layerDrawable = (LayerDrawable) binding.progressBar.getProgressDrawable();
        // Tints only the progress layer of the bar, leaving its background as is.
        layerDrawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                LocaleContextWrapper.resolveColor(getContext(), R.attr.progressBarRed),
                PorterDuff.Mode.SRC_IN);

        binding.progressBar.setProgress(percentage);
        binding.newPayment.setOnClickListener(v -> {
            Expense expense = new Expense();
            expense.setCategory(item.getCategory());
            // The monthly payment stored in categoryIdBox (filled from the form's monthlyPayment
            // field) becomes the default amount; null falls back to 0.
            Long paymentAmount = item.getCategoryIdBox();
            expense.setAmount(paymentAmount == null ? 0L : paymentAmount);
            Navigator.openExpenseForm(this, expense);
        });
        binding.paymentList.setOnClickListener(v -> {
            Filter filter = new Filter();
            // The payment list is filtered to the credit's expense category. Its title falls back
            // to the generic expenses string when the credit has no category object.
            filter.addExpenseCategoryId(item.getCategoryRef());
            Navigator.openOperationsList(
                    this,
                    item.getCategory() != null ? item.getCategory().getTitle() : getString(R.string.expenses),
                    1,
                    null,
                    filter
            );
        });

    }

    @Override
    protected CreditListItemBinding createView(ViewGroup parent, int viewType) {
        return CreditListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    public void reload() {
        super.reload();
        // reload still runs for users without the permission; they just get the pro-feature prompt
        // afterwards.
        if (!featureFlags.hasPermission("view-debt-list")) {
            new ProFeaturePrompt(this).run();
        }
    }

    @Override
    protected void configureContextMenu(OptionsMenu a0) {
        MenuEntry edit = new MenuEntry(a0, "edit");
        edit.setTitleRes(R.string.edit);
        // Edit shares onItemSelected with the add button, and the selected item decides which path
        // is taken.
        edit.setAction(this::onItemSelected);

        MenuEntry del = new MenuEntry(a0, "delete");
        del.setTitleRes(R.string.delete);
        del.setAction(this::deleteCredit);

        super.configureContextMenu(a0);
    }

    @Override
    protected void configureToolbar(FabController.FabOptions toolbarAction) {
        toolbarAction.setVisible(true);
        toolbarAction.setIconRes(R.drawable.ic_add_white_24px);
        // onItemSelected takes the create path when getSelectedItem returns null.
        toolbarAction.setAction(this::onItemSelected);
    }

    @Override
    protected void onPrepareAdapter() {
        Context context = getContext();
        // The header binding is created before refreshTotals runs here, because showTotals writes
        // into it.
        binding = CreditTotalListItemBinding.inflate(getLayoutInflater());
        binding.title.setText(R.string.total);
        addHeader(binding.getRoot());
        addHeader(View.inflate(context, R.layout.divider, null));
        refreshTotals();
        try {
            // A failure to add the footer gap is logged rather than breaking list setup.
            addFooter(View.inflate(getContext(), R.layout.bottom_gap, null));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        startInteraction(R.string.debts__credit_list);
        // The list is loaded only for users allowed to view debts.
        if (!featureFlags.hasPermission("view-debt-list")) return;
        ObservableResultLiveData.from(presenterProvider.get().findAll())
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }

                    // The totals are recomputed from the replaced items, so the header always
                    // matches the loaded list.
                    getAdapter().replaceItems(result.getValue());
                    refreshTotals();
                });
    }

    @Override
    protected void onItemSelected() {
        CreditRecord credit = getSelectedItem();
        // An existing credit opens its form without waiting for a result, so no income dialog
        // follows an edit.
        if (credit != null) {
            Navigator.openCreditForm(this, credit);
            return;
        }
        try {
            // Only the create path asks for a result; the form is opened with no credit, so it
            // starts blank.
            startForResult(
                    (fragment, requestCode) -> Navigator.openCreditFormForResult(fragment, requestCode, null),
                    (resultCode, data) -> {
                        // Anything other than RESULT_OK, such as backing out of the form, skips
                        // the income offer.
                        if (resultCode != Activity.RESULT_OK) return;
                        // This reads the record that CreditEditFragment.saveCredit put under
                        // "result".
                        CreditRecord created = data.getParcelableExtra("result");
                        showCreateIncomeDialog(created);
                    }
            );
        } catch (Exception e) {
            // Failures while starting the form are routed to handleError instead of crashing.
            handleError(e);
        }
    }
}
