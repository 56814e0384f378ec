/*
 * Builds a SafeCursorLoader over the currencies URI with the given projection and no selection or
 * sort order.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.Context;

import ru.quabenix.financialarchitect.loader.SafeCursorLoader;
import ru.quabenix.financialarchitect.provider.ProviderUris;

public class AccountLoaders {
    public static androidx.loader.content.CursorLoader loadAccounts(Context context, String... projection) {
        return new SafeCursorLoader(context,
                ProviderUris.CURRENCIES_URI, projection, null, null, null);
    }
}
