/*
 * Parses Priorbank texts written in Latin letters into ParseResult records, with one regex and
 * handler per operation word. Every rule except the last chains two preprocessors, flattening
 * newlines and normalising spaces. Those rules read a card mask, the amount, the currency, a
 * description and the currency after the closing label. Handlers return null when parseAmount
 * gives zero. Otherwise each builds one data set holding an expense, income or transfer
 * notification, or a pair of them, depending on the operation. The final rule only marks texts
 * that carry an M-code as matched.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class PriorbankParser extends AbstractTransactionParser {

    /**
     * The bank name is given both as the parser name and through setNames; unlike the other
     * parsers here, no categories are set.
     */
    public PriorbankParser() {
        super("Priorbank");
        setNames("Priorbank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Priorbank\\.\\sKarta\\s(\\d\\*+\\d+)\\s[\\d\\-\\s:]+\\.\\sOplata\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\.\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\..*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (m, msg) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    String category = m.group(4);
                    // The expense is the only record, and its description serves as both category
                    // and comment.
                    ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setAccountName(withPrefix(m.group(1)));
                    expense.setCurrencyName(m.group(3));
                    expense.setAccountCurrencyName(m.group(5));
                    expense.setCategoryName(category);
                    expense.setComment(category);
                    return result;

                }),
                new MessagePattern("Priorbank\\.\\sKarta\\s(\\d\\*+\\d+)\\s[\\d\\-\\s:]+\\.\\sPerevod\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\.\\s(.*)\\.\\s(Dostupnaja\\ssumma|Dostupno):\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\..*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (m, msg) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String account = withPrefix(m.group(1));

                    // The transfer and an expense share one data set. Neither gets a category or a
                    // target account, and the description in group 4 goes only into the comments.
                    TransactionNotification transfer = holder.getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setCurrencyName(m.group(3));
                    transfer.setAccountCurrencyName(m.group(6));
                    transfer.setAccountName(account);
                    transfer.setComment(m.group(4));

                    ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                    expense.setDate(msg.getReceivedAt().getTime());
                    expense.setAmount(amount);
                    expense.setCurrencyName(m.group(3));
                    expense.setAccountCurrencyName(m.group(6));
                    expense.setAccountName(account);
                    expense.setComment(m.group(4));
                    return result;
                }),
                new MessagePattern("Priorbank\\.\\sKarta\\s(\\d\\*+\\d+)\\s[\\d\\-\\s:]+\\.\\sNalichnye\\sv\\sbankomate\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\.\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\..*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (m, msg) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    String account = withPrefix(m.group(1));
                    TransactionNotification transfer = result.addDataSet().getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setAccountName(account);
                    transfer.setCurrencyName(m.group(3));
                    transfer.setAccountCurrencyName(m.group(5));
                    transfer.setToAccountName(account + " WITHDRAW");
                    transfer.setComment(m.group(4));
                    return result;
                }),
                new MessagePattern("Priorbank\\s[\\d\\-\\s:/]+\\.\\sNa\\svashu\\skartu\\szachisleno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\.\\sDostupnaja\\ssumma:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\..*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (m, msg) -> {
                    long amount = parseAmount(m.group(1));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    // With no card mask, the account name is built from the closing currency in
                    // group 3. The transfer into that account is paired with an income on it in
                    // the same data set.
                    String account = withPrefix(m.group(3));
                    TransactionNotification transfer = holder.getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setCurrencyName(m.group(2));
                    transfer.setAccountCurrencyName(m.group(3));
                    transfer.setToAccountName(account);

                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(msg.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setCurrencyName(m.group(2));
                    income.setAccountCurrencyName(m.group(3));
                    income.setAccountName(account);

                    return result;
                }),
                new MessagePattern("Priorbank\\.\\sKarta\\s(\\d\\*+\\d+)\\s[\\d\\-\\s:]+\\.\\sZachislenie\\sperevoda\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\.\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\..*", MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (m, msg) -> {
                    long amount = parseAmount(m.group(2));
                    if (amount == 0) return null;
                    ParseResult result = new ParseResult();
                    OperationDataHolder holder = result.addDataSet();
                    String account = withPrefix(m.group(1));
                    // Group 4 names the sender, so the transfer runs from the account name plus "
                    // " plus group 4 into the card account. For example, card name P and text ABC
                    // give "P ABC" as the source. The income reuses that combined string as its
                    // category.
                    String category = m.group(4);

                    TransactionNotification transfer = holder.getOrCreate(TransactionNotification.class);
                    transfer.setDate(msg.getReceivedAt().getTime());
                    transfer.setAmount(amount);
                    transfer.setCurrencyName(m.group(3));
                    transfer.setAccountCurrencyName(m.group(5));
                    transfer.setToAccountName(account);
                    transfer.setAccountName(account + " " + category);
                    transfer.setComment(category);

                    IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                    income.setDate(msg.getReceivedAt().getTime());
                    income.setAmount(amount);
                    income.setCurrencyName(m.group(3));
                    income.setAccountCurrencyName(m.group(5));
                    income.setAccountName(account);
                    income.setCategoryName(account + " " + category);
                    income.setComment(category);
                    return result;
                }),
                new MessagePattern(".*(M-code:\\d+),.*", it -> ParseResult.ofMatched()),
        };
    }
}
