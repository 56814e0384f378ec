/*
 * Turns Megafon Bank messages into notifications with seven regex rules. Top-ups, purchase
 * cancellations, interest and cashback accruals become income. Transfers from a card become an
 * expense plus a transaction, and tariff charges become an expense. When a top-up or transfer
 * message names a positive fee, a second data set holds a separate fee expense, so the fee stays
 * apart from the main operation. Every rule returns null on a zero amount. Rules that capture no
 * date use the time the message was received.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parser for notifications of Megafon Bank SMS service.
 */
public class MegafonBankParser extends AbstractTransactionParser {
    public MegafonBankParser() {
        super("MegafonBank");
        // Only a sender name is registered for this parser; no category is set.
        setNames("5555");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{new MessagePattern( // -------- Card top-up
                "Пополнение\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sкомиссия\\s([\\d\\s]+\\.*\\d*)\\sкарты\\s(\\*+\\d+)\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s.*",
                MessagePattern.flattenNewlinesToSpaces(), matcher -> {
            // Top-up: group 1 is the amount, group 3 the fee, group 4 the masked card and group 5
            // a date with a two-digit year that matches the dd.MM.yy format. Dots separate the
            // fraction, so parseAmount is used. The currency in group 2 is not stored.
            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(4));

            final OperationDataHolder creditCardDataHolder = result.addDataSet();
            final String dateFormat = "dd.MM.yy";
            final long date = parseDate(dateFormat, matcher.group(5));

            // The top-up is stored as income plus a transaction with the card as destination, both
            // in the first data set.
            final IncomeNotification incomeCard = creditCardDataHolder.getOrCreate(IncomeNotification.class);
            incomeCard.setDate(date);
            incomeCard.setAmount(amount);
            incomeCard.setAccountName(account);

            final TransactionNotification transaction = creditCardDataHolder.getOrCreate(TransactionNotification.class);
            transaction.setDate(date);
            transaction.setAmount(amount);
            transaction.setToAccountName(account);

            // determine fees
            final long fee = parseAmount(matcher.group(3));
            // A fee that parses to zero adds nothing. A positive fee gets its own data set, so it
            // is booked as a separate expense on the same card with a fixed fee label as comment.
            if (fee > 0) {
                final OperationDataHolder feeDataHolder = result.addDataSet();

                final ExpenseNotification expenseFee = feeDataHolder.getOrCreate(ExpenseNotification.class);
                expenseFee.setDate(date);
                expenseFee.setAmount(fee);
                expenseFee.setAccountName(account);
                expenseFee.setComment("комиссия");
            }

            return result;
        }), new MessagePattern( // -------- Transfer from card
                "Перевод\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sкомиссия\\s([\\d\\s]+\\.*\\d*)\\sс\\sкарты\\s(\\*+\\d+)\\s[\\d\\.]+\\s.*\\.\\sДоступно:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // Transfer: the date in the message is matched but not captured, so the received time
            // is used. Group 5 is the currency after the available amount and becomes the account
            // currency, while group 2 is the transaction currency.
            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String account = withPrefix(matcher.group(4));

            final OperationDataHolder holder = result.addDataSet();

            final ExpenseNotification expCard = holder.getOrCreate(ExpenseNotification.class);
            expCard.setDate(message.getReceivedAt().getTime());
            expCard.setAmount(amount);
            expCard.setAccountName(account);
            expCard.setCurrencyName(matcher.group(2));
            expCard.setAccountCurrencyName(matcher.group(5));

            // The transaction sets only the source account, because the pattern captures no
            // destination.
            final TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
            transaction.setDate(message.getReceivedAt().getTime());
            transaction.setAmount(amount);
            transaction.setAccountName(account);
            transaction.setCurrencyName(matcher.group(2));
            transaction.setAccountCurrencyName(matcher.group(5));

            // determine fees
            final long fee = parseAmount(matcher.group(3));
            // The fee is handled as in the top-up rule, but dated with the received time.
            if (fee > 0) {
                final OperationDataHolder feeDataHolder = result.addDataSet();

                final ExpenseNotification expenseFee = feeDataHolder.getOrCreate(ExpenseNotification.class);
                expenseFee.setDate(message.getReceivedAt().getTime());
                expenseFee.setAmount(fee);
                expenseFee.setAccountName(account);
                expenseFee.setComment("комиссия");
            }

            return result;
        }), new MessagePattern(  // -------- Cancellation operation
                "Отмена\\sпокупки\\sна\\sсумму\\s([\\d\\.]+)\\s(\\w{3})\\s(.*)\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s\\d{2}:\\d{2}\\.\\sКарта\\s(\\*+\\d+).*",
                matcher -> {

            // Cancellation: unlike the other rules here, no newline flattening is applied. The
            // amount allows only digits and dots, and no spaces. Group 3 is the greedy text
            // between the currency and the date, used as the merchant, and group 5 is the card.
            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;
            // The merchant gets a fixed phrase in front: a merchant SHOP becomes the phrase
            // followed by a space and SHOP.
            final String merchant = "Отмена покупки " + matcher.group(3);

            final ParseResult result = new ParseResult();

            final OperationDataHolder incomeHolder = result.addDataSet();
            final String dateFormat = "dd.MM.yy";
            final long date = parseDate(dateFormat, matcher.group(4));

            // A cancelled purchase is stored as income on the card, with no transaction record.
            final IncomeNotification incomeCard = incomeHolder.getOrCreate(IncomeNotification.class);
            incomeCard.setDate(date);
            incomeCard.setAmount(amount);
            incomeCard.setAccountName(withPrefix(matcher.group(5)));
            incomeCard.setCategoryName(merchant);
            incomeCard.setComment(merchant);

            return result;
        }), new MessagePattern( // -------- Percent set
                "Вам\\sзачислены\\s(проценты\\sна\\sостаток)\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\.\\sот\\sМегаФон\\sБанка\\..*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // Interest: group 1 is a fixed phrase reused as category and comment. Group 3, the
            // currency of up to three non-space characters, so a symbol also fits, is passed
            // through withPrefix as the account name.
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            // accountName holds the fixed phrase, not an account; the account comes from the
            // currency group.
            final String accountName = matcher.group(1);

            final ParseResult result = new ParseResult();

            final OperationDataHolder holder = result.addDataSet();

            final IncomeNotification incomeCard = holder.getOrCreate(IncomeNotification.class);
            incomeCard.setDate(message.getReceivedAt().getTime());
            incomeCard.setAmount(amount);
            incomeCard.setAccountName(withPrefix(matcher.group(3)));
            incomeCard.setCategoryName(accountName);
            incomeCard.setComment(accountName);

            return result;
        }), new MessagePattern("МегаФон\\sБанк\\sуведомляет\\sо\\sначислении\\sна\\sваш\\sсчет\\s" +
                "(CashBack)\\sв\\sразмере\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\..*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // Cashback has the same layout as the interest rule. The currency alternative accepts
            // either three word characters or any single non-space character, such as a currency
            // sign.
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) return null;
            final String accountName = matcher.group(1);

            final ParseResult result = new ParseResult();

            final OperationDataHolder holder = result.addDataSet();

            final IncomeNotification incomeCard = holder.getOrCreate(IncomeNotification.class);
            incomeCard.setDate(message.getReceivedAt().getTime());
            incomeCard.setAmount(amount);
            incomeCard.setAccountName(withPrefix(matcher.group(3)));
            incomeCard.setCategoryName(accountName);
            incomeCard.setComment(accountName);

            return result;

        }), new MessagePattern(
                "МегаФон\\sБанк\\sуведомляет\\sо\\sначислении\\sпроцентов\\sна\\sостаток\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\..*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // A second interest wording: the amount is group 1 and the currency group 2. Category
            // and comment are a fixed label, not a captured phrase.
            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();

            final OperationDataHolder holder = result.addDataSet();

            final IncomeNotification incomeCard = holder.getOrCreate(IncomeNotification.class);
            incomeCard.setDate(message.getReceivedAt().getTime());
            incomeCard.setAmount(amount);
            incomeCard.setAccountName(withPrefix(matcher.group(2)));
            incomeCard.setCategoryName("Процент на остаток");
            incomeCard.setComment("Процент на остаток");

            return result;

        }), new MessagePattern("Списано\\s([\\d\\s]+,*\\d*)\\s(\\S{1,3})\\.\\sпо\\sтарифу\\s\"(.*)\"\\sМегаФон\\sБанка\\..*",
                MessagePattern.flattenNewlinesToSpaces(), (matcher, message) -> {
            // Tariff charge: the amount has a comma before the fraction, so only this Megafon rule
            // uses parseDecimal. Group 3 is the tariff name inside double quotes, greedy up to the
            // last quote before the bank name.
            final long amount = parseDecimal(matcher.group(1));
            if (amount == 0) return null;

            final ParseResult result = new ParseResult();
            final String accountName = matcher.group(3);

            // A single record is needed, so the expense is taken straight from a new data set.
            final ExpenseNotification expCard = result.addDataSet().getOrCreate(ExpenseNotification.class);
            expCard.setDate(message.getReceivedAt().getTime());
            expCard.setAmount(amount);
            expCard.setAccountName(withPrefix(matcher.group(2)));
            expCard.setCategoryName(accountName);
            expCard.setComment(accountName);

            return result;
        })};
    }
}
