package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debt.creditcard.CreditCardListFragment;

public interface Handler2 extends f.b.b<CreditCardListFragment> {

    interface Callback extends f.b.b.a<CreditCardListFragment> {}
}
