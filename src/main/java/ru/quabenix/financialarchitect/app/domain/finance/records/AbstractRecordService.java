/*
 * Generic service for one Record type that combines a Repository with a ModelBase validator and
 * exposes reads, saves and deletes as RxJava streams that run on the io scheduler. A delete first
 * runs the validator's filters and only then asks the store to delete, so a check that throws
 * stops the delete. The class also implements ThrowingCompletableAction, so callers holding an
 * untyped object can delete through execute or delete(Object). Subclasses set logTag and
 * entityName for the log lines, and build selector lists with createHeader and addItems.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.posting.ChannelMessages.ChannelException;
import ru.quabenix.financialarchitect.posting.ExpenseEvents.ExpenseEvent;
import ru.quabenix.financialarchitect.posting.IncomeEvents.IncomeEvent;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater.AccrualBlockedException;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater.LedgerBlockedException;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor.BlockedTransferException;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.category.Category.CategoryInUseException;
import ru.quabenix.financialarchitect.category.Category.CreditCardInUseException;
import ru.quabenix.financialarchitect.category.Category.RecordInUseException;
import ru.quabenix.financialarchitect.category.Category.SubcategoryExistsException;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.Currency.InUseException;
import ru.quabenix.financialarchitect.newcore.db.Repository;
import ru.quabenix.financialarchitect.util.Money;

public abstract class AbstractRecordService<E extends Record> implements ThrowingCompletableAction {

    private final ModelBase<E> validator;
    private final Repository<E> store;

    /**
     * Not final and not set here: a subclass constructor assigns logTag and entityName, and until
     * then the log lines in delete, fetchById and save print "null".
     */
    protected String logTag;
    protected String entityName;
    protected final StringResolver context;
    protected final Logger logger;

    public AbstractRecordService(StringResolver context, Logger logger, Repository<E> store,
                                 ModelBase<E> validator) {
        this.context = context;
        this.logger = logger;
        this.store = store;
        this.validator = validator;
    }

    @Override
    public Completable toCompletable(Object data) {
        // Hands this action and the data to ActionCompletables, which decides how execute is
        // wrapped.
        return ActionCompletables.toCompletable(this, data);
    }

    @Override
    public void execute(Object data) throws IOException, CreditCardInUseException, RecordInUseException, CategoryInUseException, SubcategoryExistsException, InUseException, ExpenseEvent, IncomeEvent, ChannelException, CreditOperations.CategoryInUseException, BlockedTransferException, LedgerBlockedException, AccrualBlockedException {
        // The data must be a Record, or the cast throws ClassCastException. The cast to E is
        // unchecked, so only the Record bound is enforced at this point.
        executeDelete((E) (Record) data);
    }

    @Override
    public Completable delete(Object data) {
        // Routes the untyped call to the typed delete(E) overload below.
        return delete((E) (Record) data);
    }

    public void executeDelete(E r) throws IOException, CreditCardInUseException, RecordInUseException, CategoryInUseException, SubcategoryExistsException, InUseException, ExpenseEvent, IncomeEvent, ChannelException, CreditOperations.CategoryInUseException, BlockedTransferException, LedgerBlockedException, AccrualBlockedException {
        // Only validates and never touches the store; delete(E) calls this first, so any exception
        // thrown by a filter aborts the whole delete.
        validator.validate(r);
    }

    /**
     * Groups balances by Currency in order of first appearance. Example: records (X, 100), (X,
     * 50), (Y, 20) give {X=150, Y=20}. An empty list gives an empty map.
     */
    public Map<Currency, Long> sumBalanceByBank(List<E> records) {
        Map<Currency, Long> totalBalance = new LinkedHashMap<>();
        for (E record: records) {
            Currency bank = record.getBank();
            Long balance = totalBalance.get(bank);
            // The first record seen for a currency starts its total from zero.
            if (balance == null) balance = 0L;
            totalBalance.put(bank, balance + record.getBalance());
        }
        return totalBalance;
    }

    /**
     * The header only has a label and is disabled, so it titles a group in a selector list instead
     * of acting as a choice.
     */
    protected SelectOption<Record> createHeader(String header) {
        SelectOption<Record> head = new SelectOption<>();
        head.setLabel(header);
        head.setEnabled(false);
        return head;
    }

    public Completable delete(E data) {
        // The log line is written when delete is called, before anyone subscribes to the result.
        logger.log( logTag, "attempt to delete " + entityName + " #" + data.getId());
        // Nothing runs until the Completable is subscribed. If executeDelete throws, the error
        // goes to onError and store.delete is skipped.
        return Completable.fromAction(() -> {
            executeDelete(data);
            store.delete(data);
        }).

                subscribeOn(Schedulers.io());
    }

    protected void addItems(List<E> entities, List<SelectOption<Record>> data) {
        for (E entity: entities) {
            // Each entity needs a bank set, because its title is read here to format the balance.
            String balance = Money.formatWithCurrency(entity.getBalance(), entity.getBank().getTitle());

            SelectOption<Record> option = new SelectOption<>();
            option.setValue(entity);
            // Depth 1 places the item one level below the depth-less header made by createHeader.
            option.setDepth(1);
            option.setLabel(entity.getTitle());
            option.setSubtitle("(" + balance + ")");
            data.add(option);
        }
    }

    public Observable<List<E>> fetchAll() {
        return store.observeAll().subscribeOn(Schedulers.io());
    }

    public Single<E> fetchById(long id) {
        logger.log(logTag, "attempt to fetch " + entityName + " #" + id);
        return store.observeById(id).subscribeOn(Schedulers.io());
    }

    public Single<Boolean> exists(E ec) {
        // Runs the validator's predicates and emits true as soon as one matches. No scheduler is
        // set, so the check runs on whichever thread subscribes.
        return Single.fromCallable(() ->  validator.anyPredicateMatches(ec));
    }

    public Completable save(E data) {
        logger.log(logTag, "attempt to save " + entityName + " #" + data.getId());
        return store.saveAsync(data).subscribeOn(Schedulers.io());
    }

}
