/*
 * Dagger factory for EntryMap that holds two providers, one for the account store and one for the
 * credit card DAO. get() asks both providers for a value on every call and hands them to
 * newInstance, so each call builds a new EntryMap.
 */
package ru.quabenix.financialarchitect.service3;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardDao;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStore;

public final class EntryMapProvider implements Factory<EntryMap> {
	private final Provider<AccountStore> primaryProvider;
	private final Provider<CreditCardDao> secondaryProvider;

	public EntryMapProvider(Provider<AccountStore> primaryProvider, Provider<CreditCardDao> secondaryProvider) {
		this.primaryProvider = primaryProvider;
		this.secondaryProvider = secondaryProvider;
	}

	public static EntryMapProvider create(Provider<AccountStore> primaryProvider,
           Provider<CreditCardDao> secondaryProvider) {
		return new EntryMapProvider(primaryProvider, secondaryProvider);
	}

	/**
	 * Builds directly from already resolved dependencies; get() routes through here so both paths
	 * construct the same way.
	 */
	public static EntryMap newInstance(AccountStore primary,
                                       CreditCardDao secondary) {
		return new EntryMap(primary, secondary);
	}

	@Override
	public EntryMap get() {
		// The account store goes first, then the credit card DAO, matching the EntryMap
		// constructor order.
		return newInstance(primaryProvider.get(),
				secondaryProvider.get());
	}
}
