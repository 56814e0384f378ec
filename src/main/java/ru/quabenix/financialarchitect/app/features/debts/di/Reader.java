package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debts.credit.ui.CreditEditFragment;

public interface Reader extends f.b.b<CreditEditFragment> {
    interface Callback extends f.b.b.a<CreditEditFragment> {}
}
