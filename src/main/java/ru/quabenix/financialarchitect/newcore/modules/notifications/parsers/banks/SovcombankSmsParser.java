/*
 * Turns Sovcombank and Halva card notification texts into income, expense or transfer records.
 * createRules returns a fixed array of regex rules, each paired with a handler that reads the
 * match groups and fills one data set of a ParseResult. Every handler takes the date from the
 * message's receive time, not from the text, and returns null when the parsed amount is zero.
 * Top-ups produce two linked records in the same data set: an income on the card and a transfer
 * into it. The constructor registers the parser's source name, display names and category.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class SovcombankSmsParser extends AbstractTransactionParser {
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(Халва-Совкомбанк\\s)?(Халва|ХАЛВА)\\s[Оо]плата\\s(\\d+\\.*\\d*)\\s(.*[^,\\s]),?\\s+[Бб]аланс\\s\\d+\\.*\\d*.*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    // Group 2 is passed to withPrefix exactly as written, either "Халва" or
                    // "ХАЛВА".
                    n.setAccountName(withPrefix(m.group(2)));
                    n.setCategoryName(m.group(4));
                    n.setComment(m.group(4));

                    return result;
                }),
                new MessagePattern("(Халва-Совкомбанк\\s)?(Халва|ХАЛВА):\\sПлатеж\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\sдо\\s[\\d\\.]+\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();

                    final ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(t.getReceivedAt().getTime());
                    expense.setAmount(sum);
                    expense.setAccountName(withPrefix(m.group(2)));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(Халва|ХАЛВА)\\s[Сс]нято\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s[Бб]аланс\\s\\d+\\.*\\d*\\s(\\S{1,3})\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));

                    final TransactionNotification n = result.addDataSet().getOrCreate(TransactionNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setToAccountName(accountName + " WITHDRAW");
                    n.setAccountName(accountName);
                    n.setCurrencyName(m.group(4));
                    n.setAccountCurrencyName(m.group(5));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(Халва|ХАЛВА)\\s[Сс]писано\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s[Бб]аланс:?\\s(свои\\sденьги\\s)?\\d+\\.*\\d*\\s(\\S{1,3})\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCurrencyName(m.group(4));
                    n.setAccountCurrencyName(m.group(6));

                    return result;
                }),
                new MessagePattern("(Халва-Совкомбанк\\s)?(ХАЛВА\\s?)?(\\*\\d{4})\\s[Оо]плата\\s(\\d+\\.*\\d*)\\s(.*[^.\\s])\\.\\sв\\s(.*),.*\\.?\\s[Бб]аланс:?\\s(свои\\sденьги\\s)?\\d+\\.*\\d*\\s(\\S{3})\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(4));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(3));

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCurrencyName(m.group(5));
                    n.setAccountCurrencyName(m.group(8));
                    n.setCategoryName(m.group(6));
                    n.setComment(m.group(6));

                    return result;
                }),
                new MessagePattern("(Халва-Совкомбанк\\s)?(ХАЛВА\\s?)?(\\*\\d{4})\\s[Сс]писано\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s[Бб]аланс:?\\s(свои\\sденьги\\s)?\\d+\\.*\\d*.*\\s(\\S{1,3})\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(4));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(3));
                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);

                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCurrencyName(m.group(5));
                    n.setAccountCurrencyName(m.group(7));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(Карта )?(Халва|ХАЛВА)\\s(\\*\\d{4})?(\\.\\s)?[Пп]огашено\\s(\\d+\\.*\\d*).*", (m, t) -> {
                    final long sum = parseAmount(m.group(6));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();

                    // Example: "Карта Халва *1234. Погашено 1500" gives account
                    // withPrefix("Халва") + " *1234". Without a card number, only the prefixed
                    // product name is used.
                    String accountName = withPrefix(m.group(3));
                    final String debtAccountName = m.group(4);
                    if (debtAccountName != null && !debtAccountName.isEmpty())
                        accountName += " " + debtAccountName;

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    // The account name plus ". Погашено" is used as both category and comment, so
                    // repayments stay separate from purchase categories.
                    n.setCategoryName(accountName + ". Погашено");
                    n.setComment(accountName + ". Погашено");

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(\\*\\d{4})\\sпополнение\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sот\\s(.*)\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));
                    final String comment = m.group(5);

                    // Both records come from the one holder, so the income and the matching
                    // transfer share a single data set.
                    final OperationDataHolder holder = result.addDataSet();

                    final IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(t.getReceivedAt().getTime());
                    income.setAmount(sum);
                    income.setAccountName(accountName);
                    income.setCategoryName(comment);
                    income.setComment(comment);

                    // The transfer uses the sender text as its source account name and the card as
                    // its target, mirroring the income above.
                    final TransactionNotification outcome = holder.getOrCreate(TransactionNotification.class);
                    outcome.setDate(t.getReceivedAt().getTime());
                    outcome.setAmount(sum);
                    outcome.setToAccountName(accountName);
                    outcome.setAccountName(comment);
                    outcome.setComment(comment);

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(\\*\\d{4})\\sпополнение\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s(со\\s.*)\\..*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));
                    final String comment = m.group(5);

                    final OperationDataHolder holder = result.addDataSet();

                    final IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(t.getReceivedAt().getTime());
                    income.setAmount(sum);
                    income.setAccountName(accountName);
                    income.setCategoryName(comment);
                    income.setComment(comment);

                    final TransactionNotification outcome = holder.getOrCreate(TransactionNotification.class);
                    outcome.setDate(t.getReceivedAt().getTime());
                    outcome.setAmount(sum);
                    outcome.setToAccountName(accountName);
                    outcome.setAccountName(comment);
                    outcome.setComment(comment);

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(Халва|ХАЛВА)\\sзачислены\\s(%\\sна\\sостаток\\sсобственных\\sсредств)\\s(\\d+\\.*\\d*).*", (m, t) -> {
                    final long sum = parseAmount(m.group(4));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));

                    final IncomeNotification n = result.addDataSet().getOrCreate(IncomeNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCategoryName(m.group(3));
                    n.setComment(m.group(3));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?Карта\\s(\\*\\d{4})\\sзачислены\\s(%\\sна\\sостаток)\\s(\\d+\\.*\\d*).*", (m, t) -> {
                    final long sum = parseAmount(m.group(4));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));

                    final IncomeNotification n = result.addDataSet().getOrCreate(IncomeNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCategoryName(m.group(3));
                    n.setComment(m.group(3));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(ХАЛВА)\\sоплата\\s(\\d+\\.*\\d*)\\s(.*)\\sБаланс.*", MessagePattern.flattenNewlinesToSpaces(), (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));

                    final ExpenseNotification n = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(accountName);
                    n.setCategoryName(m.group(4));
                    n.setComment(m.group(4));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?(ХАЛВА)\\sпополнена\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\..*", MessagePattern.flattenNewlinesToSpaces(), (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));
                    final OperationDataHolder holder = result.addDataSet();

                    final IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(t.getReceivedAt().getTime());
                    income.setAmount(sum);
                    income.setAccountName(accountName);

                    final TransactionNotification outcome = holder.getOrCreate(TransactionNotification.class);
                    outcome.setDate(t.getReceivedAt().getTime());
                    outcome.setAmount(sum);
                    outcome.setToAccountName(accountName);

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?Карта\\s(\\*\\d{4})\\sпополнена\\sна\\s(\\d+\\.*\\d*)\\s(\\S{1,3}).*", (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));
                    final OperationDataHolder holder = result.addDataSet();

                    final IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(t.getReceivedAt().getTime());
                    income.setAmount(sum);
                    income.setAccountName(accountName);

                    final TransactionNotification outcome = holder.getOrCreate(TransactionNotification.class);
                    outcome.setDate(t.getReceivedAt().getTime());
                    outcome.setAmount(sum);
                    outcome.setToAccountName(accountName);

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?С\\sХалвы\\s(в\\sОнлайн\\sкопилку)\\sсписано\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\..*", MessagePattern.flattenNewlinesToSpaces(), (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final TransactionNotification n = result.addDataSet().getOrCreate(TransactionNotification.class);
                    n.setDate(t.getReceivedAt().getTime());
                    n.setAmount(sum);
                    n.setAccountName(withPrefix("ХАЛВА"));
                    n.setToAccountName(withPrefix(m.group(2)));
                    n.setComment(m.group(2));

                    return result;
                }),
                new MessagePattern("(Совкомбанк\\s|Халва-Совкомбанк\\s)?[\\d\\.:\\s]+счет\\s(\\*\\d+)\\sпополнен\\sна\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\..*", MessagePattern.flattenNewlinesToSpaces(), (m, t) -> {
                    final long sum = parseAmount(m.group(3));
                    if (sum == 0) return null;

                    final ParseResult result = new ParseResult();
                    final String accountName = withPrefix(m.group(2));
                    final OperationDataHolder holder = result.addDataSet();

                    final IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(t.getReceivedAt().getTime());
                    income.setAmount(sum);
                    income.setAccountName(accountName);

                    final TransactionNotification outcome = holder.getOrCreate(TransactionNotification.class);
                    outcome.setDate(t.getReceivedAt().getTime());
                    outcome.setAmount(sum);
                    outcome.setToAccountName(accountName);

                    return result;
                })
        };
    }

    /**
     * Registers the source name passed to the base class, then the display names and the category
     * string used by the base parser.
     */
    public SovcombankSmsParser() {
        super("SOVCOM-BANK");
        setNames("Sovcombank");
        setCategories("ru.sovcomcard.halva.v1");
    }
}
