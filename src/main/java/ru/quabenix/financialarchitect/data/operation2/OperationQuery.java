/*
 * Builds and runs a query for records of type 2 from the operations table, ordered by date then
 * ID. The date range and filter are held as fields, so setDateRange and setFilter must be called
 * before getOperations. Either one left null adds no condition.
 */
package ru.quabenix.financialarchitect.data.operation2;

import android.content.Context;

import java.util.List;

import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;
import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;

public class OperationQuery extends BaseRepository {

    // filter criteria
    private Filter filter;
    private DateRange dateRange;

    /**
     * Default constructor. Initializes query with application context.
     * @param context application context
     */
    public OperationQuery(Context context) {
        super(context);
    }

    /**
     * Loads operations of type 2 ordered by date and ID, narrowed by the date range and filter if set.
     * @return list of operations
     */
    public List<Operation> getOperations() {
        // Only rows of type 2 are loaded, which is also the type a new Operation starts with.
        QueryBuilder2<?, Operation> queryBuilder = (QueryBuilder2<?, Operation>) QueryBuilder2.forClass(context, Operation.class)
                .whereEquals("type", (byte) 2);
        // ID follows date so operations on the same date keep a stable order.
        queryBuilder.setOrderBy(false, "date", "_id");
        queryBuilder.forEachUri(listener);

        if (dateRange != null) {
            // The bounds are epoch milliseconds from Date.getTime, so the stored date column must
            // use the same unit for the range to match.
            queryBuilder.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        }

        if (filter != null) {

            List<Long> currencyIds = filter.getCurrencyIds();
            if (currencyIds.size() > 0) {
                // Each ID list is passed twice because the clause has two placeholder groups, one
                // for the source column and one for the target column. For example, currencies [1,
                // 3] match an operation whose source or target currency is 1 or 3. An empty list
                // adds no condition at all.
                queryBuilder.addWhere("currency_id IN (" + QueryBuilder3.placeholders(currencyIds) + ") " +
                        "OR to_currency_id IN (" + QueryBuilder3.placeholders(currencyIds) + ")",
                        currencyIds, currencyIds);
            }

            List<Long> accountIds = filter.getAccountIds();
            if (accountIds.size() > 0) {
                queryBuilder.addWhere("account_id IN (" + QueryBuilder3.placeholders(accountIds) + ") " +
                                "OR to_account_id IN (" + QueryBuilder3.placeholders(accountIds) + ")",
                        accountIds, accountIds);
            }

            String comment = filter.getComment();
            if (comment != null) {
                // The comment is split on runs of whitespace and each word becomes its own LIKE
                // clause, so "rent june" adds %rent% and %june%.
                String[] tokens = comment.split("\\s+");
                for (String token : tokens) {
                    queryBuilder.addClause("comment", "LIKE", "%" + token + "%");
                }
            }
        }

        return queryBuilder.getList();
    }

    // setters --------------------------------------------------------------------------------------------------------

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }
}
