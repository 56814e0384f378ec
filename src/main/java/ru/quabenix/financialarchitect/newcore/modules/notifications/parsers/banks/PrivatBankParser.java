/*
 * Turns bank notification texts into structured operation records: the constructor fixes the
 * parser name and a category string, and createRules supplies nine MessagePattern entries, each a
 * regular expression with the MessagePattern.flattenNewlinesToSpaces() option and a handler
 * lambda. A handler reads the captured groups by index and returns null for a zero amount.
 * Otherwise it builds a ParseResult whose datasets hold ExpenseNotification, IncomeNotification
 * and TransactionNotification objects stamped with the message's receipt time. The main operation
 * fills the first dataset, while commission charges and "На Скарбничку" / "Na Skarbnychku"
 * transfers each get an extra dataset. Account names mostly come from the masked card number
 * through withPrefix, and the account currency is the one captured in the trailing balance clause.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;

/**
 * Holds no state of its own; all behaviour lives in the rule array, so supporting a new message
 * format means adding a MessagePattern entry with its own group numbering.
 */
public class PrivatBankParser extends AbstractTransactionParser {
    /**
     * Both the name passed to the base class and the string given to setCategories are literals,
     * so every instance is configured identically.
     */
    public PrivatBankParser() {
        super("PRIVATBANK");
        setCategories("ua.privatbank.ap24");
    }

    /**
     * Builds a fresh array on each call, with entries numbered 0 to 8 in the comments. Each
     * handler depends on the exact group indexes of its own regex, so adding a capturing group
     * shifts every later index that handler reads.
     */
    @Override
    protected MessagePattern[] createRules() {
        // Rule 0 groups: 1 header, 2 optional repeated bank name, 3 amount, 4 currency, 6
        // recipient inside optional 5, 8 sender inside optional 7, 9 card mask, 11 and 12
        // commission inside optional 10, 14 to 16 label, amount and currency of the На Скарбничку
        // clause inside 13, 17 balance currency. Example: "ПриватБанк 1 250.00UAH Переказ через
        // додаток Приват24. Одержувач: Shop 5*12 10:15 Бал. 3 000.00UAH" gives 3 "1 250.00", 4
        // "UAH", 6 "Shop", 9 "5*12", 17 "UAH".
        return new MessagePattern[]{
            // 0. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s(ПриватБанк:\\s)?([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "Переказ\\sчерез\\sдодаток\\s+Приват\\d{2}\\.?" +
                            "(\\s" + "Одержувач:\\s(.*))?" +
                            "(\\s" + "Відправник:\\s(.*))?" +
                            "\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}" +
                            "(\\s" + "Комісія\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "(\\s" + "(На\\sСкарбничку)\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "\\s" + "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Group 3 is the amount text as matched, with spaces and dot, such as "1
                        // 250.00"; turning it into a number is left to parseDecimal.
                        long amount = parseDecimal(matcher.group(3));

                        // A zero amount produces no ParseResult at all, so no dataset is ever
                        // built with an empty sum.
                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        // Group 6 holds recipient text and group 8 sender text; each is null when
                        // its optional clause is absent.
                        String accountName = withPrefix(matcher.group(9));
                        String categoryName = matcher.group(6);
                        String comment = matcher.group(8);
                        // The recipient takes precedence. With a recipient the transfer is
                        // outgoing, with only a sender it is incoming, and with neither, expense,
                        // income and transaction are all filled with amount and account only.
                        if (categoryName != null && !categoryName.isEmpty()) {
                            OperationDataHolder dataset = result.addDataSet();

                            // Expense and transaction for the same transfer share one dataset, and
                            // the recipient text is both category and comment.
                            ExpenseNotification operation = dataset.getOrCreate(ExpenseNotification.class);
                            operation.setDate(message.getReceivedAt().getTime());
                            operation.setAmount(amount);
                            operation.setCurrencyName(matcher.group(4));
                            // The account currency comes from the balance clause in group 17,
                            // which is captured separately from the operation currency in group 4
                            // and so may differ from it.
                            operation.setAccountCurrencyName(matcher.group(17));
                            operation.setAccountName(accountName);
                            operation.setCategoryName(categoryName);
                            operation.setComment(categoryName);

                            TransactionNotification transaction = dataset.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(4));
                            transaction.setAccountCurrencyName(matcher.group(17));
                            transaction.setAccountName(accountName);
                            // Direction is from the card account to an account named by the raw
                            // recipient text, which is not passed through withPrefix.
                            transaction.setToAccountName(categoryName);
                            transaction.setComment(categoryName);
                        } else if (comment != null && !comment.isEmpty()) {
                            OperationDataHolder dataset = result.addDataSet();

                            // Incoming branch: income is booked on the card account, with the
                            // sender text as category and comment.
                            IncomeNotification operation = dataset.getOrCreate(IncomeNotification.class);
                            operation.setDate(message.getReceivedAt().getTime());
                            operation.setAmount(amount);
                            operation.setCurrencyName(matcher.group(4));
                            operation.setAccountCurrencyName(matcher.group(17));
                            operation.setAccountName(accountName);
                            operation.setCategoryName(comment);
                            operation.setComment(comment);

                            TransactionNotification transaction = dataset.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(4));
                            transaction.setAccountCurrencyName(matcher.group(17));
                            // The direction is the reverse of the recipient branch: the sender
                            // text is the source account and the card is the target.
                            transaction.setAccountName(comment);
                            transaction.setToAccountName(accountName);
                            transaction.setComment(comment);
                        } else {
                            // No party is named, so three notifications in one dataset carry the
                            // same amount, currencies and card account but no category, comment or
                            // counterparty.
                            OperationDataHolder dataset = result.addDataSet();

                            ExpenseNotification operation = dataset.getOrCreate(ExpenseNotification.class);
                            operation.setDate(message.getReceivedAt().getTime());
                            operation.setAmount(amount);
                            operation.setCurrencyName(matcher.group(4));
                            operation.setAccountCurrencyName(matcher.group(17));
                            operation.setAccountName(accountName);

                            IncomeNotification income = dataset.getOrCreate(IncomeNotification.class);
                            income.setDate(message.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(matcher.group(4));
                            income.setAccountCurrencyName(matcher.group(17));
                            income.setAccountName(accountName);

                            TransactionNotification transaction = dataset.getOrCreate(TransactionNotification.class);
                            transaction.setDate(message.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(matcher.group(4));
                            transaction.setAccountCurrencyName(matcher.group(17));
                            transaction.setAccountName(accountName);
                        }

                        // Group 15 is the amount of the optional На Скарбничку clause. Only a
                        // positive parsed value adds a second dataset, so a message without the
                        // clause yields just the main operation.
                        long commissionToSkarbnichkuAmount = parseDecimal(matcher.group(15));
                        if (commissionToSkarbnichkuAmount > 0) {
                            OperationDataHolder commissionDataset = result.addDataSet();
                            TransactionNotification commission = commissionDataset.getOrCreate(TransactionNotification.class);
                            commission.setDate(message.getReceivedAt().getTime());
                            commission.setAmount(commissionToSkarbnichkuAmount);
                            commission.setCurrencyName(matcher.group(16));
                            commission.setAccountCurrencyName(matcher.group(17));
                            commission.setAccountName(withPrefix(matcher.group(9)));
                            // The target is the clause label from group 14 passed through
                            // withPrefix, while the comment keeps the bare label. The amount's
                            // currency comes from group 16.
                            commission.setToAccountName(withPrefix(matcher.group(14)));
                            commission.setComment(matcher.group(14));
                        }

                        // Commission from group 11, in its own currency from group 12, becomes a
                        // separate expense dataset after the main and savings datasets, under the
                        // fixed category and comment "Комісія".
                        long comissionAmount = parseDecimal(matcher.group(11));
                        if (comissionAmount > 0) {
                            OperationDataHolder comissionDataset = result.addDataSet();
                            ExpenseNotification comission = comissionDataset.getOrCreate(ExpenseNotification.class);
                            comission.setDate(message.getReceivedAt().getTime());
                            comission.setAmount(comissionAmount);
                            comission.setCurrencyName(matcher.group(12));
                            comission.setAccountCurrencyName(matcher.group(17));
                            comission.setAccountName(withPrefix(matcher.group(9)));
                            comission.setCategoryName("Комісія");
                            comission.setComment("Комісія");
                        }

                        return result;
                    }
            ),

            // 1. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "(Перший\\s)?[Пп]латіж\\sза\\sпокупку\\sза\\sсервісом\\s\"(.*)\"\\s" +
                            "(\\d\\*\\d{2})\\s\\d{2}:\\d{2}\\s" +
                            "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 1 groups: 1 header, 2 amount, 3 currency, 4 optional "Перший "
                        // word, 5 service name between double quotes, 6 card mask, 7 balance
                        // currency. Group 5 is greedy, so a name containing quotes runs to the
                        // last quote that is followed by a space and the card mask.
                        long amount = parseDecimal(matcher.group(2));

                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        // There is a single dataset with one expense, and the service name is both
                        // category and comment. This rule recognises no commission or savings
                        // clause.
                        OperationDataHolder dataset = result.addDataSet();
                        ExpenseNotification operation = dataset.getOrCreate(ExpenseNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(3));
                        operation.setAccountCurrencyName(matcher.group(7));
                        operation.setAccountName(((withPrefix(matcher.group(6)))));
                        String categoryName = matcher.group(5);
                        operation.setCategoryName(categoryName);
                        String comment = matcher.group(5);
                        operation.setComment(comment);
                        return result;
                    }
            ),

            // 2. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "Зарахування\\sпереказу\\sна\\sкартку\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}" +
                            "(\\s" + "Комісія\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "\\s" + "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 2 groups: 1 header, 2 amount, 3 currency, 4 card mask, 6 and 7
                        // commission amount and currency inside optional 5, 8 balance currency.
                        // Example: "Transactions 500.00UAH Зарахування переказу на картку 4*56
                        // 09:30 Бал. 1 500.00UAH" gives 2 "500.00", 4 "4*56" and no commission.
                        long amount = parseDecimal(matcher.group(2));
                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        String account = withPrefix(matcher.group(4));
                        OperationDataHolder dataset = result.addDataSet();
                        IncomeNotification operation = dataset.getOrCreate(IncomeNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(3));
                        operation.setAccountCurrencyName(matcher.group(8));
                        operation.setAccountName(account);

                        // The transaction shares the income's dataset and receives only a target
                        // account; no source is set because the regex captures only the receiving
                        // card.
                        TransactionNotification transaction = dataset.getOrCreate(TransactionNotification.class);
                        transaction.setDate(message.getReceivedAt().getTime());
                        transaction.setAmount(amount);
                        transaction.setCurrencyName(matcher.group(3));
                        transaction.setAccountCurrencyName(matcher.group(8));
                        transaction.setToAccountName(account);

                        // The commission is booked as an expense on the receiving card in a second
                        // dataset, in the currency from group 7.
                        long comissionAmount = parseDecimal(matcher.group(6));
                        if (comissionAmount > 0) {
                            OperationDataHolder comissionDataset = result.addDataSet();
                            ExpenseNotification comission = comissionDataset.getOrCreate(ExpenseNotification.class);
                            comission.setDate(message.getReceivedAt().getTime());
                            comission.setAmount(comissionAmount);
                            comission.setCurrencyName(matcher.group(7));
                            comission.setAccountCurrencyName(matcher.group(8));
                            comission.setAccountName(withPrefix(matcher.group(4)));
                            comission.setCategoryName("Комісія");
                            comission.setComment("Комісія");
                        }

                        return result;
                    }
            ),

            // 3. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s(ПриватБанк:\\s)?([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "Оплата\\sпослуг\\sчерез\\s+Приват\\d{2}\\.?" +
                            "(\\s" + "Одержувач:\\s(.*))?" +
                            "\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}" +
                            "(\\s" + "Комісія\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "(\\s" + "(На\\sСкарбничку)\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "\\s" + "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 3 groups: 1 header, 2 optional repeated bank name, 3 amount, 4
                        // currency, 6 recipient inside optional 5, 7 card mask, 9 and 10
                        // commission inside 8, 12 to 14 label, amount and currency of the На
                        // Скарбничку clause inside 11, 15 balance currency. It follows rule 0
                        // without the sender clause, so every index from the card mask on is two
                        // lower than there.
                        long amount = parseDecimal(matcher.group(3));

                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        String accountName = withPrefix(matcher.group(7));
                        // When the Одержувач clause is absent, group 6 is null and the expense
                        // receives null as category and comment.
                        String categoryName = matcher.group(6);
                        // Unlike rule 0 there is no branching: this message kind always becomes an
                        // expense in the first dataset.
                        ExpenseNotification operation = result.addDataSet().getOrCreate(ExpenseNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(4));
                        operation.setAccountCurrencyName(matcher.group(15));
                        operation.setAccountName(accountName);
                        operation.setCategoryName(categoryName);
                        operation.setComment(categoryName);

                        // The savings clause is handled as in rule 0. A positive amount from group
                        // 13 adds a transaction from the card to the prefixed label from group 12,
                        // in the currency from group 14.
                        long commissionToSkarbnichkuAmount = parseDecimal(matcher.group(13));
                        if (commissionToSkarbnichkuAmount > 0) {
                            TransactionNotification commission = result.addDataSet().getOrCreate(TransactionNotification.class);
                            commission.setDate(message.getReceivedAt().getTime());
                            commission.setAmount(commissionToSkarbnichkuAmount);
                            commission.setCurrencyName(matcher.group(14));
                            commission.setAccountCurrencyName(matcher.group(15));
                            commission.setAccountName(withPrefix(matcher.group(7)));
                            commission.setToAccountName(withPrefix(matcher.group(12)));
                            commission.setComment(matcher.group(12));
                        }

                        // The commission from groups 9 and 10 becomes a separate expense dataset,
                        // added after any savings dataset.
                        long comissionAmount = parseDecimal(matcher.group(9));
                        if (comissionAmount > 0) {
                            ExpenseNotification comission = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            comission.setDate(message.getReceivedAt().getTime());
                            comission.setAmount(comissionAmount);
                            comission.setCurrencyName(matcher.group(10));
                            comission.setAccountCurrencyName(matcher.group(15));
                            comission.setAccountName(withPrefix(matcher.group(7)));
                            comission.setCategoryName("Комісія");
                            comission.setComment("Комісія");
                        }

                        return result;
                    }
            ),

            // 4. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "(Переказ\\sзі\\sсвоєї\\sкарти\\s([\\d\\*]+))\\sчерез\\sдодаток\\s+Приват\\d+\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}\\s" +
                            "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 4 groups: 1 header, 2 amount, 3 currency, 4 the whole "Переказ зі
                        // своєї карти" phrase with the source card number, 5 that card number
                        // alone (digits and asterisks), 6 mask of the notifying card, 7 balance
                        // currency.
                        long amount = parseDecimal(matcher.group(2));

                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        OperationDataHolder dataset = result.addDataSet();
                        // Only a transaction is produced, with no income or expense, because both
                        // ends are named cards: from the card in group 5 to the card in group 6.
                        TransactionNotification operation = dataset.getOrCreate(TransactionNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(3));
                        operation.setAccountCurrencyName(matcher.group(7));
                        operation.setAccountName(withPrefix(matcher.group(5)));
                        operation.setToAccountName(withPrefix(matcher.group(6)));
                        // The comment keeps the full phrase from group 4, including the source
                        // card number.
                        operation.setComment(matcher.group(4));
                        return result;
                    }
            ),

            // 5. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "(Переказ\\sна\\sсвою\\sкарту\\s([\\d\\*]+))\\sчерез\\sдодаток\\s+Приват24\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}\\s" +
                            "Бал\\.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 5 has the same layout as rule 4, but for "Переказ на свою карту"
                        // and with the literal "Приват24" instead of Приват followed by any
                        // digits. The direction is reversed: the notifying card in group 6 is the
                        // source and the card number in group 5 is the target.
                        long amount = parseDecimal(matcher.group(2));

                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        OperationDataHolder dataset = result.addDataSet();
                        TransactionNotification operation = dataset.getOrCreate(TransactionNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(3));
                        operation.setAccountCurrencyName(matcher.group(7));
                        operation.setAccountName(withPrefix(matcher.group(6)));
                        operation.setToAccountName(withPrefix(matcher.group(5)));
                        operation.setComment(matcher.group(4));
                        return result;
                    }
            ),

            // 6. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s(ПриватБанк:\\s)?([\\d\\s]+\\.*\\d*)(\\w{3})\\s" +
                            "(.*)\\s" +
                            "(\\d\\*\\d{2}|Бонус\\+)\\s\\d{2}:\\d{2}" +
                            "(\\s" + "Комісія\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "(\\s" + "Бонус\\s[\\d\\s]+\\.*\\d*(\\w{3}))?" +
                            "(\\s" + "(На\\sСкарбничку)\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "\\s" + "Бал(\\.|анс\\sБонус\\+)[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 6 groups: 1 header, 2 optional repeated bank name, 3 amount, 4
                        // currency, 5 free description, 6 card mask or the literal "Бонус+", 8 and
                        // 9 commission inside 7, 11 currency inside the Бонус clause 10, 13 to 15
                        // label, amount and currency of the На Скарбничку clause inside 12, 16
                        // either "." or "анс Бонус+" after Бал, 17 balance currency.
                        long amount = parseDecimal(matcher.group(3));
                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        // Group 5 is not inside an optional group, so after a match it is never
                        // null, though it may be empty.
                        String comment = matcher.group(5);
                        // Cash withdrawal moves money from the card to a companion account named
                        // by appending " WITHDRAW" to the card mask before withPrefix, for example
                        // "5*12 WITHDRAW". No expense is recorded.
                        if (comment != null && comment.contains("Зняття готівки")) {
                            OperationDataHolder dataset = result.addDataSet();
                            TransactionNotification withdraw = dataset.getOrCreate(TransactionNotification.class);
                            withdraw.setDate(message.getReceivedAt().getTime());
                            withdraw.setAmount(amount);
                            withdraw.setCurrencyName(matcher.group(4));
                            withdraw.setAccountCurrencyName(matcher.group(17));
                            withdraw.setAccountName(withPrefix(matcher.group(6)));
                            withdraw.setToAccountName(withPrefix(matcher.group(6) + " WITHDRAW"));
                            withdraw.setComment(comment);
                        } else if (comment == null || !comment.contains("Поповнення готівкою своєї картки в терміналі самообслуговування")) {
                            // this text is spelled with Latin "i" letters
                            if (comment != null && comment.contains("\u041f\u043e\u043f\u043e\u0432\u043d\u0435\u043d\u043d\u044f \u0432 \u0442\u0435\u0440\u043ci\u043d\u0430\u043bi \u0441\u0430\u043c\u043e\u043e\u0431\u0441\u043b\u0443\u0433\u043e\u0432\u0443\u0432\u0430\u043d\u043d\u044f")) {
                                // When the escaped phrase occurs, money arrives from a companion
                                // account named by the card mask plus " REFILL", passed through
                                // withPrefix as a whole. An income on the card, without category,
                                // is filled in the same dataset.
                                OperationDataHolder dataset = result.addDataSet();
                                TransactionNotification operationT = dataset.getOrCreate(TransactionNotification.class);
                                operationT.setDate(message.getReceivedAt().getTime());
                                operationT.setAmount(amount);
                                operationT.setCurrencyName(matcher.group(4));
                                operationT.setAccountCurrencyName(matcher.group(17));
                                operationT.setAccountName(withPrefix(matcher.group(6) + " REFILL"));
                                operationT.setToAccountName(withPrefix(matcher.group(6)));
                                operationT.setComment(comment);

                                IncomeNotification operation = dataset.getOrCreate(IncomeNotification.class);
                                operation.setDate(message.getReceivedAt().getTime());
                                operation.setAmount(amount);
                                operation.setCurrencyName(matcher.group(4));
                                operation.setAccountCurrencyName(matcher.group(17));
                                operation.setAccountName(withPrefix(matcher.group(6)));
                                operation.setComment(comment);
                            } else {
                                // Any other description becomes a plain expense on the card, with
                                // the description as category and comment. The На Скарбничку
                                // transfer is recorded only on this path.
                                OperationDataHolder dataset = result.addDataSet();
                                ExpenseNotification operation = dataset.getOrCreate(ExpenseNotification.class);
                                operation.setDate(message.getReceivedAt().getTime());
                                operation.setAmount(amount);
                                operation.setCurrencyName(matcher.group(4));
                                operation.setAccountCurrencyName(matcher.group(17));
                                operation.setAccountName(withPrefix(matcher.group(6)));
                                operation.setCategoryName(comment);
                                operation.setComment(comment);
                                // The savings amount is group 14 and its currency group 15. A
                                // positive value adds a dataset with a transaction to the prefixed
                                // label from group 13.
                                long commissionAmount = parseDecimal(matcher.group(14));
                                if (commissionAmount > 0) {
                                    OperationDataHolder commissionDataset = result.addDataSet();
                                    TransactionNotification commission = commissionDataset.getOrCreate(TransactionNotification.class);
                                    commission.setDate(message.getReceivedAt().getTime());
                                    commission.setAmount(commissionAmount);
                                    commission.setCurrencyName(matcher.group(15));
                                    commission.setAccountCurrencyName(matcher.group(17));
                                    commission.setAccountName(withPrefix(matcher.group(6)));
                                    commission.setToAccountName(withPrefix(matcher.group(13)));
                                    commission.setComment(matcher.group(13));
                                }
                            }
                        } else {
                            // A description with the self-service terminal phrase tested in the
                            // else-if adds only a transaction from the card's REFILL account into
                            // the card, with no income.
                            OperationDataHolder dataset = result.addDataSet();
                            TransactionNotification operationT = dataset.getOrCreate(TransactionNotification.class);
                            operationT.setDate(message.getReceivedAt().getTime());
                            operationT.setAmount(amount);
                            operationT.setCurrencyName(matcher.group(4));
                            operationT.setAccountCurrencyName(matcher.group(17));
                            operationT.setAccountName(withPrefix(matcher.group(6)) + " REFILL");
                            operationT.setToAccountName(withPrefix(matcher.group(6)));
                            operationT.setComment(comment);
                        }

                        // Commission is checked after every branch, so a withdrawal or top-up can
                        // also add an expense. Group 8 gives the amount and group 9 the currency,
                        // and the comment puts "Комісія " before the description.
                        long comissionAmount = parseDecimal(matcher.group(8));
                        if (comissionAmount > 0) {
                            OperationDataHolder comissionDataset = result.addDataSet();
                            ExpenseNotification comission = comissionDataset.getOrCreate(ExpenseNotification.class);
                            comission.setDate(message.getReceivedAt().getTime());
                            comission.setAmount(comissionAmount);
                            comission.setCurrencyName(matcher.group(9));
                            comission.setAccountCurrencyName(matcher.group(17));
                            comission.setAccountName(withPrefix(matcher.group(6)));
                            comission.setCategoryName("Комісія");
                            comission.setComment("Комісія " + comment);
                        }

                        return result;
                    }
            ),

            // 7. Transactions
            new MessagePattern(
                    "(Транзакции\\sпо\\sсчетам|Transactions|ПриватБанк|Транзакції\\sза\\sрахунками|Privat\\d+\\s+ПриватБанк:)\\s+(\\d\\*\\d{2})\\s[\\/\\d+\\s]+\\s+" +
                            "Spisannya\\s+([\\d\\s]+\\.*\\d*)(\\w{3})\\.\\s+Bal:[\\d\\s]+\\.*\\d*(\\w{3})(\\s+(.*[^.]))?\\.?\\s+Dokladnishe.*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 7 groups: 1 header, 2 card mask, 3 amount after "Spisannya", 4
                        // currency, 5 balance currency after "Bal:", 7 optional trailing text
                        // inside 6. Group 7 must end in a character other than a dot, so a final
                        // period goes to the following optional dot. Between the card mask and
                        // Spisannya only slashes, digits, plus signs and whitespace are allowed.
                        // Unlike the other handlers, this one converts the amount with
                        // parseAmount.
                        long amount = parseAmount(matcher.group(3));
                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        OperationDataHolder dataset = result.addDataSet();
                        ExpenseNotification operation = dataset.getOrCreate(ExpenseNotification.class);
                        operation.setDate(message.getReceivedAt().getTime());
                        operation.setAmount(amount);
                        operation.setCurrencyName(matcher.group(4));
                        operation.setAccountCurrencyName(matcher.group(5));
                        String account = withPrefix(matcher.group(2));
                        operation.setAccountName(account);
                        // Category and comment are set only for non-empty trailing text; otherwise
                        // they are left unset.
                        String comment = matcher.group(7);
                        if (comment != null && !comment.isEmpty()) {
                            operation.setCategoryName(comment);
                            operation.setComment(comment);
                        }

                        return result;
                    }
            ),

            // 8. Transactions
            new MessagePattern(
                    "([\\d\\s]+\\.*\\d*)(\\w{3})\\s(.*)\\s(\\d\\*\\d{2})\\s\\d{2}:\\d{2}" +
                            "(\\sBonus\\s[\\d\\s]+\\.*\\d*(\\w{3}))?" +
                            "(\\s" + "(Na\\sSkarbnychku)\\s([\\d\\s]+\\.*\\d*)(\\w{3}))?" +
                            "\\sBal.[\\d\\s]+\\.*\\d*(\\w{3}).*",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (matcher, message) -> {
                        // Rule 8 groups: 1 amount, 2 currency, 3 description, 4 card mask, 6
                        // currency inside the Bonus clause 5, 8 to 10 label, amount and currency
                        // of the Na Skarbnychku clause inside 7, 11 balance currency. The regex
                        // has no header alternation and no commission clause, and it uses Latin
                        // labels, so it starts directly at the amount.
                        long amount = parseDecimal(matcher.group(1));
                        if (amount == 0) {
                            return null;
                        }

                        ParseResult result = new ParseResult();
                        // Group 3 is mandatory, so it is non-null after a match. The withdrawal
                        // test uses the same Cyrillic wording as rule 6, even though the
                        // surrounding labels are Latin.
                        String comment = matcher.group(3);
                        // Withdrawal maps as in rule 6: a transaction from the card to the card
                        // mask plus " WITHDRAW", with no expense.
                        if (comment != null && comment.contains("Зняття готівки")) {
                            TransactionNotification operation = result.addDataSet().getOrCreate(TransactionNotification.class);
                            operation.setDate(message.getReceivedAt().getTime());
                            operation.setAmount(amount);
                            operation.setCurrencyName(matcher.group(2));
                            operation.setAccountCurrencyName(matcher.group(11));
                            operation.setAccountName(withPrefix(matcher.group(4)));
                            operation.setToAccountName(withPrefix(matcher.group(4) + " WITHDRAW"));
                            operation.setComment(comment);
                        } else {
                            // Every other description becomes an expense. Top-up wordings get no
                            // special mapping here, unlike rule 6.
                            ExpenseNotification operation = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            operation.setDate(message.getReceivedAt().getTime());
                            operation.setAmount(amount);
                            operation.setCurrencyName(matcher.group(2));
                            operation.setAccountCurrencyName(matcher.group(11));
                            operation.setAccountName(withPrefix(matcher.group(4)));
                            operation.setCategoryName(comment);
                            operation.setComment(comment);
                            // A savings transfer of the group 9 amount, in the currency from group
                            // 10, to the prefixed label from group 8 is added as a second dataset,
                            // and only when the amount is positive.
                            long commissionAmount = parseDecimal(matcher.group(9));
                            if (commissionAmount > 0) {
                                TransactionNotification commission = result.addDataSet().getOrCreate(TransactionNotification.class);
                                commission.setDate(message.getReceivedAt().getTime());
                                commission.setAmount(commissionAmount);
                                commission.setCurrencyName(matcher.group(10));
                                commission.setAccountCurrencyName(matcher.group(11));
                                commission.setAccountName(withPrefix(matcher.group(4)));
                                commission.setToAccountName(withPrefix(matcher.group(8)));
                                commission.setComment(matcher.group(8));
                            }
                        }

                        return result;
                    }
            )
        };
    }
}
