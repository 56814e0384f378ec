/*
 * Turns MTSBANK notification text, written in Latin transliteration or in Russian, into JSON
 * operation records. The constructor registers nine handlers. Each runs one pattern with matches()
 * on the raw text, rejects a zero amount, and returns null for a non-match or any exception. Dates
 * come from one of three places: a dd.MM in the text plus DateUtils.yearOf and the time, a full
 * dd.MM.yyyy HH:mm in the text, or the message timestamp when the text has none. The overridden
 * parseAmount lets every amount and balance here use a decimal comma.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;

public class MtsBankSmsParser extends RuleProvider {
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Groups: 1 an optional "EG " prefix, 2 card "*1234", 3 day.month "05.03", 4 time, 5 merchant,
     * 6 amount, 7 currency, 8 the word Ostatok or Limit, 9 the figure after it, 10 its currency.
     * Group 5 stops at the first '>'; without one it runs as far as the rest still matches. For
     * example, "Oplata *1234; 05.03 09:15; SHOP; 150,00 XXX; Ostatok: 1 000,00 XXX" gives "SHOP".
     */
    private final Pattern expensePattern =
            Pattern.compile("Oplata (EG )?(\\*\\d{4}); (\\d{2}\\.\\d{2}) (\\d{2}:\\d{2}); ([^>]*).*; ([\\d\\s]+,*\\d*) (\\w{3}); (Ostatok|Limit): ([\\d\\s]+,*\\d*) (\\w{3}).*");
    /**
     * This is the Russian counterpart of expensePattern. Any two capital Latin letters may come
     * before the card, only Остаток is accepted, and the groups after 7 shift down by one: 8 is
     * the balance and 9 its currency. The \\w{3} is ASCII-only, so the currency must be a Latin
     * code.
     */
    private final Pattern expenseRussianPattern =
            Pattern.compile("Оплата ([A-Z]{2} )?(\\*\\d{4}); (\\d{2}\\.\\d{2}) (\\d{2}:\\d{2}); ([^>]*).*; ([\\d\\s]+,*\\d*) (\\w{3}); Остаток: ([\\d\\s]+,*\\d*) (\\w{3}).*");
    /**
     * Group 1 is a full "dd.MM.yyyy HH:mm" that dateFormat reads directly. Group 2 is the total,
     * whose character class takes both points and commas, and a whitespace must follow it.
     */
    private final Pattern totalPattern = Pattern.compile(".*\\sот\\s(\\d\\d\\.\\d\\d\\.\\d{4}\\s\\d\\d:\\d\\d)\\.\\sИтого\\s([\\d\\.,]+)\\s.*");

    /**
     * Group 1 is the payee address, taken greedily up to the last space before the card. Group 3
     * already holds the year, so no yearOf step is needed.
     */
    private final Pattern addressExpensePattern = Pattern.compile("Oplata\\sv\\sadres\\s(.*)\\s(\\*\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4}\\s\\d{2}:\\d{2})\\s([\\d\\s]+,*\\d*)\\s(\\w{3});.*");
    /**
     * Group 1 captures the fixed phrase itself so the handler can reuse it as the comment. Groups
     * 5 and 6 are the remaining minimum payment and its currency. The amount uses a decimal comma,
     * and a period must follow the second currency.
     */
    private final Pattern debtRepaymentPattern =
            Pattern.compile("(Погашение\\sзадолженности)\\s([\\d\\s]+,*\\d*)\\s(\\w{3})\\sпо\\sкарте\\s(\\*\\d{4})\\.\\sОстаток\\sмин\\.\\sплатежа\\s([\\d\\s]+,*\\d*)\\s(\\w{3})\\..*");
    /**
     * This differs from debtRepaymentPattern only in taking a decimal point and in not requiring
     * the closing period.
     */
    private final Pattern debtRepaymentPatternAlt =
            Pattern.compile("(Погашение\\sзадолженности)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sпо\\sкарте\\s(\\*\\d{4})\\.\\sОстаток\\sмин\\.\\sплатежа\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}).*");
    /**
     * Groups: 1 the phrase, 2 amount with a decimal point, 3 currency, 4 what the fee is for, 5
     * card. Group 4 runs greedily up to the last " по карте *dddd.".
     */
    private final Pattern commissionPattern = Pattern.compile("(Списание\\sкомиссии)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sза\\s(.*)\\sпо\\sкарте\\s(\\*\\d{4})\\..*");
    /**
     * This text has no date. Groups are 1 card, 2 amount, 3 currency, 4 balance, 5 balance
     * currency.
     */
    private final Pattern incomePattern = Pattern.compile("Prihod po schetu karty (\\*\\d{4}); ([\\d\\s]+,*\\d*) (\\w{3}); Ostatok: ([\\d\\s]+,*\\d*) (\\w{3}).*");
    /**
     * This has the layout of expensePattern without the optional prefix: 1 card, 2 day.month, 3
     * time, 4 name, 5 amount, 6 currency, 7 label, 8 balance, 9 its currency.
     */
    private final Pattern transferPattern = Pattern.compile("Perevod\\sna\\skartu\\s(\\*\\d{4});\\s(\\d{2}\\.\\d{2})\\s(\\d{2}:\\d{2});\\s([^>]*).*;\\s([\\d\\s]+,*\\d*)\\s(\\w{3});\\s(Ostatok|Limit):\\s([\\d\\s]+,*\\d*) (\\w{3}).*");

    public MtsBankSmsParser() {
        super("MTSBANK");
        handlers.put("expense", details -> parseExpense(details));
        handlers.put("expense2", details -> parseExpenseToAddress(details));
        handlers.put("expense3", details -> parseDebtRepayment(details));
        handlers.put("expense4", details -> parseDebtRepaymentAlt(details));
        handlers.put("expense5", details -> parseCommissionCharge(details));
        handlers.put("expense6", details -> parseExpenseWithBalance(details));
        handlers.put("expense7", details -> parseTotalNotice(details));
        handlers.put("incomeTransfer", details -> parseIncomeTransfer(details));
        handlers.put("incomeTransfer2", details -> parseIncomeTransferAlt(details));
    }

    private JSONObject parseExpense(MessageDetails details) {
        try {
            // None of these handlers normalizes line breaks, so . and the literal spaces fail on
            // multi-line text.
            Matcher m = expensePattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(6));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(3) + "." + DateUtils.yearOf(m.group(3)) + " " + m.group(4);
                // "05.03", ".", the year, " " and "09:15" join into a string that
                // dateFormat reads as dd.MM.yyyy HH:mm.
                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(7));
                // Whether the label reads Ostatok or Limit, the number after it is stored as
                // accountBalance.
                result.put("accountBalance", parseAmount(m.group(9)));
                result.put("accountName", withSourcePrefix(m.group(2)));
                result.put("accountCurrencyName", m.group(10));
                result.put("categoryName", m.group(5));
                result.put("comment", m.group(5));


                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }


    private JSONObject parseExpenseToAddress(MessageDetails details) {
        try {
            Matcher m = addressExpensePattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(4));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                // The text already gives a full date and time; SimpleDateFormat's default leniency
                // rolls an impossible day forward instead of failing.
                result.put("date", dateFormat.parse(m.group(3)).getTime());
                result.put("amount", amount);
                result.put("accountName", withSourcePrefix(m.group(2)));
                result.put("categoryName", m.group(1));
                result.put("comment", m.group(1));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseDebtRepayment(MessageDetails details) {
        try {
            Matcher m = debtRepaymentPattern.matcher(details.getText());
            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                String accountCardNumber = m.group(4);
                String accountName = withSourcePrefix(accountCardNumber);
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                String comment = m.group(1);
                // The repayment text has no date, so the message timestamp is used.
                result.put("date", details.getTimestamp().getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(3));
                // This currency comes from group 6, the currency of the remaining minimum payment,
                // not the one next to the repaid amount.
                result.put("accountCurrencyName", m.group(6));
                result.put("accountName", accountName);
                // The category joins the prefixed card name, a space and the phrase "Погашение
                // задолженности".
                result.put("categoryName", accountName + " " + comment);
                result.put("comment", comment);

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseDebtRepaymentAlt(MessageDetails details) {
        try {
            Matcher m = debtRepaymentPatternAlt.matcher(details.getText());
            if (!m.matches()) {
                return null;
            } else {
                // Same field mapping as parseDebtRepayment; only the pattern, and so the decimal
                // separator, differs.
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                String accountCardNumber = m.group(4);
                String accountName = withSourcePrefix(accountCardNumber);
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                String comment = m.group(1);
                result.put("date", details.getTimestamp().getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(3));
                result.put("accountCurrencyName", m.group(6));
                result.put("accountName", accountName);
                result.put("categoryName", accountName + " " + comment);
                result.put("comment", comment);

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseCommissionCharge(MessageDetails details) {
        try {
            Matcher m = commissionPattern.matcher(details.getText());
            if (!m.matches()) {
                return null;
            } else {
                // The amount has a decimal point, which the overridden parseAmount passes through
                // unchanged.
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                String accountCardNumber = m.group(5);
                String accountName = withSourcePrefix(accountCardNumber);
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                result.put("date", details.getTimestamp().getTime());
                result.put("amount", amount);
                result.put("accountName", accountName);
                result.put("categoryName", m.group(4));
                // The comment is the phrase, a space and the reason from group 4, while the
                // category gets the reason alone.
                result.put("comment", m.group(1) + " " + m.group(4));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    // Amounts use a decimal comma
    @Override
    protected long parseAmount(String data) {
        // For example, "1 234,50" becomes "1 234.50" before the base parsing. Because the method
        // is overridden, the balance calls in every handler here also pass through it, and text
        // already using a point is left unchanged.
        String fixed = data.replace(',', '.');

        return super.parseAmount(fixed);
    }

    private JSONObject parseExpenseWithBalance(MessageDetails details) {
        try {
            Matcher m = expenseRussianPattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                // After group 7 the indexes are one lower than in parseExpense, following
                // expenseRussianPattern.
                long amount = parseAmount(m.group(6));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(3) + "." + DateUtils.yearOf(m.group(3)) + " " + m.group(4);
                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(7));
                result.put("accountBalance", parseAmount(m.group(8)));
                result.put("accountName", withSourcePrefix(m.group(2)));
                result.put("accountCurrencyName", m.group(9));
                result.put("categoryName", m.group(5));
                result.put("comment", m.group(5));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expense notice that only gives the date and the total.
     */
    private JSONObject parseTotalNotice(MessageDetails details) {
        try {
            Matcher m = totalPattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 0);

                // Group 1 already includes the year and time, so it goes straight to dateFormat.
                result.put("date", dateFormat.parse(m.group(1)).getTime());
                // Only the date and amount are stored; account, category and currency stay unset.
                result.put("amount", amount);

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransfer(MessageDetails details) {
        try {
            Matcher m = incomePattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(2));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                // Same operation codes as parseIncomeTransferAlt; both handlers fill toAccountName
                // rather than accountName.
                putOperations(result, (byte) 1, (byte) 2);

                result.put("date", details.getTimestamp().getTime());
                result.put("amount", amount);
                result.put("currencyName", m.group(3));
                result.put("accountBalance", parseAmount(m.group(4)));
                result.put("toAccountName", withSourcePrefix(m.group(1)));
                result.put("accountCurrencyName", m.group(5));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject parseIncomeTransferAlt(MessageDetails details) {
        try {
            Matcher m = transferPattern.matcher(details.getText());

            if (!m.matches()) {
                return null;
            } else {
                long amount = parseAmount(m.group(5));
                if (amount == 0) {
                    return null;
                }
                JSONObject result = new JSONObject();
                putOperations(result, (byte) 1, (byte) 2);

                // The message has no year: the current one, or the one before for a later month
                String sDate = m.group(2) + "." + DateUtils.yearOf(m.group(2)) + " " + m.group(3);
                // The date is built as in parseExpense, from dd.MM, the year and the time.
                result.put("date", dateFormat.parse(sDate).getTime());
                result.put("amount", amount);
                // The name from group 4 is stored as the category, but no comment is set.
                result.put("categoryName", m.group(4));
                result.put("currencyName", m.group(6));
                result.put("accountBalance", parseAmount(m.group(8)));
                result.put("toAccountName", withSourcePrefix(m.group(1)));
                result.put("accountCurrencyName", m.group(9));

                return result;
            }

        } catch (Exception e) {
            return null;
        }
    }
}
