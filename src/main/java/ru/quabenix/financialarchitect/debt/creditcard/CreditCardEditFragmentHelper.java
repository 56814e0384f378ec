/*
 * Assigns a CreditCardService to the package-private repository field of a CreditCardEditFragment
 * from outside it, before the fragment loads, saves or deletes.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

// Sets the fragment's injected dependencies.
public final class CreditCardEditFragmentHelper {
    public static void setRepository(CreditCardEditFragment fragment, CreditCardService debtRepository) {
        fragment.repository = debtRepository;
    }
}
