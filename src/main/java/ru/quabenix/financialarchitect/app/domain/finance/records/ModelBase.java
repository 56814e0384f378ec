package ru.quabenix.financialarchitect.app.domain.finance.records;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.errors.Channels.ChannelException;
import ru.quabenix.financialarchitect.posting.ExpenseEvents.ExpenseEvent;
import ru.quabenix.financialarchitect.posting.IncomeEvents.IncomeEvent;
import ru.quabenix.financialarchitect.app.domain.operations.rules.category.CategoryRules.CategoryInUseException1;
import ru.quabenix.financialarchitect.app.domain.operations.rules.transfer.blocking.AccrualRules.AccrualBlockedException;
import ru.quabenix.financialarchitect.app.domain.operations.rules.transfer.blocking.LedgerRules.LedgerBlockedException;
import ru.quabenix.financialarchitect.app.domain.operations.rules.transfer.blocking.TransferRules.BlockedTransferException;
import ru.quabenix.financialarchitect.services.ActionDispatcher;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations.CategoryInUseException;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations.CreditCardInUseException;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations.RecordInUseException;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations.SubcategoryExistsException;
import ru.quabenix.financialarchitect.currency.Currency.InUseException;

/**
 * Holds two independent check lists for one record type: filters run before a delete, and
 * predicates answer whether a matching record exists. Both lists start empty and are filled by
 * subclasses.
 */
public abstract class ModelBase<E extends Record> extends ActionDispatcher {

    protected final List<Consumer<E>> filters = new ArrayList<>();
    protected final List<Function<E, Boolean>> predicates = new ArrayList<>();

    public void validate(E ec) throws IOException, CreditCardInUseException, RecordInUseException, CategoryInUseException, SubcategoryExistsException, InUseException, ExpenseEvent, IncomeEvent, ChannelException, CategoryInUseException1, BlockedTransferException, LedgerBlockedException, AccrualBlockedException {
        // Every filter is fired with the record. A filter rejects it by throwing one of the
        // declared exceptions, and delete then stops before the store is touched.
        fireAll(filters, ec);
    }

    /**
     * Returns true at the first predicate that matches, so later predicates are not evaluated.
     * With no predicates registered the answer is false.
     */
    public boolean anyPredicateMatches(E ec) {
        for (Function<E, Boolean> predicate : predicates) {
            if (predicate.apply(ec)) return true;
        }
        return false;
    }
}
