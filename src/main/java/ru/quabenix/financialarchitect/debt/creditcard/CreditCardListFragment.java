/*
 * Lists credit card accounts under a header that sums outstanding arrears per currency, with a bar
 * on each row showing how much of the limit is used. onRestoreState loads all cards through the
 * lazily resolved CreditCardService when the "view-debt-list" permission is granted, replaces the
 * adapter items and recomputes the totals. reload shows a pro-feature prompt whenever that
 * permission is missing. Context menu entries edit, list all operations of, or delete the selected
 * card. A reorder option toggles selection mode, and the resulting order is saved through reorder.
 * Each row also offers shortcuts to record a payment in the card's category or to list payments
 * filtered to it.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.dialogs.ProFeaturePrompt;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.binding.CreditCardListItemBinding;
import ru.quabenix.financialarchitect.binding.CreditCardTotalListItemBinding;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;

public class CreditCardListFragment extends RecyclerFragment<CreditCardAccount, CreditCardListItemBinding> {
    /**
     * dagger.Lazy resolves the service on the first get(), so it is not created until a load,
     * total, delete or reorder needs it.
     */
    dagger.Lazy<CreditCardService> repositoryProvider;
    AccessControlService accessControl;
    /**
     * Created in onPrepareAdapter. showBalances writes into it, so totals cannot be shown before
     * that method has run.
     */
    private CreditCardTotalListItemBinding totalBinding;

    public static Bundle createArguments() {
        return new Bundle();
    }

    // Fills the bar with the share of the limit already used.
    private void updateProgress(CreditCardListItemBinding binding, CreditCardAccount debt) {
        long limit = debt.getCreditCardLimit();
        long arrears = debt.getAmount();
        int progress = 0;
        if (limit > 0 && arrears >= 0) {
            // The float cast avoids integer division. For example, with limit 50000 and arrears
            // 12500 the result is 0.25 × 100 = 25. A zero limit or negative arrears leaves the
            // value at 0.
            progress = (int) ((float) arrears / limit * 100);
        }
        // Arrears above the limit are capped. For example, 60000 against 50000 gives 120, which is
        // shown as 100.
        int rounded = progress > 100 ? 100 : progress;
        LayerDrawable bar = (LayerDrawable) binding.progressBar.getProgressDrawable();
        Drawable drawable = bar.findDrawableByLayerId(android.R.id.progress);
        // The progress layer is tinted red whatever the fill level.
        drawable.setColorFilter(LocaleContextWrapper.resolveColor(getContext(), R.attr.progressBarRed), PorterDuff.Mode.SRC_IN);
        binding.progressBar.setProgress(rounded);
    }

    private void openAllOperations() {
        CreditCardAccount card = getSelectedItem();
        Navigator.openAllOperationsList(this, card.getId(), card.getTitle());
    }

    private void deleteDebt() {
        CreditCardAccount debt = getSelectedItem();
        new CreditCardDeleteBlocker(this, errorHandler, repositoryProvider.get(), debt).run();
    }

    private void updateTotals() {
        DraggableListAdapter adapter = getAdapter();
        // With no adapter or no items, the repository call is skipped and an empty map clears the
        // header. Otherwise the sum runs over the items currently shown.
        Map<Currency, Long> sum = adapter == null || adapter.getItems().isEmpty() ? new HashMap<Currency, Long>() : repositoryProvider.get().sumBalanceByBank(adapter.getItems());
        showBalances(sum);
    }

    private void showBalances(Map<Currency, Long> sum) {
        List<String> result = new ArrayList<>();
        for (Currency currency : sum.keySet()) {
            Long total = sum.get(currency);
            // Currencies whose total is null or zero get no row.
            if (total != null && total != 0) {
                // The total is negated, so outstanding arrears appear as a negative amount; for
                // example, a total of 1500 is shown as -1500 in that currency.
                result.add(Money.formatWithCurrency(-total, currency.getTitle()));
            }
        }
        // Old value views are removed first, so repeated updates replace the rows instead of
        // stacking them.
        totalBinding.values.removeAllViews();
        for (String value : result) {
            TextView textView = (TextView) View.inflate(getContext(), R.layout.item_text, null);
            textView.setText(value);
            textView.setTextColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.myRed));
            totalBinding.values.addView(textView);
        }
    }

    @Override
    protected void toggleSelection() {
        super.toggleSelection();
        MenuEntry reorder = getOptionsMenu().findChild("reorder");
        // Flips the reorder entry each time. Because configureOptionsMenu starts it at
        // isSelectionMode(), it stays enabled exactly while selection mode is on.
        reorder.setEnabled(!reorder.isEnabled());
    }

    @Override
    protected void bindViewHolder(ItemHolder<CreditCardListItemBinding> holder, CreditCardAccount debt) {
        CreditCardListItemBinding binding = holder.getBinding();
        binding.title.setText(debt.getTitle());
        long arrears = debt.getAmount();
        Currency currency = debt.getBank();
        // Outside selection mode, the description is hidden for closed cards. In selection mode
        // its visibility is left as it is, since createHolder registers it among the holder's
        // extra views.
        if (!isSelectionMode()) {
            binding.fullDescription.setVisibility(debt.isClosed() ? View.GONE : View.VISIBLE);
        }
        // Like the header totals, arrears are shown negated.
        binding.arrears.setText(Money.formatWithCurrency(-arrears, currency.getTitle()));
        int titleColor = R.attr.primaryText;
        // Only positive arrears are red. A closed card overrides both colors with the secondary
        // color below.
        int arrearsColor = arrears > 0 ? R.attr.myRed : R.attr.primaryText;

        if (debt.isClosed()) {
            titleColor = R.attr.secondaryText;
            arrearsColor = R.attr.secondaryText;
        }

        binding.title.setTextColor(LocaleContextWrapper.resolveColor(getContext(), titleColor));
        binding.arrears.setTextColor(LocaleContextWrapper.resolveColor(getContext(), arrearsColor));
        String rest = getString(R.string.debts__credit_card_rest_of_limit) + " " + Money.formatWithCurrency(debt.getAvailableCredit(), currency.getTitle());
        binding.restOfLimit.setText(rest);
        updateProgress(binding, debt);
        binding.newPayment.setOnClickListener(v -> {
            Expense expense = new Expense();
            // The new expense is prefilled with the card's own category, so the payment is
            // recorded against this card.
            expense.setCategory(debt.getCreditCardCategory());
            Navigator.openExpenseForm(this, expense);
        });
        binding.paymentList.setOnClickListener(v -> {
            Filter filter = new Filter();
            filter.addExpenseCategoryId(debt.getCreditCardCategoryId());
            // When the card has no category object, the title falls back to the generic expenses
            // string; the filter still uses the stored category id.
            Navigator.openOperationsList(this, debt.getCreditCardCategory() != null ? debt.getCreditCardCategory().getTitle() : getString(R.string.expenses), 1, null, filter);
        });
    }

    @Override
    protected CreditCardListItemBinding createView(ViewGroup parent, int viewType) {
        return CreditCardListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    protected ItemHolder<CreditCardListItemBinding> createHolder(ViewGroup parent, int viewType) {
        CreditCardListItemBinding binding = createView(parent, viewType);
        ItemHolder<CreditCardListItemBinding> holder = new ItemHolder<>(binding);
        holder.handle = binding.handle;
        holder.extraViews.add(binding.fullDescription);
        return holder;
    }

    @Override
    public void reload() {
        super.reload();
        // The base reload runs first; the prompt is then shown each time the permission is
        // missing.
        if (!accessControl.hasPermission("view-debt-list")) {
            new ProFeaturePrompt(this).run();
        }
    }

    @Override
    protected void configureContextMenu(OptionsMenu menu) {
        MenuEntry edit = new MenuEntry(menu, "edit");
        edit.setTitleRes(R.string.edit);
        edit.setAction(this::onItemSelected);
        MenuEntry allOperationList = new MenuEntry(menu, "allOperationList");
        allOperationList.setTitleRes(R.string.accountTransactions);
        allOperationList.setAction(this::openAllOperations);
        MenuEntry delete = new MenuEntry(menu, "delete");
        delete.setTitleRes(R.string.delete);
        delete.setAction(this::deleteDebt);
        super.configureContextMenu(menu);
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        MenuEntry reorder = new MenuEntry(menu, "reorder");
        reorder.setTitleRes(R.string.reorder);
        reorder.setIconRes(R.drawable.ic_swap_vert_black_24px);
        reorder.setAction(this::toggleSelection);
        reorder.setEnabled(isSelectionMode());
        super.configureOptionsMenu(menu);
    }

    @Override
    protected void configureToolbar(FabController.FabOptions options) {
        options.setVisible(true);
        options.setIconRes(R.drawable.ic_add_white_24px);
        options.setAction(this::onItemSelected);
    }

    @Override
    protected void onPrepareAdapter() {
        Context context = getContext();
        totalBinding = CreditCardTotalListItemBinding.inflate(getLayoutInflater());
        totalBinding.title.setText(R.string.total);
        addHeader(totalBinding.getRoot());
        addHeader(View.inflate(context, R.layout.divider, null));
        // Runs before any data has arrived, so the header usually starts empty and is filled in
        // after the fetch.
        updateTotals();
        // A failure to add the footer is only logged, so header setup still completes.
        try {
            addFooter(View.inflate(getContext(), R.layout.bottom_gap, null));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        startInteraction(R.string.debts__credit_card_list);
        // Without the permission nothing is fetched and the list stays empty.
        if (!accessControl.hasPermission("view-debt-list")) {
            return;
        }
        ObservableResultLiveData.from(repositoryProvider.get().fetchAll())
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }
                    // Totals are recomputed after every successful emission, so the header follows
                    // the list contents.
                    getAdapter().replaceItems(result.getValue());
                    updateTotals();
                });
    }

    @Override
    protected void onItemSelected() {
        CreditCardAccount choice = getSelectedItem();
        Navigator.openCreditCardForm(this, choice);
    }

    @Override
    protected void onSelectionChanged(List<CreditCardAccount> newOrder) {
        // Only failures are reported. The order already shown is not reverted when saving fails.
        CompletableLiveData.create(repositoryProvider.get().reorder(newOrder))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                    }
                });
    }
}
