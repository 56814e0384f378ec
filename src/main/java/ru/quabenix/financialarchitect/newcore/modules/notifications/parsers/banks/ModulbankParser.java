/*
 * Converts card notification texts in three formats, purchase, debit with an optional merchant,
 * and top-up, into ParseResult data sets of expense, income and transfer notifications. Every text
 * has its newlines removed before matching, and each lambda returns null when the amount parses to
 * zero. The purchase rule is dated by message receipt time. The debit and top-up rules parse the
 * day from the text and fill several entries in one data set, so one message can produce both a
 * category-bearing notification and a transfer.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class ModulbankParser extends AbstractTransactionParser {

    public ModulbankParser() {
        super("Modulbank");
        setNames("Modulbank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Покупка\\s([\\d\\s]+,*\\d*)(\\w{3}|\\S)\\s(.*)\\sкартой\\s(\\*\\d{4})\\.\\sОстаток\\s[\\d\\s]+,*\\d*(\\w{3}|\\S).*",
                        MessagePattern.removeNewlines(),
                        (matcher, smsMessage) -> {
                            // The purchase amount uses a comma fraction and is read by
                            // parseDecimal. The currency in group 2 follows the digits with no
                            // space, as a three-character code or a single sign.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(4));
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(smsMessage.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(2));
                            expense.setAccountCurrencyName(matcher.group(5));
                            expense.setAccountName(accountName);
                            // Group 3 is the text between the currency and " картой", the
                            // merchant, used for both category and comment.
                            expense.setCategoryName(matcher.group(3));
                            expense.setComment(matcher.group(3));
                            return result;
                        }),
                new MessagePattern("Карта\\s(\\*\\d{4}):\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2},\\sсписание\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})(,\\s(.*),\\s.*)?\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        matcher -> {
                            // The debit and top-up rules use a dot fraction and parseAmount,
                            // unlike the purchase rule's comma.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(1));
                            OperationDataHolder operation = result.addDataSet();
                            // Only the day is captured; the hours:minutes that follow are matched
                            // but dropped.
                            long date = parseDate("dd.MM.yyyy", matcher.group(2));

                            ExpenseNotification expense = operation.getOrCreate(ExpenseNotification.class);
                            expense.setDate(date);
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(4));
                            expense.setAccountCurrencyName(matcher.group(7));
                            expense.setAccountName(accountName);
                            // Group 6 is null when the optional ", merchant, ..." part is missing.
                            // Being greedy, it ends before the last ", ", so ", SHOP, CITY, RU"
                            // gives "SHOP, CITY".
                            String category = matcher.group(6);
                            if (category != null && !category.isEmpty()) {
                                expense = operation.getOrCreate(ExpenseNotification.class);
                                expense.setCategoryName(matcher.group(6));
                                expense.setComment(matcher.group(6));
                            } else {
                                // Without a merchant, the debit also gets a transfer entry with
                                // only the source account set.
                                TransactionNotification transfer = operation.getOrCreate(TransactionNotification.class);
                                transfer.setDate(date);
                                transfer.setAmount(amount);
                                transfer.setCurrencyName(matcher.group(4));
                                transfer.setAccountCurrencyName(matcher.group(7));
                                transfer.setAccountName(accountName);
                            }
                            return result;
                        }),
                new MessagePattern("Карта\\s(\\*\\d{4}):\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2},\\sпополнение\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                        MessagePattern.removeNewlines(),
                        matcher -> {
                            // A top-up requires two spaces after the period before "Доступно", or
                            // the pattern does not match.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(1));
                            OperationDataHolder operation = result.addDataSet();
                            long date = parseDate("dd.MM.yyyy", matcher.group(2));

                            // The income entry and the transfer entry share one data set and carry
                            // the same date, amount and currencies.
                            IncomeNotification income = operation.getOrCreate(IncomeNotification.class);
                            income.setDate(date);
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(5));
                            income.setAccountName(accountName);

                            TransactionNotification transfer = operation.getOrCreate(TransactionNotification.class);
                            transfer.setDate(date);
                            transfer.setAmount(amount);
                            transfer.setCurrencyName(matcher.group(4));
                            transfer.setAccountCurrencyName(matcher.group(5));
                            // The card account is the transfer's destination; no source account is
                            // set.
                            transfer.setToAccountName(accountName);

                            return result;
                        })
        };
    }
}
