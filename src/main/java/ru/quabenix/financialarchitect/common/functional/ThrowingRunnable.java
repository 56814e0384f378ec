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
 * No-argument counterpart of ThrowingConsumer. Keep both throws lists identical so a body can move
 * between the two unchanged.
 */
@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws IOException, EntityExceptions.CreditCardInUseException,
            EntityExceptions.RecordInUseException, EntityExceptions.CategoryInUseException,
            EntityExceptions.SubcategoryExistsException, InUseException, Expenses.ExpenseEvent,
            Incomes.IncomeEvent, Channels.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException;
}
