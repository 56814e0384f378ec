/*
 * Recognises twelve OTP Bank SMS layouts, in Cyrillic and in Latin transliteration, and maps each
 * to expense, income or transaction notifications. Every rule first runs a chain of newline
 * flattening and space normalisation, then matches one pattern. It drops the message when the
 * parsed amount is zero, otherwise it fills the notifications of one data set, dated by the
 * message's received time. When a rule creates two notifications from the same holder, they
 * describe one operation from two sides, such as a transfer plus the expense or income it causes.
 * Cash withdrawals move money to a companion account named after the card with a " WITHDRAW"
 * suffix.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class OtpBankSmsParser extends AbstractTransactionParser {
    public OtpBankSmsParser() {
        super("OTPBank");
        setNames("OTP Bank");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[]{
                new MessagePattern(".{1,2}\\s-?([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})\\s(Списання\\sз карткового\\sрахунку)?\\s?([\\w\\s\\d]+)?.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // First pattern: one or two leading chars (a symbol outside the BMP
                            // takes two UTF-16 chars), then in group 1 an amount with an optional
                            // minus and a comma fraction. Group 2 is a currency symbol or
                            // three-letter code, group 3 an optional Списання з карткового рахунку
                            // phrase, and group 4 optional word characters. For "X -1 250,50 UAH
                            // Списання з карткового рахунку SHOP", group 1 is "1 250,50", group 2
                            // "UAH" and group 4 "SHOP".
                            final long amount = parseDecimal(m.group(1));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            // Here the account name is built from group 2, the token right after
                            // the amount.
                            expenseNotification.setAccountName(withPrefix(m.group(2)));
                            // Group 4 is optional, so it is null when nothing after the amount
                            // fits [\w\s\d]. Only a non-empty value becomes the comment and
                            // category.
                            if (m.group(4) != null && !m.group(4).isEmpty()) {
                                expenseNotification.setComment(m.group(4));
                                expenseNotification.setCategoryName(m.group(4));
                            }
                            return result;
                        }
                ),
                new MessagePattern("ОТП\\sБанк\\s+[\\d\\.\\/\\s:]+\\.\\s+Карта\\s(\\*\\d{4})\\s+покупка\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)(\\w{1,3}|\\S)\\.\\s+в\\s\"(.*)\"\\.\\s+Доступно\\s[\\d\\s]+\\.*\\d*(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Cyrillic purchase layout. Group 1 is the four-digit card tail with
                            // its asterisk, 2 the amount with an optional dot fraction, 3 the
                            // currency written right after the amount with no space, 4 the
                            // merchant inside quotes, 5 the currency of the Доступно balance. For
                            // "Карта *1234 покупка на сумму 99.90UAH. в "SHOP"." groups 1 to 4 are
                            // *1234, 99.90, UAH and SHOP.
                            final long amount = parseDecimal(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setAccountName(withPrefix(m.group(1)));
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(3));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            // Group 4 is captured by (.*) between quotes, so "" gives an empty
                            // string. The comment and category are set only when it has text.
                            if (m.group(4) != null && !m.group(4).isEmpty()) {
                                expenseNotification.setComment(m.group(4));
                                expenseNotification.setCategoryName(m.group(4));
                            }
                            return result;
                        }
                ),
                new MessagePattern("ОТП\\sБанк\\s+[\\d\\.\\/\\s:]+\\.\\s+Карта\\s(\\*\\d{4})\\s+cнятие\\sна\\sсумму\\s([\\d\\s]+\\.*\\d*)(\\w{1,3}|\\S)\\.\\s+в\\s(.*)\\.\\s+Доступно\\s[\\d\\s]+\\.*\\d*(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Cyrillic cash withdrawal, with the same group layout as the purchase
                            // rule except that the place after в is not quoted. It yields a single
                            // transaction from the card account to the same name plus " WITHDRAW",
                            // e.g. withPrefix("*1234") + " WITHDRAW".
                            final long amount = parseDecimal(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setAccountName(accountName);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(m.group(3));
                            transactionNotification.setAccountCurrencyName(m.group(5));
                            transactionNotification.setComment(m.group(4));
                            transactionNotification.setToAccountName(accountName + " WITHDRAW");
                            return result;
                        }
                ),
                new MessagePattern(".{1,2}\\s\\+?([\\d\\s]+\\,*\\d*)\\s(\\S|\\w{3})\\s+.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Broad credit layout: one or two leading chars, an amount with an
                            // optional plus in group 1, and a currency symbol or code in group 2
                            // followed by whitespace. The sign is optional here and in the first
                            // pattern, so an unsigned text such as "X 500 UAH SHOP" fits both.
                            final long amount = parseDecimal(m.group(1));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            // As in the first rule, the account name comes from the token after
                            // the amount.
                            final String accountName = withPrefix(m.group(2));
                            final OperationDataHolder holder = result.addDataSet();
                            final IncomeNotification incomeNotification = holder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(msg.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setAccountName(accountName);
                            // The transaction shares the holder with the income and names the
                            // account only as its target. No source account or currency is set.
                            final TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setToAccountName(accountName);
                            return result;
                        }
                ),
                new MessagePattern("[\\d\\/\\s:]+\\sSplata\\sza\\stovar\\.\\sKartka\\s(\\*\\d{4})\\.\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\sMisce:\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Latin purchase layout (Splata za tovar). Group 1 is the card tail, 2
                            // the amount, 3 its currency after a space, 4 the place after Misce:,
                            // 5 the currency after Dostupno:. Each field ends with a period, and
                            // the greedy (.*) for the place runs to the last ". Dostupno:" that
                            // lets the rest match.
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(3));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            expenseNotification.setAccountName(accountName);
                            expenseNotification.setComment(m.group(4));
                            expenseNotification.setCategoryName(m.group(4));
                            return result;
                        }
                ),
                new MessagePattern("([\\d/\\s:]+\\s)?Vytratna\\soperatsiya\\sabo\\sdogovirne\\sspysanya\\.\\sKartka\\s(\\*\\d{4})\\.\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\sMisce:\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Like the Splata za tovar rule, but the leading timestamp is optional
                            // and so is captured as group 1. This shifts the card, amount,
                            // currency, place and balance currency to groups 2 to 6. The place is
                            // kept only as the comment, and no category is set.
                            final long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(2));
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(4));
                            expenseNotification.setAccountCurrencyName(m.group(6));
                            expenseNotification.setAccountName(accountName);
                            expenseNotification.setComment(m.group(5));
                            return result;
                        }
                ),
                new MessagePattern("[\\d.\\s:]+\\s(Povernenia\\skoshtiv)\\sna\\s.*:\\sKartka\\s(\\*\\d+)\\.\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s([^\\s\\.]{1,3})\\.\\s+Dostupnyi\\szalyshok:\\s[\\d\\s]+\\.*\\d*\\s([^\\s\\.]{1,3})\\s+.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Refund layout. Group 1 is the Povernenia koshtiv phrase itself, 2 a
                            // card tail of any length, 3 the amount. Groups 4 and 5 are currencies
                            // of up to three chars that are neither whitespace nor periods, which
                            // leaves the following period to the pattern. The balance currency
                            // must be followed by whitespace, so a text ending right after it does
                            // not match.
                            final long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(2));
                            final IncomeNotification incomeNotification = result.addDataSet().getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(msg.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(m.group(4));
                            incomeNotification.setAccountCurrencyName(m.group(5));
                            incomeNotification.setAccountName(accountName);
                            // The fixed phrase serves as both the category and the comment of the
                            // income.
                            incomeNotification.setCategoryName(m.group(1));
                            incomeNotification.setComment(m.group(1));
                            return result;
                        }
                ),
                new MessagePattern("Карта\\s(\\*\\d{4})\\sпокупка\\s([\\d\\s]+\\.*\\d*)(\\w{1,3}|\\S)\\.\\s(.*)\\.\\sДоступно\\s[\\d\\s]+\\.*\\d*(\\w{1,3}|\\S)\\..*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Short Cyrillic purchase without the bank name or timestamp. It has a
                            // card tail, an amount with the currency joined to it, the place up to
                            // ". Доступно", and a balance currency that must be followed by a
                            // period.
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final ExpenseNotification expenseNotification = result.addDataSet().getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(3));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            expenseNotification.setAccountName(accountName);
                            expenseNotification.setComment(m.group(4));
                            expenseNotification.setCategoryName(m.group(4));
                            return result;
                        }
                ),
                new MessagePattern("[\\d\\/\\s:]+\\s+Otrymannya\\s+gotivky\\s+v\\s+ATM\\.\\s+Kartka\\s+(\\*\\d{4})\\.\\s+Suma:\\s+([\\d\\s]+\\.*\\d*)\\s+(\\w{1,3}|\\S)\\.\\s+Misce:\\s+(.*)\\.\\s+Dostupno:\\s+[\\d\\s]+\\.*\\d*\\s+(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.normalizeSpaces(), MessagePattern.flattenNewlinesToSpaces()})),
                        (m, msg) -> {
                            // Latin ATM withdrawal, with the Splata za tovar group layout but \s+
                            // between all tokens. Here the chain runs normalizeSpaces before
                            // flattenNewlinesToSpaces, and the looser whitespace keeps the pattern
                            // matching if runs of spaces remain. The result is one transaction to
                            // the card name plus " WITHDRAW".
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final TransactionNotification transactionNotification = result.addDataSet().getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(m.group(3));
                            transactionNotification.setAccountCurrencyName(m.group(5));
                            transactionNotification.setAccountName(accountName);
                            transactionNotification.setComment(m.group(4));
                            transactionNotification.setToAccountName(accountName + " WITHDRAW");
                            return result;
                        }
                ),
                new MessagePattern("[\\d\\/\\s:]+\\s(Popovnennya\\s+kartky\\.\\sKartka|Zarahuvannia\\sC\\dC\\sperekazu\\skoshtiv\\s+na\\skartky:)\\s(\\*\\d{4})\\.?\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.?\\sMisce:\\s(.*?)\\.?\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.normalizeSpaces(), MessagePattern.flattenNewlinesToSpaces()})),
                        (m, msg) -> {
                            // Card top-up or incoming C2C transfer. Group 1 is either lead phrase,
                            // 2 the card tail, 3 the amount, 4 its currency, 5 the place, 6 the
                            // balance currency. The place is lazy, so a trailing period before
                            // Dostupno: falls to \.?. The periods after the card and the currency
                            // are optional so that both phrasings fit.
                            final long amount = parseAmount(m.group(3));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(2));
                            // This holds group 5, the place, not a currency. It becomes part of
                            // the source account name.
                            final String toAccountCurrency = m.group(5);
                            final OperationDataHolder holder = result.addDataSet();
                            final TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(m.group(4));
                            transactionNotification.setAccountCurrencyName(m.group(6));
                            // The source account is the card name joined with the place, e.g.
                            // withPrefix("*1234") + " TERMINAL", and the target is the card
                            // itself. The top-up therefore appears as a move into the card.
                            transactionNotification.setAccountName(accountName + " " + toAccountCurrency);
                            transactionNotification.setComment(toAccountCurrency);
                            transactionNotification.setToAccountName(accountName);
                            final IncomeNotification incomeNotification = holder.getOrCreate(IncomeNotification.class);
                            incomeNotification.setDate(msg.getReceivedAt().getTime());
                            incomeNotification.setAmount(amount);
                            incomeNotification.setCurrencyName(m.group(4));
                            incomeNotification.setAccountCurrencyName(m.group(6));
                            incomeNotification.setAccountName(accountName);
                            incomeNotification.setComment(m.group(5));
                            // The income takes the same composite name as its category, which ties
                            // it to the transaction's source account.
                            incomeNotification.setCategoryName(accountName + " " + toAccountCurrency);

                            return result;
                        }
                ),
                new MessagePattern("[\\d\\/\\s:]+\\sSpysannia\\sC\\dC\\sperekazu\\skoshtiv\\sz\\skartky:\\s(\\*\\d{4})\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\sMisce:\\s(.*[^.])\\.?\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S)\\s*.*\\s*.*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Outgoing C2C transfer: there is no period after the card tail or the
                            // currency. The place (.*[^.]) must end with a non-period char, which
                            // keeps the optional period before Dostupno: outside group 4. The rule
                            // yields a transaction from the card, with the place only as its
                            // comment and no target account, plus an expense of the same amount in
                            // the same holder.
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final String toAccountName = m.group(4);
                            final OperationDataHolder holder = result.addDataSet();
                            final TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(m.group(3));
                            transactionNotification.setAccountCurrencyName(m.group(5));
                            transactionNotification.setAccountName(accountName);
                            transactionNotification.setComment(toAccountName);

                            final ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(3));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            expenseNotification.setAccountName(accountName);
                            expenseNotification.setComment(m.group(4));
                            return result;
                        }
                ),
                new MessagePattern("[\\d\\/\\s:]+\\sSplata\\sz\\svydacheiu\\shotivky\\.\\sKartka\\s(\\*\\d{4})\\.\\sSuma:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{1,3}|\\S)\\.\\sMisce:\\s(.*)\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{1,3}|\\S).*",
                        MessagePattern.chain(Arrays.asList(new Function[]{MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
                        (m, msg) -> {
                            // Purchase with cash-out (Splata z vydacheiu hotivky). It uses the
                            // Splata za tovar layout but builds the same transaction-plus-expense
                            // pair as the outgoing C2C rule, both on the card account with the
                            // place as the comment.
                            final long amount = parseAmount(m.group(2));
                            if (amount == 0) return null;
                            final ParseResult result = new ParseResult();
                            final String accountName = withPrefix(m.group(1));
                            final String toAccountName = m.group(4);
                            final OperationDataHolder holder = result.addDataSet();
                            final TransactionNotification transactionNotification = holder.getOrCreate(TransactionNotification.class);
                            transactionNotification.setDate(msg.getReceivedAt().getTime());
                            transactionNotification.setAmount(amount);
                            transactionNotification.setCurrencyName(m.group(3));
                            transactionNotification.setAccountCurrencyName(m.group(5));
                            transactionNotification.setAccountName(accountName);
                            transactionNotification.setComment(toAccountName);

                            final ExpenseNotification expenseNotification = holder.getOrCreate(ExpenseNotification.class);
                            expenseNotification.setDate(msg.getReceivedAt().getTime());
                            expenseNotification.setAmount(amount);
                            expenseNotification.setCurrencyName(m.group(3));
                            expenseNotification.setAccountCurrencyName(m.group(5));
                            expenseNotification.setAccountName(accountName);
                            expenseNotification.setComment(m.group(4));
                            return result;
                        }
                )
        };
    }
}
