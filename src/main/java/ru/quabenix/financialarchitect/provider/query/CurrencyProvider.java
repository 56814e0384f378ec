/*
 * Reads currencies and supplies the currency join used by other queries. loadTitles runs a
 * CurrencyQuery ordered by position and collects id-to-title pairs. joinCurrencyOf and
 * joinCurrency add an inner join on the currencies table. A CurrencyQuery's default order is
 * position, then id.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;

public class CurrencyProvider extends BaseDao {

    public CurrencyProvider(SQLiteOpenHelper openHelper) {
        super(openHelper);
        this.table = TableDefinition.Currencies;
    }

    /** Currency id to title, in position order. */
    Map<Long, String> loadTitles() {
        // LinkedHashMap keeps the position order the query returns.
        Map<Long, String> titles = new LinkedHashMap<>();
        CurrencyQuery q = this.newQuery();
        q.orderByPosition();
        q.selectColumns("_id", "title");
        Cursor cursor = q.execute();
        while (cursor.moveToNext()) {
            titles.put(cursor.getLong(0), cursor.getString(1));
        }
        cursor.close();
        return titles;
    }

    @Override
    public CurrencyQuery newQuery() {
        return new CurrencyQuery(this.openHelper, this, new SelectQuery(this.openHelper, this.table.getTableName()));
    }

    public static class CurrencyQuery extends Query {

        public CurrencyQuery(SQLiteOpenHelper openHelper, BaseDao dao, SelectQuery query) {
            super(openHelper, dao, query);
        }

        static void joinCurrencyOf(SelectQuery select, String alias, String joinColumn) {
            // Uses the query's own alias as the side that holds joinColumn.
            joinCurrency(select, select.getAlias(), alias, joinColumn);
        }

        static void joinCurrency(SelectQuery select, String subAlias, String alias, String joinColumn) {
            // Inner join: a row whose joinColumn matches no currency is dropped. subAlias lets the
            // join attach to a table other than the query's main one.
            select.innerJoin(TableDefinition.Currencies.getTableName(), alias, subAlias + "." + joinColumn + " = " + alias + "._id");
        }

        @Override
        public Query applyDefaultOrder() {
            // orderByPosition does not call back into applyDefaultOrder, so this cannot recurse.
            this.orderByPosition();
            return this;
        }

        public CurrencyQuery orderByPosition() {
            // The id column breaks ties between equal positions.
            provider.orderBy(true, "position", dao.idColumn);
            return this;
        }
    }
}
