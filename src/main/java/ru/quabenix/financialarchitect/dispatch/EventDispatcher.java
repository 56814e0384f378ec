/*
 * Sends credit records to handler lists, each bound in the constructor to a method of one
 * CreditOperations instance. Each public method passes its own list and its record or records to
 * fireAll or fireAllPair from ActionDispatcher, so the caller chooses the stage by choosing the
 * method. The lists are private and only the constructor adds to them, so after construction each
 * list holds exactly one handler.
 */
package ru.quabenix.financialarchitect.dispatch;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency.InUseException;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.services.ActionDispatcher;

public class EventDispatcher extends ActionDispatcher {

    /**
     * Handlers run by processFirst; holds only the createCategory reference added in the
     * constructor.
     */
    private final List<Consumer<CreditRecord>> firstHandlers = new ArrayList<>();

    /**
     * The only list of two-argument handlers; processPair feeds it, and renameCategory is its one
     * entry.
     */
    private final List<BiConsumer<CreditRecord, CreditRecord>> pairHandlers =
            new ArrayList<>();

    private final List<Consumer<CreditRecord>> thirdHandlers = new ArrayList<>();

    private final List<Consumer<CreditRecord>> lastHandlers = new ArrayList<>();

    /**
     * All four stages act on this same CreditOperations object; a null argument fails here with a
     * NullPointerException when the first method reference is evaluated.
     */
    public EventDispatcher(CreditOperations creditOperations) {
        firstHandlers.add(creditOperations::createCategory);
        pairHandlers.add(creditOperations::renameCategory);
        thirdHandlers.add(creditOperations::ensureNotInUse);
        lastHandlers.add(creditOperations::applyCategory);
    }

    /**
     * The throws clause is identical on all four process methods, so a caller handles one set of
     * checked exceptions whichever stage it calls.
     */
    public void processFirst(
            CreditRecord creditRecord) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAll(firstHandlers, creditRecord);
    }

    /**
     * Passes both records unchanged to fireAllPair, the old record before the new one.
     */
    public void processPair(CreditRecord oldRecord,
                            CreditRecord newRecord) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAllPair(pairHandlers, oldRecord, newRecord);
    }

    public void processThird(
            CreditRecord creditRecord) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAll(thirdHandlers, creditRecord);
    }

    /**
     * Nothing here enforces an order between the four stages, so the caller must call them in the
     * sequence it needs.
     */
    public void processLast(
            CreditRecord creditRecord) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAll(lastHandlers, creditRecord);
    }

}
