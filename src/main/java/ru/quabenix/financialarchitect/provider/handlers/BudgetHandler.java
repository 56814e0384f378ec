/*
 * Serves budgets per category and currency. queryAll loads a category tree of budget nodes and
 * flattens it into a MatrixCursor with one row per node and currency, optionally restricted to a
 * date range from the URI. queryItem and updateItem work on a single category, where ID 0 stands
 * for no category (null). Updates arrive as ContentValues keyed by currency ID, which is the
 * format ItemRequests.updateValues writes.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.loader.TreeNode;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.provider.query.BudgetProvider;

@SuppressLint("UseSparseArrays")
public class BudgetHandler extends BaseHandler {

    private final BudgetProvider store;

    public BudgetHandler(SQLiteOpenHelper openHelper) {
        store = new BudgetProvider(openHelper);
        subtype = "budgets";
    }

    @Override
    protected boolean isItem(int itemCode) {
        // Every code except 11 is treated as a single item, so 11 alone selects queryAll.
        return itemCode != 11;
    }

    @Override
    public void notifyChanged(ContentResolver resolver) {
        resolver.notifyChange(ProviderUris.STATISTICS_URI, null);
        resolver.notifyChange(ProviderUris.INIT_SYNC_URI, null);
    }

    /**
     * The value order must match the column order from createCursor. _id is the budget ID for this
     * currency, and it is null when the node has no budget in that currency.
     */
    private void addRow(MatrixCursor mc, TreeNode<BudgetProvider.BudgetNode> treeNode, Long currencyId, String currencyTitle, boolean withExpenses) {
        if (!withExpenses) {
            BudgetProvider.BudgetNode value = treeNode.getValue();
            mc.addRow(new Object[]{value.budgetIds.get(currencyId), value.categoryId, value.title, currencyTitle,
                    treeNode.getDepth(), value.amounts.get(currencyId)});
        } else {
            BudgetProvider.BudgetNode value = treeNode.getValue();
            // sumAmounts is written into the column named avg_amount.
            mc.addRow(new Object[]{value.budgetIds.get(currencyId), value.categoryId, value.title, currencyTitle,
                    treeNode.getDepth(), value.amounts.get(currencyId), value.expenses.get(currencyId),
                    value.sumAmounts.get(currencyId)});
        }
    }

    private MatrixCursor createCursor(boolean withExpenses) {
        if (!withExpenses) {
            return new MatrixCursor(new String[]{"_id",
                    "category_id", "category", "currencyTitle",
                    "level", "amount"});
        } else {
            return new MatrixCursor(new String[]{"_id",
                    "category_id", "category", "currencyTitle",
                    "level", "amount",
                    "expenses", "avg_amount"});
        }
    }

    private Cursor buildCursor(BudgetProvider.BudgetQuery query, Map<Long, String> currencyTitles, boolean withExpenses) {
        MatrixCursor mergeBudgetCursor = createCursor(withExpenses);
        query.groupByIds();
        // one row per budget tree node and currency
        for (TreeNode<BudgetProvider.BudgetNode> treeNode : query.loadBudgetTree(withExpenses).getNodes()) {
            // Every node is repeated for each currency. For example, 3 nodes and 2 currencies give
            // 6 rows, with the node's depth in the level column.
            for (Map.Entry<Long, String> currencyCursor : currencyTitles.entrySet()) {
                addRow(mergeBudgetCursor, treeNode, currencyCursor.getKey(), currencyCursor.getValue(), withExpenses);
            }
        }
        return mergeBudgetCursor;
    }

    @Override
    protected Cursor queryAll(Uri uri, String[] projection) {
        // The projection must be non-null because Arrays.asList rejects null. Apart from choosing
        // whether the expense columns are included, it does not change the returned columns.
        List<String> columns = Arrays.asList(projection);
        BudgetProvider.BudgetQuery query = store.newQuery();
        query.groupByIds();
        DateRange range = DateRange.fromUri(uri);
        // With no date range in the URI, the query runs without a period filter.
        if (range != null) query.setPeriodFilter(range);
        Map<Long, String> currencies = store.getCurrencyTitles();
        boolean withExpenses = columns.contains("expenses");
        return buildCursor(query, currencies, withExpenses);
    }

    @Override
    protected Cursor queryItem(long itemId, String[] projection) {
        BudgetProvider.BudgetQuery query = store.newQuery();
        Long categoryId = itemId == 0 ? null : itemId;
        query.whereCategory(categoryId);
        query.selectColumns(projection);
        query.applyDefaultOrder();
        return query.fetch();
    }

    @Override
    protected int updateItem(long itemId, ContentValues values) {
        // ID 0 maps to a null category, matching queryItem.
        Long categoryId = itemId == 0 ? null : itemId;
        Map<Long, Long> newAmounts = new HashMap<>();
        // Each key is parsed as a currency ID and each value must be a Long. For example, {"3":
        // 1500} sets currency 3 to 1500. Null values are skipped, a non-numeric key throws
        // NumberFormatException and a non-Long value throws ClassCastException.
        for (Map.Entry<String, Object> cv : values.valueSet()) {
            if (cv.getValue() == null) continue;
            long currencyId = Long.parseLong(cv.getKey());
            Long amount = (Long)cv.getValue();
            newAmounts.put(currencyId, amount);
        }
        // Reports 1 row changed on success and 0 otherwise, which is what
        // ItemRequests.updateValues checks for.
        return store.saveAmounts(categoryId, newAmounts) ? 1 : 0;
    }
}
