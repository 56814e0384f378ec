/*
 * Adds credit card behaviour on top of AbstractRecordService: balance changes, totals per
 * currency, saving, deleting, reordering and picker options. save and delete wrap their work in a
 * Completable subscribed on the io scheduler. They call the WriteHandlerChain hooks around the dao
 * writes: pre-actions for a new account, a transform that gets the old and new copies for an edit,
 * and post-actions after a delete. increaseBalance writes to the database first and then mirrors
 * the change on the passed object.
 */
package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.service3.WriteHandlerChain;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.app.domain.finance.records.AbstractRecordService;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public class CreditCardService extends AbstractRecordService<CreditCardAccount> {

	private final CreditCardDao dao;
	private final WriteHandlerChain chain;
	private final TransactionRunner txRunner;

	public CreditCardService(TransactionRunner txRunner, StringResolver context, Logger logger, CreditCardDao dao, WriteHandlerChain chain) {
		super(context, logger, dao, chain);

		this.txRunner = txRunner;
		this.dao = dao;
		this.chain = chain;
		this.logTag = "CreditCardService-log";
		this.entityName = "credit card";
	}

	public CreditCardAccount findByCreditCardCategory(Category creditCardCategory) {
		return dao.findByCreditCardCategory(creditCardCategory);
	}

	public void increaseBalance(CreditCardAccount creditCard, long amount) {
		dao.adjustAmount(creditCard, amount);
		// Keeps the in-memory object in step with the row; example: an amount of 1000 and an
		// increase of 250 give 1250 in both places.
		creditCard.setAmount(creditCard.getAmount() + amount);
	}

	public void decreaseBalance(CreditCardAccount creditCard, long amount) {
		// Negates the value and reuses increaseBalance, so decreasing 1000 by 200 leaves 800.
		increaseBalance(creditCard, -amount);
	}

	@Override
	public Map<Currency, Long> sumBalanceByBank(List<CreditCardAccount> creditCards){
		// LinkedHashMap keeps currencies in the order they first appear in the list.
		Map<Currency, Long> result = new LinkedHashMap<>();
		for (CreditCardAccount creditCard : creditCards) {
			Currency c = creditCard.getBank();
			Long sum = result.get(c);
			if (sum == null) sum = 0L;

			// Only positive amounts count, but a non-positive one still adds its currency key.
			// Example: amounts 300, -100 and 200 in one currency sum to 500.
			if (creditCard.getAmount() > 0) sum += creditCard.getAmount();
			result.put(c, sum);
		}
		return result;
	}

	@Override
	public Completable save(CreditCardAccount creditCard) {
		logger.log(logTag, "attempt to save " + entityName + " #" + creditCard.getId());

		// The body runs inside one txRunner transaction each time the Completable is subscribed.
		return Completable.fromAction(() -> txRunner.runInTransaction(() -> {
			boolean isNew = creditCard.isNew();

			CreditCardAccount old = null;
			if (isNew) {
				chain.runPreActions(creditCard);
			} else {
				// The stored copy is read before dao.save so that runTransform can compare the
				// values before and after the edit.
				old = dao.findById(creditCard.getId());
			}

			dao.save(creditCard);

			if (!isNew) {
				chain.runTransform(old, creditCard);
			}
		})).subscribeOn(Schedulers.io());
	}

	@Override
	public Completable delete(CreditCardAccount creditCard) {
		logger.log(logTag, "attempt to delete " + entityName + " #" + creditCard.getId());

		return Completable.fromAction(() -> {
			// execute runs before the row is removed, and post-actions run only after dao.delete
			// returns.
			execute(creditCard);
			dao.delete(creditCard);
			chain.runPostActions(creditCard);
		}).subscribeOn(Schedulers.io());
	}

	public Completable reorder(java.util.List<CreditCardAccount> sorted) {
		return dao.reorder(sorted).subscribeOn(Schedulers.io());
	}

	public Observable<List<SelectOption<Record>>> selectOptions() {
		String header = context.resolve("credit");
		// The header is added only when at least one account exists, so an empty list yields no
		// options at all.
		return fetchAll().map(entities -> {
			List<SelectOption<Record>> result = new ArrayList<>();
			if (!entities.isEmpty()) {
				result.add(createHeader(header));
				addItems(entities, result);
			}
			return result;
		});
	}
}
