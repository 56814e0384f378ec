package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debt.creditcard.CreditCardEditFragment;

public interface Loader extends f.b.b<CreditCardEditFragment> {
    interface Callback extends f.b.b.a<CreditCardEditFragment> {}
}
