/*
 * Extends the credit card ModelBase with three action lists alongside the inherited filters and
 * predicates. All three lists are wired to one CardCategoryUpdater, which creates, renames or
 * deletes categories. Deletion guards come from the transfer, position and accrual updaters, and
 * the matching usage checks fill the predicates. The run methods pass each list to the base
 * class's fire helpers. The class does not enforce any call order among them; callers choose when
 * to run pre, transform and post.
 */
package ru.quabenix.financialarchitect.service3;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.app.domain.finance.records.ModelBase;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

/**
 * handler chain for credit cards with extra pre, transform and post actions
 */
public class WriteHandlerChain extends ModelBase<CreditCardAccount> {
	/**
	 * Single-card actions run by runPreActions; the constructor adds only category creation.
	 */
	private final List<Consumer<CreditCardAccount>> preActions = new ArrayList<>();
	/**
	 * Two-card actions run by runTransform, which receives the card being written and the source
	 * card.
	 */
	private final List<BiConsumer<CreditCardAccount, CreditCardAccount>> transformActions = new ArrayList<>();
	/**
	 * Single-card actions run by runPostActions; the constructor adds only category deletion.
	 */
	private final List<Consumer<CreditCardAccount>> postActions = new ArrayList<>();
	
	/**
	 * The CardCategoryUpdater feeds only the action lists, while the other three services feed
	 * only filters and predicates.
	 */
	public WriteHandlerChain(CardCategoryUpdater pipeline, TransferProcessor action, PositionUpdater listener,
			AccrualUpdater handler) {
		super();

		preActions.add(pipeline::createCategories);
		transformActions.add(pipeline::renameCategories);
		postActions.add(pipeline::deleteCategories);

		// Each guard pairs with the check at the same position in predicates: transfer with
		// expenses, position with transactions, accrual with transfers.
		filters.addAll(Arrays.asList(
                action::ensureDeletable
				, listener::ensureNoTransactions
                , handler::ensureNoTransfers
		));

		predicates.addAll(Arrays.asList(
                action::hasExpenses
				, listener::hasTransactions
                , handler::hasTransfers
		));
	}

	/**
	 * Runs every post action on subject through fireAll. Any exception listed in the throws clause
	 * propagates to the caller unchanged.
	 */
	public void runPostActions(final CreditCardAccount subject) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAll(postActions, subject);
	}

	/**
	 * Each transform gets subject first and sourceCard second, so renameCategories sees them in
	 * that order.
	 */
	public void runTransform(final CreditCardAccount subject, CreditCardAccount sourceCard) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAllPair(transformActions, subject, sourceCard);
	}

	/**
	 * Runs every pre action on subject through fireAll, with the same exception propagation as the
	 * other run methods.
	 */
	public void runPreActions(final CreditCardAccount subject) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAll(preActions, subject);
	}
}
