/*
 * Turns Bank Millennium messages into expense, income and transaction notifications by testing
 * them against seven regex rules built in createRules. Each extracting rule reads the captured
 * groups, returns null when the amount is zero, and otherwise fills one data set of a new
 * ParseResult. Transfer rules put two notification objects into that same data set, so both carry
 * the same date, amount and account. One rule reads no group and returns ParseResult.ofMatched().
 * Every rule but that one flattens newlines to spaces first, so a multi-line message can match a
 * single-line pattern.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for Bank Millennium SMS notifications.
 */
public class BankMillenniumParser extends AbstractTransactionParser {
    /**
     * Gives the base class the key BankMillennium, one package-style category string and one
     * sender name.
     */
    public BankMillenniumParser() {
        super("BankMillennium");
        setCategories("wit.android.bcpBankingApp.millenniumPL");
        setNames("MilleSMS");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Card authorization rule: group 1 is the amount, with spaces or dots allowed among the
        // digits and a comma before the fraction; group 2 is the transaction currency; group 3 is
        // the card; group 4 is the currency that follows the trailing balance amount. The optional
        // minus sits outside group 1, so the amount is always captured unsigned.
        return new MessagePattern[]{new MessagePattern("Autoryzacja\\splatnosci\\skarta\\sdebetowa:\\sKwota:\\s-?([\\d\\s\\.]+,*\\d*)\\s(\\w{3})\\sKarta:\\s([\\w\\s\\*]+)\\s+Data:\\s[\\d/,\\s:]+\\sDostepne\\ssaldo:\\s[\\d\\s\\.]+,*\\d+\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // parseDecimal is used because this format puts a comma before the fraction, for
            // example 1 234,56 is captured whole by group 1.
            final long amount = parseDecimal(matcher.group(1));
            // A zero amount makes the rule return null, so no empty expense is built.
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            // The card group also accepts whitespace, so it can keep trailing spaces before Data;
            // the trim here runs on the prefixed value.
            final String account = withPrefix(matcher.group(3)).trim();
            final OperationDataHolder dataHolder = result.addDataSet();
            final ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
            // The date in this message is matched but not captured, so the time the message was
            // received becomes the operation date.
            expense.setDate(message.getReceivedAt().getTime());
            expense.setAmount(amount);
            expense.setAccountName(account);
            expense.setCurrencyName(matcher.group(2));
            // The account currency comes from the balance part and can differ from the transaction
            // currency in group 2.
            expense.setAccountCurrencyName(matcher.group(4));

            return result;
        }), new MessagePattern("Wyciag\\slaczony\\sdostepny\\sw\\sMillenet,\\sMiesiac:\\s.*\\sData:\\s[\\d/]+.*",
                matcher -> ParseResult.ofMatched()), new MessagePattern("Bank\\sMillennium\\sPłatność\\skartą\\s[\\wżźćńółęąśŻŹĆĄŚĘŁÓŃ]+:\\sKwota:\\s-?([\\d\\s]+,*\\d*)\\s(\\w{3}),\\sKarta:([\\w\\s\\*]+),\\sData:\\s(\\d{2}\\/\\d{2}\\/\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // Card payment rule: group 4 is a dd/MM/yyyy date that replaces the received time, and
            // the currency in group 2 is captured but not stored. The amount allows only digits
            // and spaces, so an amount with dot separators would not match.
            final long amount = parseDecimal(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            // The card group starts right after the colon with no required space, so it is trimmed
            // before the prefix is added.
            final String account = withPrefix(matcher.group(3).trim());
            final OperationDataHolder dataHolder = result.addDataSet();
            final ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
            expense.setDate(parseDate("dd/MM/yyyy", matcher.group(4)));
            expense.setAmount(amount);
            expense.setAccountName(account);

            return result;
        }), new MessagePattern("Bank\\sMillennium\\s(Planowana\\sspłata\\sraty\\skredytu):\\sKwota:\\s-?([\\d\\s]+,*\\d*)\\s(\\w{3}),\\sRachunek:\\s([\\wżźćńółęąśŻŹĆĄŚĘŁÓŃ\\s\\*]+),\\sData\\spłatności:\\s(\\d{2}\\/\\d{2}\\/\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // In this rule group 1 is a fixed phrase, captured only so it can be stored as both
            // category and comment. Because of it, the amount is group 2, the account group 4 and
            // the payment date group 5.
            final long amount = parseDecimal(matcher.group(2));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(4));
            final OperationDataHolder dataHolder = result.addDataSet();
            final ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
            expense.setDate(parseDate("dd/MM/yyyy", matcher.group(5)));
            expense.setAmount(amount);
            expense.setAccountName(account);
            expense.setCategoryName(matcher.group(1));
            expense.setComment(matcher.group(1));

            return result;
        }), new MessagePattern("Bank\\sMillennium\\sPrzelew\\sprzychodzący:\\sKwota:\\s([\\d\\s]+,*\\d*)\\s(\\w{3}),\\sNa\\srachunek:\\s([\\w\\s\\*°]+),\\sData:\\s(\\d{2}\\/\\d{2}\\/\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // Incoming transfer rule: no minus sign is allowed before the amount, and the account
            // group also accepts the degree sign.
            final long amount = parseDecimal(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(3));
            final OperationDataHolder dataHolder = result.addDataSet();

            // The date is parsed once and shared by both records of the data set.
            final long time = parseDate("dd/MM/yyyy", matcher.group(4));

            final IncomeNotification incomeNotification = dataHolder.getOrCreate(IncomeNotification.class);
            incomeNotification.setDate(time);
            incomeNotification.setAmount(amount);
            incomeNotification.setAccountName(account);

            // The transaction names this account as the destination through setToAccountName, next
            // to the income record of the same operation.
            final TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
            transactionNotification.setDate(time);
            transactionNotification.setAmount(amount);
            transactionNotification.setToAccountName(account);

            return result;
        }), new MessagePattern("Bank\\sMillennium\\sPrzelew wychodzący:\\sKwota:\\s([\\d\\s]+,*\\d*)\\s(\\w{3}),\\sZ\\srachunku:\\s([\\w\\s\\*°]+),\\sData:\\s(\\d{2}\\/\\d{2}\\/\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // Outgoing transfer rule: the pattern has a literal space after Przelew instead of \s,
            // which still matches because newlines are flattened to spaces first.
            final long amount = parseDecimal(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(3));
            final OperationDataHolder dataHolder = result.addDataSet();

            final long time = parseDate("dd/MM/yyyy", matcher.group(4));

            final ExpenseNotification expense = dataHolder.getOrCreate(ExpenseNotification.class);
            expense.setDate(time);
            expense.setAmount(amount);
            expense.setAccountName(account);

            // Unlike the incoming rule, the transaction sets only the source account through
            // setAccountName and leaves the destination unset.
            final TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
            transactionNotification.setDate(time);
            transactionNotification.setAmount(amount);
            transactionNotification.setAccountName(account);
            return result;
        }), new MessagePattern("Bank\\sMillennium\\sWypłata\\skartą\\sdebetową:\\sKwota:\\s-?([\\d\\s]+,*\\d*)\\s(\\w{3}),\\sKarta:\\s([\\w\\s\\*]+),\\sData:\\s(\\d{2}\\/\\d{2}\\/\\d{4}).*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // Card withdrawal rule: it produces only a transaction record and no expense.
            final long amount = parseDecimal(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(3));
            final OperationDataHolder dataHolder = result.addDataSet();

            final long time = parseDate("dd/MM/yyyy", matcher.group(4));

            final TransactionNotification transactionNotification = dataHolder.getOrCreate(TransactionNotification.class);
            transactionNotification.setDate(time);
            transactionNotification.setAmount(amount);
            transactionNotification.setAccountName(account);
            // The destination is the prefixed card name plus a suffix: if account is A, the
            // destination is "A WITHDRAW".
            transactionNotification.setToAccountName(account + " WITHDRAW");
            return result;
        })};
    }
}
