/*
 * Writes operations to a CSV file. exportCsv queries operations matching type, date range and
 * accounts, then fills in currency, account and category objects from id maps loaded once per
 * instance. It then picks one of three row layouts and writes the whole buffer, encoded in the
 * chosen charset, to a file path or a Uri. The maps persist for the life of the instance.
 */
package ru.quabenix.financialarchitect.export;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.IoUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.data.operation.Operation;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder3;

/** Class for export user operations in csv file. */
public class TransactionCsvExporter {
    private final Context context;
    private final String filePath;
    private final String charsetName;

    /**
     * Lazily filled caches keyed by id; each stays null until its getter first runs.
     */
    private HashMap<Long, Account> accountsById;
    private HashMap<Long, Currency> currenciesById;
    private HashMap<Long, Category> categoriesById;

    public TransactionCsvExporter(Context context, String filePath, String charsetName) {
        this.context = context;
        this.filePath = filePath;
        this.charsetName = charsetName;
    }

    /**
     * Add constraint for selected accounts. For transfers and for all
     * operation types the destination account is matched too.
     */
    private void applyAccountFilter(QueryBuilder2<?, Operation> query, Filter filter, Byte type) {
        List<Long> accountIds = filter.getAccountIds();
        // With no ids the query is not constrained by account.
        if(accountIds.size() > 0) {
            // All types and transfers (type 2) also match the destination account, so a transfer
            // into a chosen account is included. The id list is bound twice, once per IN clause,
            // e.g. ids 3 and 7 supply 3, 7, 3, 7.
            if(type == null || type == 2)
                query.addWhere("account_id IN ("
                                + QueryBuilder3.placeholders(accountIds) + ") OR to_account_id IN ("
                                + QueryBuilder3.placeholders(accountIds) + ")",
                        accountIds, accountIds);
            else
                query.addWhere("account_id IN ("
                        + QueryBuilder3.placeholders(accountIds) + ")", accountIds);
        }
    }

    /** Объединить операции с данными — валюта, счёт, категория и пр. */
    private void resolveReferences(List<Operation> operations) {
        for(Operation operation : operations) {
            // Each id is looked up only when set; an id absent from its map leaves the reference
            // null. The first lookup of a kind loads that whole table, so the cost is one query
            // per table regardless of the number of operations.
            if(operation.getCurrencyId() != null)
                operation.setCurrency(getCurrencyMap().get(operation.getCurrencyId()));
            if(operation.getAccountId() != null)
                operation.setAccount(getAccountMap().get(operation.getAccountId()));
            if(operation.getToCurrencyId() != null)
                operation.setToCurrency(getCurrencyMap().get(operation.getToCurrencyId()));
            if(operation.getToAccountId() != null)
                operation.setToAccount(getAccountMap().get(operation.getToAccountId()));
            if(operation.getCategoryId() != null)
                operation.setCategory(getCategoryMap().get(operation.getCategoryId()));
        }
    }

    /** Generate rows for income and expense operations. */
    private void writeRegularRows(List<Operation> operations, CsvWriter csv) {
        // Header
        csv.addRow(context.getString(R.string.date),
                context.getString(R.string.category),
                context.getString(R.string.account),
                context.getString(R.string.comment),
                context.getString(R.string.amount),
                context.getString(R.string.currency));

        // Values
        for(Operation operation : operations) {
            // Amounts use a comma as the decimal mark; quoting keeps it from splitting the field.
            // Category, account and currency titles are read directly, so these references must
            // resolve.
            csv.addRow(DateUtils.formatDate(operation.getDate()),
                    operation.getCategory().getTitle(),
                    operation.getAccount().getTitle(),
                    operation.getComment(),
                    Money.formatKopecks(operation.getAmount()).replace('.', ','),
                    operation.getCurrency().getTitle());
        }
    }

    /** Generate rows for all operations (default). */
    private void writeMixedRows(List<Operation> operations, CsvWriter csv) {
        // Header
        csv.addRow(context.getString(R.string.date),
                context.getString(R.string.operation_type),
                context.getString(R.string.account),
                context.getString(R.string.amount),
                context.getString(R.string.currency),

                context.getString(R.string.category) + " / "
                        + context.getString(R.string.to_account),
                context.getString(R.string.amount),
                context.getString(R.string.currency),

                context.getString(R.string.comment));

        // Values
        for(Operation operation : operations) {
            // Transfers fill the destination columns. Any other type is labelled income for 0 and
            // expense otherwise, puts its category in the shared Category / To account column and
            // leaves the second amount and currency blank, so every row has the header's nine
            // columns.
            switch(operation.getType()) {
                case 2:
                    csv.addRow(DateUtils.formatDate(operation.getDate()),
                            context.getString(R.string.transfer),
                            operation.getAccount().getTitle(),
                            Money.formatKopecks(operation.getAmount()).replace('.', ','),
                            operation.getCurrency().getTitle(),
                            operation.getToAccount().getTitle(),
                            Money.formatKopecks(operation.getToAmount()).replace('.', ','),
                            operation.getToCurrency().getTitle(),
                            operation.getComment());
                    break;
                default:
                    csv.addRow(DateUtils.formatDate(operation.getDate()),
                            operation.getType() == 0 ?
                                    context.getString(R.string.income) :
                                    context.getString(R.string.expense),
                            operation.getAccount().getTitle(),
                            Money.formatKopecks(operation.getAmount()).replace('.', ','),
                            operation.getCurrency().getTitle(),
                            operation.getCategory().getTitle(), "", "",
                            operation.getComment());
                    break;
            }
        }
    }

    /** Generate rows for transfer operations. */
    private void writeTransferRows(List<Operation> operations, CsvWriter csv) {
        // Header
        csv.addRow(context.getString(R.string.date),
                context.getString(R.string.from_account),
                context.getString(R.string.amount),
                context.getString(R.string.currency),
                context.getString(R.string.to_account),
                context.getString(R.string.amount),
                context.getString(R.string.currency),
                context.getString(R.string.comment));

        // Values
        for(Operation operation : operations) {
            // Reads both sides of the transfer, so destination account and currency must resolve
            // as well.
            csv.addRow(DateUtils.formatDate(operation.getDate()),
                    operation.getAccount().getTitle(),
                    Money.formatKopecks(operation.getAmount()).replace('.', ','),
                    operation.getCurrency().getTitle(),
                    operation.getToAccount().getTitle(),
                    Money.formatKopecks(operation.getToAmount()).replace('.', ','),
                    operation.getToCurrency().getTitle(),
                    operation.getComment());
        }
    }

    /**
     * Builds the map on the first call and returns the same instance afterwards; later changes to
     * the table are not seen by this exporter.
     */
    private Map<Long, Account> getAccountMap() {
        if(accountsById == null) {
            accountsById = new HashMap<>();

            // Loads every account in one query, whatever the exported range.
            for(Account account : QueryBuilder2.forClass(context, Account.class).getList())
                accountsById.put(account.getId(), account);
        }

        return accountsById;
    }

    /**
     * Same load-once cache as getAccountMap, for categories.
     */
    private Map<Long, Category> getCategoryMap() {
        if(categoriesById == null) {
            categoriesById = new HashMap<>();

            for(Category category : QueryBuilder2.forClass(context, Category.class).getList())
                categoriesById.put(category.getId(), category);
        }

        return categoriesById;
    }

    /**
     * Same load-once cache as getAccountMap, for currencies.
     */
    private Map<Long, Currency> getCurrencyMap() {
        if(currenciesById == null) {
            currenciesById = new HashMap<>();

            for(Currency currency : QueryBuilder2.forClass(context, Currency.class).getList())
                currenciesById.put(currency.getId(), currency);
        }

        return currenciesById;
    }

    /**
     * Filters by type only when one is given, keeps dates between the range start and end in
     * milliseconds, applies the account filter, orders by date and resolves references before
     * returning.
     */
    private List<Operation> queryTransactions(Byte operationType, DateRange range, Filter filter) {
        QueryBuilder2<?, Operation> query = QueryBuilder2.forClass(context, Operation.class);

        if(operationType != null)
            query.whereEquals("type", operationType);

        // The range start and end must be non-null, since getTime is called on both.
        query.whereBetween("date", range.getStart().getTime(), range.getEnd().getTime());

        if(filter != null && !filter.isEmpty())
            applyAccountFilter(query, filter, operationType);

        query.orderBy(true, "date");

        List<Operation> operations = query.getList();
        resolveReferences(operations);

        return operations;
    }

    /**
     * Save buffer data to file.
     * @param buffer File data
     */
    private void writeOutput(String buffer) throws IOException {
        // Absolute paths starting with "/" are written as plain files; anything else, such as the
        // content Uri string from the create-document dialog, is parsed as a Uri.
        if(!filePath.isEmpty() && filePath.startsWith("/")) {
            File file = new File(filePath);
            // getBytes with a name throws UnsupportedEncodingException, an IOException, for an
            // unknown charset; characters the charset cannot map become its replacement bytes.
            IoUtils.writeFile(file, buffer.getBytes(charsetName));
        } else {
            IoUtils.writeUri(context, Uri.parse(filePath),
                    buffer.getBytes(charsetName));
        }
    }

    public void exportCsv(Byte operationType, DateRange range, Filter filter) throws IOException {
        // Comma-separated with CRLF line ends; the whole file is built in memory before anything
        // is written.
        CsvWriter csv = new CsvWriter(",", "\r\n", charsetName);
        List<Operation> operations = queryTransactions(operationType, range, filter);

        // Types 0 and 1 share the regular layout, 2 uses the transfer layout, and null or any
        // other value uses the mixed layout.
        if(operationType != null) {
            switch(operationType) {
                case 0:
                case 1:
                    writeRegularRows(operations, csv);
                    break;
                case 2:
                    writeTransferRows(operations, csv);
                    break;
                default: writeMixedRows(operations, csv);
            }
        } else {
            writeMixedRows(operations, csv);
        }

        // Write output
        writeOutput(csv.toString());
    }
}
