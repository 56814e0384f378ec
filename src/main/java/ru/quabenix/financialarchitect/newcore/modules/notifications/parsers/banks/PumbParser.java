/*
 * Parses Ukrainian-language operation notices in which the amount and currency come first, then an
 * operation keyword, a timestamp, the card or account mask and the available balance. Four rules
 * cover debits, purchases or payments, cash withdrawals and incoming funds. Each rule runs a
 * chained preprocessor that first flattens line breaks and then normalises spaces. Every rule
 * returns null on a zero amount; otherwise it fills one data set with an expense, income and/or
 * transaction record, depending on the operation.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class PumbParser extends AbstractTransactionParser {
    /**
     * Unlike the other bank parsers in this package, this one registers a category string through
     * setCategories instead of calling setNames.
     */
    public PumbParser() {
        super("PUMBBank");

        setCategories("com.fuib.android.spot.online");
    }

    /**
     * In every rule group 1 is the amount, written as digits with space separators such as 1
     * 250.00, and group 2 is its currency: either three word characters or one non-space character
     * such as a currency sign. The mask is a star and four digits. The group numbers for the mask
     * and the balance currency differ between rules because of optional and extra groups, so
     * recheck them whenever a regex changes.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // PUMB
                new MessagePattern(
                        "ОПЕРАЦІЯ:\\s+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s+Списання\\s+\\d+-\\d+-\\d+\\s\\d+:\\d+\\s+(Рахунок|Карта|Кредитна\\sкарта):\\s+(\\*\\d{4})\\s+Доступно:\\s+[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (m, n) -> {
                            long a = parseAmount(m.group(1));
                            if (a == 0)
                                return null;

                            // Group 3 only tells an account, a card or a credit card apart; the
                            // mask in group 4 becomes the account name.
                            String account = withPrefix(m.group(4));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setCurrencyName(m.group(2));
                            // The account currency is the one printed after the available balance,
                            // group 5.
                            e.setAccountCurrencyName(m.group(5));
                            e.setAccountName(account);

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            t.setCurrencyName(m.group(2));
                            t.setAccountCurrencyName(m.group(5));

                            t.setAccountName(account);

                            return r;
                        }),
                new MessagePattern(
                        "ОПЕРАЦІЯ:\\s+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s+(Покупка|Оплата)(\\s+(.*))?\\s+\\d+-\\d+-\\d+\\s\\d+:\\d+\\s+(Рахунок|Карта|Кредитна\\sкарта):\\s+(\\*\\d{4})\\s+Доступно:\\s+[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (m, n) -> {

                            // The optional (\s+(.*))? part adds groups 4 and 5, which moves the
                            // mask to group 7 and the balance currency to group 8. This rule
                            // yields only an expense, without a TransactionNotification.
                            long a = parseAmount(m.group(1));
                            if (a == 0)
                                return null;

                            ParseResult r = new ParseResult();
                            ExpenseNotification e = r.addDataSet().getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setCurrencyName(m.group(2));
                            e.setAccountCurrencyName(m.group(8));
                            e.setAccountName(withPrefix(m.group(7)));

                            // Group 5 holds the text between Покупка or Оплата and the timestamp;
                            // because (.*) is greedy it runs up to the last date-time stamp. It is
                            // null when the optional part did not match, hence the check; when
                            // present it serves as both category and comment.
                            String cat = m.group(5);
                            if (cat != null && !cat.isEmpty()) {
                                e.setCategoryName(cat);
                                e.setComment(cat);
                            }

                            return r;
                        }),
                new MessagePattern(
                        "ОПЕРАЦІЯ:\\s+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s+Отримання\\sготівки\\s+(.*)\\s+\\d+-\\d+-\\d+\\s\\d+:\\d+\\s+(Рахунок|Карта|Кредитна\\sкарта):\\s+(\\*\\d{4})\\s+Доступно:\\s+[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (m, n) -> {
                            // Group 3 is the text after Отримання готівки, used as the comment;
                            // the mask is group 5 and the balance currency group 6.
                            long a = parseAmount(m.group(1));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(5));

                            ParseResult r = new ParseResult();
                            // A cash withdrawal is recorded only as a transfer, with no expense
                            // record.
                            TransactionNotification t = r.addDataSet().getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);

                            t.setCurrencyName(m.group(2));
                            t.setAccountCurrencyName(m.group(6));
                            t.setAccountName(account);
                            // Cash is treated as a move to a separate account named after the card
                            // with " WITHDRAW" appended, i.e. withPrefix("*1234") + " WITHDRAW"
                            // for mask *1234.
                            t.setToAccountName(account + " WITHDRAW");
                            t.setComment(m.group(3));

                            return r;
                        }),
                new MessagePattern(
                        "ОПЕРАЦІЯ:\\s+([\\d\\s]+\\.*\\d*)(\\w{3}|\\S)\\s+Надходження(\\s+(.*))?\\s+\\d+-\\d+-\\d+\\s\\d+:\\d+\\s+(Рахунок|Карта|Кредитна\\sкарта):\\s+(\\*\\d{4})\\s+Доступно:\\s+[\\d\\s]+\\.*\\d*(\\w{3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces())),
                        (m, n) -> {

                            // Groups 3 and 4 come from the optional text after Надходження, which
                            // leaves the mask in group 6 and the balance currency in group 7.
                            long a = parseAmount(m.group(1));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(6));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            // Unlike in the purchase rule, cat is not checked here: when no text
                            // follows the keyword it is null, and it is passed as it is to every
                            // setter below.
                            String cat = m.group(4);
                            IncomeNotification e = d.getOrCreate(IncomeNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);

                            e.setCurrencyName(m.group(2));
                            e.setAccountCurrencyName(m.group(7));
                            e.setAccountName(account);
                            e.setCategoryName(cat);
                            e.setComment(cat);

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);

                            t.setCurrencyName(m.group(2));
                            t.setAccountCurrencyName(m.group(7));
                            // The card is the destination, and the incoming text serves as the
                            // source account name.
                            t.setToAccountName(account);
                            t.setAccountName(cat);
                            t.setComment(cat);

                            return r;
                        }),
        };
    }
}
