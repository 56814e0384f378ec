/*
 * Holds a filter made of currency, income category, expense category and account id lists plus an
 * optional comment, and carries it across process and request boundaries. writeToParcel and
 * CREATOR move it through a Parcel in one fixed field order. writeQueryParams and fromUri move it
 * through URI query parameters as comma-joined ids. equals compares each id list ignoring order.
 * Getters and setters share the list objects with callers rather than copying them.
 */
package ru.quabenix.financialarchitect.filter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.util.StringUtils;

public class Filter implements Parcelable {

    /**
     * Reads the four lists and the comment in the same order writeToParcel writes them.
     */
    public static final Creator<Filter> CREATOR = new Creator<Filter>() {

        @Override
        public Filter createFromParcel(Parcel source) {
            Filter model = new Filter();
            source.readList(model.currencyIds, null);
            source.readList(model.incomeCategoryIds, null);
            source.readList(model.expenseCategoryIds, null);
            source.readList(model.accountIds, null);
            model.comment = source.readString();

            return model;
        }

        @Override
        public Filter[] newArray(int count) {
            return new Filter[count];
        }
    };

    /**
     * Each list starts empty rather than null; the setters replace the list object itself with the
     * one passed in.
     */
    private List<Long> currencyIds = new ArrayList<>();
    private List<Long> incomeCategoryIds = new ArrayList<>();
    private List<Long> expenseCategoryIds = new ArrayList<>();
    private List<Long> accountIds = new ArrayList<>();
    /**
     * Null means no comment; fromUri leaves it null when the parameter is missing or empty.
     */
    private String comment;

    public Filter() {}

    /**
     * Copies each list into this instance's own list, so later changes to either filter's lists do
     * not reach the other.
     */
    public Filter(Filter model) {
        this();
        currencyIds.addAll(model.currencyIds);
        incomeCategoryIds.addAll(model.incomeCategoryIds);
        expenseCategoryIds.addAll(model.expenseCategoryIds);
        accountIds.addAll(model.accountIds);
        comment = model.comment;
    }

    public void addAccount(Record record) {
        accountIds.add(record.getId());
    }

    public void addAccountId(Long id) {
        accountIds.add(id);
    }

    public void addExpenseCategoryId(Long id) {
        expenseCategoryIds.add(id);
    }

    public void addIncomeCategoryId(Long id) {
        incomeCategoryIds.add(id);
    }

    public void clearCategories() {
        incomeCategoryIds.clear();
        expenseCategoryIds.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any non-Filter falls through to Object.equals, which is false here because o is not this.
     * Two empty filters match early. Otherwise each list is compared ignoring order: currencies
     * [3, 1] equal [1, 3], but [1, 1] does not equal [1].
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof Filter)) {
            return super.equals(o);
        }

        if (o == this) {
            return true;
        }

        Filter model = (Filter) o;

        if (model.isEmpty() && isEmpty()) {
            return true;
        }

        return sameIds(model.currencyIds, currencyIds)
                && sameIds(model.incomeCategoryIds, incomeCategoryIds)
                && sameIds(model.expenseCategoryIds, expenseCategoryIds)
                && sameIds(model.accountIds, accountIds)
                && equalStrings(model.comment, comment);
    }

    public List<Long> getAccountIds() {
        return accountIds;
    }

    /**
     * Returns a new list holding income ids followed by expense ids; changing it does not touch
     * either source list.
     */
    public List<Long> getCategoryIds() {
        ArrayList<Long> categoryIds = new ArrayList<>(incomeCategoryIds);
        categoryIds.addAll(expenseCategoryIds);

        return categoryIds;
    }

    public String getComment() {
        return comment;
    }

    public List<Long> getCurrencyIds() {
        return currencyIds;
    }

    public List<Long> getExpenseCategoryIds() {
        return expenseCategoryIds;
    }

    public List<Long> getIncomeCategoryIds() {
        return incomeCategoryIds;
    }

    /**
     * A comment of "" counts as non-empty here; only null counts as no comment.
     */
    public boolean isEmpty() {
        return currencyIds.size() == 0
                && accountIds.size() == 0
                && incomeCategoryIds.size() == 0
                && expenseCategoryIds.size() == 0
                && comment == null;
    }

    public void setAccountIds(List<Long> accountIds) {
        this.accountIds = accountIds;
    }

    /**
     * Builds a fresh list instead of clearing the old one, so a list returned earlier by
     * getAccountIds keeps its contents.
     */
    public void setAccountsFrom(List<Record> records) {
        accountIds = new ArrayList<>();

        for (Record record : records) {
            accountIds.add(record.getId());
        }
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCurrencyIds(List<Long> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public void setExpenseCategoryIds(List<Long> expenseCategoryIds) {
        this.expenseCategoryIds = expenseCategoryIds;
    }

    public void setIncomeCategoryIds(List<Long> incomeCategoryIds) {
        this.incomeCategoryIds = incomeCategoryIds;
    }

    /**
     * A null comment prints as the text null, and empty lists print as whatever
     * StringUtils.joinList returns for no items.
     */
    @Override
    public String toString() {
        return "filter_currencies" + " = " + joinIds(",", currencyIds)
                + ";" + "filter_accounts" + " = " + joinIds(",", accountIds)
                + ";" + "filter_income_categories" + " = " + joinIds(",", incomeCategoryIds)
                + ";" + "filter_expense_categories" + " = " + joinIds(",", expenseCategoryIds)
                + ";" + "filter_comment" + " = " + comment
                + ";";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(currencyIds);
        dest.writeList(incomeCategoryIds);
        dest.writeList(expenseCategoryIds);
        dest.writeList(accountIds);
        dest.writeString(comment);
    }

    /**
     * Writes every key even when it is empty; a null comment is written as "", which fromUri reads
     * back as a null comment.
     */
    public void writeQueryParams(Uri.Builder builder) {
        builder.appendQueryParameter("filter_currencies", joinIds(",", currencyIds))
                .appendQueryParameter("filter_accounts", joinIds(",", accountIds))
                .appendQueryParameter("filter_income_categories", joinIds(",", incomeCategoryIds))
                .appendQueryParameter("filter_expense_categories", joinIds(",", expenseCategoryIds))
                .appendQueryParameter("filter_comment",
                        comment == null ? "" : comment);
    }

    /**
     * Each missing or empty parameter leaves its field at the default, an empty list or a null
     * comment.
     */
    public static Filter fromUri(Uri uri) {

        Filter filter = new Filter();

        String currenciesParam = uri.getQueryParameter("filter_currencies");
        String categoryIdsParam = uri.getQueryParameter("filter_income_categories");
        String expenseCategoryIdsParam = uri.getQueryParameter(
                "filter_expense_categories");
        String accountIdsParam = uri.getQueryParameter("filter_accounts");
        String commentParam = uri.getQueryParameter("filter_comment");

        if (currenciesParam != null && !currenciesParam.isEmpty()) {
            filter.setCurrencyIds(parseIds(currenciesParam));
        }

        if (accountIdsParam != null && !accountIdsParam.isEmpty()) {
            filter.setAccountIds(parseIds(accountIdsParam));
        }

        if (categoryIdsParam != null && !categoryIdsParam.isEmpty()) {
            filter.setIncomeCategoryIds(parseIds(categoryIdsParam));
        }

        if (expenseCategoryIdsParam != null && !expenseCategoryIdsParam.isEmpty()) {
            filter.setExpenseCategoryIds(parseIds(expenseCategoryIdsParam));
        }

        if (commentParam != null && !commentParam.isEmpty()) {
            filter.setComment(commentParam);
        }

        return filter;
    }

    /**
     * Splits on commas and parses each piece. A non-numeric or empty piece, as in "1,,2", makes
     * Long.parseLong throw NumberFormatException, while a trailing comma as in "1,2," is dropped
     * by split.
     */
    private static List<Long> parseIds(String ids) {
        List<Long> result = new ArrayList<>();

        for (String id : ids.split(",")) {
            result.add(Long.parseLong(id));
        }

        return result;
    }

    /**
     * Widens the ids to a List<Object> for StringUtils.joinList.
     */
    private String joinIds(String delimiter, List<Long> ids) {
        List<Object> objIds = new ArrayList<>(ids.size());
        objIds.addAll(ids);

        return StringUtils.joinList(delimiter, objIds);
    }

    /**
     * True when both strings are null, or when both hold equal text.
     */
    private boolean equalStrings(String str1, String str2) {
        return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
    }

    /**
     * Sorts copies so the callers' lists keep their order. Two null lists match, while one null
     * list or a size difference returns false before any sorting.
     */
    private boolean sameIds(List<Long> source, List<Long> target) {
        if (source == null && target == null) {
            return true;
        }

        if (source == null || target == null || source.size() != target.size()) {
            return false;
        }

        List<Long> copy1 = new ArrayList<>(source);
        List<Long> copy2 = new ArrayList<>(target);

        Collections.sort(copy1);
        Collections.sort(copy2);

        return copy1.equals(copy2);
    }
}
