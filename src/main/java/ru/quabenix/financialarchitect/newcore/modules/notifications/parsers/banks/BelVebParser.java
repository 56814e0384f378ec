/*
 * Parses three card notification formats, an ATM withdrawal, a credit marked with '+', and a debit
 * ending in "OK.", into ParseResult data sets. Each text has its newlines removed by
 * MessagePattern.removeNewlines before matching. Each lambda fills one TransactionNotification,
 * IncomeNotification or ExpenseNotification, dates it by the day printed in the text with the time
 * of day discarded, and returns null when the amount parses to zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BelVebParser extends AbstractTransactionParser {

    public BelVebParser() {
        super("BelVEB");
        setNames("BelVEB24.BY");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Karta\\s([\\d\\.]+)\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}:\\d{2}\\sATM\\s-([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(.*)\\.\\sDostupno\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.removeNewlines(),
                        matcher -> {
                            // The amount follows "ATM -" and may contain inner spaces and a dot
                            // fraction. The card in group 1 is digits and dots, and withPrefix
                            // turns it into the account name.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(1));
                            TransactionNotification transfer = result.addDataSet().getOrCreate(TransactionNotification.class);
                            // Only the day is parsed. The hours:minutes:seconds that follow in the
                            // text are matched but not captured.
                            transfer.setDate(parseDate("dd.MM.yyyy", matcher.group(2)));
                            transfer.setAmount(amount);
                            // A currency is either a three-character code or any single non-space
                            // character, such as a currency sign.
                            transfer.setCurrencyName(matcher.group(4));
                            transfer.setAccountCurrencyName(matcher.group(6));
                            transfer.setAccountName(accountName);
                            // The ATM withdrawal moves money from the card account to a companion
                            // account named with a " WITHDRAW" suffix.
                            transfer.setToAccountName(accountName + " WITHDRAW");
                            // Group 5 is everything between the currency and ". Dostupno", usually
                            // the place of the operation.
                            transfer.setComment(matcher.group(5));
                            return result;
                        }),
                new MessagePattern("Karta\\s([\\d\\.]+)\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}:\\d{2}\\s([\\w\\s]+)\\s\\+([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(.*)\\.\\sDostupno\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.removeNewlines(),
                        matcher -> {
                            // Group 3 is the words between the time and the '+' sign. It becomes
                            // the income category and comment, and the amount is group 4.
                            long amount = parseAmount(matcher.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(1));
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(parseDate("dd.MM.yyyy", matcher.group(2)));
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(5));
                            income.setAccountCurrencyName(matcher.group(7));
                            income.setAccountName(accountName);
                            // Group 7 is the currency after "Dostupno", taken as the account
                            // currency.
                            income.setCategoryName(matcher.group(3));
                            income.setComment(matcher.group(3));
                            return result;
                        }),
                new MessagePattern("Karta\\s([\\d\\.]+)\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}:\\d{2}\\s([\\w\\s]+)\\s\\-([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(.*)\\s\\w+\\sOK\\.\\sDostupno\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.removeNewlines(),
                        matcher -> {
                            // For a debit, group 6 is the text before a final word and "OK.". For
                            // "... -12.50 BYN SHOP MINSK BY OK." it is "SHOP MINSK".
                            long amount = parseAmount(matcher.group(4));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(1));
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(parseDate("dd.MM.yyyy", matcher.group(2)));
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(5));
                            expense.setAccountCurrencyName(matcher.group(7));
                            expense.setAccountName(accountName);
                            // The merchant text from group 6 is used as both the expense category
                            // and the comment.
                            expense.setCategoryName(matcher.group(6));
                            expense.setComment(matcher.group(6));
                            return result;
                        })
        };
    }
}
