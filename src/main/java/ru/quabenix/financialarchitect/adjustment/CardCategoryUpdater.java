/*
 * Creates, renames and deletes the two categories a credit card owns. Their titles come from the
 * card's title through the string resolver, and they are saved through the category service.
 * createCategories builds and saves both categories, then links them to the card. renameCategories
 * rewrites and saves them only when the card's title changed. deleteCategories removes both. None
 * of these methods saves the card itself.
 */
package ru.quabenix.financialarchitect.adjustment;

import java.io.IOException;

import dagger.Lazy;
import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

/**
 * Manages the categories linked to credit cards.
 * <p>
 * Each credit card owns two categories:
 * <ul>
 *   <li>A <b>main category</b>.</li>
 *   <li>A <b>commission category</b>.</li>
 * </ul>
 * This class handles creating, renaming, and deleting those categories
 * in sync with the card.
 */
public class CardCategoryUpdater {

    /**
     * Combines a resource key with the card title to produce each displayed category title.
     */
    private final StringResolver resolver;
    /**
     * Wrapped in Dagger's Lazy, so the category service is obtained on the first get() call and
     * that same instance is reused on every later call.
     */
    private final Lazy<CategoryService> categoryService;

    public CardCategoryUpdater(
            StringResolver resolver,
            Lazy<CategoryService> categoryServiceProvider
    ) {
        this.resolver = resolver;
        categoryService = categoryServiceProvider;
    }

    /**
     * Shared by createCategories and renameCategories, so both produce the same main-category
     * title for a given card title. The card title is the only format argument.
     */
    private String categoryTitle(CreditCardAccount card) {
        return resolver.resolveFormat("creditCardCategory", card.getTitle());
    }

    /**
     * Uses the same card title as categoryTitle but a different key, so one card title gives two
     * distinct category titles.
     */
    private String commissionCategoryTitle(CreditCardAccount card) {
        return resolver.resolveFormat("creditCardCommissionCategory", card.getTitle());
    }

    /**
     * Deletes both categories linked to the card.
     */
    public void deleteCategories(CreditCardAccount card) throws
            IOException,
            Category.CreditCardInUseException,
            Category.RecordInUseException,
            Category.CategoryInUseException,
            Category.SubcategoryExistsException,
            Currency.InUseException,
            ExpenseEvents.ExpenseEvent,
            IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        Category category = card.getCreditCardCategory();
        Category commissionCategory = card.getCreditCardCommissionCategory();

        // Deletions run in order: if deleting the main category throws, the commission category
        // delete never runs and stays in place.
        categoryService.get().delete(category);
        categoryService.get().delete(commissionCategory);
    }

    /**
     * Updates titles of both categories when the card is renamed.
     * Does nothing if the new title matches the previous one.
     */
    public void renameCategories(CreditCardAccount previous, CreditCardAccount current) throws
            IOException,
            Category.CreditCardInUseException,
            Category.RecordInUseException,
            Category.CategoryInUseException,
            Category.SubcategoryExistsException,
            Currency.InUseException,
            ExpenseEvents.ExpenseEvent,
            IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        // The card title is the only input to either category title, so an unchanged title leaves
        // nothing to rewrite. Changes to other card fields are ignored here, and the comparison is
        // case-sensitive.
        if (previous.getTitle().equals(current.getTitle())) {
            return;
        }

        // The category objects and the new titles both come from the current card, so the renamed
        // categories are the ones the updated card points to.
        Category category = current.getCreditCardCategory();
        category.setTitle(categoryTitle(current));
        Category commissionCategory = current.getCreditCardCommissionCategory();
        commissionCategory.setTitle(commissionCategoryTitle(current));

        // Both titles are set before either save. If the first save throws, both objects already
        // hold the new titles in memory, but neither is saved.
        categoryService.get().save(category);
        categoryService.get().save(commissionCategory);
    }

    /**
     * Creates two categories for the credit card:
     * the main one and the commission one. Assigns them back to the card object.
     */
    public void createCategories(CreditCardAccount card) throws
            IOException,
            Category.CreditCardInUseException,
            Category.RecordInUseException,
            Category.CategoryInUseException,
            Category.SubcategoryExistsException,
            Currency.InUseException,
            ExpenseEvents.ExpenseEvent,
            IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        // Both categories get identical operation type and type values; only their titles differ.
        Category category = new Category();
        category.setOperationType((byte) 1);
        category.setType((byte) 1);
        category.setTitle(categoryTitle(card));

        Category commissionCategory = new Category();
        commissionCategory.setOperationType((byte) 1);
        commissionCategory.setType((byte) 1);
        commissionCategory.setTitle(commissionCategoryTitle(card));

        // Saving happens before the categories are linked, so if either save throws the card keeps
        // its old references. If only the second save throws, the main category is already saved
        // but not linked to the card.
        categoryService.get().save(category);
        categoryService.get().save(commissionCategory);

        // The card is changed only in memory; saving the card with these links is left to the
        // caller.
        card.setCreditCardCategory(category);
        card.setCreditCardCommissionCategory(commissionCategory);
    }
}
