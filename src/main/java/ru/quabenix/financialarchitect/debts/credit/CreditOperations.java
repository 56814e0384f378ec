/*
 * Keeps credits and their linked expense categories in step. A credit owns one category titled
 * from the credit's name; expenses in that category count as payments, and the onPayment methods
 * turn each added, removed or edited expense into a change of the credit's paid and remaining sums
 * through CreditService. The other methods create, rename, delete or guard that category. Services
 * are held as dagger.Lazy and resolved on first use.
 */
package ru.quabenix.financialarchitect.debts.credit;

import java.io.IOException;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.services.StringResolver;

public class CreditOperations {

    private final StringResolver strings;
    private final dagger.Lazy<CreditService> creditService;
    private final dagger.Lazy<ExpenseService> transactionService;
    private final dagger.Lazy<CategoryService> categoryService;

    public CreditOperations(StringResolver stringResolver, dagger.Lazy<CreditService> creditCardService, dagger.Lazy<ExpenseService> transactionService, dagger.Lazy<CategoryService> categoryService) {
        this.strings = stringResolver;
        this.creditService = creditCardService;
        this.transactionService = transactionService;
        this.categoryService = categoryService;
    }

    /**
     * Builds the category title from the "creditCategory" format string filled with the credit's
     * title.
     */
    private String categoryName(CreditRecord creditCard) {
        return strings.resolveFormat("creditCategory", creditCard.getTitle());
    }

    /**
     * Deletes the credit's linked category via CategoryService; each checked exception from the
     * delete passes to the caller.
     */
    public void applyCategory(CreditRecord creditCard) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        Category category = creditCard.getCategory();
        categoryService.get().delete(category);
    }

    /**
     * An expense counts as a payment only when a credit uses its category; otherwise nothing
     * changes. Example: a 300 expense in a credit's category raises its paid sum by 300 and lowers
     * remaining debt by 300.
     */
    public void onPaymentAdded(Expense transaction) {
        Category category = transaction.getCategory();
        CreditRecord creditCard = creditService.get().findByCategory(category);
        if (creditCard != null) {
            long amount = transaction.getAmount();
            creditService.get().applyPayment(creditCard, amount);
        }
    }

    /**
     * Undoes onPaymentAdded for the same expense by reverting its amount on the matching credit.
     */
    public void onPaymentRemoved(Expense transaction) {
        Category category = transaction.getCategory();
        CreditRecord creditCard = creditService.get().findByCategory(category);
        if (creditCard != null) {
            long amount = transaction.getAmount();
            creditService.get().revertPayment(creditCard, amount);
        }
    }

    /**
     * If the category changed, the old credit loses the full old amount and the new credit gains
     * the full new amount; if it did not, only the difference is applied.
     */
    public void onPaymentUpdated(Expense oldTran, Expense newTran) {
        Category oldCategory = oldTran.getCategory();
        long oldAmo = oldTran.getAmount();
        Category newCategory = newTran.getCategory();
        long newAmo = newTran.getAmount();
        CreditRecord oldCr = creditService.get().findByCategory(oldCategory);
        CreditRecord newCr = creditService.get().findByCategory(newCategory);
        if (oldCr == null && newCr == null) {
            return;
        }

        if (oldCategory.getId() != newCategory.getId()) {
            if (oldCr != null) {
                creditService.get().applyPayment(oldCr, -oldAmo);
            }
            // Moved into a category no credit uses: removing the old amount was all that was
            // needed.
            if (newCr == null) {
                return;
            }
        } else {
            // Same credit category and same amount: nothing to adjust.
            if (oldAmo == newAmo) {
                return;
            } else {
                // Turns newAmo into the delta. Example: old 300, new 500 gives 200; old 500, new
                // 300 gives -200.
                newAmo = newAmo - oldAmo;
            }
        }
        // Here newCr is non-null: either the categories differ and newCr was checked, or they
        // match and both lookups found the same credit.
        creditService.get().applyPayment(newCr, newAmo);
    }

    /**
     * Retitles the linked category only when the credit's title changed; the new record must
     * already hold its category object.
     */
    public void renameCategory(CreditRecord oldCreditCard, CreditRecord newCreditCard) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        if (oldCreditCard.getTitle().equals(newCreditCard.getTitle())) {
            return;
        }
        Category category = newCreditCard.getCategory();
        category.setTitle(categoryName(newCreditCard));
        categoryService.get().save(category);
    }

    /**
     * Saves a new category titled from the credit, with operation type and type both set to 1,
     * then attaches it so categoryRef takes the id the category holds after saving.
     */
    public void createCategory(CreditRecord creditCard) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        Category cat = new Category();
        cat.setOperationType((byte) 1);
        cat.setType((byte) 1);
        cat.setTitle(categoryName(creditCard));
        categoryService.get().save(cat);
        creditCard.setCategory(cat);
    }

    /**
     * Throws CategoryInUseException when any expense is recorded against the credit's category.
     */
    public void ensureNotInUse(CreditRecord creditCard) throws CategoryInUseException {
        Category category = creditCard.getCategory();
        if (transactionService.get().hasExpensesForCategory(category)) {
            throw new CategoryInUseException();
        }
    }

    public static class CategoryInUseException extends Exception {
    }
}
