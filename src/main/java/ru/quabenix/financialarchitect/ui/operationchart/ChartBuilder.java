/*
 * Turns a built report into an ordered list of chart items, running one walk of the category tree
 * for each currency group. buildChartItems loads the category tree for the report's operation type
 * once and starts addChartItems at the tree root for every currency group. addChartItems and
 * filterChildren call each other, so any category node with children can produce its own chart,
 * which is placed before the charts of its descendants. The concrete chart kind comes from
 * createChartItem, which subclasses supply.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.loader.TreeNode;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;

public abstract class ChartBuilder {

    /**
     * Charts from all currency groups are appended to one list in the iteration order of
     * currencyGroups, and the same category tree instance is reused for every walk.
     */
    public List<ChartItem> buildChartItems(Context context, ReportBuilder reportBuilder, DateRange period) {
        List<ChartItem> charts = new ArrayList<>();
        CategoryRepository categoryRepository = new CategoryRepository(context);
        categoryRepository.withOperationType(reportBuilder.getType());
        TreeNode<Category> categoryTree = categoryRepository.wrapAll();
        for (Map.Entry<Long, ReportBuilder.CurrencyGroup> treeNode : reportBuilder.getResult().currencyGroups.entrySet()) {
            // The currency title is looked up by the currency group's key and passed down
            // unchanged, so every chart in this group's subtree shows the same currency.
            String currencyTitle = (String) reportBuilder.getCurrencyTitles().get(treeNode.getKey());
            addChartItems(context, charts, categoryTree, treeNode.getValue(),
                    reportBuilder.getCategoryTitles(), period, currencyTitle);
        }
        return charts;
    }

    /**
     * Adds the chart for one tree node, followed by the charts collected for its subtree. If none
     * of the node's direct children has report data, the node adds no chart of its own, but the
     * charts collected for its descendants are still added.
     */
    protected void addChartItems(Context context, List<ChartItem> charts,
                                 TreeNode<Category> categoryTree, ReportBuilder.CurrencyGroup currencyGroup,
                                 Map<Long, String> allCategories,
                                 DateRange period, String currencyTitle) {
        List<ChartItem> children = new ArrayList<>();
        // filterChildren has two results: it fills children with the charts of descendant nodes,
        // and it returns this node's report data restricted to its direct child categories.
        ReportBuilder.CurrencyGroup filteredCurrencyGroup = filterChildren(context, children, categoryTree, currencyGroup,
                allCategories, period, currencyTitle);

        if (filteredCurrencyGroup.categoryGroups.isEmpty()) {
            charts.addAll(children);
            return;
        }

        // Example: a root with children A (which has A1 and A2) and B, with data for A, B and A1,
        // yields a root chart over A and B titled with the total string, followed by A's chart
        // over A1. The root node holds no category value, which is why it gets the total title.
        charts.add(createChartItem(context, filteredCurrencyGroup, filterLabels(filteredCurrencyGroup, allCategories), period, currencyTitle,
                categoryTree.getValue() == null ? context.getResources().getString(R.string.total) : categoryTree.getValue().getTitle()));

        if (!children.isEmpty()) {
            charts.addAll(children);
        }
    }

    protected abstract ChartItem createChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup,
                                                 Map<Long, String> allCategories,
                                                 DateRange period, String currencyTitle, String title);

    /**
     * Walks allCategories rather than the group, so labels keep that map's order while ids with no
     * group here are dropped; the chart's labels then match exactly the categories it draws.
     */
    protected Map<Long, String> filterLabels(ReportBuilder.CurrencyGroup currencyGroup, Map<Long, String> allCategories) {
        Map<Long, String> categories = new LinkedHashMap<>();
        for (Map.Entry<Long, String> category : allCategories.entrySet()) {
            if (currencyGroup.categoryGroups.get(category.getKey()) != null) {
                categories.put(category.getKey(), category.getValue());
            }
        }
        return categories;
    }


    /**
     * Only ids of direct children are copied into the returned group. Data keyed by a deeper
     * category appears only in the chart of that category's own parent, which the recursive call
     * builds before the child's own group is copied.
     */
    protected ReportBuilder.CurrencyGroup filterChildren(Context context, List<ChartItem> result,
                                                         TreeNode<Category> categoryTree, ReportBuilder.CurrencyGroup currencyGroup,
                                                         Map<Long, String> allCategories,
                                                         DateRange period, String currencyTitle) {
        ReportBuilder.CurrencyGroup filteredCurrencyGroup = new ReportBuilder.CurrencyGroup();
        for (TreeNode<Category> child : categoryTree.getChildren()) {
            if (child.hasChildren()) {
                addChartItems(context, result, child, currencyGroup, allCategories, period, currencyTitle);
            }

            Category category = child.getValue();
            ReportBuilder.CategoryGroup categoryGroup = currencyGroup.categoryGroups.get(category.getId());
            if (categoryGroup == null) {
                continue;
            }
            filteredCurrencyGroup.categoryGroups.put(category.getId(), categoryGroup);
        }
        return filteredCurrencyGroup;
    }

}
