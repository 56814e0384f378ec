/*
 * Supplies a multi-select dialog's choices with every currency: titles and ids are added in pairs,
 * so index k of titles belongs to index k of values.
 */
package ru.quabenix.financialarchitect.ui.currency;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import ru.quabenix.financialarchitect.view.MultiSelectDialog;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;

public class CurrencyOptionsLoader extends MultiSelectDialog<Long> {

    public CurrencyOptionsLoader(Context context) {
        super(context);
    }

    @Override
    protected void populateItems(List<String> titles, List<Long> values) {
        Currency cur;
        // Exceptions from findAll are not caught here and reach the caller of populateItems.
        Iterator<Currency> currencyIterator = new CurrencyRepository(context).findAll().iterator();
        while (currencyIterator.hasNext()) {
            cur = currencyIterator.next();
            titles.add(cur.getTitle());
            values.add(cur.getId());
        }
    }
}
