/*
 * Recognises two kinds of German-language account notices, a debit (Belastung) and a credit
 * (Gutschrift), and turns each one into notification records. The base parser gets its identifier
 * and name from the constructor and its rules from createRules. Each rule turns line breaks into
 * spaces before its regex runs, so a notice split over several lines can still match. A matching
 * rule fills one data set with a typed record (an expense or an income) and a
 * TransactionNotification, and both carry the same date, amount, account and currencies.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class EkiParser extends AbstractTransactionParser {
    public EkiParser() {
        super("EKI");
        setNames("EKI");
    }

    /**
     * In both regexes group 1 is the operation currency, group 2 the amount and group 3 the
     * currency of the new balance; the balance value itself is matched but not captured. The
     * amount class also admits spaces, commas and apostrophes, so text such as 1'250.00 is
     * captured whole and handed to parseAmount.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern(
                        "\\(Belastung\\)\\sAm\\s[\\d\\.]+\\swurde\\sauf\\sdem\\sKonto\\sPrivat\\s(\\w{3})\\s([\\d\\s,']+\\.*\\d*)\\sbelastet\\.\\sNeuer\\sSaldo:\\s(\\w{3})\\s-?[\\d\\s,']+\\.*\\d*\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {
                            long a = parseAmount(m.group(2));
                            // A zero amount makes the rule return null instead of a ParseResult.
                            if (a == 0)
                                return null;

                            // The notice names no account number, only Konto Privat, so the
                            // account name is built from the balance currency in group 3.
                            String account = withPrefix(m.group(3));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            e.setCurrencyName(m.group(1));
                            e.setAccountCurrencyName(m.group(3));

                            // Both records come from the same data set d, so they describe one
                            // operation; on a debit the account is the transaction's source side
                            // (accountName).
                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            t.setAccountName(account);
                            t.setCurrencyName(m.group(1));
                            t.setAccountCurrencyName(m.group(3));

                            return r;
                        }),
                new MessagePattern(
                        "\\(Gutschrift\\)\\sAm\\s[\\d\\.]+\\ssind\\s(\\w{3})\\s([\\d\\s,']+\\.*\\d*)\\sauf\\sdas\\sKonto\\sPrivat\\seingegangen\\.\\sNeuer\\sSaldo:\\s(\\w{3})\\s-?['\\d\\s,]+\\.*\\d*\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, n) -> {
                            // Like the debit rule, the new balance here allows a minus sign. A
                            // credit that still leaves the account negative therefore also
                            // matches.
                            long a = parseAmount(m.group(2));
                            if (a == 0)
                                return null;

                            String account = withPrefix(m.group(3));

                            ParseResult r = new ParseResult();
                            OperationDataHolder d = r.addDataSet();
                            IncomeNotification e = d.getOrCreate(IncomeNotification.class);
                            e.setDate(n.getReceivedAt().getTime());
                            e.setAmount(a);
                            e.setAccountName(account);
                            e.setCurrencyName(m.group(1));
                            e.setAccountCurrencyName(m.group(3));

                            TransactionNotification t = d.getOrCreate(TransactionNotification.class);
                            t.setDate(n.getReceivedAt().getTime());
                            t.setAmount(a);
                            // On a credit the account is the destination (toAccountName), the
                            // mirror of the debit rule, which sets accountName.
                            t.setToAccountName(account);
                            t.setCurrencyName(m.group(1));
                            t.setAccountCurrencyName(m.group(3));

                            return r;
                        }),
        };
    }
}
