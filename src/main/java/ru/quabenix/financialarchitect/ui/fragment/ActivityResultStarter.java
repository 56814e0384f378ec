package ru.quabenix.financialarchitect.ui.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

/**
 * Starts an activity for result and routes the result back to a handler.
 */
public interface ActivityResultStarter {
    /**
     * Starts some activity <b>for result</b> and remembers the handler of its result.
     *
     * @param startForResult  receives the fragment and a request code and starts the activity with them
     * @param requestResolver receives the result code and data of the result with that request code
     */
    void startForResult(io.reactivex.functions.BiConsumer<Fragment, Integer> startForResult, io.reactivex.functions.BiConsumer<Integer, Intent> requestResolver) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;
}
