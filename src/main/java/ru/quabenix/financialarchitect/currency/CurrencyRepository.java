package ru.quabenix.financialarchitect.currency;

import android.content.Context;

import java.util.List;

import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.db.orm.RecordQuery;

public class CurrencyRepository extends BaseRepository {

    public CurrencyRepository(Context context) {
        super(context);
    }

    public Currency findById(long id) {
        // forClass returns a QueryBuilder, so it is cast back to RecordQuery to reach first().
        QueryBuilder query = RecordQuery.forClass(context, Currency.class);
        query.byId(id);

        return (Currency) ((RecordQuery) query).first();
    }

    public List<Currency> findAll() {
        QueryBuilder query = RecordQuery.forClass(context, Currency.class);
        // Uses the listener set through setListener. StatisticsFactory sets it before calling
        // findAll.
        query.forEachUri(listener);

        return ((RecordQuery) query).getList();
    }
}
