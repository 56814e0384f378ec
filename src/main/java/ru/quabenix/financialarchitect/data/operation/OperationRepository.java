/*
 * Lists operations through QueryBuilder2, narrowing the query by an optional date range and an
 * optional filter that are stored on the repository. Callers set either or both, or pass null to
 * drop them, before calling listOperations. The stored values persist across calls.
 */
package ru.quabenix.financialarchitect.data.operation;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.List;

import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;

public class OperationRepository extends BaseRepository {

    private Filter filter;
    private DateRange dateRangeFilter;

    public OperationRepository(Context context) {
        super(context);
    }

    public List<Operation> listOperations() {
        var qb = QueryBuilder2.forClass(context, Operation.class);
        qb.setOrderBy(false, "date", BaseColumns._ID);
        // Hands over the inherited listener, which is null until setListener has been called.
        qb.forEachUri(listener);

        // The range bounds are passed as epoch milliseconds from Date.getTime.
        if (dateRangeFilter != null)
            qb.whereBetween("date",
                    dateRangeFilter.getStart().getTime(),
                    dateRangeFilter.getEnd().getTime()
            );

        if (filter != null) {

            var categoryIds = filter.getCategoryIds();
            // An empty id list adds no clause, and the lists themselves must not be null.
            if (categoryIds.size() > 0)
                qb.addWhere(
                        "category_id IN (" + QueryBuilder3.placeholders(categoryIds) + ")",
                        categoryIds
                );

            var currencyIds = filter.getCurrencyIds();
            // Matches either side of a conversion. The id list is passed once per IN list so the
            // arguments line up with both sets of placeholders.
            if (currencyIds.size() > 0)
                qb.addWhere(
                        "currency_id IN (" + QueryBuilder3.placeholders(currencyIds) + ")"
                                + " OR "
                                + "to_currency_id IN (" + QueryBuilder3.placeholders(currencyIds) + ")",
                        currencyIds,
                        currencyIds
                );

            var accountIds = filter.getAccountIds();

            // Same either-side matching, for source and target accounts.
            if (accountIds.size() > 0)
                qb.addWhere(
                        "account_id IN (" + QueryBuilder3.placeholders(accountIds) + ")"
                                + " OR "
                                + "to_account_id IN (" + QueryBuilder3.placeholders(accountIds) + ")",
                        accountIds,
                        accountIds
                );

            var comment = filter.getComment();
            if (comment != null) {
                // Each whitespace-separated word adds its own LIKE clause. Leading whitespace
                // yields an empty first word, which gives a %% pattern.
                for (var word: comment.split("\\s+")) {
                    qb.addClause("comment", "LIKE", "%" + word + "%");
                }
            }
        }

        return qb.getList();
    }

    // Фильтр списка операций
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    // Фильтр диапазона дат (для списка операций)
    public void setDateRange(DateRange dateRangeFilter) {
        this.dateRangeFilter = dateRangeFilter;
    }
}
