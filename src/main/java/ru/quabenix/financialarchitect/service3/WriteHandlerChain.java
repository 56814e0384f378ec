package ru.quabenix.financialarchitect.service3;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.creditcard.common.CardDao;
import ru.quabenix.financialarchitect.creditcard.data.CreditCard;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.errors.constraints.ConstraintErrors;
import ru.quabenix.financialarchitect.errors.usage.UsageErrors;
import ru.quabenix.financialarchitect.app.domain.finance.records.ModelBase;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

/**
 * handler chain for credit cards with extra pre, transform and post actions
 */
public class WriteHandlerChain extends ModelBase<CreditCard> {
	/**
	 * The category updater is the only thing that fills these hook lists, one entry each. They sit
	 * apart from the filter chain and run only through the matching run method.
	 */
	private final List<Consumer<CreditCard>> preActions = new ArrayList<>();
	private final List<BiConsumer<CreditCard, CreditCard>> transformActions = new ArrayList<>();
	private final List<Consumer<CreditCard>> postActions = new ArrayList<>();
	
	public WriteHandlerChain(CardCategoryUpdater pipeline, TransferProcessor action, PositionUpdater listener,
			AccrualUpdater handler) {
		super();

		// The category updater alone supplies all three phases: prepare, merge and complete.
		preActions.add(pipeline::prepare);
		transformActions.add(pipeline::merge);
		postActions.add(pipeline::complete);

		// Filters and predicates are kept in the same order, one pair per handler; change both
		// lists together.
		filters.addAll(Arrays.asList(
                action::handle
				, listener::handle
                , handler::handle
		));

		predicates.addAll(Arrays.asList(
                action::canHandle
				, listener::canHandle
                , handler::canHandle
		));
	}

	/**
	 * The throws clause must cover every checked exception a hook may raise, since nothing here
	 * catches them.
	 */
	public void runPostActions(final CreditCard subject) throws IOException, ConstraintErrors.CreditCardInUseException, ConstraintErrors.RecordInUseException, ConstraintErrors.CategoryInUseException, ConstraintErrors.SubcategoryExistsException, UsageErrors.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CardDao.CardInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAll(postActions, subject);
	}

	/**
	 * Each transform action receives both the subject and sourceCard.
	 */
	public void runTransform(final CreditCard subject, CreditCard sourceCard) throws IOException, ConstraintErrors.CreditCardInUseException, ConstraintErrors.RecordInUseException, ConstraintErrors.CategoryInUseException, ConstraintErrors.SubcategoryExistsException, UsageErrors.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CardDao.CardInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAllPair(transformActions, subject, sourceCard);
	}

	/**
	 * Nothing here enforces the pre, transform, post order; the caller decides when each runs.
	 */
	public void runPreActions(final CreditCard subject) throws IOException, ConstraintErrors.CreditCardInUseException, ConstraintErrors.RecordInUseException, ConstraintErrors.CategoryInUseException, ConstraintErrors.SubcategoryExistsException, UsageErrors.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CardDao.CardInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
		fireAll(preActions, subject);
	}
}
