/*
 * Computes statistics reports on request instead of reading a stored table, and picks the report
 * by URI type: 18 gives per-category amounts for every currency, 17 gives daily balances per
 * currency, and any other type returns the flat report from the report query. The operation type,
 * date range and filter are decoded from the URI on each call. The per-category report flattens
 * the category tree and rolls each node's positive child totals into it. getType works the MIME
 * subtype out from the URI type alone, independent of the subtype field set in the constructor.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.loader.TreeNode;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.query.CategoryProvider;
import ru.quabenix.financialarchitect.provider.query.ReportQuery;
import ru.quabenix.financialarchitect.types.OperationType;

/**
 * Provider handler for the virtual `statistics` subtype.
 *
 * <p>A report is computed rather than stored; {@link DateRange} and {@link Filter}
 * arrive encoded in the data uri. The URI type distinguishes the report: the
 * base type builds a flat report, type 17 the balances per currency and day,
 * and type 18 the amounts per category and currency.</p>
 */
public class StatisticsTable extends BaseHandler {

    /**
     * Kept so that queryByCategory can build its own category DAO on each call.
     */
    private final SQLiteOpenHelper openHelper;
    private final ReportQuery dao;

    /**
     * Creates a handler for the virtual statistics subtype.
     *
     * @param openHelper database helper
     */
    public StatisticsTable(SQLiteOpenHelper openHelper) {
        this.dao = new ReportQuery(openHelper);
        this.openHelper = openHelper;
        this.subtype = "statistics/by-category";
    }

    @Override
    protected boolean isItem(int uriType) {
        return false;
    }

    /**
     * Sums the amount of a category and the positive totals of its children.
     */
    private long totalAmount(TreeNode<CategoryProvider.CategoryRow> node,
                             Map<Long, Map<Long, Long>> balances,
                             long currencyId) {

        long categoryId = node.getValue().categoryId;

        long amount = 0;
        // A currency or category with no entry in the balances map adds 0, so totals never unbox a
        // null.
        if (balances.containsKey(currencyId) && balances.get(currencyId).containsKey(categoryId)) {
            amount = balances.get(currencyId).get(categoryId);
        }

        // Recursion walks the whole subtree, but only positive child totals are added: own 100
        // with children 50 and -30 gives 150, not 120.
        for (TreeNode<CategoryProvider.CategoryRow> child : node.getChildren()) {
            long childAmount = totalAmount(child, balances, currencyId);

            if (childAmount > 0) {
                amount += childAmount;
            }
        }

        return amount;
    }

    private Cursor queryByCategory(Uri uri, String[] columns) {
        CategoryProvider categoryDao = new CategoryProvider(openHelper);
        CategoryProvider.CategoryQuery categoryQuery = categoryDao.newQuery();
        categoryQuery.whereOperationType(OperationType.fromUri(uri));
        categoryQuery.orderByPosition();

        TreeNode<CategoryProvider.CategoryRow> tree = categoryQuery.loadTree();
        // Flattened nodes in the tree's order; each one is emitted once for every currency.
        List<TreeNode<CategoryProvider.CategoryRow>> rows = tree.getNodes();
        Map<Long, String> currencies = dao.getNames();

        Filter filter = Filter.fromUri(uri);
        // Nested map keyed first by currency id, then by category id, giving that category's own
        // amount.
        Map<Long, Map<Long, Long>> balances = dao.balancesByCurrencyCategory(OperationType.fromUri(uri), DateRange.fromUri(uri), filter);

        String[] cols = new String[]{
                "_id",
                "category_id",
                "category",
                "level",
                "currencyTitle",
                "amount"
        };

        MatrixCursor result = new MatrixCursor(cols);
        // A category repeats once per currency, so a running counter supplies unique _id values: 3
        // categories and 2 currencies give ids 0 to 5.
        int id = 0;

        for (TreeNode<CategoryProvider.CategoryRow> node : rows) {
            for (Map.Entry<Long, String> item : currencies.entrySet()) {
                // totalAmount recomputes the node's subtree for every row, so the amount includes
                // descendants as well as the category itself.
                result.addRow(new Object[]{
                        id,
                        node.getValue().categoryId,
                        node.getValue().title,
                        node.getDepth(),
                        item.getValue(),
                        totalAmount(node, balances, item.getKey())
                });

                id++;
            }
        }

        return result;
    }

    private Cursor queryByPeriod(Uri uri, String[] columns) {
        Map<Long, String> currencies = dao.getNames();

        String[] cols = new String[]{
                "_id",
                "currencyTitle",
                "period",
                "amount"
        };

        MatrixCursor result = new MatrixCursor(cols);
        // Keyed by the period label of each day in the range, then by currency id.
        Map<String, Map<Long, Long>> balances = dao.periodicBalances(
                OperationType.fromUri(uri),
                DateRange.RangeUnit.DAY,
                DateRange.fromUri(uri),
                Filter.fromUri(uri)
        );

        int id = 0;
        // Rows follow the map's own iteration order over periods, with all currencies listed
        // inside each period.
        for (Map.Entry<String, Map<Long, Long>> balance : balances.entrySet()) {
            String period = balance.getKey();

            for (Map.Entry<Long, String> currency : currencies.entrySet()) {
                // A currency missing from a period's map gets a null amount rather than 0.
                result.addRow(new Object[]{
                        id,
                        currency.getValue(),
                        period,
                        balance.getValue().get(currency.getKey())
                });

                id++;
            }
        }

        return result;
    }

    @Override
    public String getType(int uriType) {
        // The subtype is kept in a local variable, so concurrent calls do not affect each other.
        String callSubtype;
        // Only 18 and 17 get their own subtypes; every other URI type falls back to plain
        // statistics.
        switch (uriType) {
            case 18:
                callSubtype = "statistics/by-category";
                break;
            case 17:
                callSubtype = "statistics/by-period";
                break;
            default:
                callSubtype = "statistics";
                break;
        }

        return "vnd.android.cursor.dir/vnd.example." +
                "financialarchitect.provider." + callSubtype;
    }

    @Override
    public Cursor query(Uri uri, int uriType, String[] projection) {
        switch (uriType) {
            case 18:
                return queryByCategory(uri, projection);
            case 17:
                return queryByPeriod(uri, projection);
            default:
                // Any URI type other than 17 and 18, including the base type, gets the flat
                // report.
                return queryAll(uri, projection);
        }
    }

    /**
     * Builds and fetches the report for the range and filter encoded in the
     * uri.
     */
    @Override
    protected Cursor queryAll(Uri uri, String[] columns) {
        DateRange dateRange = DateRange.fromUri(uri);
        Filter filter = Filter.fromUri(uri);
        // The projection is handed on unchanged, so the report query decides which columns the
        // cursor holds.
        return dao.queryReport(dateRange, filter, columns);
    }
}
