/*
 * Turns bank card notification texts into parse results, using an ordered array of MessagePattern
 * rules that each pair a regular expression with a lambda reading the capture groups. The
 * constructor hands an identifier to AbstractTransactionParser and registers category and name
 * strings, and createRules supplies the rule array. The first three rules and the two ZACHISLENIE
 * rules fill a ParseResult with ExpenseNotification, IncomeNotification or TransactionNotification
 * entries dated by the message's receipt time. The SPISANIE, OPLATA and NALICHNYE rules go through
 * OperationBuilder and take the timestamp printed in the text. Every rule returns null when the
 * amount parses to zero.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AsbByParser extends AbstractTransactionParser {

    public AsbByParser() {
        super("ASB.BY");
        setCategories("com.mobicon.mbank2.belarusbank");
        setNames("ASB.BY");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("Оплата\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\sУСПЕШНО\\sКарта\\s\\((#\\d{4})\\)\\s([^>]*).*\\sОстаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d+\\s[а-я]{3}\\s\\d{4}).*",
                        (matcher, smsMessage) -> {
                            // Group 1 accepts digits with inner spaces and an optional dot
                            // fraction, such as "1 250.50". A zero result from parseAmount makes
                            // this rule return null, so nothing is built for that text.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            // The date is the moment the message was received, not the day written
                            // at the end of the text.
                            expense.setDate(smsMessage.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(matcher.group(2));
                            // Group 5 is the currency printed after the balance and is stored as
                            // the account currency. It may differ from the operation currency in
                            // group 2.
                            expense.setAccountCurrencyName(matcher.group(5));
                            expense.setAccountName(withPrefix(matcher.group(3)));
                            // Group 4 stops at the first '>', so a tail such as
                            // "Shop>City>Country" yields "Shop", which serves as both category and
                            // comment.
                            expense.setCategoryName(matcher.group(4));
                            expense.setComment(matcher.group(4));
                            return result;
                        }),
                new MessagePattern("(Поступление\\sсредств|Зачисление)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\sУСПЕШНО\\sКарта\\s\\((#\\d{4})\\)(\\s(.*)>.*>.*)?\\sОстаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d+\\s[а-я]{3}\\s\\d{4}).*",
                        (matcher, smsMessage) -> {
                            // Group 1 holds the keyword alternative, so the amount is group 2.
                            // Every later group sits one number higher than in the payment rule:
                            // currency 3, card 4, account currency 7.
                            long amount = parseAmount(matcher.group(2));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            OperationDataHolder operation = result.addDataSet();
                            String accountName = withPrefix(matcher.group(4));

                            // The income entry and the transfer entry share one data set, so both
                            // describe the same credit.
                            IncomeNotification income = operation.getOrCreate(IncomeNotification.class);
                            income.setDate(smsMessage.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(3));
                            income.setAccountCurrencyName(matcher.group(7));
                            income.setAccountName(accountName);

                            // Only the destination of the transfer is known at this point: the
                            // card account. The source name is set further down, and only when a
                            // comment was captured.
                            TransactionNotification transfer = operation.getOrCreate(TransactionNotification.class);
                            transfer.setDate(smsMessage.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            transfer.setCurrencyName(matcher.group(3));
                            transfer.setAccountCurrencyName(matcher.group(7));
                            transfer.setToAccountName(withPrefix(matcher.group(4)));
                            // Group 6 lives inside the optional group 5 and is null when that part
                            // is missing. The greedy (.*) ends before the second-to-last '>', so "
                            // A>B>C" gives "A" and " A>B>C>D" gives "A>B".
                            String comment = matcher.group(6);
                            if (comment != null && !comment.isEmpty()) {
                                // The income and transfer entries are fetched again through
                                // getOrCreate before the category, comment and source name are
                                // added.
                                income = operation.getOrCreate(IncomeNotification.class);
                                income.setCategoryName(comment);
                                income.setComment(comment);
                                transfer = operation.getOrCreate(TransactionNotification.class);
                                // The source account name is the card account name, a space, and
                                // the captured comment.
                                transfer.setAccountName(accountName + " " + comment);
                                transfer.setComment(comment);
                            }
                            return result;
                        }),
                new MessagePattern("Снятие\\sналичных\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}),\\sУСПЕШНО\\sКарта\\s\\((#\\d{4})\\)(\\s(.*)>.*>.*)?\\sОстаток:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d+\\s[а-я]{3}\\s\\d{4}).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (matcher, smsMessage) -> {
                            // The text has its newlines turned into spaces before matching. The
                            // groups are: amount 1, card currency 2, card 3, optional tail 4 with
                            // inner comment 5, account currency 6.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            String accountName = withPrefix(matcher.group(3));
                            String cardCurrency = matcher.group(2);
                            String accountCurrency = matcher.group(6);

                            // A cash withdrawal is recorded as a transfer out of the card account,
                            // not as an expense.
                            TransactionNotification transferOut = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transferOut.setDate(smsMessage.getReceivedAt().getTime());
                            transferOut.setAmount(amount);
                            transferOut.setAccountName(accountName);
                            transferOut.setCurrencyName(cardCurrency);
                            transferOut.setAccountCurrencyName(accountCurrency);
                            // the cash account is only filled in when both currencies match
                            if (cardCurrency != null && cardCurrency.equals(accountCurrency)) {
                                transferOut.setToAccountName(accountName + " WITHDRAW");
                            }
                            // As in the credit rule, group 5 ends before the second-to-last '>'
                            // and is null when the optional tail is absent.
                            String comment = matcher.group(5);
                            if (comment != null && !comment.isEmpty())
                                transferOut.setComment(comment);
                            return result;
                        }),
                new MessagePattern("SPISANIE ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*",
                        smsMessage -> {
                            // This lambda takes a single parameter and reads the capture groups
                            // from it directly, since it has no separate message to ask for a
                            // receipt time.
                            long amount = parseAmount(smsMessage.group(1));
                            if (amount == 0)
                                return null;
                            String accountName = withPrefix(smsMessage.group(3));
                            OperationBuilder builder = new OperationBuilder();
                            // Same operation code as the OPLATA rule; the NALICHNYE rule passes 2.
                            builder.setOperations((byte) 0);
                            // The timestamp comes from the text in day.month.year
                            // hours:minutes:seconds form, so the recorded time is the one the text
                            // states.
                            builder.setDate(parseDate("dd.MM.yyyy HH:mm:ss", smsMessage.group(4)));
                            builder.setAmount(amount);
                            // In these Latin-letter rules the currency may be one to three word
                            // characters, not exactly three.
                            builder.setCurrencyName(smsMessage.group(2));
                            builder.setAccountCurrencyName(smsMessage.group(6));
                            builder.setAccountName(accountName);
                            return builder.build();
                        }),
                new MessagePattern("OPLATA ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*",
                        smsMessage -> {
                            // Group 5 ([^>]*) stops at the first '>'. When no '>' is present it
                            // backtracks to the last " OSTATOK", so "... SHOP OSTATOK 5.00 BYN"
                            // yields "SHOP".
                            long amount = parseAmount(smsMessage.group(1));
                            if (amount == 0)
                                return null;
                            String accountName = withPrefix(smsMessage.group(3));
                            OperationBuilder builder = new OperationBuilder();
                            builder.setOperations((byte) 0);
                            builder.setDate(parseDate("dd.MM.yyyy HH:mm:ss", smsMessage.group(4)));
                            builder.setAmount(amount);
                            builder.setAccountName(accountName);
                            builder.setCurrencyName(smsMessage.group(2));
                            // Group 6 is the balance amount, so the account currency is group 7.
                            builder.setAccountCurrencyName(smsMessage.group(7));
                            builder.setCategoryName(smsMessage.group(5));
                            builder.setComment(smsMessage.group(5));
                            return builder.build();
                        }),
                new MessagePattern("(ZACHISLENIE\\sBONUSA(\\s.*)?)\\s(\\d+\\.\\d+)\\s(\\w{3})\\sKARTA\\s(#\\d{4})\\sDATA\\s\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2}:\\d{2}\\sOSTATOK\\s\\d+\\.\\d+\\s(\\w{3}).*",
                        (matcher, smsMessage) -> {
                            // The amount here must be digits, a dot and digits, with no spaces.
                            // Group 1 is the whole "ZACHISLENIE BONUSA" phrase with any suffix,
                            // and that phrase becomes the category and comment.
                            long amount = parseAmount(matcher.group(3));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(smsMessage.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(6));
                            income.setAccountName((withPrefix(matcher.group(5))));
                            income.setCategoryName(matcher.group(1));
                            income.setComment(matcher.group(1));
                            return result;
                        }),
                new MessagePattern("ZACHISLENIE\\sNA\\sSCHET\\s(\\d+\\.\\d+)\\s(\\w{3})\\sKARTA\\s(#\\d{4})\\sDATA\\s\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2}:\\d{2}\\sOSTATOK\\s\\d+\\.\\d+\\s(\\w{3}).*",
                        (matcher, smsMessage) -> {
                            // Same shape as the bonus rule but without category or comment; the
                            // card number is group 3 and the account currency group 4.
                            long amount = parseAmount(matcher.group(1));
                            if (amount == 0)
                                return null;
                            ParseResult result = new ParseResult();
                            IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                            income.setDate(smsMessage.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(2));
                            income.setAccountCurrencyName(matcher.group(4));
                            income.setAccountName((withPrefix(matcher.group(3))));
                            return result;
                        }),
                new MessagePattern("NALICHNYE ([\\d\\s]+\\.*\\d*) (\\w{1,3}) KARTA (#\\d{4}) DATA (\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}) ([^>]*).* OSTATOK ([\\d\\s]+\\.*\\d*) (\\w{1,3}).*",
                        smsMessage -> {
                            // The layout matches the OPLATA rule: group 5 is the text before the
                            // first '>', group 6 the balance, and group 7 the account currency.
                            long amount = parseAmount(smsMessage.group(1));
                            if (amount == 0)
                                return null;
                            String accountName = withPrefix(smsMessage.group(3));
                            OperationBuilder builder = new OperationBuilder();
                            builder.setOperations((byte) 2);
                            builder.setDate(parseDate("dd.MM.yyyy HH:mm:ss", smsMessage.group(4)));
                            builder.setAmount(amount);
                            builder.setCurrencyName(smsMessage.group(2));
                            builder.setAccountCurrencyName(smsMessage.group(7));
                            builder.setAccountName(accountName);
                            // The " WITHDRAW" destination is set without the currency comparison
                            // the Cyrillic cash rule makes.
                            builder.setToAccountName(accountName + " WITHDRAW");
                            builder.setComment(smsMessage.group(5));
                            return builder.build();
                        })
        };
    }
}
