package ru.quabenix.financialarchitect.account.ui;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;

/**
 * Lets code outside this package set the repository.
 */
public final class AccountListFragmentAccessor {
	// Injects the repository into the fragment's package-private field.
	public static void setRepository(AccountListFragment fragment, BasicAccountService repository) {
		// Must run before onRestoreState, which fetches the list through this repository.
		fragment.repository = repository;
	}
}
