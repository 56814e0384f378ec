package ru.quabenix.financialarchitect.service3;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.creditcard.data.CreditCardDao;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStore;

public final class EntryMapProvider implements d_2<EntryMap> {
	private final a<AccountStore> primaryProvider;
	private final a<CreditCardDao> secondaryProvider;

	public EntryMapProvider(a<AccountStore> primaryProvider, a<CreditCardDao> secondaryProvider) {
		this.primaryProvider = primaryProvider;
		this.secondaryProvider = secondaryProvider;
	}

	public static EntryMapProvider create(a<AccountStore> primaryProvider,
           a<CreditCardDao> secondaryProvider) {
		return new EntryMapProvider(primaryProvider, secondaryProvider);
	}

	/**
	 * Builds directly from ready objects, bypassing the providers.
	 */
	public static EntryMap newInstance(AccountStore primary,
                                       CreditCardDao secondary) {
		return new EntryMap(primary, secondary);
	}

	@Override
	public EntryMap get() {
		// Every call builds a new EntryMap from what the two providers return at that moment;
		// nothing is cached here.
		return newInstance(primaryProvider.get(),
				secondaryProvider.get());
	}
}
