/*
 * Contract the three base fragments implement so that ActivityResultHelper and other callers can
 * reach a fragment's FragmentDelegate, its error handling and its reload. startForResult is
 * declared again here with the same checked exceptions that FragmentDelegate.launchForResult
 * declares.
 */
package ru.quabenix.financialarchitect.fragment.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import io.reactivex.functions.BiConsumer;

import java.io.IOException;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.ui.fragment.ActivityResultStarter;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public interface FragmentHost extends ActivityResultStarter {
    /**
     * The base fragments implement this through ActivityResultHelper, which catches any exception
     * and passes it to handleError, so their implementations throw none.
     */
    @Override
    void startForResult(BiConsumer<Fragment, Integer> fragmentLauncher, BiConsumer<Integer, Intent> intentLauncher)
            throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException,
            ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;

    /**
     * The base fragments create the delegate lazily and return that same instance on every call.
     */
    FragmentDelegate getDelegate();

    void handleError(Throwable error);

    /**
     * In the base fragments this rebinds the host's fab controller rather than reloading data.
     */
    void reload();
}
