/*
 * Parses transliterated Russian notices for card purchases, outgoing and incoming transfers, and
 * general debits and credits to an account; most of the patterns allow an optional bank name in
 * Cyrillic at the start. Each of the five rules turns line breaks into spaces, parses the amount
 * with parseDecimal and returns null when it is zero. A purchase yields a single expense record;
 * the other rules pair an expense or income record with a TransactionNotification in one data set.
 * In the transfer rules the counterparty text goes into the category and into the other side of
 * the transaction, next to the real account.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class UralsibParser extends AbstractTransactionParser {
    public UralsibParser() {
        super("URALSIB");
        setNames("URALSIB");
    }

    /**
     * Currencies are matched as one to three non-space characters, such as RUB. The optional
     * leading (Уралсиб\s)? is group 1 in four rules, so their data groups start at 2; the SPISANIE
     * rule has no such group, and its groups start at 1.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern(
                        "(Уралсиб\\s)?Karta\\s(\\*\\d{4})\\.\\s[\\d\\.\\s:]+\\.\\sPokupka\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\s(.*)\\.\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {

                            // Group 3 is the purchase amount, group 4 its currency, group 2 the
                            // card mask and group 6 the balance currency. Group 5, the merchant,
                            // is greedy and stops at the last ". Balans"; it becomes both the
                            // category and the comment.
                            long a = parseDecimal(m.group(3));
                            if (a == 0)
                                return null;

                            ParseResult r = new ParseResult();
                            ExpenseNotification e = r.addDataSet().getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setCurrencyName(m.group(4));
                            e.setAccountCurrencyName(m.group(6));
                            e.setAccountName(withPrefix(m.group(2)));
                            e.setCategoryName(m.group(5));
                            e.setComment(m.group(5));

                            return r;
                        }),
                new MessagePattern(
                        "(Уралсиб\\s)?Perevod\\sSBP\\s(.*)\\.\\sv\\s.*\\.\\sSumma\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sso\\sscheta\\s(\\*\\d{4})\\.\\sIspolnen\\s.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {

                            // Group 2 is the recipient text up to the last ". v "; group 3 is the
                            // amount and group 5 the mask of the account that was debited.
                            long a = parseDecimal(m.group(3));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(5));
                            String cat = m.group(2);

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            // The category and the transfer target both join the account and the
                            // recipient with a space, as in withPrefix("*1234") + " " + recipient,
                            // so each recipient gets a separate name for each source account.
                            e.setCategoryName(account + " " + cat);
                            e.setComment(cat);

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            t.setAccountName(account);
                            t.setToAccountName(account + " " + cat);
                            t.setComment(cat);

                            return r;
                        }),
                new MessagePattern(
                        "(Уралсиб\\s)?Perevod\\s\\S+\\sot\\s(.*)\\.\\siz\\s.*\\sSumma\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sna\\sschet\\s(\\*\\d{4})\\.\\sIspolnen.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {

                            // The \S+ after Perevod accepts any one-word transfer type; group 2 is
                            // the sender text up to the last ". iz ", and group 5 is the mask of
                            // the receiving account.
                            long a = parseDecimal(m.group(3));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(5));
                            String cat = m.group(2);

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            IncomeNotification e = d.getOrCreate(IncomeNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            e.setCategoryName(account + " " + cat);
                            e.setComment(cat);

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            // The reverse of the outgoing rule: the own account is the
                            // destination, and the name built from the sender is the source.
                            t.setToAccountName(account);
                            t.setAccountName(account + " " + cat);
                            t.setComment(cat);

                            return r;
                        }),
                new MessagePattern(
                        "SPISANIE\\sSREDSTV\\sSO\\sSCHETA:\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\s[\\d\\.\\s\\:]+\\.\\s(Ostatok|Balans)\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {

                            // These notices show no mask; group 1 is the amount, group 2 its
                            // currency and group 4 the balance currency, which also names the
                            // account. Both Ostatok and Balans are accepted as the balance word.
                            long a = parseDecimal(m.group(1));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(4));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            e.setCurrencyName(m.group(2));
                            e.setAccountCurrencyName(m.group(4));

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            t.setAccountName(account);
                            t.setCurrencyName(m.group(2));
                            t.setAccountCurrencyName(m.group(4));

                            return r;
                        }),
                new MessagePattern(
                        "(Уралсиб\\s)?POSTUPLENIE\\sSREDSTV\\sNA\\sSCHET:\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\s[\\d\\.\\s\\:]+\\.\\s(Ostatok|Balans)\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {

                            // The same layout as the debit rule, shifted by one because of the
                            // optional bank-name group: the amount is group 2, its currency group
                            // 3 and the balance currency group 5.
                            long a = parseDecimal(m.group(2));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(5));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            IncomeNotification e = d.getOrCreate(IncomeNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            e.setCurrencyName(m.group(3));
                            e.setAccountCurrencyName(m.group(5));

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            // The account named from the balance currency receives the funds, and
                            // this transaction is given no source name.
                            t.setToAccountName(account);
                            t.setCurrencyName(m.group(3));
                            t.setAccountCurrencyName(m.group(5));

                            return r;
                        }),
        };
    }
}
