/*
 * Data-access contract for cached payment options. Subclasses supply the queries, and replaceAll
 * clears the table first and then inserts the new set.
 */
package ru.quabenix.financialarchitect.payment;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

import ru.quabenix.financialarchitect.payment.option.PaymentOption;

public abstract class PaymentOptionsDao {

    abstract void insert(Collection<PaymentOption> options);

    abstract void deleteAll();

    public abstract Observable<List<PaymentOption>> getAll();

    public abstract Observable<List<PaymentOption>> getByLocale(String locale);

    public void replaceAll(Collection<PaymentOption> options) {
        deleteAll();
        insert(options);
    }

}
