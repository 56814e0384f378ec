/*
 * Merges records from an account store and a credit card DAO into one map keyed by id. The credit
 * card entries are added second, so they replace account store entries that share an id.
 */
package ru.quabenix.financialarchitect.service3;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardDao;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStore;

public class EntryMap {
	private final AccountStore primary;
	private final CreditCardDao secondary;
	
	public EntryMap(AccountStore cards, CreditCardDao creditCardDao) {
		primary = cards;
		secondary = creditCardDao;
	}

	public Map<Long, Record> getAllEntries() {
		return getEntries(null);
	}

	/**
	 * Passes the same argument to both sources; getAllEntries passes null. The returned map is a
	 * new HashMap on each call, so callers may change it.
	 */
	public Map<Long, Record> getEntries(Long activeOnly) {
		Map<Long, Record> collected = new HashMap<>();
		collected.putAll(primary.findMapById(activeOnly));
		collected.putAll(secondary.findMapById(activeOnly));
		return collected;
	}
}
