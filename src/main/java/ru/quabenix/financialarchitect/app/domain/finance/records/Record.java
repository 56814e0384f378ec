/*
 * Read-only view of a parcelable record with an id, title, Currency, closed flag and balance.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records;

import android.os.Parcelable;

import ru.quabenix.financialarchitect.currency.Currency;

public interface Record extends Parcelable {
    
    long getId();
    
    String getTitle();


    Currency getBank();
    
    boolean isClosed();

    long getBalance();

}
