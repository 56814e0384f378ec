package ru.quabenix.financialarchitect.common.functional;

import java.io.IOException;

import ru.quabenix.financialarchitect.domain.entities.EntityExceptions;
import ru.quabenix.financialarchitect.currency.InUseException;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.features.finance.records.edit.operation.errors.Channels;
import ru.quabenix.financialarchitect.features.finance.records.edit.operation.errors.Expenses;
import ru.quabenix.financialarchitect.features.finance.records.edit.operation.errors.Incomes;

/**
 * Like Callback, but the body may throw any of the listed checked exceptions, so lambdas need no
 * try/catch wrapping. A lambda throwing a checked exception missing from this list will not
 * compile; add it here and in ThrowingRunnable together.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> {
    void accept(final T value) throws IOException, EntityExceptions.CreditCardInUseException,
            EntityExceptions.RecordInUseException, EntityExceptions.CategoryInUseException,
            EntityExceptions.SubcategoryExistsException, InUseException, Expenses.ExpenseEvent,
            Incomes.IncomeEvent, Channels.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException;
}
