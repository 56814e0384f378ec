package ru.quabenix.financialarchitect.debt.creditcard;

import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;

// Sets the fragment's injected dependencies.
public final class CreditCardEditFragmentHelper {
    /**
     * Writes the package-private field. It must be set before the fragment saves, loads or
     * deletes.
     */
    public static void setRepository(CreditCardEditFragment fragment, DebtRepository debtRepository) {
        fragment.repository = debtRepository;
    }
}
