/*
 * Coordinates credits above CreditDao: saves and deletes run inside a database transaction on the
 * io scheduler and report each step to the EventDispatcher; it also applies payment amounts and
 * totals remaining debt per bank. Saving calls processFirst for new credits or processPair with
 * the stored and new versions; deleting calls processThird, removes the row, then calls
 * processLast. The ThrowingCompletableAction methods route a generic Object to the delete path.
 */
package ru.quabenix.financialarchitect.debts.credit;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.dispatch.EventDispatcher;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

public class CreditService implements ThrowingCompletableAction {
    private final TransactionRunner transactionRunner;
    private final Logger logger;
    private final CreditDao creditDao;
    private final EventDispatcher creditRepository;

    public CreditService(TransactionRunner transactionRunner, Logger logger, CreditDao creditDao, EventDispatcher creditRepository) {
        this.transactionRunner = transactionRunner;
        this.logger = logger;
        this.creditDao = creditDao;
        this.creditRepository = creditRepository;
    }

    @Override
    public io.reactivex.Completable toCompletable(Object o) {
        return ActionCompletables.toCompletable(this, o);
    }

    @Override
    public void execute(Object value1) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        deleteRecord((CreditRecord) value1);
    }

    @Override
    public io.reactivex.Completable delete(Object value) {
        return deleteCredit((CreditRecord) value);
    }

    /**
     * Updates the row first, then mirrors the same change on the passed record so the caller's
     * copy matches the database. Example: paid sum 1000, remaining 4000, amout 250 gives 1250 and
     * 3750.
     */
    public void applyPayment(CreditRecord creditCard, long amout) {
        creditDao.applyPayment(creditCard, amout);
        creditCard.setPaidSum(creditCard.getPaidSum() + amout);
        creditCard.setDebtRemain(creditCard.getDebtRemain() - amout);
    }

    /**
     * Applies the negated amount, exactly undoing an applyPayment of the same value.
     */
    public void revertPayment(CreditRecord creditCard, long amout) {
        applyPayment(creditCard, -amout);
    }

    public CreditRecord findByCategory(Category category) {
        return creditDao.findByCategory(category);
    }

    /**
     * Groups remaining debt by bank in first-seen order; credits with zero or negative debt still
     * add their bank with nothing summed. Example: A 100, A -20, B 50 gives A=100, B=50.
     */
    public Map<Currency, Long> sumByBank(List<CreditRecord> cards) {
        Map<Currency, Long> result = new LinkedHashMap<>();
        for (CreditRecord card : cards) {
            Currency bank = card.getBank();
            Long sum = result.get(bank);
            if (sum == null) {
                sum = 0L;
            }
            if (card.getDebtRemain() > 0) {
                sum += card.getDebtRemain();
            }
            result.put(bank, sum);
        }
        return result;
    }

    public io.reactivex.Completable deleteCredit(CreditRecord creditCard) {
        // Logs when the Completable is built; the delete itself runs only on subscription.
        logger.log("CreditCardService-log", "attempt to delete credit #" + creditCard.getId());
        // All three steps share one transaction, and the dispatcher gets processThird before the
        // row is removed and processLast after.
        return io.reactivex.Completable.fromAction(() -> transactionRunner.runInTransaction(() -> {
            deleteRecord(creditCard);
            creditDao.delete(creditCard);
            creditRepository.processLast(creditCard);
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Observable<List<CreditRecord>> findAll() {
        return creditDao.observeAll().subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Logs at call time, before any subscription.
     */
    public io.reactivex.Single<CreditRecord> findById(long id) {
        logger.log("CreditCardService-log", "attempt to fetch credit #" + id);
        return creditDao.observeById(id).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * isNew is read before save, and for an existing credit the stored version is loaded before it
     * is overwritten, so processPair receives the old and new states.
     */
    public io.reactivex.Completable saveCredit(CreditRecord creditCard) {
        logger.log("CreditCardService-log", "attempt to save credit #" + creditCard.getId());
        return io.reactivex.Completable.fromAction(() -> transactionRunner.runInTransaction(() -> {
            boolean isNew = creditCard.isNew();
            CreditRecord oldCredit = null;
            if (isNew) {
                // Runs before the save, while the record still reports isNew.
                creditRepository.processFirst(creditCard);
            } else {
                oldCredit = creditDao.findById(creditCard.getId());
            }
            creditDao.save(creditCard);
            if (!isNew) {
                creditRepository.processPair(oldCredit, creditCard);
            }
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Sends only the processThird event; deleteCredit calls this and then removes the row itself.
     */
    public void deleteRecord(CreditRecord creditCard) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        creditRepository.processThird(creditCard);
    }
}
