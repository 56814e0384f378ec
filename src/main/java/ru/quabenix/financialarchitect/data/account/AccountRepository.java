/*
 * Looks up Account records through QueryBuilder2, either testing whether any account uses a given
 * currency or fetching one account by id.
 */
package ru.quabenix.financialarchitect.data.account;

import android.content.Context;

import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.database.QueryBuilder2;

public class AccountRepository extends BaseRepository {
    public AccountRepository(Context context) {
        super(context);
    }

    public boolean hasAccountForCurrency(long currencyId) {
        // The clause refers to currencyId by the record's field name, while the column itself is
        // currency_id.
        return QueryBuilder2.forClass(context, Account.class)
                .addClause("currencyId", "=", currencyId)
                .exists();
    }

    public Account findAccount(long id) {
        var qb = QueryBuilder2.forClass(context, Account.class);
        qb.byId(id);
        return qb.first();
    }
}
