/*
 * Turns UniCredit card and account notification texts into expense, income and transfer records.
 * The constructor hands the base class a source label, an application id string and a name.
 * createRules supplies ten MessagePattern entries, each pairing a regex, a text preprocessor and a
 * lambda that takes the matcher m and the source message s. Every lambda parses the amount first
 * and returns null for zero; otherwise it builds a ParseResult, adds one data set (two when a fee
 * is charged) and fills notification objects obtained with getOrCreate. Account names all derive
 * from withPrefix applied to a captured token, and the dates that are set come from the message
 * receipt time unless a purchase text carries its own date.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class UniCreditParser extends AbstractTransactionParser {
    /**
     * Passes the label to the superclass constructor, then gives setCategories the package-style
     * id ru.ucb.android and setNames the display name; how these are matched against incoming
     * messages is decided by AbstractTransactionParser.
     */
    public UniCreditParser() {
        super("UniCredit");

        setCategories("ru.ucb.android");
        setNames("UniCredit");
    }

    /**
     * Builds a fresh rule array on each call. Each lambda returns either null or a new
     * ParseResult, so the rules share no state beyond the inherited helpers parseAmount,
     * withPrefix and parseDate.
     */
    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern("(UniCredit\\s)?Карта\\s(\\d+)\\sПеревод\\s([\\d,\\s]+\\.?\\d+)\\s(\\w{3})\\sДоступно\\s[\\d,\\s]+\\.?\\d+\\s(\\w{3})\\s(.*)",
                    MessagePattern.flattenNewlinesToSpaces(),
                    (m, s) -> {
                        // Transfer rule: for 'Карта 1234 Перевод 1 500.00 RUB Доступно 9 000.00
                        // RUB text', group 2 is 1234 and group 3 is 1 500.00, since commas and
                        // spaces are allowed inside amounts. Groups 4 and 5 are the two RUB codes
                        // and group 6 is the trailing text, which needs a space after the second
                        // code.
                        long amount = parseAmount(m.group(3));
                        // An amount that parses to zero makes the rule return null, so no record
                        // is produced; the same guard opens each rule below.
                        if (amount == 0) return null;

                        ParseResult parseResult = new ParseResult();
                        String k = withPrefix(m.group(2));
                        long d = s.getReceivedAt().getTime();
                        // The expense, income and transfer entries all sit in this one data set
                        // and receive the same date, amount, currencies, account and comment; none
                        // of them gets a toAccountName, unlike the credit rules.
                        OperationDataHolder od = parseResult.addDataSet();
                        ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                        expense.setDate(d);
                        expense.setAmount(amount);
                        expense.setCurrencyName(m.group(4));
                        expense.setAccountCurrencyName(m.group(5));
                        expense.setAccountName(k);
                        expense.setComment(m.group(6));

                        IncomeNotification income = od.getOrCreate(IncomeNotification.class);
                        income.setDate(d);
                        income.setAmount(amount);
                        income.setCurrencyName(m.group(4));
                        income.setAccountCurrencyName(m.group(5));
                        income.setAccountName(k);
                        income.setComment(m.group(6));

                        TransactionNotification transfer = od.getOrCreate(TransactionNotification.class);
                        transfer.setDate(d);
                        transfer.setAmount(amount);
                        transfer.setCurrencyName(m.group(4));
                        transfer.setAccountCurrencyName(m.group(5));
                        transfer.setAccountName(k);
                        transfer.setComment(m.group(6));
                        return parseResult;
                    }),

                new MessagePattern("(UniCredit\\s)?(Карта|Karta)\\s([\\d]+)\\s(Zachislenie|Зачисление)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.?(\\s(Баланс|Balans):\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S)\\.)?\\s(Доступно|Dostupno):?\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S)(\\s(.*\\S))?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Credit rule with Cyrillic or Latin wording: for 'Karta 1234
                            // Zachislenie 500.00 RUR Dostupno: 1 500.00 RUR', group 3 is 1234,
                            // group 5 is 500.00, group 6 is RUR and group 11 is the currency after
                            // Dostupno. The optional Balans clause occupies groups 7 to 9, so the
                            // later group numbers stay fixed whether or not it appears.
                            long amount = parseAmount(m.group(5));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(3));
                            OperationDataHolder od = parseResult.addDataSet();
                            IncomeNotification income = od.getOrCreate(IncomeNotification.class);
                            income.setDate(s.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(6));
                            income.setAccountCurrencyName(m.group(11));
                            income.setAccountName(k);

                            // Income is booked with the card as accountName, while the paired
                            // transfer names the same card as its destination through
                            // toAccountName.
                            TransactionNotification transfer = od.getOrCreate(TransactionNotification.class);
                            transfer.setDate(s.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            transfer.setCurrencyName(m.group(6));
                            transfer.setAccountCurrencyName(m.group(11));
                            transfer.setToAccountName(k);
                            return parseResult;
                        }),

                new MessagePattern("[\\d\\.]+\\sБаланс\\sкарты\\s(\\d{4})\\sувеличен\\sна\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\s(Баланс:\\s-?\\d+\\.*\\d*\\s\\w{3}\\.\\s)?Доступно:\\s-?\\d+\\.*\\d*(\\s(\\w{3}))?.*",
                        MessagePattern.chain(Arrays.asList(MessagePattern.normalizeSpaces(), MessagePattern.flattenNewlinesToSpaces())),
                        (m, s) -> {
                            // Balance-increase rule: for '<digits and dots> Баланс карты 1234
                            // увеличен на 100.00 RUB. Доступно: 900.00 RUB', group 1 is 1234,
                            // group 2 is 100.00 and group 3 is RUB. Unlike the rules above, the
                            // amount here must be plain digits and dots, with no inner spaces or
                            // commas.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(1));
                            OperationDataHolder od = parseResult.addDataSet();
                            IncomeNotification income = od.getOrCreate(IncomeNotification.class);
                            income.setDate(s.getReceivedAt().getTime());
                            income.setAmount(amount);
                            income.setAccountName(k);

                            TransactionNotification transfer = od.getOrCreate(TransactionNotification.class);
                            transfer.setDate(s.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            transfer.setToAccountName(k);
                            income.setCurrencyName(m.group(3));
                            transfer.setCurrencyName(m.group(3));
                            // The operation currency from group 3 is always set. The account
                            // currency is set only when the available-balance currency is present.
                            String w = m.group(6);
                            // For '...Доступно: 900.00 RUB' group 6 is RUB; when the available
                            // amount is the last thing in the text, group 6 is null and this block
                            // is skipped.
                            if (w != null && !w.isEmpty()) {
                                IncomeNotification additionalIncome = od.getOrCreate(IncomeNotification.class);
                                additionalIncome.setCurrencyName(m.group(3));
                                additionalIncome.setAccountCurrencyName(w);

                                TransactionNotification additionalTransfer = od.getOrCreate(TransactionNotification.class);
                                additionalTransfer.setCurrencyName(m.group(3));
                                additionalTransfer.setAccountCurrencyName(w);
                            }
                            return parseResult;
                        }),

                new MessagePattern("(UniCredit\\s)?(Карта|Karta)\\s([\\d]+)\\s(Годовое\\sобслуживание|SMS\\.UniCredit)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\s(Доступно|Dostupno):?\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Service-charge rule: in 'Карта 1234 Годовое обслуживание 990 RUB
                            // Доступно 100 RUB', group 4 captures the operation name (Годовое
                            // обслуживание or SMS.UniCredit), which becomes both category and
                            // comment. Group 6 is the operation currency and group 8 is the
                            // available-balance currency.
                            long amount = parseAmount(m.group(5));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(3));
                            OperationDataHolder od = parseResult.addDataSet();
                            ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                            expense.setDate(s.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(6));
                            expense.setAccountCurrencyName(m.group(8));
                            expense.setAccountName(k);
                            expense.setCategoryName(m.group(4));
                            expense.setComment(m.group(4));
                            return parseResult;
                        }),

                new MessagePattern("(Списание\\sчерез\\sСБП)\\sна\\s*(\\d+\\.?\\d*)\\s(\\w+)\\sв\\s(.*)\\.\\sУспешно",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // SBP debit rule: group 1 is the fixed phrase 'Списание через СБП', so
                            // every such expense is booked on one account name built from that
                            // phrase rather than on a card. The '\s*' after 'на' lets the amount
                            // follow with no space, and group 4 runs greedily to the last '.
                            // Успешно', taking the payee text as category and comment.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(1));
                            OperationDataHolder od = parseResult.addDataSet();
                            ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                            expense.setDate(s.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(k);
                            expense.setCategoryName(m.group(4));
                            expense.setComment(m.group(4));
                            return parseResult;
                        }),

                new MessagePattern("Счет:\\s(\\*\\d{4})\\.\\s[\\d.:\\s]+\\.\\sСписание\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s.*\\s(в\\s.*)\\.\\sКомиссия:\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sУспешно\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Account debit with a fee: for 'Счет: *1234. <digits, dots, colons>.
                            // Списание 1000.00 RUB. <text> в Shop. Комиссия: 10.00 RUB. Успешно.',
                            // group 1 is *1234, group 2 is 1000.00, group 4 is 'в Shop' and group
                            // 5 is 10.00.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(1));
                            OperationDataHolder od = parseResult.addDataSet();
                            ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                            expense.setDate(s.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(k);
                            // The leading '.*' is greedy, so group 4 starts at the last ' в '
                            // before the period; with 'Оплата в пользу в Shop' it would be 'в
                            // Shop'.
                            expense.setCategoryName(m.group(4));
                            expense.setComment(m.group(4));

                            // The fee is recorded as a separate expense in its own data set
                            long comm = parseAmount(m.group(5));
                            // A fee that parses to zero adds no second data set, leaving only the
                            // main expense.
                            if (comm > 0) {
                                OperationDataHolder od2 = parseResult.addDataSet();
                                ExpenseNotification commission = od2.getOrCreate(ExpenseNotification.class);
                                commission.setDate(s.getReceivedAt().getTime());
                                commission.setAmount(comm);
                                commission.setAccountName(k);
                                // The fee entry shares the account name but takes the fixed label
                                // Комиссия as category and comment instead of the payee text.
                                commission.setCategoryName("Комиссия");
                                commission.setComment("Комиссия");
                            }
                            return parseResult;
                        }),


                new MessagePattern("Счет:\\s(\\*\\d{4})\\.\\s[\\d.:\\s]+\\.\\sСписание\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\s.*\\s(в\\s.*)\\.\\sУспешно\\..*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // The same account debit without a fee. A text with a fee also fits
                            // this regex, with group 4 then reaching past the payee to include '.
                            // Комиссия: ...', so only the rule above splits the fee out.
                            long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(1));
                            OperationDataHolder od = parseResult.addDataSet();
                            ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                            expense.setDate(s.getReceivedAt().getTime());
                            expense.setAmount(amount);
                            expense.setAccountName(k);
                            expense.setCategoryName(m.group(4));
                            expense.setComment(m.group(4));
                            return parseResult;
                        }),

                new MessagePattern("(UniCredit\\s)?Карта\\s(\\d{4})\\sВыдача\\sсредств\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sДоступно\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3})\\s?(\\S*).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Cash-withdrawal rule: 'Карта 1234 Выдача средств 5 000 RUB Доступно
                            // 1 000 RUB ATM-1' gives card 1234 (exactly four digits here), amount
                            // 5 000, currencies RUB and RUB, and group 6 'ATM-1'. Group 6 holds
                            // only the first token and may be empty.
                            long  amount = parseAmount(m.group(3));
                            if (amount==0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(2));
                            // Cash withdrawal is a transfer from the card to its cash account
                            TransactionNotification transaction = parseResult.addDataSet().getOrCreate(TransactionNotification.class);
                            transaction.setDate(s.getReceivedAt().getTime());
                            transaction.setAmount(amount);
                            transaction.setCurrencyName(m.group(4));
                            transaction.setAccountCurrencyName(m.group(5));
                            transaction.setAccountName(k);
                            // For card name X the destination becomes 'X WITHDRAW'; this rule
                            // creates no ExpenseNotification, only the transfer.
                            transaction.setToAccountName(k+" WITHDRAW");
                            transaction.setComment(m.group(6));
                            return parseResult;
                        }),

                new MessagePattern("(UniCredit\\s)?(Карта|Karta)\\s([\\d]+)(\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2})?\\s(Покупка|Pokupka)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.?(\\s(Баланс|Balans):\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S)\\.)?\\s(Доступно|Dostupno):?\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S)(\\s(.*\\S))?.*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Purchase rule: in 'Karta 1234 <dd.MM.yyyy> <HH:mm> Pokupka 250.00
                            // RUB Dostupno: 750.00 RUB Shop name', group 5 is the date, 7 the
                            // amount, 8 the operation currency, 13 the available currency and 15
                            // the merchant. The date block and the Balans clause are optional
                            // groups that keep this numbering fixed.
                            long amount = parseAmount(m.group(7));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(3));
                            long d = s.getReceivedAt().getTime();
                            String datePart = m.group(5);
                            long expenseDate;
                            // Only the day is captured, and the HH:mm after it is matched but not
                            // kept. A dated purchase therefore gets parseDate's value for the date
                            // alone, while an undated one falls back to the receipt time.
                            if (datePart != null && !datePart.isEmpty()) {
                                expenseDate = parseDate("dd.MM.yyyy", datePart);
                            } else {
                                expenseDate = d;
                            }
                            ExpenseNotification expense = parseResult.addDataSet().getOrCreate(ExpenseNotification.class);
                            expense.setDate(expenseDate);
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(8));
                            expense.setAccountCurrencyName(m.group(13));
                            expense.setAccountName(k);

                            // Group 15 ends on a non-space character and is null when nothing
                            // follows the available currency; the expense then has no category or
                            // comment.
                            String deal = m.group(15);
                            if (deal != null && !deal.isEmpty()) {
                                expense.setCategoryName(m.group(15));
                                expense.setComment(m.group(15));
                            }
                            return parseResult;
                        }),

                new MessagePattern("(UniCredit\\s)?Карта\\s([\\d]+)\\sОперация\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\sДоступно\\s\\-?[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
                        MessagePattern.flattenNewlinesToSpaces(),
                        (m, s) -> {
                            // Generic operation rule: 'Карта 1234 Операция 300 RUB Доступно 700
                            // RUB' gives card 1234, amount 300 and both currencies. The data set
                            // below is filled like the transfer rule's, without a comment.
                            long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;

                            ParseResult parseResult = new ParseResult();
                            String k = withPrefix(m.group(2));
                            long d = s.getReceivedAt().getTime();
                            OperationDataHolder od = parseResult.addDataSet();
                            ExpenseNotification expense = od.getOrCreate(ExpenseNotification.class);
                            expense.setDate(d);
                            expense.setAmount(amount);
                            expense.setCurrencyName(m.group(4));
                            expense.setAccountCurrencyName(m.group(5));
                            expense.setAccountName(k);

                            IncomeNotification income = od.getOrCreate(IncomeNotification.class);
                            income.setDate(d);
                            income.setAmount(amount);
                            income.setCurrencyName(m.group(4));
                            income.setAccountCurrencyName(m.group(5));
                            income.setAccountName(k);

                            TransactionNotification transfer = od.getOrCreate(TransactionNotification.class);
                            transfer.setDate(d);
                            transfer.setAmount(amount);
                            transfer.setCurrencyName(m.group(4));
                            transfer.setAccountCurrencyName(m.group(5));
                            transfer.setAccountName(k);
                            return parseResult;
                        })
        };
    }

}
