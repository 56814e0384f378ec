package ru.quabenix.financialarchitect.payment;

import g.a.j_2;

import java.util.Collection;
import java.util.List;

import ru.quabenix.financialarchitect.payment.option.PaymentOption;

public abstract class PaymentOptionsDao {

    abstract void insert(Collection<PaymentOption> options);

    abstract void deleteAll();

    public abstract j_2<List<PaymentOption>> getAll();

    public abstract j_2<List<PaymentOption>> getByLocale(String locale);

    public void replaceAll(Collection<PaymentOption> options) {
        deleteAll();
        insert(options);
    }

}
