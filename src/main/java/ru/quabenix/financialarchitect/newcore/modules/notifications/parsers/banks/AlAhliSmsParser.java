/*
 * Turns bank SMS texts into notification objects through four regex rules that createRules hands
 * to the superclass. Each rule pairs a pattern with a chain of two text preprocessors and a
 * lambda. The lambda reads capture groups from the match and data from the incoming notification,
 * returns null when the parsed amount is zero, and otherwise fills one data set of a new
 * ParseResult. The two incoming rules record both an income and a transfer in that one data set,
 * while the two outgoing rules record a single expense. The message's own timestamp is matched but
 * never captured, so dates always come from the notification's receipt time.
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

public class AlAhliSmsParser extends AbstractTransactionParser {

    public AlAhliSmsParser() {
        super("SNB-AlAhli");
        setNames("SNB-AlAhli");
    }

    @Override
    protected MessagePattern[] createRules() {
        // Every keyword in these patterns is written as a doubled backslash followed by u and hex
        // digits, which as a regex matches a literal backslash and those characters, not the
        // characters themselves. So the patterns match only input that carries such sequences as
        // plain text, such as the output of escapeNonLatin in each chain.
        return new MessagePattern[]{
            // incoming, currency before amount
            new MessagePattern("\\\\u62d\\\\u648\\\\u627\\\\u644\\\\u629\\s\\\\u648\\\\u627\\\\u631\\\\u62f\\\\u629\\s\\\\u645\\\\u62d\\\\u644\\\\u64a\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a\\s(\\w{3})\\s([\\d,]+\\.*\\d+)\\s+\\\\.*\\s+\\*(\\d+)\\s+\\\\u625\\\\u644\\\\u649\\s([\\d\\*]+)\\s+.*\\s+\\\\u641\\\\u64a\\s[\\/\\d-\\s:]+.*",
                    MessagePattern.chain(Arrays.asList(new Function[]{
                        MessagePattern.escapeNonLatin(),
                        MessagePattern.flattenNewlinesToDoubleSpaces()})),
                (block, notification) -> {
                    // Group 2 is the amount and group 1 the three-letter currency before it. The
                    // amount pattern [\d,]+\.*\d+ splits 1,250.00 into 1,250, the dot and 00. A
                    // zero from parseAmount ends the rule with null, before any ParseResult is
                    // built.
                    final long amount = parseAmount(block.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    final ParseResult res = new ParseResult();

                    // Group 4, a run of digits and asterisks, becomes the account name through
                    // withPrefix. Group 3, the digits after a literal asterisk, is kept raw as a
                    // number suffix.
                    final String fromAccName = withPrefix( block.group(4));
                    final String fromAccNum = block.group(3);

                    {
                        // Both records below come from the same data set, so this single operation
                        // carries an income view and a transfer view.
                        final OperationDataHolder op = res.addDataSet();

                        {
                            final IncomeNotification inc = op.getOrCreate(IncomeNotification.class);
                            inc.setDate(notification.getReceivedAt().getTime());
                            inc.setAmount(amount);
                            inc.setAccountName(fromAccName);
                            inc.setCurrencyName(block.group(1));
                            // The account currency is fixed at SAR while the operation currency
                            // comes from group 1, so the two may differ.
                            inc.setAccountCurrencyName("SAR");
                            // The category joins the prefixed name, a space and group 3. For
                            // example, groups 4 = 123* and 3 = 4567 give withPrefix("123*") + "
                            // 4567".
                            inc.setCategoryName(fromAccName + " " + fromAccNum);
                        }

                        {
                            final TransactionNotification transfer = op.getOrCreate(TransactionNotification.class);
                            transfer.setDate(notification.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            // The transfer runs from the combined name-and-number string into the
                            // plain prefixed name, mirroring the income's category and account.
                            transfer.setToAccountName(fromAccName);
                            transfer.setCurrencyName(block.group(1));
                            transfer.setAccountCurrencyName("SAR");
                            transfer.setAccountName(fromAccName + " " + fromAccNum);
                        }
                    }

                    return res;
                }
            ), // incoming, amount before currency
            new MessagePattern("\\\\u62d\\\\u648\\\\u627\\\\u644\\\\u629\\s\\\\u648\\\\u627\\\\u631\\\\u62f\\\\u629\\s\\\\u62f\\\\u627\\\\u62e\\\\u644\\\\u64a\\\\u629\\s+\\\\u645\\\\u628\\\\u644\\\\u63a\\s([\\d,]+\\.*\\d+)\\s(\\w{3})\\s+.*\\s+\\\\u645\\\\u646\\s([\\d\\*]+)\\s+\\\\u625\\\\u644\\\\u649\\s([\\d\\*]+)\\s+\\\\u641\\\\u64a[\\/\\d-\\s:]+.*",
                    MessagePattern.chain(Arrays.asList(new Function[]{
                        MessagePattern.escapeNonLatin(),
                        MessagePattern.flattenNewlinesToDoubleSpaces()})),
                (block, notification) -> {
                    // Here group 1 is the amount and group 2 the currency, the reverse of the
                    // first rule. Groups 3 and 4 are two digit-and-asterisk tokens, and the
                    // mapping below is otherwise identical.
                    final long amount = parseAmount(block.group(1));
                    if (amount == 0) {
                        return null;
                    }

                    final ParseResult res = new ParseResult();

                    final String fromAccName = withPrefix( block.group(4));
                    final String fromAccNum = block.group(3);

                    {
                        final OperationDataHolder op = res.addDataSet();

                        {
                            final IncomeNotification inc = op.getOrCreate(IncomeNotification.class);
                            inc.setDate(notification.getReceivedAt().getTime());
                            inc.setAmount(amount);
                            inc.setAccountName(fromAccName);
                            inc.setCurrencyName(block.group(2));
                            inc.setAccountCurrencyName("SAR");
                            inc.setCategoryName(fromAccName + " " + fromAccNum);
                        }

                        {
                            final TransactionNotification transfer = op.getOrCreate(TransactionNotification.class);
                            transfer.setDate(notification.getReceivedAt().getTime());
                            transfer.setAmount(amount);
                            transfer.setToAccountName(fromAccName);
                            transfer.setCurrencyName(block.group(2));
                            transfer.setAccountCurrencyName("SAR");
                            transfer.setAccountName(fromAccName + " " + fromAccNum);
                        }
                    }

                    return res;
                }
            ), // outgoing, account currency is SAR
            new MessagePattern("\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s\\\\u627\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629\\s\\\\u62a\\\\u633\\\\u62f\\\\u64a\\\\u62f\\s+\\\\u645\\\\u628\\\\u644\\\\u63a\\s([\\d,]+\\.*\\d+)(\\w{3})\\s+\\\\u62d\\\\u633\\\\u627\\\\u628([\\d\\*]+)\\s+\\\\u641\\\\u64a[\\/\\d-\\s:]+.*",
                    MessagePattern.chain(Arrays.asList(new Function[]{
                        MessagePattern.escapeNonLatin(),
                        MessagePattern.flattenNewlinesToDoubleSpaces()})),
                (block, notification) -> {
                    // The currency in group 2 follows the amount with no space between them, and
                    // group 3, the account token, follows its keyword directly.
                    final long amount = parseAmount(block.group(1));
                    if (amount == 0) {
                        return null;
                    }

                    final ParseResult res = new ParseResult();

                    final String fromAccName = withPrefix( block.group(3));

                    {
                        // A single expense with no category is the whole result. Its account
                        // currency is fixed at SAR, as in the incoming rules.
                        final ExpenseNotification exp = res.addDataSet().getOrCreate(ExpenseNotification.class);
                        exp.setDate(notification.getReceivedAt().getTime());
                        exp.setAmount(amount);
                        exp.setAccountName(fromAccName);
                        exp.setCurrencyName(block.group(2));
                        exp.setAccountCurrencyName("SAR");
                    }

                    return res;
                }
            ), // outgoing, account currency taken from the message
            new MessagePattern("\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s\\\\u625\\\\u626\\\\u62a\\\\u645\\\\u627\\\\u646\\\\u64a\\\\u629\\s\\\\u62a\\\\u623\\\\u643\\\\u64a\\\\u62f\\s\\\\u633\\\\u62f\\\\u627\\\\u62f\\s+\\\\u628\\\\u637\\\\u627\\\\u642\\\\u629\\s(\\d+)\\*\\s+\\\\u645\\\\u628\\\\u644\\\\u63a\\s([\\d,]+\\.*\\d+)\\s(\\w{3})\\s+\\\\u641\\\\u64a[\\/\\d-\\s:]+\\s+\\\\u627\\\\u644\\\\u635\\\\u631\\\\u641\\s\\\\u627\\\\u644\\\\u645\\\\u62a\\\\u628\\\\u642\\\\u64a\\s[\\d,]+\\.*\\d+\\s(\\w{3}).*",
                    MessagePattern.chain(Arrays.asList(new Function[]{
                        MessagePattern.escapeNonLatin(),
                        MessagePattern.flattenNewlinesToDoubleSpaces()})),
                (block, notification) -> {
                    // Group 1 is the digits before a literal asterisk and group 2 the amount, with
                    // group 3 as its currency. A second amount later in the text is matched but
                    // not captured, and only its currency, group 4, is kept.
                    final long amount = parseAmount(block.group(2));
                    if (amount == 0) {
                        return null;
                    }

                    final ParseResult res = new ParseResult();

                    final String fromAccName = withPrefix( block.group(1));

                    {
                        final ExpenseNotification exp = res.addDataSet().getOrCreate(ExpenseNotification.class);
                        exp.setDate(notification.getReceivedAt().getTime());
                        exp.setAmount(amount);
                        exp.setAccountName(fromAccName);
                        exp.setCurrencyName(block.group(3));
                        // Unlike the other outgoing rule, the account currency comes from the
                        // message. An amount in one currency can thus be booked to an account kept
                        // in another.
                        exp.setAccountCurrencyName(block.group(4));
                    }

                    return res;
                }
            ),
        };
    }
}
