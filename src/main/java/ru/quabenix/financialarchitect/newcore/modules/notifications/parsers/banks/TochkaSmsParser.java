/*
 * Turns card and account SMS texts into notification objects through six regex rules returned by
 * createRules. Every rule flattens newlines to spaces before matching, and the last four also
 * chain normalizeSpaces. Each lambda reads capture groups, returns null when parseDecimal gives
 * zero, and otherwise fills one data set of a new ParseResult. Purchases become a single expense.
 * Deposits into a Копилка or Сейф, or into an account, become an income plus a transfer. A debit
 * to a payee becomes an expense plus a transfer, and a card transfer becomes a bare transfer.
 * Dates always come from the notification's receipt time, never from the message text.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class TochkaSmsParser extends AbstractTransactionParser {

    public TochkaSmsParser() {
        super("BankTochka");
        setNames("BankTochka");
        // Besides the sender name, a package-style identifier is registered through setCategories.
        setCategories("ru.zhuck.webapp");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Each entry pairs a regex, a preprocessor or preprocessor chain for the text, and a
        // lambda from match and notification to a ParseResult or null. The keywords appear
        // literally here, not in escaped form.
        return new MessagePattern[]{
            // базовый
            new MessagePattern("Покупка:\\s([\\d\\s\\.]+)\\s(\\w{3})\\sв\\s(.*)\\.\\sКарта\\s(\\*\\d{4})\\.\\sОстаток\\s[\\d\\s\\.]+\\s(\\w{3}).*",
                // flattenNewlinesToSpaces
                MessagePattern.flattenNewlinesToSpaces(),
                (block, notification) -> {
                    // Group 1 may hold spaces and dots. For example, "Покупка: 1 250.00 RUB в
                    // SHOP. Карта *1234. Остаток 10 000.00 RUB" gives group 1 = 1 250.00, group 2
                    // = RUB, group 3 = SHOP, group 4 = *1234 and group 5 = RUB. After
                    // backtracking, the greedy amount gives up its trailing space to \s.
                    final long amount = parseDecimal(block.group(1));
                    if (amount == 0) {
                        return null;
                    }
                    // The card mask, such as *1234, becomes the account through withPrefix.
                    final String toAccName = withPrefix( block.group(4));

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();

                        {
                            final ExpenseNotification exp = op.getOrCreate(ExpenseNotification.class);
                            exp.setDate(notification.getReceivedAt().getTime());
                            exp.setAmount(amount);
                            exp.setAccountName(toAccName);
                            exp.setCurrencyName(block.group(2));
                            // The balance amount is matched but not captured. Only its currency,
                            // group 5, becomes the account currency, while group 2 is the purchase
                            // currency.
                            exp.setAccountCurrencyName(block.group(5));
                            // The merchant group is a greedy (.*), so it runs to the last ".
                            // Карта" in the text. The same merchant text serves as both category
                            // and comment.
                            exp.setCategoryName(block.group(3));
                            exp.setComment(block.group(3));
                        }
                    }
                    return res;
                }),
            // с произвольным текстом перед сообщением
            new MessagePattern(".*\\s" + "Покупка:\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sв\\s(.*)\\.\\sКарта\\s(\\*\\d{4})\\.\\sОстаток\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
                // flattenNewlinesToSpaces
                MessagePattern.flattenNewlinesToSpaces(),
                (block, notification) -> {
                    // The leading .*\s lets any text that ends in whitespace precede the purchase
                    // keyword. The amount may have spaces and an optional dot part. \S{1,3}
                    // accepts one to three non-space characters, wider than the exactly three word
                    // characters the first rule requires.
                    final long amount = parseDecimal(block.group(1));
                    if (amount == 0) {
                        return null;
                    }
                    final String toAccName = withPrefix( block.group(4));

                    final String purpose = block.group(3);

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();

                        {
                            final ExpenseNotification exp = op.getOrCreate(ExpenseNotification.class);
                            exp.setDate(notification.getReceivedAt().getTime());
                            exp.setAmount(amount);
                            exp.setAccountName(toAccName);
                            exp.setCurrencyName(block.group(2));
                            exp.setAccountCurrencyName(block.group(5));
                            exp.setCategoryName(purpose);
                            exp.setComment(block.group(3));
                        }
                    }
                    return res;
                }),
            // получено
            new MessagePattern("(.*)\\s+(Копилка|Сейф)\\sпополнена?\\sна\\s(\\d+\\.*\\d*)\\s(\\w{3})\\.\\sОстаток:\\s\\d+\\.*\\d*\\s(\\w{3}).*",
                // flattenNewlinesToSpaces
                MessagePattern.flattenNewlinesToSpaces(),
                (block, notification) -> {
                    // This amount allows only digits with an optional dot part and no spaces. The
                    // word пополнена? matches both пополнен and пополнена.
                    final long amount = parseDecimal(block.group(3));
                    if (amount == 0) {
                        return null;
                    }

                    // Everything before the Копилка or Сейф word is taken raw as the account name.
                    // The word itself goes through withPrefix to name the category, while its raw
                    // form becomes the comment.
                    final String toAccName = block.group(1);
                    final String categoryName = withPrefix( block.group(2));

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();

                        {
                            final IncomeNotification inc = op.getOrCreate(IncomeNotification.class);
                            inc.setDate(notification.getReceivedAt().getTime());
                            inc.setAmount(amount);
                            inc.setAccountName(toAccName);
                            inc.setCurrencyName(block.group(4));
                            inc.setAccountCurrencyName(block.group(5));
                            inc.setCategoryName(categoryName);
                            inc.setComment(block.group(2));
                        }

                        {
                            // The transfer runs from the group 1 account into the prefixed Копилка
                            // or Сейф name, recorded in the same data set as the income.
                            final TransactionNotification trans = op.getOrCreate(TransactionNotification.class);
                            trans.setDate(notification.getReceivedAt().getTime());
                            trans.setAmount(amount);
                            trans.setAccountName(toAccName);
                            trans.setCurrencyName(block.group(4));
                            trans.setAccountCurrencyName(block.group(5));
                            trans.setToAccountName(categoryName);
                            trans.setComment(block.group(2));
                        }
                    }

                    return res;
                }),
            // поступление на счёт
            new MessagePattern("(.*)\\s*На\\s+счёт\\s+.*\\s+(\\d+)\\s+пришло\\s+([\\d\\.]+)\\s+(\\w+)\\s+от\\s+([\\\"\\(\\)\\-\\w\\sа-яА-Я\\.]*[^\\.])\\.\\s+(Сейчас\\s+на\\s+счёте|Остаток)\\s+[\\d\\.]+\\s+(\\w+).*",
                MessagePattern.chain(Arrays.asList(new Function[]{
                    MessagePattern.flattenNewlinesToSpaces(),
                    MessagePattern.normalizeSpaces()})),
                (block, notification) -> {
                    // Group 3 is the amount and group 4 its currency. Group 2, the digit run just
                    // before пришло, becomes the account through withPrefix.
                    final long amount = parseDecimal(block.group(3));
                    if (amount == 0) {
                        return null;
                    }

                    final String toAccName = withPrefix( block.group(2));
                    // Group 5 is the sender. Its last character must not be a dot, so the
                    // sentence-ending dot stays outside it. Group 6 only allows either balance
                    // phrasing and is never read, and group 7 is the account currency.
                    final String purpose = block.group(5);

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();
                        {
                            final IncomeNotification inc = op.getOrCreate(IncomeNotification.class);
                            inc.setDate(notification.getReceivedAt().getTime());
                            inc.setAmount(amount);
                            inc.setAccountName(toAccName);
                            inc.setCurrencyName(block.group(4));
                            inc.setAccountCurrencyName(block.group(7));
                            inc.setCategoryName(purpose);
                            inc.setComment(block.group(5));
                        }

                        {
                            // Direction is reversed against the Копилка and Сейф rule. Here the
                            // sender is the source and the prefixed account the destination.
                            final TransactionNotification trans = op.getOrCreate(TransactionNotification.class);
                            trans.setDate(notification.getReceivedAt().getTime());
                            trans.setAmount(amount);
                            trans.setToAccountName(toAccName);
                            trans.setCurrencyName(block.group(4));
                            trans.setAccountCurrencyName(block.group(7));
                            trans.setAccountName(purpose);
                            trans.setComment(block.group(5));
                        }
                    }

                    return res;
                }),
            // списание со счёта в пользу получателя
            new MessagePattern("(.*)\\s+Проведено\\s(\\d+\\.*\\d*)\\s(\\w{3})\\sсо\\sсчёта\\s(.*)\\sв\\sпользу\\s([\\\"\\(\\)\\-\\w\\sа-яА-Я\\.]*?[^\\.\\s])\\s*(\\(.*\\))?,\\sостаток\\s\\d+\\.*\\d*\\s(\\w{3}).*",
                MessagePattern.chain(Arrays.asList(new Function[]{
                    MessagePattern.flattenNewlinesToSpaces(),
                    MessagePattern.normalizeSpaces()})),
                (block, notification) -> {
                    // The payee group is lazy and must end in a character that is neither a dot
                    // nor a space, so it stops before an optional parenthesised part. For "в
                    // пользу Payee (note), остаток" this gives group 5 = Payee and group 6 =
                    // (note), which is never read.
                    final long amount = parseDecimal(block.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    // Group 4, the account text between со счёта and в пользу, is used raw without
                    // withPrefix.
                    final String toAccName = block.group(4);
                    final String purpose = block.group(5);

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();
                        {
                            final ExpenseNotification exp = op.getOrCreate(ExpenseNotification.class);
                            exp.setDate(notification.getReceivedAt().getTime());
                            exp.setAmount(amount);
                            exp.setAccountName(toAccName);
                            exp.setCurrencyName(block.group(3));
                            exp.setAccountCurrencyName(block.group(7));
                            exp.setCategoryName(purpose);
                            exp.setComment(block.group(5));
                        }

                        {
                            // The transfer goes from that account to the payee and sits in the
                            // same data set as the expense.
                            final TransactionNotification trans = op.getOrCreate(TransactionNotification.class);
                            trans.setDate(notification.getReceivedAt().getTime());
                            trans.setAmount(amount);
                            trans.setAccountName(toAccName);
                            trans.setCurrencyName(block.group(3));
                            trans.setAccountCurrencyName(block.group(7));
                            trans.setToAccountName(purpose);
                            trans.setComment(block.group(5));
                        }
                    }

                    return res;
                }),
            // перевод на карту
            new MessagePattern("Успешный\\sперевод\\s([\\s\\d\\.]+)\\s(\\S{1,3})\\sотправлены\\sна\\sкарту\\s(\\*\\d{4})\\s.*",
                MessagePattern.chain(Arrays.asList(new Function[]{
                    MessagePattern.flattenNewlinesToSpaces(),
                    MessagePattern.normalizeSpaces()})),
                (block, notification) -> {
                    // The amount may contain spaces and dots, \S{1,3} takes the currency mark, and
                    // group 3 is a card mask such as *1234.
                    final long amount = parseDecimal(block.group(1));
                    if (amount == 0) {
                        return null;
                    }
                    final String toAccName = withPrefix( block.group(3));

                    final ParseResult res = new ParseResult();
                    {
                        final OperationDataHolder op = res.addDataSet();
                        {
                            // Only the date, the amount and the prefixed card as destination are
                            // set on this transfer. The rule creates no expense or income.
                            final TransactionNotification trans = op.getOrCreate(TransactionNotification.class);
                            trans.setDate(notification.getReceivedAt().getTime());
                            trans.setAmount(amount);
                            trans.setToAccountName(toAccName);
                        }
                    }

                    return res;
                })
        };
    }
}
