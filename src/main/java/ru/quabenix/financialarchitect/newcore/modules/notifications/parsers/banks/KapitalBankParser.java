/*
 * Reads two message shapes: a card purchase, which yields one ExpenseNotification, and an incoming
 * transfer, which yields an IncomeNotification plus a TransactionNotification in one data set.
 * Both rules chain two preprocessors, first flattening newlines to spaces and then normalizing
 * spaces, read the amount with parseDecimal, and return null when it is zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class KapitalBankParser extends AbstractTransactionParser {

    public KapitalBankParser() {
        super("KapitalBank");
        setCategories("uz.kapitalbank.kbonline");
        setNames("Kapitalbank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                // Покупка по карте
                new MessagePattern("Karta\\s(\\*\\d+)\\.\\sXarid\\/Pokupka\\s\"(.*)\",\\s-?([\\d\\s]+\\.\\d+),\\s(\\S{1,3}),\\s[\"\\d-:\\s]+\\.\\sMavjud\\sqoldiq\\/Dostupno:\\s[\\d\\s]+\\.*\\d*,\\s(\\S{1,3}).*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces()
                        )),
                        (matcher, message) -> {
                            // Groups: 1 card digits with the leading asterisk kept, 2 quoted
                            // merchant text, 3 amount of space-separated digits with a required
                            // dot fraction, 4 operation currency of one to three non-space
                            // characters, 5 balance currency. An optional minus stays outside
                            // group 3, so "-1 250.00, UZS" gives "1 250.00" and "UZS". Group 2 is
                            // greedy and runs to the last quote-comma that still lets the rest
                            // match.
                            long amount = parseDecimal(matcher.group(3));
                            if (amount == 0) return null;
                            ParseResult parseResult = new ParseResult();

                            String comment = matcher.group(2);
                            String accountId = withPrefix(matcher.group(1));
                            ExpenseNotification bundle = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            bundle.setCategoryName(comment);
                            bundle.setComment(comment);
                            bundle.setCurrencyName(matcher.group(4));
                            bundle.setAccountCurrencyName(matcher.group(5));

                            return parseResult;
                        }
                ),
                // Входящий перевод: доход и перемещение на счёт
                new MessagePattern("Вам\\sотправлен\\sперевод\\sПолучен\\sперевод\\s([\\d\\s]+\\,*\\d*)\\s(\\S{1,3})\\sот\\s([\\w\\s]+).*",
                        MessagePattern.chain(Arrays.asList(
                                MessagePattern.flattenNewlinesToSpaces(),
                                MessagePattern.normalizeSpaces())),
                        (matcher, message) -> {
                            // Groups: 1 amount of digits and spaces with an optional comma
                            // fraction, 2 one to three non-space characters after the amount, 3
                            // sender text. Group 3 uses [\w\s], which in Java covers only ASCII
                            // letters, digits, underscore and whitespace, so it stops at the first
                            // other character and keeps any whitespace right after the name.
                            long amount = parseDecimal(matcher.group(1));
                            if (amount == 0) return null;
                            ParseResult parseResult = new ParseResult();

                            String comment = matcher.group(3);
                            OperationDataHolder operation = parseResult.addDataSet();

                            // The account id is built from group 2, the token that follows the
                            // amount.
                            String accountId = withPrefix(matcher.group(2));
                            IncomeNotification bundle = operation.getOrCreate(IncomeNotification.class);
                            bundle.setDate(message.getReceivedAt().getTime());
                            bundle.setAmount(amount);
                            bundle.setAccountName(accountId);
                            // Category is the account id, a space and the sender text; an id P
                            // with sender "SENDER" gives "P SENDER".
                            bundle.setCategoryName(accountId + " " + comment);
                            bundle.setComment(comment);

                            TransactionNotification balanceOperation = operation.getOrCreate(TransactionNotification.class);
                            balanceOperation.setDate(message.getReceivedAt().getTime());
                            balanceOperation.setAmount(amount);
                            // The transfer runs from a source named exactly like the income
                            // category into the account id, so the sender appears as its own
                            // account.
                            balanceOperation.setAccountName(accountId + " " + comment);
                            balanceOperation.setToAccountName(accountId);
                            balanceOperation.setComment(comment);

                            return parseResult;
                        }
                )
        };
    }
}
