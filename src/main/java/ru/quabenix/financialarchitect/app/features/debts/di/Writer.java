package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragment;

public interface Writer extends f.b.b<CreditListFragment> {

    interface Callback extends f.b.b.a<CreditListFragment> {}
}
