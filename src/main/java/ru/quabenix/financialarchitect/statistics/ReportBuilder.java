/*
 * Builds a table of operation sums for one operation type, split by currency, then category, then
 * a day or month period key. build stores the type and queries the operations table grouped on
 * those three columns. It nests the rows into ReportTree, CurrencyGroup, CategoryGroup and
 * PeriodRow, keeps only currencies from the currency list and uses that list's order. It then adds
 * a summed entry for each group category whose leaves have rows. Currencies and categories are
 * loaded on first use and cached in the instance. The category load reads the stored type, so type
 * has to be set before the first getCategories call, which build does. Titles met along the way
 * collect in two insertion-ordered maps.
 */
package ru.quabenix.financialarchitect.statistics;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.DateUtils;

public class ReportBuilder
{
    /**
     * Passed to every repository and query this class creates.
     */
    private Context context;
    /**
     * Given to each repository as its listener and to each query through forEachUri.
     */
    private UriChangeObserver dataSource;

    /**
     * Operation type of the current build; it filters the operations query and is handed to the
     * category repository when the category cache is first filled.
     */
    private byte type;
    /**
     * Null until getCurrencies first runs, then reused in the repository's order by every later
     * build.
     */
    private Map<Long, Currency> currencies;
    /**
     * Null until getCategories first runs, then reused by every later build whatever type that
     * build uses.
     */
    private Map<Long, Category> categories;
    /**
     * Replaced by applyFilter with the expanded category id list whenever the filter names
     * categories.
     */
    private List<Long> categoryIds = new ArrayList<>();
    /**
     * Currency id to title for every currency seen in query rows, in first-seen order; this class
     * never clears it, so entries from earlier builds stay. Unknown ids map to an empty title.
     */
    private Map<Long, String> currencyTitles = new LinkedHashMap<>();
    /**
     * Category id to title for queried categories and for group categories given a summed entry by
     * fillCurrencyGroup; this class never clears it either.
     */
    private Map<Long, String> categoryTitles = new LinkedHashMap<>();
    /**
     * Null until build finishes; each build replaces it.
     */
    private ReportTree result;

    /**
     * Only stores the collaborators; no database work happens until build.
     */
    public ReportBuilder(Context context, UriChangeObserver dataSource)
    {
        this.context = context;
        this.dataSource = dataSource;
    }

    // Ranges longer than a month are grouped by month, shorter ones by day
    private String periodPattern(DateRange range)
    {
        // Example: a range counting 31 days keeps daily keys, one counting 32 days switches to
        // monthly keys. Both SQLite patterns zero-pad month and day, so the keys sort
        // chronologically as plain strings.
        return range.count(DateRange.RangeUnit.DAY) > 31
            ? "%Y.%m" : "%Y.%m.%d";
    }

    /**
     * Adds a WHERE clause for each non-empty part of the filter; an empty id list puts no limit on
     * that column, and a null comment adds nothing.
     */
    private void applyFilter(QueryBuilder query, Filter filter)
    {
        if (!filter.getAccountIds().isEmpty())
        {
            query.whereIn("account_id",
                filter.getAccountIds());
        }
        if (!filter.getCurrencyIds().isEmpty())
        {
            query.whereIn("currency_id",
                filter.getCurrencyIds());
        }
        if (!filter.getCategoryIds().isEmpty())
        {
            // A category filter also matches descendants: a group id pulls in every final category
            // below it, found through the cached category map.
            Map<Long, Category> categories = getCategories();
            List<Category> subCategories
                = expandCategories(filter.getCategoryIds(), categories);
            categoryIds = toCategoryIds(subCategories);
            query.whereIn("category_id", categoryIds);
        }
        if (filter.getComment() != null)
        {
            // Every word of the comment has to occur in the operation's comment
            for (String comment : filter.getComment().split("\\s+"))
            {
                // Example: the filter text "taxi airport" adds two separate clauses, LIKE '%taxi%'
                // and LIKE '%airport%', so each word can match anywhere in the stored comment.
                query.addClause("comment", "LIKE",
                    "%"+comment+"%");
            }
        }
    }

    /**
     * Ids missing from the map are skipped. Each found category is always added itself.
     * Descendants are collected only for categories whose isGroup() is true.
     */
    private List<Category> expandCategories(List<Long> categoryIds,
        Map<Long, Category> categories)
    {
        List<Category> allCategories = new ArrayList<>();
        for (Long categoryId : categoryIds)
        {
            Category category = categories.get(categoryId);
            if (category == null) continue;
            allCategories.add(category);
            if (!category.isGroup()) continue;
            // The group itself stays in the list, so operations booked directly on a group id
            // still match. A group and one of its leaves both named in the filter put that leaf in
            // the list twice.
            collectLeafCategories(category.getId(),
                allCategories, categories);
        }
        return allCategories;
    }

    /**
     * For every currency group, each group category gets a group that sums its descendants. Only
     * categoryGroups is written here, never the two maps being iterated, so the loops stay valid.
     */
    private void applyToGroups(Map<Long, Category> categories)
    {
        for (Map.Entry<Long, CurrencyGroup> currencyEntry
            : result.currencyGroups.entrySet())
        {
            for (Map.Entry<Long, Category> categoryEntry
                : categories.entrySet())
            {
                Category category = categoryEntry.getValue();
                Long categoryId = category.getId();
                if (!category.isGroup()) continue;
                // A nested group is filled from its own final descendants, not from child group
                // entries added earlier in this loop, so no amount is counted twice.
                fillCurrencyGroup(currencyEntry.getValue(),
                    categoryId,
                    categories);
            }
        }
    }

    // Sums the rows of all leaf categories below the given category per period
    private void fillCurrencyGroup(CurrencyGroup currencyGroup,
        Long categoryId,
        Map<Long, Category> categories)
    {
        // Only final categories are collected, so the sums come from leaf rows alone.
        List<Category> allCategories = new ArrayList<>();
        collectLeafCategories(categoryId, allCategories,
            categories);
        // Example: leaf A with periods p1 = 100 and p2 = 50 and leaf B with p1 = 30 give the group
        // p1 = 130 and p2 = 50.
        String title = getCategoryTitle(categories, categoryId);
        CategoryGroup categoryGroup = new CategoryGroup();
        boolean empty = true;
        for (Category category : allCategories)
        {
            if (!currencyGroup.categoryGroups.containsKey(category.getId())) continue;
            for (Map.Entry<String, PeriodRow> periodRowEntry
                : currencyGroup.categoryGroups.get(category.getId())
                .periodRows.entrySet())
            {
                // A fresh row leaves the leaf rows unchanged; its amount starts at 0, so the first
                // merge for a period just copies the leaf amount.
                PeriodRow row = new PeriodRow();
                row.categoryId = categoryId;
                row.categoryTitle = title;
                // A period already seen for this group reuses the accumulated row, so later leaves
                // add to it.
                if (categoryGroup.periodRows.containsKey(periodRowEntry.getKey()))
                {
                    row = categoryGroup.periodRows.get(periodRowEntry.getKey());
                }
                mergeRow(row, periodRowEntry.getValue());
                categoryGroup.periodRows.put(row.period, row);
                empty = false;
            }
        }
        // A group with no leaf rows gets neither an entry nor a title. Otherwise put replaces any
        // rows that were queried directly for the group id in this currency.
        if (!empty)
        {
            currencyGroup.categoryGroups.put(categoryId, categoryGroup);
            categoryTitles.put(categoryId, title);
        }
    }

    /**
     * Takes currency and period from the adding row and adds its amount; categoryId and
     * categoryTitle of currentRow are kept. The long addition wraps on overflow without error.
     */
    private void mergeRow(PeriodRow currentRow, PeriodRow addingRow)
    {
        currentRow.currencyId = addingRow.currencyId;
        currentRow.currencyTitle = addingRow.currencyTitle;
        currentRow.period = addingRow.period;
        currentRow.amount = currentRow.amount + addingRow.amount;
    }

    /**
     * Nests the flat query rows by currency, then category, then period, and returns a second tree
     * ordered by the currency list.
     */
    private ReportTree buildTree(List<PeriodRow> rows)
    {
        ReportTree tree = new ReportTree();

        Map<Long, List<PeriodRow>> byCurrency = groupByCurrency(rows);
        for (Map.Entry<Long, List<PeriodRow>> currencyEntry : byCurrency.entrySet())
        {
            Long currencyId = currencyEntry.getKey();
            CurrencyGroup currencyGroup = new CurrencyGroup();
            tree.currencyGroups.put(currencyId, currencyGroup);
            Map<Long, List<PeriodRow>> byCategory
                = groupByCategory(currencyEntry.getValue());
            for (Map.Entry<Long, List<PeriodRow>> categoryEntry : byCategory.entrySet())
            {
                Long categoryId = categoryEntry.getKey();
                CategoryGroup categoryGroup = new CategoryGroup();
                // Period keys are unique within one currency and category because the query groups
                // by all three columns, so indexByPeriod overwrites nothing here.
                categoryGroup.periodRows = indexByPeriod(categoryEntry.getValue());
                currencyGroup.categoryGroups.put(categoryId, categoryGroup);
            }
        }

        // Orders the currency groups like the currency list
        ReportTree sortedTree = new ReportTree();
        for (Map.Entry<Long, Currency> currencyEntry : getCurrencies().entrySet())
        {
            Long currencyId = currencyEntry.getKey();
            // Currencies missing from the repository are dropped from the tree here, while their
            // ids stay in currencyTitles with an empty title.
            if (tree.currencyGroups.containsKey(currencyId))
            {
                sortedTree.currencyGroups.put(currencyId,
                    tree.currencyGroups.get(currencyId));
            }
        }
        return sortedTree;
    }

    /**
     * Scans the whole map at each level. Children whose isFinal() is true are added; every other
     * child is descended into but not added itself. A root's null parent never equals the given
     * id.
     */
    private void collectLeafCategories(Long categoryId,
        List<Category> allCategories,
        Map<Long, Category> categories)
    {
        // Parent links must form a tree; a cycle would recurse until the stack overflows. Each
        // call scans the whole map, once per non-final category visited.
        for (Map.Entry<Long, Category> categoryEntry : categories.entrySet())
        {
            Category category = categoryEntry.getValue();
            if (!categoryId.equals(category.getParentId())) continue;
            if (category.isFinal()) allCategories.add(category);
            else collectLeafCategories(category.getId(), allCategories, categories);
        }
    }

    private Map<Long, Category> getCategories()
    {
        // Filled once; later calls, including those from later builds with another type, get the
        // same map.
        if (categories == null)
        {
            CategoryRepository repository = new CategoryRepository(context);
            // Reads the type field, so the result depends on build having set it before the first
            // call.
            repository.withOperationType(type);
            repository.setListener(dataSource);
            categories = new LinkedHashMap<>();
            for (Category category : repository.loadAll())
            {
                categories.put(category.getId(), category);
            }
        }
        return categories;
    }

    private List<Long> toCategoryIds(List<Category> subCategories)
    {
        List<Long> categoryIds = new ArrayList<>();
        for (Category category : subCategories)
        {
            categoryIds.add(category.getId());
        }
        return categoryIds;
    }

    private String getCategoryTitle(Map<Long, Category> categories,
        Long categoryId)
    {
        Category category = categories.get(categoryId);
        // An unknown id yields an empty title rather than null.
        if (category == null) return "";
        return category.getTitle();
    }

    private Map<Long, Currency> getCurrencies()
    {
        // Filled once and reused; its insertion order follows findAll and decides the currency
        // order of the result tree.
        if (currencies == null)
        {
            CurrencyRepository repository = new CurrencyRepository(context);
            repository.setListener(dataSource);
            currencies = new LinkedHashMap<>();
            for (Currency currency : repository.findAll())
            {
                currencies.put(currency.getId(), currency);
            }
        }
        return currencies;
    }

    private String getCurrencyTitle(Map<Long, Currency> currencies,
        Long currencyId)
    {
        Currency currency = currencies.get(currencyId);
        if (currency == null) return "";
        return currency.getTitle();
    }

    private List<PeriodRow> queryRows(DateRange period, Filter filter)
    {
        // Seconds added to each timestamp before SQLite converts it to local time.
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();

        // date holds milliseconds, so it is divided by 1000 for 'unixepoch'; the shifted value is
        // then formatted with the day or month pattern into the period key.
        String columns = "currency_id, category_id,"
        +" SUM(amount) as amount_sum,"
        +" strftime('"+periodPattern(period)+"',"
        +" (date / 1000) + "+offset+","
        +" 'unixepoch', 'localtime') as period";

        QueryBuilder query = QueryBuilder.forTable(context,
            "operations");
        query.forEachUri(dataSource);

        query.addColumns(columns);
        // Only operations of the current type, not deleted and dated inside the range are summed.
        query.whereEquals("type", type);
        query.whereNull("delete_time");
        query.whereBetween("date",
            period.getStart().getTime(), period.getEnd().getTime());

        applyFilter(query, filter);

        // One result row per currency, category and period, with amount_sum as its total.
        query.groupBy("currency_id, category_id, period");
        query.orderBy(true, "period");

        // Loaded before the cursor is read so each row can take its titles from the cached maps.
        Map<Long, Currency> currencies = getCurrencies();
        Map<Long, Category> categories = getCategories();

        Cursor cursor = query.rawQuery2();
        List<PeriodRow> result = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                PeriodRow row = new PeriodRow();
                row.currencyId = cursor.getLong(cursor.getColumnIndex("currency_id"));
                row.currencyTitle = getCurrencyTitle(currencies, row.currencyId);
                // Titles are recorded for every row, including rows whose currency buildTree later
                // drops.
                currencyTitles.put(row.currencyId, row.currencyTitle);
                row.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
                row.categoryTitle = getCategoryTitle(categories, row.categoryId);
                categoryTitles.put(row.categoryId, row.categoryTitle);
                row.amount = cursor.getLong(cursor.getColumnIndex("amount_sum"));
                row.period = cursor.getString(cursor.getColumnIndex("period"));
                result.add(row);
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }

        return result;
    }

    /**
     * Buckets rows by category id in a HashMap, so category order is lost; the new list is stored
     * only for an id not seen before.
     */
    private static Map<Long, List<PeriodRow>> groupByCategory(List<PeriodRow> queryRows)
    {
        Map<Long, List<PeriodRow>> map = new HashMap<>();
        List<PeriodRow> rows;
        for (PeriodRow row : queryRows)
        {
            rows = new ArrayList<>();
            if (map.containsKey(row.categoryId))
            {
                rows = map.get(row.categoryId);
            }
            else
            {
                map.put(row.categoryId, rows);
            }
            rows.add(row);
        }
        return map;
    }

    /**
     * Same bucketing as groupByCategory but keyed by currency in a LinkedHashMap, so currencies
     * come out in the order of their first row.
     */
    public static Map<Long, List<PeriodRow>> groupByCurrency(List<PeriodRow> queryRows)
    {
        Map<Long, List<PeriodRow>> map = new LinkedHashMap<>();
        List<PeriodRow> rows;
        for (PeriodRow row : queryRows)
        {
            rows = new ArrayList<>();
            if (map.containsKey(row.currencyId))
            {
                rows = map.get(row.currencyId);
            }
            else
            {
                map.put(row.currencyId, rows);
            }
            rows.add(row);
        }
        return map;
    }

    /**
     * Keys each row by its period string; a later row with the same period would replace the
     * earlier one.
     */
    private Map<String, PeriodRow> indexByPeriod(List<PeriodRow> queryRows)
    {
        Map<String, PeriodRow> groupRows = new HashMap<>();
        for (PeriodRow row : queryRows)
        {
            groupRows.put(row.period, row);
        }
        return groupRows;
    }

    /**
     * The order matters: type is set first because the query and the first category load read it,
     * and applyToGroups works on result, so result must exist before it runs.
     */
    public void build(byte operationType, DateRange period, Filter filter)
    {
        type = operationType;
        result = buildTree(queryRows(period, filter));
        applyToGroups(getCategories());
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Long, String> getCategoryTitles()
    {
        return categoryTitles;
    }

    public Map<Long, String> getCurrencyTitles()
    {
        return currencyTitles;
    }

    public byte getType()
    {
        return type;
    }

    /**
     * Null before the first build.
     */
    public ReportTree getResult()
    {
        return result;
    }

    /**
     * Top of the result: currency id to that currency's categories, in currency list order.
     */
    public static class ReportTree
    {
        public Map<Long, CurrencyGroup> currencyGroups = new LinkedHashMap<>();
    }

    /**
     * Category id to its rows, holding queried categories and the group totals added by
     * fillCurrencyGroup, in no set order.
     */
    public static class CurrencyGroup
    {
        public Map<Long, CategoryGroup> categoryGroups = new HashMap<>();
    }

    /**
     * Period key, year.month or year.month.day, to the row for that period.
     */
    public static class CategoryGroup
    {
        public Map<String, PeriodRow> periodRows = new HashMap<>();
    }

    /**
     * One summed amount for a currency, category and period; a title is empty when its id was not
     * found.
     */
    public static class PeriodRow
    {
        public long currencyId;
        public String currencyTitle;
        public long categoryId;
        public String categoryTitle;
        public long amount;
        public String period;
    }
}
