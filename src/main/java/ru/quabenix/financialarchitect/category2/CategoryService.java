/*
 * Thin service in front of CategoryDao that logs each delete or save attempt under the
 * CategoryService-log tag, with the category id, and then hands the call to the repository.
 * Nothing is caught here, so each exception the repository declares reaches the caller unchanged.
 */
package ru.quabenix.financialarchitect.category2;

import java.io.IOException;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class CategoryService {
  private final Logger logger;
  private final CategoryDao categoryDao;

  public CategoryService(Logger logger, CategoryDao categoryDao) {
    this.logger = logger;
    this.categoryDao = categoryDao;
  }
  public void delete(Category category) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent {
    // The log entry is written before the repository call, so the attempt is recorded even when
    // deletion throws. A null category fails on this line with NullPointerException, before the
    // repository is reached.
    logger.log("CategoryService-log", "attempt to delete category #" + category.getId());
    categoryDao.delete(category);
  }

  public void save(Category category) throws Category.CreditCardInUseException, IOException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, ChannelMessages.ChannelException, Currency.InUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, AccrualUpdater.AccrualBlockedException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent {
    logger.log("CategoryService-log", "attempt to save category #" + category.getId());
    // Calls persist directly, which is the same work CategoryDao.save does after its cast, so this
    // typed path skips that cast.
    categoryDao.persist(category);
  }
}
