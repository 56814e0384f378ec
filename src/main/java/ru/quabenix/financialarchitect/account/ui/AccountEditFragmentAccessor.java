package ru.quabenix.financialarchitect.account.ui;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;

/**
 * Lets code outside this package set the repository.
 */
public final class AccountEditFragmentAccessor {
	// Injects the repository into the fragment's package-private field.
	public static void setRepository(AccountEditFragment fragment, BasicAccountService repository) {
		// Must run before onPrepare, which queries this repository on every path.
		fragment.repository = repository;
	}
}
