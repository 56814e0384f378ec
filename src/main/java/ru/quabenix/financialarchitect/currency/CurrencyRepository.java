/*
 * Loads Currency records through QueryBuilder2 queries bound to the Currency class. findById
 * returns the first match for one id, and findAll returns every row while registering the
 * repository's listener on the query's URIs.
 */
package ru.quabenix.financialarchitect.currency;

import android.content.Context;

import java.util.List;

import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;

public class CurrencyRepository extends BaseRepository {

    public CurrencyRepository(Context context) {
        super(context);
    }

    public Currency findById(long id) {
        QueryBuilder query = QueryBuilder2.forClass(context, Currency.class);
        query.byId(id);

        return (Currency) ((QueryBuilder2) query).first();
    }

    public List<Currency> findAll() {
        QueryBuilder query = QueryBuilder2.forClass(context, Currency.class);
        query.forEachUri(listener);

        return ((QueryBuilder2) query).getList();
    }
}
