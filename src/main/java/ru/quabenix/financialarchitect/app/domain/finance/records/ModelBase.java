/*
 * Holds two lists of checks for a record type, which subclasses fill because the lists are final
 * but their contents are not. validate passes the filters and the record to the inherited fireAll.
 * anyPredicateMatches asks the predicates in order whether any holds for the record.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.posting.ChannelMessages.ChannelException;
import ru.quabenix.financialarchitect.posting.ExpenseEvents.ExpenseEvent;
import ru.quabenix.financialarchitect.posting.IncomeEvents.IncomeEvent;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater.AccrualBlockedException;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater.LedgerBlockedException;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor.BlockedTransferException;
import ru.quabenix.financialarchitect.services.ActionDispatcher;
import ru.quabenix.financialarchitect.category.Category.CategoryInUseException;
import ru.quabenix.financialarchitect.category.Category.CreditCardInUseException;
import ru.quabenix.financialarchitect.category.Category.RecordInUseException;
import ru.quabenix.financialarchitect.category.Category.SubcategoryExistsException;
import ru.quabenix.financialarchitect.currency.Currency.InUseException;

public abstract class ModelBase<E extends Record> extends ActionDispatcher {

    /**
     * The Consumers return nothing, so a filter can only reject a record by throwing.
     */
    protected final List<Consumer<E>> filters = new ArrayList<>();
    protected final List<Function<E, Boolean>> predicates = new ArrayList<>();

    public void validate(E ec) throws IOException, CreditCardInUseException, RecordInUseException, CategoryInUseException, SubcategoryExistsException, InUseException, ExpenseEvent, IncomeEvent, ChannelException, CreditOperations.CategoryInUseException, BlockedTransferException, LedgerBlockedException, AccrualBlockedException {
        fireAll(filters, ec);
    }

    /**
     * Stops at the first predicate that returns true. An empty list gives false. If a predicate
     * returns null, unboxing it throws NullPointerException, and exceptions thrown by apply
     * propagate to the caller.
     */
    public boolean anyPredicateMatches(E ec) throws Exception {
        for (Function<E, Boolean> predicate : predicates) {
            if (predicate.apply(ec)) return true;
        }
        return false;
    }
}
