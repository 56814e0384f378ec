/*
 * Turns bank text messages into notification entries for three message shapes: a debit from a card
 * or account, a card purchase, and a card top-up. createRules returns one MessagePattern per
 * shape. Each pattern pairs a regex, and for the debit a newline-flattening preprocessor, with a
 * handler that reads capture groups, returns null for a zero amount and otherwise fills one data
 * set of a new ParseResult. The debit puts an expense and a TransactionNotification into the same
 * data set, the top-up puts an income and a TransactionNotification there, and the purchase yields
 * only an expense.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BccKzParser extends AbstractTransactionParser {

    /**
     * Registers the source name, two spellings of it and one category identifier with the base
     * class; what is actually matched comes from createRules.
     */
    public BccKzParser() {
        super("BCC.KZ");
        setNames("BCC.KZ", "bcc.kz");
        setCategories("kz.bcc.starbanking");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Every currency group in these rules uses \w, which in Java without
        // UNICODE_CHARACTER_CLASS matches only ASCII letters, digits and underscore, so a currency
        // written in Cyrillic makes the rule fail to match.
        return new MessagePattern[]{
                // Списание по карте или счёту
                new MessagePattern("(BCC\\.KZ\\s)?(Карта|Счет)\\s(\\d{4})\\sсписание\\s([\\d\\s\\.]+)\\s(\\w{3})\\.\\sОстаток\\s[\\d\\s\\.]+\\s(\\w{3})\\.(\\d{2}\\.\\d{2}\\.\\d{2})\\.(\\s([^.]+)\\.)?(\\sCashBack\\s[\\d\\s\\.]+)?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, message) -> {
                            // Groups: 1 optional sender prefix, 2 card-or-account word, 3
                            // four-digit number, 4 amount of digits, spaces and dots, 5 operation
                            // currency, 6 balance currency, 7 a dd.dd.dd date, 9 optional place
                            // text, 10 optional cashback. For "списание 1 500.00 KZT." group 4
                            // first grabs the trailing space, then backtracks so that \s can
                            // match, leaving "1 500.00", and group 5 is "KZT".
                            final long amount = parseAmount(matcher.group(4));
                            // A zero amount ends the rule with null rather than a ParseResult, so
                            // such a message yields no notification from this rule.
                            if (amount == 0) return null;
                            ParseResult builder = new ParseResult();
                            // Group 9 is null when the optional block after the date is absent;
                            // that block needs a space, dot-free text and a closing dot, so "
                            // SHOP." gives "SHOP".
                            String comment = matcher.group(9);
                            // Only the four digits of group 3, passed through withPrefix, name the
                            // account; whether the message said card or account (group 2) is not
                            // kept.
                            String accountId = withPrefix(matcher.group(3));

                            // Both entries below go into this one data set with the same date,
                            // amount, account and currencies, describing one debit twice.
                            OperationDataHolder result = builder.addDataSet();
                            // Расход
                            ExpenseNotification creditExpense = result.getOrCreate(ExpenseNotification.class);
                            // The date is the message's receive time; the date captured in group 7
                            // is matched but never read.
                            creditExpense.setDate(message.getReceivedAt().getTime());
                            creditExpense.setAmount(amount);
                            creditExpense.setAccountName(accountId);
                            creditExpense.setCurrencyName(matcher.group(5));
                            creditExpense.setAccountCurrencyName(matcher.group(6));
                            // Перемещение со счёта
                            TransactionNotification balanceOperation = result.getOrCreate(TransactionNotification.class);
                            balanceOperation.setDate(message.getReceivedAt().getTime());
                            balanceOperation.setAmount(amount);
                            balanceOperation.setAccountName(accountId);
                            balanceOperation.setCurrencyName(matcher.group(5));
                            balanceOperation.setAccountCurrencyName(matcher.group(6));
                            // Место операции, если указано
                            if (comment != null && !comment.isEmpty()) {
                                // Category and comment are added through a second getOrCreate for
                                // ExpenseNotification on the same holder, so they are set on the
                                // expense kind, not on the TransactionNotification.
                                ExpenseNotification bundle = result.getOrCreate(ExpenseNotification.class);
                                bundle.setCategoryName(comment);
                                bundle.setComment(comment);
                            }

                            return builder;
                        }
                ),
                // Покупка по карте
                new MessagePattern("-(\\d+\\.*\\d*)\\s(\\w+)\\s.*\\sPokupka\\s(.*)\\sKarta\\s(\\d\\*\\*\\d{4})\\sBalans\\s(\\d+\\.*\\d*)\\s(\\w+).*",
                        (matcher, message) -> {
                            // Groups: 1 amount after a leading minus, digits with an optional dot
                            // part and no spaces, 2 currency, 3 text between Pokupka and Karta
                            // used as category and comment, 4 card mask such as 1**2345, 5 balance
                            // (not read), 6 balance currency. No preprocessor is passed, so
                            // newlines reach the regex as they are, where '.' does not cross them
                            // though '\s' does.
                            final long amount = parseAmount(matcher.group(1));
                            if (amount == 0) return null;

                            ParseResult operationBuilder = new ParseResult();
                            String comment = matcher.group(3);
                            OperationDataHolder result = operationBuilder.addDataSet();
                            ExpenseNotification bundle = result.getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(withPrefix(matcher.group(4)));
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(6));
                            bundle.setCategoryName(comment);
                            bundle.setComment(comment);

                            return operationBuilder;
                        }),
                // Пополнение карты: доход и перемещение на счёт
                new MessagePattern("(\\d+\\.*\\d*)\\s(\\w{3})\\s[Pp]opolnenie\\s[Kk]arta\\s(\\w\\*\\*\\d{4})\\s[Bb]alans\\s\\d+\\.*\\d*\\s(\\w{3}).*",
                        (matcher, message) -> {
                            // Pokupka-style fixed words here accept an upper or lower case first
                            // letter; groups are 1 amount, 2 currency, 3 card mask of one word
                            // character, two asterisks and four digits, 4 balance currency, while
                            // the balance figure itself is not captured.
                            final long amount = parseAmount(matcher.group(1));
                            if (amount == 0) return null;
                            ParseResult parseResult = new ParseResult();
                            OperationDataHolder result = parseResult.addDataSet();
                            // Доход
                            IncomeNotification bundle = result.getOrCreate(IncomeNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(withPrefix(matcher.group(3)));
                            bundle.setCurrencyName(matcher.group(2));
                            bundle.setAccountCurrencyName(matcher.group(4));
                            // Перемещение на счёт
                            TransactionNotification balanceOperation = result.getOrCreate(TransactionNotification.class);
                            balanceOperation.setDate(message.getReceivedAt().getTime());
                            balanceOperation.setAmount(amount);
                            balanceOperation.setToAccountName(withPrefix(matcher.group(3)));
                            balanceOperation.setCurrencyName(matcher.group(2));
                            balanceOperation.setAccountCurrencyName(matcher.group(4));

                            return parseResult;
                        })
        };
    }
}
