/*
 * Reads card debit and subsidy credit SMS texts. Each of the two rules flattens newlines and then
 * collapses spaces, in that order, matches its pattern and builds a ParseResult holding one
 * notification in one data set. Both rules take the date from the text itself, which is why their
 * lambdas receive only the matcher. A zero amount ends either rule with null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class OschadBankSmsParser extends AbstractTransactionParser {
    public OschadBankSmsParser() {
        super("OschadBank");
        setNames("Oschadbank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\s+Card:([\\d-\\*]+)\\s+Sum:-?([\\d\\s\\.]+)\\s(\\w{3})\\s(.*)\\sDostupna\\ssuma=[\\d\\s\\.]+\\s(\\w{3})\\s*.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        m -> {
                            // Groups of the first pattern: 1 a dd.MM.yy date, 2 the Card: token, 3
                            // the amount (a leading minus sits outside the group and is dropped),
                            // 4 the operation currency, 5 the description up to Dostupna suma, 6
                            // the balance currency. For example "Sum:-250.00 UAH SHOP Dostupna
                            // suma=1000.00 UAH" yields 250.00, UAH, SHOP and UAH.
                            final long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The two-digit year format fits this pattern's date group. The second
                            // rule uses dd.MM.yyyy for its four-digit year.
                            expenseNotification.setDate(parseDate("dd.MM.yy", m.group(1)));
                            expenseNotification.setAmount(amount);
                            expenseNotification.setAccountName(withPrefix(m.group(2)));
                            expenseNotification.setCurrencyName(m.group(4));
                            expenseNotification.setAccountCurrencyName(m.group(6));
                            expenseNotification.setComment(m.group(5));
                            expenseNotification.setCategoryName(m.group(5));
                            return result;
                        }
                ),
                new MessagePattern("(\\d{2}\\.\\d{2}\\.\\d{4})\\s+Acnt:([\\d-]+)\\s+Sum:([\\d\\s\\.]+)\\s+(\\w{3})\\s+(Zarakhuvannia\\ssubsudii\\s\\/\\spil`gy)\\s+Dostupna\\ssuma=[\\d\\s\\.]+\\s(\\w{3})\\s*.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        m -> {
                            // The second pattern accepts only the fixed Zarakhuvannia subsudii
                            // phrase as group 5, after an Acnt: account and an unsigned Sum:. It
                            // records an income whose comment and category are that phrase.
                            final long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final IncomeNotification incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(parseDate("dd.MM.yyyy", m.group(1)));
                            incomeNotification.setAmount(amount);
                            incomeNotification.setAccountName(withPrefix(m.group(2)));
                            incomeNotification.setCurrencyName(m.group(4));
                            incomeNotification.setAccountCurrencyName(m.group(6));
                            incomeNotification.setComment(m.group(5));
                            incomeNotification.setCategoryName(m.group(5));
                            return result;
                        }
                )
        };
    }
}
