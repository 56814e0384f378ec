/*
 * Turns ABR bank SMS texts into notification records. createRules returns nine MessagePattern
 * rules, and each one pairs a regular expression and the flattenNewlinesToSpaces preprocessor with
 * a lambda that reads the capture groups. Each lambda parses the amount and returns null when it
 * is zero. Otherwise it fills one data set of a new ParseResult with ExpenseNotification,
 * IncomeNotification and/or TransactionNotification objects. Each record takes its date from the
 * message's receive time and its account from withPrefix applied to the captured card or account
 * token. Its currency is the token after the amount, and its account currency is the token after
 * the 'Доступно' balance.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class AbrParser extends AbstractTransactionParser {
    public AbrParser() {
        super("ABR");
        this.setNames("ABR");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Card purchase rule: the leading run of digits, colons, dots and spaces is consumed
        // without capture. Group 1 is three non-space characters plus four digits, group 2 the
        // amount (digits and spaces, optional fraction), group 3 the currency and group 4 the
        // description. For '10:15 CRD1234 Покупка 1 500.00 RUB SHOP Задолженность 0.00 RUB
        // Доступно 9 000.00 RUB' the groups are CRD1234, '1 500.00', RUB, SHOP, the
        // 'Задолженность' clause and RUB. The lookahead after group 4 means a text matches only
        // when ' Задолженность' follows the description.
        return new MessagePattern[]{new MessagePattern("[\\d:\\s\\.]+\\s(\\S{3}\\d{4})\\s" + "Покупка" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(.*(?=\\s" + "Задолженность" + "))\\s(" + "Задолженность" + ".*\\s)?" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseDecimal(matcher.group(2));
            // A zero parsed amount makes the rule return null instead of a ParseResult; all nine
            // rules follow this step.
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                String description = matcher.group(4);
                ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                // The date is the message's receive time; the time printed at the start of the
                // text is matched but never read.
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(this.withPrefix(matcher.group(1)));
                expense.setCurrencyName(matcher.group(3));
                // Group 6 is the currency after the available balance; group 5, the
                // 'Задолженность' clause, is not read.
                expense.setAccountCurrencyName(matcher.group(6));
                expense.setCategoryName(description);
                expense.setComment(description);
                return result;
            }
        }), new MessagePattern("(\\w+\\.abr\\.ru\\s)?" + "Оплата" + "\\s" + "услуги" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s" + "со" + "\\s" + "сч" + "\\s(\\d+\\.+\\d+)\\s[" + "Ии" + "]" + "сполнен" + "\\s" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseDecimal(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(this.withPrefix(matcher.group(4)));
                expense.setCurrencyName(matcher.group(3));
                expense.setAccountCurrencyName(matcher.group(5));
                return result;
            }
        }), new MessagePattern("[\\d:\\s\\.]+\\s(\\S{3}\\d{4})\\s" + "Предавторизация" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(.*)\\s(" + "Задолженность" + ".*\\s)?" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // Pre-authorization rule: unlike the purchase rule it has no lookahead, so it also
            // matches texts with no 'Задолженность' clause, and the greedy group 4 takes
            // everything up to ' Доступно'.
            long amount = this.parseDecimal(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                String description = matcher.group(4);
                // the greedy description group may still contain the debt part of the message
                int index = description == null ? -1 : description.indexOf(" " + "Задолженность");
                // For a description of 'CAFE Задолженность 0.00 RUB' the index is 4 and the
                // description becomes 'CAFE'; a description without the clause is kept whole.
                if (index != -1) {
                    description = description.substring(0, index);
                }

                ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(this.withPrefix(matcher.group(1)));
                expense.setCurrencyName(matcher.group(3));
                expense.setAccountCurrencyName(matcher.group(6));
                expense.setCategoryName(description);
                expense.setComment(description);
                return result;
            }
        }), new MessagePattern("[\\d:\\s\\.]+\\s(\\S{3}\\d{4})\\s" + "Перевод" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(" + "Задолженность" + ".*\\s)?" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseDecimal(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                // Both notifications come from the same data set, so one message yields an expense
                // and a transaction with the same amount, account and currencies.
                OperationDataHolder holder = result.addDataSet();
                ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(this.withPrefix(matcher.group(1)));
                expense.setCurrencyName(matcher.group(3));
                expense.setAccountCurrencyName(matcher.group(5));
                TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                transaction.setDate(message.getReceivedAt().getTime());
                transaction.setAmount(amount);
                transaction.setAccountName(this.withPrefix(matcher.group(1)));
                transaction.setCurrencyName(matcher.group(3));
                transaction.setAccountCurrencyName(matcher.group(5));
                return result;
            }
        }), new MessagePattern("(\\w+\\.abr\\.ru\\s)?" + "Перевод" + "\\s" + "по" + "\\s" + "номеру" + "\\s" + "телефона" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s" + "со" + "\\s" + "сч" + "\\s(\\d+\\.+\\d+)\\s" + "исполнен" + "\\s" + "Получатель" + "\\s(.*)\\s" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseAmount(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                String fromAccount = this.withPrefix(matcher.group(4));
                String toAccount = matcher.group(5);
                OperationDataHolder holder = result.addDataSet();
                ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(fromAccount);
                expense.setCurrencyName(matcher.group(3));
                expense.setAccountCurrencyName(matcher.group(6));
                // Category and the transaction's target account both join the prefixed source
                // account and the recipient with a space, while the comment holds the recipient
                // alone.
                expense.setCategoryName(fromAccount + " " + toAccount);
                expense.setComment(toAccount);
                TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                transaction.setDate(message.getReceivedAt().getTime());
                transaction.setAmount(amount);
                transaction.setAccountName(fromAccount);
                transaction.setCurrencyName(matcher.group(3));
                transaction.setAccountCurrencyName(matcher.group(6));
                transaction.setToAccountName(fromAccount + " " + toAccount);
                transaction.setComment(toAccount);
                return result;
            }
        }), new MessagePattern("(\\w+.abr\\.ru\\s)?" + "Перевод" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s" + "Со" + "\\s" + "сч" + "\\s(\\*\\d+)\\s" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseAmount(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                OperationDataHolder holder = result.addDataSet();
                ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
                expense.setDate(message.getReceivedAt().getTime());
                expense.setAmount(amount);
                expense.setAccountName(this.withPrefix(matcher.group(4)));
                expense.setCurrencyName(matcher.group(3));
                expense.setAccountCurrencyName(matcher.group(5));
                TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                transaction.setDate(message.getReceivedAt().getTime());
                transaction.setAmount(amount);
                transaction.setAccountName(this.withPrefix(matcher.group(4)));
                transaction.setCurrencyName(matcher.group(3));
                transaction.setAccountCurrencyName(matcher.group(5));
                return result;
            }
        }), new MessagePattern("[\\d\\.]+\\s" + "Сч" + "\\s(\\*\\d+)\\s" + "Зачисление" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseAmount(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
                income.setDate(message.getReceivedAt().getTime());
                income.setAmount(amount);
                income.setAccountName(this.withPrefix(matcher.group(1)));
                income.setCurrencyName(matcher.group(3));
                income.setAccountCurrencyName(matcher.group(4));
                return result;
            }
        }), new MessagePattern("[\\d:\\s\\.]+\\s(\\S{3}\\d{4})\\s" + "Пополнение" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(" + "Задолженность" + ".*\\s)?" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseDecimal(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                OperationDataHolder holder = result.addDataSet();
                IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
                income.setDate(message.getReceivedAt().getTime());
                income.setAmount(amount);
                income.setAccountName(this.withPrefix(matcher.group(1)));
                income.setCurrencyName(matcher.group(3));
                income.setAccountCurrencyName(matcher.group(5));
                // The top-up transaction names the card as its target account and leaves the
                // source account unset, the reverse of the transfer rules, which name the card as
                // accountName.
                TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
                transaction.setDate(message.getReceivedAt().getTime());
                transaction.setAmount(amount);
                transaction.setToAccountName(this.withPrefix(matcher.group(1)));
                transaction.setCurrencyName(matcher.group(3));
                transaction.setAccountCurrencyName(matcher.group(5));
                return result;
            }
        }), new MessagePattern("[\\d:\\s\\.]+\\s(\\S{3}\\d{4})\\s" + "Снятие" + "\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(" + "Задолженность" + ".*\\s)?" + "Доступно" + "\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*", MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            long amount = this.parseDecimal(matcher.group(2));
            if (amount == 0L) {
                return null;
            } else {
                ParseResult result = new ParseResult();
                String account = this.withPrefix(matcher.group(1));
                // Withdrawal makes no expense, only a transaction from the card to a target named
                // after it with ' WITHDRAW' appended; if withPrefix returned 'X', the target would
                // be 'X WITHDRAW'.
                TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
                transaction.setDate(message.getReceivedAt().getTime());
                transaction.setAmount(amount);
                transaction.setAccountName(account);
                transaction.setToAccountName(account + " WITHDRAW");
                transaction.setCurrencyName(matcher.group(3));
                transaction.setAccountCurrencyName(matcher.group(5));
                return result;
            }
        })};
    }
}
