/*
 * Recognises bank notification texts written in Russian, in Latin transliteration of Russian and
 * in Ukrainian transliteration, and turns each one into income, expense or transfer records. The
 * constructor hands fixed labels to AbstractTransactionParser, and createRules supplies an array
 * of thirty MessagePattern entries, each a regular expression plus a handler that reads the match
 * groups. Every handler first runs parseAmount on its amount group and returns null when that
 * gives zero. Otherwise it fills notification objects inside a ParseResult data set, or builds one
 * operation through OperationBuilder. Dates come from the message's receive time, except where a
 * handler parses a dd.MM.yyyy group from the text.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Holds no fields of its own; its behaviour comes from the constructor's settings and the pattern
 * array built in createRules.
 */
public class RaiffeisenParser extends AbstractTransactionParser {

  /**
   * Passes the label "RAIFFEISEN" to the parent constructor, then registers six package-style
   * identifiers with setCategories and one display name with setNames.
   */
  public RaiffeisenParser() {
    super("RAIFFEISEN");
    setCategories(
        "ru.raiffeisennews",
        "ru.raiffeisen.android.rbo",
        "com.advantage.RaiffeisenBank",
        "ro.raiffeisen.smartmobile",
        "ua.aval.dbo.client.android",
        "ua.aval.biz.client.android"
        );
    setNames("Raiffeisen");
  }

  @Override
  protected MessagePattern[] createRules() {
    return new MessagePattern[] {
        // 0. Translit: card expense
        new MessagePattern(
            "Karta\\s?,?\\s" +
                "(\\*\\d{4})\\.\\s" +
                "(Pokupka|Spisano|Operaciya)\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s" +
                "([^>]*).*" +
                "\\.\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
            (m, sms) -> {
              // Groups: 1 is the card mask such as *1234, 2 the operation word, 3 the amount, 4
              // its three-letter currency, 5 the merchant text, 6 the balance currency and 7 a
              // dd.MM.yyyy date. For "Pokupka 1 500.50 RUB." group 3 is "1 500.50", because
              // [\d\s]+ admits the thousands space. Group 5 stops at the first '>' if there is
              // one; otherwise it backtracks to end just before ". Balans". The stored date is the
              // receive time, not group 7.
              long amount = parseAmount(m.group(3));
              // A zero amount ends the rule with null instead of an operation; each rule in the
              // array repeats this guard before building anything.
              if (amount == 0) return null;

              // This rule returns OperationBuilder.build() directly rather than a ParseResult;
              // rules 16, 17 and 18 do the same, and all the others fill a ParseResult.
              OperationBuilder b = new OperationBuilder();
              // The byte given to setOperations differs between the builder rules: 0 here, 1 in
              // rules 16 and 17, and 2 in rule 18.
              b.setOperations((byte) 0);
              b.setDate(sms.getReceivedAt().getTime());
              b.setAmount(amount);
              b.setCurrencyName(m.group(4));
              b.setAccountCurrencyName(m.group(6));
              // The card mask, leading asterisk included, goes through withPrefix to form the
              // account name, while the merchant group is used both as category and as comment.
              b.setAccountName(withPrefix(m.group(1)));
              b.setCategoryName(m.group(5));
              b.setComment(m.group(5));
              return b.build();
            }
        ),

        // 1. Translit: card debit, expense + transaction
        new MessagePattern(
            "Karta\\s?,?\\s" +
                "(\\*\\d{4})\\.\\s" +
                "Spisano\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s" +
                "(.*)\\s+" +
                "Balans\\s+[\\d\\s]+\\.*\\d*\\s+(\\w{3})\\.\\s+[\\d\\.]+.*",
            (m, sms) -> {
              // Groups: 1 card mask, 2 amount, 3 currency, 4 free text between the amount and
              // Balans, 5 balance currency. The date after the balance is matched as [\d\.]+
              // without a capture. A "Spisano" text can also fit rule 0's pattern when it has ".
              // Balans" after the merchant and a full dd.MM.yyyy date.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              // One data set holds both an ExpenseNotification and a TransactionNotification, each
              // fetched by class with getOrCreate. The same amount and currencies are therefore
              // recorded both as a spend and as a transfer.
              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();
              String accountName = withPrefix(m.group(1));
              // The trim is needed because greedy (.*) followed by \s+ keeps every space but the
              // last before Balans, and any extra space after the "RUB. " part also lands in the
              // group. For example, " SHOP  " becomes "SHOP".
              String category = m.group(4).trim();

              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(accountName);
              expense.setCategoryName(category);
              expense.setComment(category);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(5));
              transaction.setAccountName(accountName);
              // The transfer target is built from the account and the category, e.g.
              // withPrefix("*1234") + " SHOP", so each merchant gets its own target name per card.
              transaction.setToAccountName(accountName + " " + category);
              transaction.setComment(category);
              return result;
            }
        ),

        // 2. RU: card expense, date taken from the message
        new MessagePattern(
            "Карта\\s+" +
                "(\\*\\d{4})\\.\\s" +
                "(Покупка|Списано|Операция)\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\." +
                "\\s([^>]*).*\\.\\s(Balans|Баланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
            m -> {
              // The group layout follows rule 0, except that group 6 records which balance word
              // appeared (Latin Balans or Cyrillic Баланс). That pushes the balance currency to 7
              // and the date to 8. "Карта\s+" also tolerates several spaces after the word.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              // Calling addDataSet and then getOrCreate directly gives a data set that holds only
              // the expense.
              ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
              // Group 8 always has the two-two-four digit shape the regex enforces, which is the
              // layout the dd.MM.yyyy pattern passed to parseDate expects.
              expense.setDate(parseDate("dd.MM.yyyy", m.group(8)));
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(4));
              expense.setAccountCurrencyName(m.group(7));
              expense.setAccountName(withPrefix(m.group(1)));
              expense.setCategoryName(m.group(5));
              expense.setComment(m.group(5));
              return result;
            }
        ),

        // 3. UA translit: payment for goods/services
        new MessagePattern(
            "(Raiffeisen\\s)?" + "[\\d\\.:\\s]+[\\w\\s]+" + "(\\*\\d{4})\\s" +
                "splata\\sza\\stovar\\/poslugu\\s" +
                "([\\d\\s]+\\.*\\d*)\\s" +
                "(\\S{1,3})\\s" +
                "(.*)\\.\\s" +
                "Dostupna\\s" +
                "suma\\s" +
                "[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 1 optional literal "Raiffeisen ", 2 card mask, 3 amount, 4 currency of one
              // to three non-space characters, 5 merchant text before ". Dostupna", 6 currency of
              // the available sum. The leading [\d\.:\s]+[\w\s]+ absorbs a run of digits, dots,
              // colons and spaces, then words, before the mask. The pattern is paired with
              // MessagePattern.chain over flattenNewlinesToSpaces and normalizeSpaces, in that
              // list order.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              ExpenseNotification expense = result.addDataSet()
                  .getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(4));
              expense.setAccountCurrencyName(m.group(6));
              // The account comes from group 2, not group 1, because group 1 only holds the
              // optional bank word and is null when that word is absent.
              expense.setAccountName(withPrefix(m.group(2)));
              expense.setCategoryName(m.group(5));
              expense.setComment(m.group(5));
              return result;
            }
        ),

        // 4. RU: credit card repayment from an account
        new MessagePattern(
            "[\\d\\.]+\\s" +
                "со\\sсчета\\s" +
                "(\\w+\\*+\\d+)\\((\\S{1,3})\\)\\sперечислены\\s" +
                "([\\d\\s\\,]+\\.*\\d*)\\s(\\S{1,3})\\sна\\s" +
                "(погашение\\sплатежа\\sпо\\sкредитной\\sкарте)\\..*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 1 account token of word characters, asterisks and trailing digits (e.g.
              // 40817***1234), 2 the currency in parentheses right after it, 3 amount, 4 amount
              // currency, 5 the fixed purpose phrase. Only here does the amount class also admit
              // commas, so both "1,500.00" and "1 500,00" match. Turning them into a number is
              // left to parseAmount.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              ExpenseNotification expense = result.addDataSet()
                  .getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(4));
              // The account currency is the one in parentheses beside the account token rather
              // than a balance currency, and the fixed purpose phrase serves as category and
              // comment.
              expense.setAccountCurrencyName(m.group(2));
              expense.setAccountName(withPrefix(m.group(1)));
              expense.setCategoryName(m.group(5));
              expense.setComment(m.group(5));
              return result;
            }
        ),

        // 5. RU: cash withdrawal
        new MessagePattern(
            "(Raiffeisen\\s)?" + "[\\d\\.:\\s]+[\\w\\s]+" + "(\\*\\d{4})\\s" +
                "получение\\sналичных\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(.*)\\." +
                "\\sДоступная\\sсумма\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 2 card mask, 3 amount, 4 currency, 5 place text, 6 available-sum currency,
              // with group 1 again being the optional bank word. Only a TransactionNotification is
              // produced, with no expense beside it.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              String accountName = withPrefix(m.group(2));

              ParseResult result = new ParseResult();
              TransactionNotification transaction = result.addDataSet()
                  .getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(4));
              transaction.setAccountCurrencyName(m.group(6));
              // The cash target is the card's account name plus " WITHDRAW", so withdrawals from
              // different cards land on different targets; rule 18 builds the same name.
              transaction.setToAccountName(accountName + " WITHDRAW");
              transaction.setAccountName(accountName);
              transaction.setComment(m.group(5));
              return result;
            }
        ),

        // 6. RU: funds transfer, transaction + expense
        new MessagePattern(
            "(Raiffeisen\\s)?" + "[\\d\\.:\\s]+[\\w\\s]+" + "(\\*\\d{4})\\s" +
                ".*перевод\\sсредств\\s(с\\sкарты\\s)?([\\d\\s]+\\.*\\d*)\\s" +
                "(\\S{1,3})\\s(.*)\\." +
                "\\sДоступная\\sсумма:?\\s[\\d\\s]+\\" +
                ".*\\d*\\s(\\S{1,3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 2 card mask, 3 optional "с карты ", 4 amount, 5 currency, 6 text before
              // the period, 7 balance currency. The backslash ending one piece of the pattern
              // joins with the ".*" starting the next to form \.*, the same zero-or-more-dots part
              // the other amounts use. The colon after "сумма" is optional, and the leading .*
              // lets other words come before the transfer phrase.
              long amount = parseAmount(m.group(4));
              if (amount == 0L) return null;

              String accountName = withPrefix(m.group(2));
              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              // The transaction carries only a source account and no target name; it is stored
              // with an expense of the same amount in one data set.
              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(5));
              transaction.setAccountCurrencyName(m.group(7));
              transaction.setAccountName(accountName);
              transaction.setComment(m.group(6));

              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(5));
              expense.setAccountCurrencyName(m.group(7));
              expense.setAccountName(accountName);
              expense.setComment(m.group(6));
              return result;
            }
        ),

        // 7. RU: salary income
        new MessagePattern(
            "(Raiffeisen\\s)?([\\d.]+\\s)?" +
                "(Зачисление\\sзарплаты)\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})" +
                "\\s([\\d.]+\\s)?на\\sсчет\\s(\\w+\\*+\\d+)\\((\\S{1,3})\\).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 1 optional bank word, 2 optional number before the phrase, 3 the phrase
              // itself, 4 amount, 5 currency, 6 optional number after it, 7 account token like
              // 40817***1234, 8 its currency in parentheses. In Java an optional group that did
              // not match keeps its number, so the fixed indexes stay valid whether or not groups
              // 1, 2 and 6 are present.
              long amount = parseAmount(m.group(4));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet()
                  .getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(5));
              income.setAccountCurrencyName(m.group(8));
              income.setAccountName(withPrefix(m.group(7)));
              // Category and comment are both the matched phrase text, so all salary credits share
              // one category.
              income.setCategoryName(m.group(3));
              income.setComment(m.group(3));
              return result;
            }
        ),

        // 8. RU: cashback income
        new MessagePattern(
            "(По\\sКэшбэк-карте\\s)?[Пп]ришел\\s(кэшбэк)\\s" +
                "за\\s\\S+\\s\\+\\s([\\d\\s]+\\.*\\d*)\\s?" +
                "([^\\s\\.]{1,3})(\\sпо\\sКэшбэк-карте)?\\.*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Group 3 is the amount after "+ " and group 2 is the word used as category. The
              // card phrases before and after are both optional, and [Пп] accepts either case of
              // the first letter. The pattern captures no card mask, so the income gets a fixed
              // account name through withPrefix and no currency fields.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(withPrefix("Кэшбэк-карта"));
              income.setCategoryName(m.group(2));
              income.setComment(m.group(2));
              return result;
            }
        ),

        // 9. RU: bond coupon or redemption income
        new MessagePattern(
            "\\+\\s?([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s-\\s" +
                "(выплата\\sкупона\\sпо|погашение\\sценной\\sбумаги)\\s" +
                "(\\w+\\s\\(ISIN\\s\\w+\\))\\.*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 1 amount after a plus sign with an optional space, 2 currency, 3 whichever
              // of the two payout phrases matched, 4 a word followed by the "(ISIN ...)" part.
              long amount = parseAmount(m.group(1));
              if (amount == 0L) return null;

              // The phrase and the security are joined by a space, e.g. "выплата купона по ABC
              // (ISIN XYZ)". That text serves as account, category and comment, so each security
              // and payout kind forms its own account.
              String name = m.group(3) + " " + m.group(4);
              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setAccountName(withPrefix(name));
              income.setCategoryName(name);
              income.setComment(name);
              return result;
            }
        ),

        // 10. UA translit: salary income
        new MessagePattern(
            "(Raiffeisen\\s)?" +
                "(Zarakhuvannia\\szarobitnoi\\splaty)\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s[\\d\\.]+\\sna\\srakhunok\\s" +
                "(\\w+\\*+\\d+)\\((\\S{1,3})\\).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Follows rule 7's layout without the optional number groups: 1 optional bank word,
              // 2 phrase, 3 amount, 4 currency, 5 account token, 6 its currency. Here the number
              // between the currency and "na rakhunok" is required and not captured.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet()
                  .getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(4));
              income.setAccountCurrencyName(m.group(6));
              income.setAccountName(withPrefix(m.group(5)));
              income.setCategoryName(m.group(2));
              income.setComment(m.group(2));
              return result;
            }
        ),

        // 11. RU: purchase refund
        new MessagePattern(
            "Карта\\s(\\*\\d{4})\\.\\s" +
                "(Возврат\\sсуммы\\sпокупки)\\s" +
                "([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\." +
                "\\s([^>]*).*" +
                "\\.\\s(Balans|Баланс)\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
            (m, sms) -> {
              // Follows rule 2's layout with the refund phrase as group 2: amount 3, currency 4,
              // description 5, balance word 6, balance currency 7, date 8. Unlike rule 2, the
              // stored date is the receive time.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(4));
              income.setAccountCurrencyName(m.group(7));
              income.setAccountName(withPrefix(m.group(1)));
              // The category is a constant word rather than the description, so all refunds share
              // one category while the description goes to the comment.
              income.setCategoryName("Возврат");
              income.setComment(m.group(5));
              return result;
            }
        ),

        // 12. RU: payment to a phone number, expense + transaction
        new MessagePattern(
            "(Raiffeisen\\s)?" +
                "([Сс]чет|[Кк]арта)\\s(\\*\\d{4})\\.\\s" +
                "[Пп]латеж\\sна\\sномер\\s(\\+?\\d+)\\." +
                "\\s[Сс]умма\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\." +
                "\\s([Дд]оступно|[Бб]аланс)\\s-?[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 1 optional bank word, 2 account kind (Счет or Карта in either case), 3
              // mask, 4 phone number with an optional "+", 5 amount, 6 currency, 7 balance word, 8
              // balance currency. The balance figure may start with a minus sign.
              long amount = parseAmount(m.group(5));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(3));
              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(6));
              expense.setAccountCurrencyName(m.group(8));
              expense.setAccountName(accountName);
              // The phone number is both the expense category and the transaction's target, so
              // repeated payments to one number share a category and a target.
              expense.setCategoryName(m.group(4));
              expense.setComment(m.group(4));

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(6));
              transaction.setAccountCurrencyName(m.group(8));
              transaction.setAccountName(accountName);
              transaction.setToAccountName(m.group(4));
              transaction.setComment(m.group(4));
              return result;
            }
        ),

        // 13. RU: non-cash credit, income + transaction
        new MessagePattern(
            "(Raiffeisen\\s)?" + "[\\d\\.:\\s]+[\\w\\s]+" + "(\\*\\d{4})\\s" +
                "безналичное\\sзачисление\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s" +
                "(.*)\\." +
                "\\sДоступный\\sбаланс\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // Groups: 2 card mask, 3 amount, 4 currency, 5 sender or description text, 6 balance
              // currency.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(2));
              IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(4));
              income.setAccountCurrencyName(m.group(6));
              income.setAccountName(accountName);
              income.setComment(m.group(5));

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(4));
              transaction.setAccountCurrencyName(m.group(6));
              // Here the card is the transfer's target and no source account is set, the reverse
              // of the outgoing rules, matching the income recorded beside it.
              transaction.setToAccountName(accountName);
              transaction.setComment(m.group(5));
              return result;
            }
        ),

        // 14. RU: payment for goods/services
        new MessagePattern(
            "(Raiffeisen\\s)?" + "[\\d\\.:\\s]+[\\w\\s]+" + "(\\*\\d{4})\\s" +
                "оплата\\sза\\sтовар\\/услугу\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\s(.*)\\." +
                "\\s(Доступная\\sсумма:|Ориентировочный\\sбаланс)\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.chain(Arrays.asList(new Function[] {
                MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})),
            (m, sms) -> {
              // This is the Russian counterpart of rule 3. Group 6 records which of the two
              // balance labels appeared, so the balance currency is group 7, not 6.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(4));
              expense.setAccountCurrencyName(m.group(7));
              expense.setAccountName(withPrefix(m.group(2)));
              expense.setCategoryName(m.group(5));
              expense.setComment(m.group(5));
              return result;
            }
        ),

        // 15. Translit: card top-up, income + transaction
        new MessagePattern(
            "Karta\\s(\\*\\d{4})\\.\\sZachisleno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sBalans\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\.\\s(\\d{2}\\.\\d{2}\\.\\d{4}).*",
            m -> {
              // Groups: 1 mask, 2 amount, 3 currency, 4 balance currency, 5 date. The balance
              // amount itself is matched without a capture.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              // The date is parsed once and shared, so the income and the transaction always carry
              // the same value.
              long date = parseDate("dd.MM.yyyy", m.group(5));
              String accountName = withPrefix(m.group(1));

              IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(date);
              income.setAmount(amount);
              income.setCurrencyName(m.group(3));
              income.setAccountCurrencyName(m.group(4));
              income.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(date);
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(4));
              // Both records point at the card: the income as its account, and the transaction as
              // its target with no source.
              transaction.setToAccountName(accountName);
              return result;
            }
        ),

        // 16. Translit: salary to account
        new MessagePattern(
            "Schet (\\*\\d{4})\\. Zachislena zarplata ([\\d\\s]+\\.*\\d*) (\\w{3})\\. Balans ([\\d\\s]+\\.*\\d*) (\\w{3})\\..*",
            (m, sms) -> {
              // The pattern uses literal single spaces instead of \s, so it allows exactly one
              // space at each gap. The groups read are 1 mask, 2 amount, 3 currency and 5 balance
              // currency.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              OperationBuilder b = new OperationBuilder();
              b.setOperations((byte) 1);
              b.setDate(sms.getReceivedAt().getTime());
              b.setAmount(amount);
              b.setCurrencyName(m.group(3));
              b.setAccountCurrencyName(m.group(5));
              b.setAccountName(withPrefix(m.group(1)));
              // Category and comment are fixed text equal to the phrase the pattern requires.
              b.setCategoryName("Zachislena zarplata");
              b.setComment("Zachislena zarplata");
              return b.build();
            }
        ),

        // 17. Translit: account operation with a description
        new MessagePattern(
            "Schet\\s(\\*\\d{4})\\.\\s(.*)\\.\\sSumma\\s([\\d\\.]+)\\s(\\w{3})\\.\\sBalans\\s([\\d\\.]+)\\s(\\w{3}).*",
            (m, sms) -> {
              // Groups: 1 mask, 2 description, 3 amount, 4 currency, 6 balance currency. The
              // amount class [\d\.]+ has no space, so "1500.00" matches but "1 500.00" does not.
              // Because (.*) is greedy, a description containing ". Summa" would extend to its
              // last occurrence.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              String comment = m.group(2);
              // The trim strips any spaces left at the ends of the greedy description group before
              // it becomes category and comment.
              if (comment != null) {
                comment = comment.trim();
              }

              OperationBuilder b = new OperationBuilder();
              b.setOperations((byte) 1);
              b.setDate(sms.getReceivedAt().getTime());
              b.setAmount(amount);
              b.setCurrencyName(m.group(4));
              b.setAccountCurrencyName(m.group(6));
              b.setAccountName(withPrefix(m.group(1)));
              b.setCategoryName(comment);
              b.setComment(comment);
              return b.build();
            }
        ),

        // 18. Translit: cash withdrawal
        new MessagePattern(
            "Karta\\s(\\*\\d+)\\s*\\.\\sSnyatie\\snalichnyh\\s(\\d+\\.*\\d*)\\s(\\w{1,3})\\.\\s(.*)\\.\\sBalans\\s(\\d+\\.*\\d*)\\s(\\w{1,3})\\.\\s(\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d).*",
            m -> {
              // Groups: 1 mask (any digit count, optional spaces before the period), 2 amount
              // without spaces, 3 currency of one to three word characters, 4 place, 5 balance, 6
              // balance currency, 7 date in two-two-four digits.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              String accountName = withPrefix(m.group(1));
              OperationBuilder b = new OperationBuilder();
              b.setOperations((byte) 2);
              // The date comes from group 7 because this lambda receives only the match.
              b.setDate(parseDate("dd.MM.yyyy", m.group(7)));
              b.setAmount(amount);
              b.setCurrencyName(m.group(3));
              b.setAccountCurrencyName(m.group(6));
              b.setAccountName(accountName);
              // This is the only builder rule that sets a target account, using the same "
              // WITHDRAW" naming as rule 5.
              b.setToAccountName(accountName + " WITHDRAW");
              b.setComment(m.group(4));
              return b.build();
            }
        ),

        // 19. Translit: outgoing transfer
        new MessagePattern(
            "Schet\\s(\\*\\d{4})\\.\\sSpisan\\sperevod\\s(\\d+\\.*\\d*)\\s(\\w{1,3})\\.\\sBalans\\s(\\d+\\.*\\d*)\\s(\\w{1,3}).*",
            (m, sms) -> {
              // This is the transliterated form of rule 20. The groups read are 1 mask, 2 amount
              // without spaces, 3 currency and 5 balance currency.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(5));
              // The transaction gets a source but no target name, because the pattern captures no
              // recipient.
              transaction.setAccountName(accountName);
              return result;
            }
        ),

        // 20. RU: outgoing transfer
        new MessagePattern(
            "Счет\\s(\\*\\d{4})\\.\\sСписан\\sперевод\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sБаланс\\s(\\d+\\.*\\d*)\\s(\\S{1,3}).*",
            (m, sms) -> {
              // Same structure as rule 19, with Cyrillic keywords and currencies of one to three
              // non-space characters.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(5));
              transaction.setAccountName(accountName);
              return result;
            }
        ),

        // 21. RU: card debit to a payment service
        new MessagePattern(
            "Карта\\s(\\*\\d{4})\\.\\sСписано\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\." +
                "\\s(C\\dC\\sR\\-ONLINE|QIWI\\sP\\dP|YOOMONEY)\\s+(Balans|Баланс)" +
                "\\s+[\\d\\s]+\\.*\\d*\\s(\\w{3})\\.\\s+\\d{2}\\.\\d{2}\\.\\d{4}.*",
            (m, sms) -> {
              // Group 4 must be one of three fixed payee tokens, where \d in two of them accepts
              // any single digit. Only whitespace may come between the token and the balance word
              // (group 5), so a longer payee text fails this pattern. Group 6 is the balance
              // currency.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(6));
              expense.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(6));
              transaction.setAccountName(accountName);
              return result;
            }
        ),

        // 22. RU: incoming transfer
        new MessagePattern(
            "Счет\\s(\\*\\d{4})\\.\\sЗачислен\\sперевод\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sБаланс\\s(\\d+\\.*\\d*)\\s(\\S{1,3}).*",
            (m, sms) -> {
              // Groups: 1 mask, 2 amount, 3 currency, 5 balance currency. The income and the
              // transaction both treat the account as the receiving side.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(3));
              income.setAccountCurrencyName(m.group(5));
              income.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(5));
              transaction.setToAccountName(accountName);
              return result;
            }
        ),

        // 23. RU: currency exchange
        new MessagePattern(
            "Счет\\s(\\*\\d{4})\\.\\sОбмен\\sвалют\\.\\sЗачислено\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sБаланс\\s\\d+\\.*\\d*\\s(\\S{1,3}).*",
            (m, sms) -> {
              // Only the credited side of the exchange is recorded, as a transaction into the
              // account. The balance amount is matched without a capture, so group 4 is the
              // balance currency.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(4));
              transaction.setToAccountName(accountName);
              return result;
            }
        ),

        // 24. Translit: incoming transfer
        new MessagePattern(
            "Schet\\s(\\*\\d{4})\\.\\sZachislen\\sperevod\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\.\\sBalans\\s(\\d+\\.*\\d*)\\s(\\S{1,3}).*",
            (m, sms) -> {
              // This is the transliterated form of rule 22, with the same groups and the same
              // income-plus-incoming-transaction output.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              String accountName = withPrefix(m.group(1));
              IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(3));
              income.setAccountCurrencyName(m.group(5));
              income.setAccountName(accountName);

              TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(5));
              transaction.setToAccountName(accountName);
              return result;
            }
        ),

        // 25. RU: card operation
        new MessagePattern(
            "Операция\\sпо\\sкарте\\s(\\*\\d{4})\\s(.*)\\sСумма:\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\sБаланс:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, sms) -> {
              // Both currency groups accept three word characters or a single non-space symbol, so
              // "RUB" and "₽" both fit. Group 2 is the text between the mask and "Сумма:". Only
              // flattenNewlinesToSpaces is passed here, not the chain.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              ExpenseNotification expense = result.addDataSet()
                  .getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(4));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(withPrefix(m.group(1)));
              expense.setCategoryName(m.group(2));
              expense.setComment(m.group(2));
              return result;
            }
        ),

        // 26. RU: salary income
        new MessagePattern(
            "Пришла\\s(зарплата)\\sна\\sсчет\\s(\\*\\d{4})\\s\\+\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\" +
                ".\\sТеперь\\sна\\sсчете\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, sms) -> {
              // The first pattern piece ends with a backslash and the next begins with ".", so
              // they join into \., one literal period after the currency. Groups: 1 the word used
              // as category, 2 mask, 3 amount, 4 currency, 5 balance currency.
              long amount = parseAmount(m.group(3));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
              income.setDate(sms.getReceivedAt().getTime());
              income.setAmount(amount);
              income.setCurrencyName(m.group(4));
              income.setAccountCurrencyName(m.group(5));
              income.setAccountName(withPrefix(m.group(2)));
              income.setCategoryName(m.group(1));
              income.setComment(m.group(1));
              return result;
            }
        ),

        // 27. RU: card payment
        new MessagePattern(
            "Заплатили\\sкартой\\s,?\\s?" +
                "(\\*\\d{4})\\s+−?\\s*" +
                "([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sв\\s" +
                "(.*)\\." +
                "\\sТеперь\\sна\\sкарте\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, sms) -> {
              // The optional "−" before the amount is the Unicode minus sign, not the ASCII
              // hyphen, and it sits outside the amount group. Group 4 is the merchant after "в",
              // running greedily up to the last ". Теперь".
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              ExpenseNotification notification = result.addDataSet()
                  .getOrCreate(ExpenseNotification.class);
              notification.setDate(sms.getReceivedAt().getTime());
              notification.setAmount(amount);
              notification.setCurrencyName(m.group(3));
              notification.setAccountCurrencyName(m.group(5));
              notification.setAccountName(withPrefix(m.group(1)));
              // The merchant is kept only as the comment; no category is set, unlike rule 14.
              notification.setComment(m.group(4));
              return result;
            }
        ),

        // 28. RU: transfer by phone number, expense + transaction
        new MessagePattern(
            "Перевели\\sсо\\sсчета\\s(\\*\\d{4})\\s+−?\\s*" +
                "([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sпо\\sномеру\\sтелефона\\s" +
                "(\\+\\d+)\\," +
                "\\sтеперь\\sна\\sсчете\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, sms) -> {
              // Groups: 1 mask, 2 amount, 3 currency, 4 phone with a required leading "+", 5
              // balance currency. A comma, not a period, ends the phone number.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              OperationDataHolder holder = result.addDataSet();

              ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
              expense.setDate(sms.getReceivedAt().getTime());
              expense.setAmount(amount);
              expense.setCurrencyName(m.group(3));
              expense.setAccountCurrencyName(m.group(5));
              expense.setAccountName(withPrefix(m.group(1)));
              expense.setCategoryName(m.group(4));
              expense.setComment(m.group(4));

              // The transaction goes from the account to the phone number as its target, mirroring
              // rule 12's expense-plus-transfer pair.
              TransactionNotification trnas = holder.getOrCreate(TransactionNotification.class);
              trnas.setDate(sms.getReceivedAt().getTime());
              trnas.setAmount(amount);
              trnas.setCurrencyName(m.group(3));
              trnas.setAccountCurrencyName(m.group(5));
              trnas.setAccountName(withPrefix(m.group(1)));
              trnas.setToAccountName(m.group(4));
              trnas.setComment(m.group(4));
              return result;
            }
        ),

        // 29. RU: card top-up
        new MessagePattern(
            "Пополнили\\sкарту\\s(\\*\\d{4})\\s+\\+?\\s*([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})" +
                "\\.\\sТеперь\\sна\\sкарте\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",
            MessagePattern.flattenNewlinesToSpaces(),
            (m, sms) -> {
              // A "+" before the amount is optional. Only a transaction is produced, with no
              // income record.
              long amount = parseAmount(m.group(2));
              if (amount == 0L) return null;

              ParseResult result = new ParseResult();
              String accountName = withPrefix(m.group(1));
              TransactionNotification transaction = result.addDataSet()
                  .getOrCreate(TransactionNotification.class);
              transaction.setDate(sms.getReceivedAt().getTime());
              transaction.setAmount(amount);
              transaction.setCurrencyName(m.group(3));
              transaction.setAccountCurrencyName(m.group(4));
              // The source is a made-up account, the card's name plus " REFILL", and the target is
              // the card itself, so top-ups show as moves from a per-card source into the card.
              transaction.setAccountName(accountName + " REFILL");
              transaction.setToAccountName(accountName);
              return result;
            }
        ),
    };
  }

}
