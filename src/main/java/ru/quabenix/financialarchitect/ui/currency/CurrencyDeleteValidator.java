/*
 * Delete handler for currencies that refuses deletion while a currency is in use. In that case it
 * shows a long toast that names the accounts and the currency title. Labels come from the currency
 * title.
 */
package ru.quabenix.financialarchitect.ui.currency;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.view.DeleteHandler;
import ru.quabenix.financialarchitect.currency.Currency;

public class CurrencyDeleteValidator extends DeleteHandler<Currency> {
    public CurrencyDeleteValidator(Fragment fragment) {
        super(fragment);
        setLabelProvider(Currency::getTitle);
    }

    @Override
    protected boolean canDelete(Currency item) {
        // Returning false stops the deletion; the toast asks the user to move accounts away from
        // this currency.
        if (item.isInUse()) {
            Toast.makeText(fragment.getContext(),
                fragment.getString(R.string.moveAllFromCurrency, fragment.getString(R.string.accounts).toLowerCase(), item.getTitle()),
                Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }
}
