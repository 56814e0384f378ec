/*
 * Turns the text of a bank notification into one JSONObject describing a money operation, or null
 * when the text is not recognised. The constructor registers every private parse method in the
 * inherited handlers map under a string key. Each handler tests one regular expression against the
 * whole text, converts captured amounts through parseAmount or parseCommaAmount, and takes the
 * date from the text or from the MessageDetails timestamp. It tags the object with putOperations
 * and fills keys such as date, amount, accountName, toAccountName, categoryName and comment. A
 * failed match, a zero amount or any exception gives null.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.RuleProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.sms.MessageDetails;

/**
 * Parses Sberbank SMS notifications into operation JSON objects:
 * transfers, incomes, expenses, autopayments, withdrawals and more.
 */
public class SberbankParser extends RuleProvider {
    /**
     * Parses a date and time such as "12.03.24 14:05". Handlers build that string by joining a
     * captured "dd.MM.yy " group, which keeps its trailing space, with a captured "HH:mm" group.
     * Parsing uses the default locale and time zone. The two-digit year goes into the century
     * window that SimpleDateFormat computes from the moment this instance was created.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Parses a date with a two-digit year and gives midnight in the default time zone.
     * parse(String) stops at the end of the pattern, so a trailing space left in a captured group,
     * as in parseLoyalty, does not make it fail.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    /**
     * Four-digit-year date format, used only by parseTransferExpense3. That message has
     * "dd.MM.yyyy" followed by a time the pattern matches but does not capture.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat fullDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Group 1 is four digits: the leading greedy .* backtracks so it takes the last four digits
     * that are followed by a space and a time. 2 is an optional "dd.MM.yy " with its trailing
     * space, 3 the time, 4 the amount, 5 the non-space suffix after it, 6 the text before
     * "Баланс:", 7 the balance and 8 its suffix. For "… 1234 14:05 Перевод 250.50р Магазин Баланс:
     * 1000р" the groups are "1234", null, "14:05", "250.50", "р", "Магазин ", "1000" and "р".
     */
    private final Pattern transferWithBalancePattern = Pattern.compile(".*(\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2})\\s[Пп]еревод\\s(\\d+\\.*\\d*)(\\S*)\\s?(.*)Баланс:\\s([\\d\\.,]+)(\\S*).*");
    /**
     * Groups: 1 and 2 are the last four digits of the source and target cards, 3 an amount with a
     * comma decimal such as "150,75", and 4 a currency of one to three \w characters. Without
     * UNICODE_CHARACTER_CLASS, Java's \w covers only ASCII letters, digits and underscore, so a
     * Cyrillic currency word does not match here.
     */
    private final Pattern cardPaymentPattern = Pattern.compile("С\\sВашей\\sкарты\\s\\*{4}\\s(\\d{4})\\sпроизведен\\sперевод\\sна\\sкарту\\s№\\s\\*{4}\\s(\\d{4})\\sна\\sсумму\\s(\\d+\\,*\\d*)\\s(\\w{1,3}).*");
    /**
     * Groups: 1 is the sender card label ending in four digits, 2 an amount of digits and dots
     * only, and 3 a single currency character. 4 is the recipient text, which .* stretches to the
     * last space before group 5. 5 is the recipient card label ending in four digits.
     */
    private final Pattern transferToRecipientPattern = Pattern.compile("(\\S+\\d{4}):\\sперевод\\s([\\d\\.]+)(\\S)\\sна\\sкарту\\sполучателя\\s(.*)\\s(\\S+\\d{4})\\sвыполнен.*");
    /**
     * Group 1 is an account label: three ASCII word characters, one word character or hyphen, then
     * four digits, as in "ABC-1234" or "ABCD1234". 2 is an optional date, 3 the time, 4 the sender
     * text, 5 the amount, 6 its suffix, 7 the balance and 8 its suffix. Exactly two whitespace
     * characters must come before "Баланс:", which is what normalizeLineBreaks makes of a single
     * line break.
     */
    private final Pattern transferToYouPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2})\\s(.*)\\s[Пп]еревел\\(а\\)\\sвам\\s(\\d+\\.*\\d*)(\\S*)\\s\\sБаланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * Groups: 1 is the amount. 2 is only the last suffix character, since a repeated group keeps
     * its final capture. 3 is the sender, written as upper-case Cyrillic letters and spaces ending
     * in a dot. 4 is the optional message block and 5 the quoted message. 6 is the optional
     * balance block, with 7 the account label, 8 the balance and 9 one currency character. When a
     * block is absent, the trailing .* absorbs the rest and that block's groups are null.
     */
    private final Pattern transferFromPattern = Pattern.compile("[Пп]еревод\\s(\\d+\\.*\\d*)(\\S)*\\sот\\s([А-ЯЁ\\s]*\\.)(\\s+Сообщение:\\s\"(.*)\".*)?(\\s+[бБ]аланс\\s(\\w{1,}[\\w-]\\d{4}):\\s(\\d+\\.*\\d*)(\\S))?.*");
    /**
     * Groups: 1 is an optional fixed prefix and 2 the amount. 3 is the currency, the last of
     * repeated three-character captures. 4 is the receiving account, written as "*" and digits,
     * and 5 the paying account. 6 is the "по документу … от …" text, which runs greedily up to the
     * last ". Баланс".
     */
    private final Pattern depositPattern = Pattern.compile("(Сбербанк\\sБизнес\\sОнлайн:\\s)?Поступление\\s(\\d+\\.*\\d*)\\s(\\S{3})*\\sна\\sсчет\\s(\\*\\d+)\\sсо\\sсчета\\s(\\*\\d+)\\s(по\\sдокументу\\s.*\\sот\\s.*)\\.\\sБаланс.*");
    /**
     * Groups: 1 is the account label, 2 an optional date with trailing space and 3 the time. 4 is
     * the description, which starts with "Зачисление" or "зачисление" and reaches the last space
     * before the amount. 5 is the amount, 6 its suffix, 7 the balance and 8 the balance suffix.
     */
    private final Pattern creditedPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2})\\s([Зз]ачисление\\s.*)\\s(\\d+\\.*\\d*)(\\S*)\\sБаланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * Groups: 1 is the account label, 2 a time with seconds, 3 the amount, 4 its suffix and 5 the
     * sender text. The dot before " от отправителя" is an unescaped regex dot and consumes one
     * character. For "зачисление 100р от отправителя X", the \S* group backtracks to empty, the
     * dot takes "р", and group 4 stays empty.
     */
    private final Pattern creditFromSenderPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4}): (\\d{2}:\\d{2}:\\d{2}) зачисление (\\d+\\.*\\d*)(\\S*). от отправителя (.*)");
    /**
     * Like creditFromSenderPattern, but with a "dd.MM.yy" date instead of a time and a space
     * between amount and currency. The first letter of "зачисление" may be either case, and the
     * label prefix has three or more word characters. Group 4 is the currency, followed by any
     * single character before " от отправителя".
     */
    private final Pattern creditFromSenderDatedPattern = Pattern.compile("(\\w{3,}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s[зЗ]ачисление\\s(\\d+\\.*\\d*)\\s(\\S*). от отправителя (.*)");
    /**
     * Same layout as creditFromSenderDatedPattern, but group 1 is any text ending in four digits.
     * Labels with Cyrillic letters or spaces, which \w rejects, still match. The greedy .* makes
     * group 1 run to the last four digits that are followed by a space and a date.
     */
    private final Pattern creditFromSenderAltPattern = Pattern.compile("(.*\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\s[зЗ]ачисление\\s(\\d+\\.*\\d*)\\s(\\S*). от отправителя (.*)");
    /**
     * Groups: 1 is an optional fixed prefix, 2 the sender text up to " перевел(а) Вам", 3 the
     * amount and 4 the currency word. No account label is captured.
     */
    private final Pattern transferToYouOnlinePattern = Pattern.compile("(Сбербанк\\sОнлайн\\.\\s)?(.*)\\sперевел\\(а\\)\\sВам\\s(\\d+\\.*\\d*)\\s(\\S*).*");
    /**
     * Groups: 1 is the label, 2 an optional date, 3 the time, 4 the amount and 5 its suffix. 6 is
     * an optional "с комиссией " marker, 7 the optional fee and 8 an optional "р ". 9 is the
     * place, 10 the balance and 11 its suffix. For "ABCD1234 14:05 Выдача 3000р с комиссией 90р
     * ATM 1 Баланс: 5000р", group 4 is "3000", 7 is "90" and 9 is "ATM 1". Without a fee, groups 6
     * to 8 are null.
     */
    private final Pattern withdrawPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{2} )?(\\d{2}:\\d{2}) [Вв]ыдача (\\d+\\.*\\d*)(\\S*) (с комиссией )?(\\d+\\.*\\d*)?(р )?(.*) Баланс: (\\d+\\.*\\d*)(\\S*).*");
    /**
     * Latin-script layout. Groups: 1 is the amount with a comma decimal, 2 the currency word and 3
     * the card as asterisks and four digits. 4 is the fee, 5 the fee currency and 6 the place
     * text. 7 is the available funds and 8 their currency. Every group is mandatory, so text
     * without the "Komissiya:" part does not match.
     */
    private final Pattern cashWithdrawalPattern = Pattern.compile("Snyatie:\\s(\\d+,*\\d*)\\s(\\w+)\\sKarta:\\s(\\*+\\d{4})\\sKomissiya:\\s(\\d+,*\\d*)\\s(\\w+)\\s(.*)\\sDostupno:\\s(\\d+,*\\d*)\\s(\\w+).*");
    /**
     * Groups: 1 is the label, 2 an optional date, 3 the time, 4 the amount and 5 its suffix. 6 is
     * the free text before "Баланс:", 7 the balance and 8 its suffix.
     */
    private final Pattern debitPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2}\\s)?(\\d{2}:\\d{2})\\s[Сс]писание\\s(\\d+\\.*\\d*)(\\S*)\\s(.*)\\s?Баланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * Groups: 1 is the source as "*" and four digits, 2 the amount, 3 its suffix and 4 the target
     * card label. 5 is either "счёта" or "вклада". 6 is the suffix after the card balance. Both
     * balance figures are matched but not captured.
     */
    private final Pattern transferToCardPattern = Pattern.compile(".*(\\*\\d{4})\\s\\d{2}:\\d{2}\\sПеревод\\s(\\d+\\.*\\d*)(\\S*)\\sна\\sкарту\\s(\\w{3}[\\w-]\\d{4})\\.\\sБаланс\\s(счёта|вклада):\\s\\d+\\.*\\d*\\S*,\\sбаланс\\sкарты:\\s\\d+\\.*\\d*(\\S*).*");
    /**
     * Groups: 1 is the deposit as "*" and four digits, 2 the amount, 3 its suffix and 4 the
     * receiving card label. 5 is the balance and 6 its suffix.
     */
    private final Pattern depositClosePattern = Pattern.compile(".*(\\*\\d{4})\\s\\d{2}:\\d{2}\\sЗакрытие\\sвклада\\sс\\sпереводом\\s(\\d+\\.*\\d*)(\\S*)\\sна\\sкарту\\s(\\w{3}[\\w-]\\d{4})\\.\\sБаланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * Group 1 is the card label; [\w-]* lets its middle part be any length. 2 is the quoted box
     * name, where the greedy .* runs to the last quote followed by " на". 3 is the optional "
     * сумму". 4 is the amount, which must be followed directly by "р".
     */
    private final Pattern moneyBoxPattern = Pattern.compile("(\\w{3}[\\w-]*\\d{4}): пополнение Копилки на \"(.*)\" на( сумму)? (\\d+\\.*\\d*)р.*");
    /**
     * Groups: 1 is the quoted payment name, 2 the card label, 3 the amount in rubles and 4 the
     * commission. This pattern needs "Автоплатеж" spelled with е, while autopayPaidPattern and
     * autopayOnCardPattern need "Автоплатёж" spelled with ё.
     */
    private final Pattern autopayCompletedPattern = Pattern.compile("Автоплатеж \"(.*)\" с карты (\\w{3}[\\w-]\\d{4}) исполнен\\. Ваш счет на сумму (\\d+\\.*\\d*) руб\\. оплачен\\. Комиссия составила (\\d+\\.*\\d*) руб.*");
    /**
     * Groups: 1 is the quoted payment name, 2 the amount, 3 the card label and 4 the commission.
     * Here the amount comes before the card, unlike in autopayCompletedPattern.
     */
    private final Pattern autopayExecutedPattern = Pattern.compile("Исполнение Автоплатежа \"(.*)\" прошло успешно. Ваш счет на сумму (\\d+\\.*\\d*) руб\\. с карты (\\w{3}[\\w-]\\d{4}) оплачен\\. Комиссия составила (\\d+\\.*\\d*) руб\\..*");
    /**
     * Groups: 1 is the payment name, 2 the amount, 3 its suffix, 4 the card label, 5 the
     * commission and 6 its suffix.
     */
    private final Pattern autopayPaidPattern = Pattern.compile("Автоплатёж \"(.*)\" исполнен\\. Оплачено (\\d+\\.*\\d*)(\\S*) с карты (\\w{3}[\\w-]\\d{4})\\. Комиссия (\\d+\\.*\\d*)(\\S*)\\..*");
    /**
     * Groups: 1 is the transfer name and 2 the client text between "клиента" and " с карты". 3 is
     * the source card label, 4 the amount and 5 the commission.
     */
    private final Pattern autotransferClientPattern = Pattern.compile("Автоперевод \"(.*)\" на карту клиента (.*) с карты (\\w{3}[\\w-]\\d{4}) исполнен\\. Перевод на сумму (\\d+\\.*\\d*) руб\\. отправлен\\. Комиссия составила (\\d+\\.*\\d*) руб.*");
    /**
     * Groups: 1 is the transfer name, 2 the source card, 3 the target card, 4 the amount and 5 the
     * commission. Both figures must end in a literal "р".
     */
    private final Pattern autotransferCardPattern = Pattern.compile("Автоперевод \"(.*)\" с карты (\\w{3}[\\w-]\\d{4}) на карту (\\w{3}[\\w-]\\d{4}) в размере (\\d+\\.*\\d*)р исполнен\\. Комиссия (\\d+\\.*\\d*)р.*");
    /**
     * Groups: 1 is the payment name and 2 the amount, followed directly by "р". 3 is the card
     * label and 4 the commission.
     */
    private final Pattern autopayOnCardPattern = Pattern.compile("Автоплатёж \"(.*)\" на (\\d+\\.*\\d*)р с карты (\\w{3}[\\w-]\\d{4}) исполнен\\. Комиссия (\\d+\\.*\\d*)р\\..*");
    /**
     * Same message shape as autotransferCardPattern, but spaces are \s and card-label prefixes
     * have one or more word characters. One character is captured after each figure. Groups 4 and
     * 6 are amount and commission, and 5 and 7 are their characters.
     */
    private final Pattern autotransferSizePattern = Pattern.compile("Автоперевод\\s\"(.*)\"\\sс\\sкарты\\s(\\w{1,}[\\w-]\\d{4})\\sна\\sкарту\\s(\\w{1,}[\\w-]\\d{4})\\sв\\sразмере\\s(\\d+\\.*\\d*)(\\S)\\sисполнен\\.\\sКомиссия\\s(\\d+\\.*\\d*)(\\S).*");
    /**
     * Groups: 1 is the label, 2 an optional date and 3 the time. 4 is the fixed annual-service
     * phrase, with either case of its first letter. 5 is the charge, 6 its suffix, 7 the balance
     * and 8 its suffix.
     */
    private final Pattern serviceFeePattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{2} )?(\\d{2}:\\d{2})\\s([Оо]плата\\sгодового\\sобслуживания\\sкарты)\\s(\\d+\\.*\\d*)(\\S*)\\sБаланс:\\s(\\d+\\.*\\d*)(\\S*).*");
    /**
     * Groups: 1 is the label, 2 an optional date and 3 the time. 4 is the interest amount, 5 its
     * suffix, 6 the balance and 7 its suffix.
     */
    private final Pattern percentsPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{2} )?(\\d{2}:\\d{2}) [Пп]еречисление процентов (\\d+\\.*\\d*)(\\S*) Баланс: (\\d+\\.*\\d*)(\\S*).*");
    /**
     * Groups: 1 is the label, 2 an optional date and 3 an optional time directly followed by 4
     * "МСК". 5 is the amount, 6 its suffix, 7 the balance and 8 its suffix. Date and time are
     * optional independently of each other.
     */
    private final Pattern loyaltyPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{2} )?(\\d{2}:\\d{2})?(МСК) зачисление по программе лояльности платежной системы МИР (\\d+\\.*\\d*)(\\S*) Баланс: (\\d+\\.*\\d*)(\\S*).*");
    /**
     * Group 1 is the "dd.MM.yy" date after the last ", " that fits. 2 is the last four digits
     * before " взыскана", chosen by the greedy .*. 3 is the comma amount and 4 its suffix. 5 is
     * the proceedings text and 6 the reason.
     */
    private final Pattern finePattern = Pattern.compile(".*, (\\d{2}\\.\\d{2}\\.\\d{2})\\sс\\sкарты\\s.*(\\d{4})\\sвзыскана\\sсумма\\s(\\d+,*\\d*)(\\S*)\\sпо\\sисполнительному\\sпроизводству\\s(.*)\\.\\sВыдан:\\s.*\\.\\sПричина:\\s(.*)\\.\\sИнформ.*");
    /**
     * Groups: 1 is the label and 2 the amount. 3 is the last character of its suffix. 4 is all
     * remaining text after an optional space.
     */
    private final Pattern serviceAmountPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4}): [Оо]плата услуг (\\d+\\.*\\d*)(\\S)*\\s?(.*)");
    /**
     * Groups: 1 is an optional fixed prefix, 2 the amount, 3 a three-character currency and 4 the
     * account with an optional "*". 5 is the description and 6 the balance, which may contain
     * spaces and commas, as in "1 234 567,89". 7 is the balance currency and 8 a "dd.MM.yyyy"
     * date; the time after it is not captured.
     */
    private final Pattern debitOnAccountPattern = Pattern.compile("(Сбербанк\\sБизнес\\sОнлайн:\\s)?Списание\\s(\\d+\\.*\\d*)\\s(\\S{3})\\sсо\\sсчета\\s(\\*?\\d+)\\s(.*)\\.\\s[Бб]аланс:\\s([\\d\\s,]+\\.*\\d*)\\s(\\S{3})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s\\d{2}:\\d{2}.*");
    /**
     * Group 1 is "Заказ" plus an id of ASCII word characters and hyphens. 2 is a shop name of
     * ASCII word characters, dots, hyphens and underscores. 3 is the comma amount and 4 the
     * currency.
     */
    private final Pattern orderPurchasePattern = Pattern.compile("(Заказ\\s[\\w-]+)\\sв\\sмагазине\\s([\\w\\.\\-_]+)\\sна\\sсумму\\s(\\d+,*\\d*)\\s(\\S*)\\.\\sуспешно\\sоплачен.*");
    /**
     * Latin-script layout. Groups: 1 is the comma amount, 2 its currency word, 3 the card as
     * asterisks and four digits, and 4 the place. 5 is the available funds and 6 their currency.
     */
    private final Pattern purchaseLatinPattern = Pattern.compile("Pokupka:\\s(\\d+,*\\d*)\\s(\\w+)\\sKarta:\\s(\\*+\\d{4})\\s(.*)\\sDostupno:\\s(\\d+,*\\d*)\\s(\\w+).*");
    /**
     * Groups: 1 is the label, 2 the repaid amount and 3 one currency character. 4 is the balance
     * and 5 one character after it. The time is matched but not captured.
     */
    private final Pattern loanRepaymentPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s\\d{2}:\\d{2}\\s[Пп]огашение\\sкредита\\s(\\d+\\.*\\d*)(\\S)\\sБаланс:\\s(\\d+\\.*\\d*)(\\S).*");
    /**
     * Groups: 1 is the label, 2 the amount and 3 one currency character. 4 is always the literal
     * "ZACHISLENIE KREDITA". 5 is the balance and 6 one character after it.
     */
    private final Pattern creditLatinPattern = Pattern.compile("(\\w{3}[\\w-]\\d{4})\\s\\d{2}:\\d{2}\\sперечисление\\s(\\d+\\.*\\d*)(\\S)\\s(ZACHISLENIE\\sKREDITA)\\sБаланс:\\s(\\d+\\.*\\d*)(\\S).*");

    /**
     * Passes a fixed identifier to RuleProvider and fills the inherited handlers map. Every
     * private parse method is registered under exactly one key. Keys do not always follow method
     * names; "autopay2", for example, maps to parseAutopayExecuted. A lookup must therefore use
     * these strings exactly as written, including "persents" and "parseBankServicePay".
     */
    public SberbankParser() {
        super("SBERBANK");
        handlers.put("expense2", this::parseExpense2);
        handlers.put("expense4", this::parseExpense4);
        handlers.put("expense5", this::parseExpense5);
        handlers.put("someIncome", this::parseSomeIncome);
        handlers.put("incomeFrom", this::parseIncomeFrom);
        handlers.put("incomeFrom2", this::parseIncomeFrom2);
        handlers.put("incomeFrom3", this::parseIncomeFrom3);
        handlers.put("incomeFrom4", this::parseIncomeFrom4);
        handlers.put("transfer", this::parseTransfer);
        handlers.put("transfer2", this::parseTransfer2);
        handlers.put("transfer3", this::parseTransfer3);
        handlers.put("moneyBoxTransfer", this::parseMoneyBoxTransfer);
        handlers.put("withdraw", this::parseWithdraw);
        handlers.put("withdraw2", this::parseWithdraw2);
        handlers.put("transferExpense", this::parseTransferExpense);
        handlers.put("transferExpense2", this::parseTransferExpense2);
        handlers.put("transferExpense3", this::parseTransferExpense3);
        handlers.put("transferExpense4", this::parseTransferExpense4);
        handlers.put("transferIncome2", this::parseTransferIncome2);
        handlers.put("transferIncome3", this::parseTransferIncome3);
        handlers.put("transferIncome4", this::parseTransferIncome4);
        handlers.put("autopay", this::parseAutopay);
        handlers.put("autopay2", this::parseAutopayExecuted);
        handlers.put("autopay3", this::parseAutopayPaid);
        handlers.put("autopay4", this::parseAutotransferClient);
        handlers.put("autopay5", this::parseAutotransferCard);
        handlers.put("autopay6", this::parseAutopayOnCard);
        handlers.put("autopay7", this::parseAutotransferSized);
        handlers.put("parseBankServicePay", this::parseBankServicePay);
        handlers.put("persents", this::parsePersents);
        handlers.put("loyalty", this::parseLoyalty);
        handlers.put("fine", this::parseFine);
        handlers.put("credit", this::parseCredit);
        handlers.put("incomeCredit", this::parseCreditIncome);
    }

    /**
     * Records a completed autopayment and passes 0 to putOperations. Amount and commission are
     * summed: "на сумму 500.00 руб." with "Комиссия составила 10.00 руб" stores
     * parseAmount("500.00") + parseAmount("10.00"). The card label goes through withSourcePrefix
     * into accountName. The quoted name fills both categoryName and comment.
     */
    private JSONObject parseAutopay(final MessageDetails messageDetails) {
        try {
            // matches() requires the whole text to fit the pattern. This handler does not
            // normalise line breaks, and . does not match a line terminator, so a message spread
            // over several lines fails here and yields null.
            final Matcher matcher = autopayCompletedPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(3)) + parseAmount(matcher.group(4));
            // A total of zero counts as no operation; every handler in this class makes the same
            // check before building its object.
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            // The text has no date, so the stored date is the notification timestamp in epoch
            // milliseconds, from Date.getTime().
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(2)));
            jsonObject.put("categoryName", matcher.group(1));
            jsonObject.put("comment", matcher.group(1));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseAutopay for the "Исполнение Автоплатежа" wording. Only the
     * group positions differ: amount in group 2, card in 3 and commission in 4.
     */
    private JSONObject parseAutopayExecuted(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autopayExecutedPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2)) + parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(3)));
            jsonObject.put("categoryName", matcher.group(1));
            jsonObject.put("comment", matcher.group(1));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseAutopay for the "Автоплатёж … исполнен. Оплачено" wording.
     * Amount group 2 and commission group 5 are summed. The suffix groups 3 and 6 are not stored,
     * so no currencyName is written.
     */
    private JSONObject parseAutopayPaid(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autopayPaidPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2)) + parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(4)));
            jsonObject.put("categoryName", matcher.group(1));
            jsonObject.put("comment", matcher.group(1));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an automatic transfer to another client's card and passes 0 and 2 to putOperations.
     * The client text gets no account of its own. toAccountName and categoryName are both the
     * prefixed source account, a space and the comment.
     */
    private JSONObject parseAutotransferClient(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autotransferClientPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4)) + parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            final String accountName = withSourcePrefix(matcher.group(3));
            // For transfer name "N" and client text "C", the comment is "Автоперевод N C".
            final String comment = "Автоперевод " + matcher.group(1) + " " + matcher.group(2);
            putOperations(jsonObject, (byte) 0, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", accountName);
            jsonObject.put("toAccountName", accountName + " " + comment);
            jsonObject.put("categoryName", accountName + " " + comment);
            jsonObject.put("comment", comment);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an automatic transfer between two card labels and passes 0 and 2 to putOperations.
     * Unlike parseAutotransferClient, the prefixed target card becomes both toAccountName and
     * categoryName. The stored amount includes the commission.
     */
    private JSONObject parseAutotransferCard(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autotransferCardPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4)) + parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            final String accountName = withSourcePrefix(matcher.group(2));
            final String to = withSourcePrefix(matcher.group(3));
            final String comment = "Автоперевод " + matcher.group(1);
            putOperations(jsonObject, (byte) 0, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", accountName);
            jsonObject.put("toAccountName", to);
            jsonObject.put("categoryName", to);
            jsonObject.put("comment", comment);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseAutopay for the "Автоплатёж "…" на Nр" wording. It sums
     * amount group 2 and commission group 4, and takes the card from group 3 and the name from
     * group 1.
     */
    private JSONObject parseAutopayOnCard(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autopayOnCardPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2)) + parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(3)));
            jsonObject.put("categoryName", matcher.group(1));
            jsonObject.put("comment", matcher.group(1));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseAutotransferCard from the \s-based autotransferSizePattern
     * and sums amount group 4 with commission group 6. Groups 5 and 7, the characters after each
     * figure, are not stored.
     */
    private JSONObject parseAutotransferSized(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = autotransferSizePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4)) + parseAmount(matcher.group(6));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            final String accountName = withSourcePrefix(matcher.group(2));
            final String to = withSourcePrefix(matcher.group(3));
            final String comment = "Автоперевод " + matcher.group(1);
            putOperations(jsonObject, (byte) 0, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", accountName);
            jsonObject.put("toAccountName", to);
            jsonObject.put("categoryName", to);
            jsonObject.put("comment", comment);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an annual card service charge and passes 0 to putOperations. Only the charge in
     * group 5 counts toward amount; the balance is stored separately as accountBalance.
     * categoryName is the prefixed account plus a fixed phrase. comment is the phrase as matched,
     * with either case of its first letter.
     */
    private JSONObject parseBankServicePay(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = serviceFeePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final String accountName = withSourcePrefix(matcher.group(1));
            final String categoryName = accountName + " оплата годового обслуживания";
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            String dateString = matcher.group(2);
            Date date;
            // A group that did not participate yields null, so with no date in the text the
            // notification timestamp is used and the captured time is ignored. With a date,
            // "12.03.24 " plus "14:05" gives the "dd.MM.yy HH:mm" string for dateTimeFormat.
            if (dateString == null || dateString.isEmpty()) {
                date = messageDetails.getTimestamp();
            } else {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(6));
            jsonObject.put("accountName", accountName);
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("categoryName", categoryName);
            jsonObject.put("comment", matcher.group(4));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a loan repayment and passes 0 to putOperations. It stores the amount, the prefixed
     * account and the single characters after the amount and after the balance. The balance figure
     * in group 4 is matched but not written, and neither categoryName nor comment is set.
     */
    private JSONObject parseCredit(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = loanRepaymentPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(1)));
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountCurrencyName", matcher.group(5));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a service payment and passes 0 to putOperations. Everything after the amount and its
     * suffix, group 4, becomes both categoryName and comment. If that tail is empty, both are
     * empty strings.
     */
    private JSONObject parseExpense2(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = serviceAmountPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(1)));
            jsonObject.put("categoryName", matcher.group(4));
            jsonObject.put("comment", matcher.group(4));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an online shop order and passes 0 to putOperations. The message has no account
     * label, so accountName is not set. The shop name is the category and the "Заказ …" text is
     * the comment. A comma amount such as "1299,00" reaches parseAmount as "1299.00".
     */
    private JSONObject parseExpense4(final MessageDetails messageDetails) {
        try {
            // Line breaks become two spaces first, so the trailing .* can cover text from later
            // lines, since . does not match a line terminator.
            final Matcher matcher = orderPurchasePattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseCommaAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("categoryName", matcher.group(2));
            jsonObject.put("comment", matcher.group(1));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a Latin-script card purchase and passes 0 to putOperations. It stores the prefixed
     * card, the purchase currency and the currency of the available funds. The place text is both
     * category and comment. The available amount in group 5 is matched but not stored.
     */
    private JSONObject parseExpense5(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = purchaseLatinPattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseCommaAmount(matcher.group(1));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(3)));
            jsonObject.put("currencyName", matcher.group(2));
            jsonObject.put("accountCurrencyName", matcher.group(6));
            jsonObject.put("categoryName", matcher.group(4));
            jsonObject.put("comment", matcher.group(4));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a sum recovered from a card under enforcement proceedings and passes 0 to
     * putOperations. The date is the "dd.MM.yy" in the text, so it is midnight of that day rather
     * than the notification time. categoryName is the reason. comment is the reason, a space and
     * the proceedings text.
     */
    private JSONObject parseFine(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = finePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseCommaAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0);
            // If dateFormat cannot parse group 1, it throws ParseException, which the catch turns
            // into null.
            jsonObject.put("date", dateFormat.parse(matcher.group(1)).getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(2)));
            jsonObject.put("categoryName", matcher.group(6));
            jsonObject.put("comment", matcher.group(6) + " " + matcher.group(5));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a loan credited to a card and passes 1 to putOperations. categoryName and comment
     * come from group 4, which the pattern fixes to "ZACHISLENIE KREDITA". The currency keys get
     * the single characters after the amount and after the balance; the balance figure is not
     * stored.
     */
    private JSONObject parseCreditIncome(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = creditLatinPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", withSourcePrefix(matcher.group(1)));
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountCurrencyName", matcher.group(6));
            jsonObject.put("categoryName", matcher.group(4));
            jsonObject.put("comment", matcher.group(4));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records money from a named sender and passes 1 and 2 to putOperations. The prefixed
     * receiving card becomes toAccountName, and with " INCOME FROM" appended it becomes
     * categoryName. The sender text is the comment. The time with seconds in the message is not
     * read; the notification timestamp is used instead.
     */
    private JSONObject parseIncomeFrom(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = creditFromSenderPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final String toAccount = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("categoryName", toAccount + " INCOME FROM");
            jsonObject.put("comment", matcher.group(5));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseIncomeFrom, but the date is the "dd.MM.yy" in the text, which
     * dateFormat turns into midnight of that day.
     */
    private JSONObject parseIncomeFrom2(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = creditFromSenderDatedPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final String toAccount = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", dateFormat.parse(matcher.group(2)).getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("categoryName", toAccount + " INCOME FROM");
            jsonObject.put("comment", matcher.group(5));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an incoming transfer that names only the sender and passes 1 and 2 to putOperations.
     * No account label is captured, so only date, amount and the sender text as comment are
     * written. The currency word in group 4 is dropped.
     */
    private JSONObject parseIncomeFrom3(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferToYouOnlinePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("comment", matcher.group(2));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same record as parseIncomeFrom2 through creditFromSenderAltPattern. Its group 1
     * may be any text ending in four digits, and that whole text is passed to withSourcePrefix.
     */
    private JSONObject parseIncomeFrom4(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = creditFromSenderAltPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final String toAccount = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", dateFormat.parse(matcher.group(2)).getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("categoryName", toAccount + " INCOME FROM");
            jsonObject.put("comment", matcher.group(5));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a loyalty payment and passes 1 to putOperations. It stores the balance and both
     * currencies. The prefixed card label is the receiving account and also starts categoryName.
     */
    private JSONObject parseLoyalty(final MessageDetails smsMessage) {
        try {
            final Matcher matcher = loyaltyPattern.matcher(smsMessage.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final String creditFrom = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1);
            String dateString = matcher.group(2);
            Date date;
            // There are three cases. Date and time give, for example, "12.03.24 " + "14:05" for
            // dateTimeFormat. A date alone goes to dateFormat, which stops before the kept
            // trailing space. A time without a date, or neither, falls back to the notification
            // timestamp.
            if (dateString != null && matcher.group(3) != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else if (dateString != null) {
                date = dateFormat.parse(dateString);
            } else {
                date = smsMessage.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(6));
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("toAccountName", creditFrom);
            jsonObject.put("categoryName", creditFrom + " зачисление по программе лояльности платежной системы МИР");
            jsonObject.put("comment", "зачисление по программе лояльности платежной системы МИР");
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a top-up of a savings box and passes only 2 to putOperations. toAccountName is the
     * prefixed source account, a space and the quoted box name, so boxes with the same name on
     * different cards get different names. No categoryName is written.
     */
    private JSONObject parseMoneyBoxTransfer(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = moneyBoxPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2);
            final String fromAccount = withSourcePrefix(matcher.group(1));
            final String to = matcher.group(2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", fromAccount);
            jsonObject.put("toAccountName", fromAccount + " " + to);
            jsonObject.put("comment", "пополнение Копилки на " + to);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records interest paid to an account and passes 1 to putOperations, storing the balance and
     * both currencies. categoryName is the prefixed account plus the fixed phrase, and comment is
     * the phrase alone.
     */
    private JSONObject parsePersents(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = percentsPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final String account = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1);
            String dateString = matcher.group(2);
            Date date;
            // When the optional date group participated it ends in a space, so appending the time
            // yields the "dd.MM.yy HH:mm" shape directly.
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(5));
            jsonObject.put("accountBalance", parseAmount(matcher.group(6)));
            jsonObject.put("accountCurrencyName", matcher.group(7));
            jsonObject.put("toAccountName", account);
            jsonObject.put("categoryName", account + " перечисление процентов");
            jsonObject.put("comment", "перечисление процентов");
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a credit whose description starts with "Зачисление" and passes 1 to putOperations.
     * The description is the comment. After the prefixed account and a space it is also
     * categoryName, so each distinct description gets its own category name.
     */
    private JSONObject parseSomeIncome(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = creditedPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final String toAccount = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            final String comment = matcher.group(4);
            putOperations(jsonObject, (byte) 1);
            String dateString = matcher.group(2);
            Date date;
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(6));
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("categoryName", toAccount + " " + comment);
            jsonObject.put("comment", comment);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles a "Списание" message and passes 2 and 0 to putOperations, in that order. The free
     * text after the amount is treated as the destination. toAccountName and categoryName are both
     * the prefixed source account, a space and that text; the text alone is the comment.
     */
    private JSONObject parseTransfer(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = debitPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2, (byte) 0);
            final String fromAccount = withSourcePrefix(matcher.group(1));
            // Group 6 ends with the space before "Баланс:", because the greedy .* takes it and the
            // pattern's \s? then matches nothing. That space stays in all three stored names.
            final String toAccount = matcher.group(6);
            String dateString = matcher.group(2);
            Date date;
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(5));
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("accountName", fromAccount);
            jsonObject.put("toAccountName", fromAccount + " " + toAccount);
            jsonObject.put("categoryName", fromAccount + " " + toAccount);
            jsonObject.put("comment", toAccount);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a transfer from an account or deposit to a card and passes only 2 to putOperations.
     * Both the "*1234" source and the card label go through withSourcePrefix. Neither balance
     * figure is captured; only the suffix after the card balance is stored, as
     * accountCurrencyName.
     */
    private JSONObject parseTransfer2(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferToCardPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountCurrencyName", matcher.group(6));
            jsonObject.put("accountName", withSourcePrefix(matcher.group(1)));
            jsonObject.put("toAccountName", withSourcePrefix(matcher.group(4)));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a deposit closed with its payout sent to a card and passes 2 to putOperations. It
     * sets the same fields as parseTransfer2. Here group 6 is the suffix after the balance, which
     * is matched but not stored.
     */
    private JSONObject parseTransfer3(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = depositClosePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountCurrencyName", matcher.group(6));
            jsonObject.put("accountName", withSourcePrefix(matcher.group(1)));
            jsonObject.put("toAccountName", withSourcePrefix(matcher.group(4)));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a "Перевод" with a balance and passes 0 and 2 to putOperations. The source is four
     * digits passed to withSourcePrefix, and group 6 becomes the comment. The account, a space and
     * that text form both categoryName and toAccountName. The balance comes from a "[\d.,]+" group
     * and reaches parseAmount unchanged, commas included.
     */
    private JSONObject parseTransferExpense(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferWithBalancePattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(4));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0, (byte) 2);
            final String account = withSourcePrefix(matcher.group(1));
            // Group 6 keeps the space before "Баланс:", so for "Магазин " the built name is the
            // prefixed account, a space and "Магазин ", ending in a space.
            final String comment = account + " " + matcher.group(6);
            String dateString = matcher.group(2);
            Date date;
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(5));
            jsonObject.put("accountName", account);
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("categoryName", comment);
            jsonObject.put("toAccountName", comment);
            jsonObject.put("comment", matcher.group(6));
            String currencyAccount = matcher.group(8);
            if (currencyAccount != null) {
                jsonObject.put("accountCurrencyName", currencyAccount);
            }
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a card-to-card transfer and passes 2 and 0 to putOperations. Both four-digit card
     * numbers go through withSourcePrefix. The target fills categoryName, toAccountName and
     * comment alike. A comma amount such as "150,75" is converted by parseCommaAmount.
     */
    private JSONObject parseTransferExpense2(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = cardPaymentPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseCommaAmount(matcher.group(3));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2, (byte) 0);
            final String fromAccount = withSourcePrefix(matcher.group(1));
            final String toAccount = withSourcePrefix(matcher.group(2));
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", fromAccount);
            jsonObject.put("categoryName", toAccount);
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("comment", toAccount);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a debit from an account and passes 0 and 2 to putOperations. The date is the
     * "dd.MM.yyyy" in the text at midnight; the time after it is ignored. "Списание " plus the
     * description is both category and comment. The balance, which may hold spaces and commas, is
     * not stored.
     */
    private JSONObject parseTransferExpense3(final MessageDetails messageDetails) {
        try {
            // Line breaks become two spaces first, because the description group and the trailing
            // part are .* matches, and . cannot cross a line terminator.
            final Matcher matcher = debitOnAccountPattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final String comment = "Списание " + matcher.group(5);
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 0, (byte) 2);
            jsonObject.put("date", fullDateFormat.parse(matcher.group(8)).getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountName", withSourcePrefix(matcher.group(4)));
            jsonObject.put("accountCurrencyName", matcher.group(7));
            jsonObject.put("categoryName", comment);
            jsonObject.put("comment", comment);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a transfer to a recipient's card and passes 2 and 0 to putOperations. Unlike the
     * other transfers, the recipient card label is stored unprefixed as toAccountName. The
     * recipient text from group 4 is categoryName and the end of the comment. Group 2 holds only
     * digits and dots, so parseCommaAmount passes it on unchanged.
     */
    private JSONObject parseTransferExpense4(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferToRecipientPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseCommaAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2, (byte) 0);
            final String fromAccount = withSourcePrefix(matcher.group(1));
            final String recipient = matcher.group(5);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", fromAccount);
            jsonObject.put("toAccountName", recipient);
            jsonObject.put("categoryName", matcher.group(4));
            jsonObject.put("comment", "перевод на карту получателя " + matcher.group(4));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a transfer from a person and passes 1 and 2 to putOperations, storing the balance
     * and currencies. The prefixed receiving account is toAccountName. categoryName and
     * accountName both combine that account with the sender text, separated by a space.
     */
    private JSONObject parseTransferIncome2(final MessageDetails messageDetails) {
        try {
            // The pattern needs exactly two whitespace characters before "Баланс:", and turning a
            // single "\n" or "\r\n" into two spaces produces them.
            final Matcher matcher = transferToYouPattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(5));
            if (amount == 0) {
                return null;
            }
            final String sender = matcher.group(4);
            final String toAccount = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            String dateString = matcher.group(2);
            Date date;
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(6));
            jsonObject.put("toAccountName", toAccount);
            jsonObject.put("accountBalance", parseAmount(matcher.group(7)));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("categoryName", toAccount + " " + sender);
            jsonObject.put("accountName", toAccount + " " + sender);
            jsonObject.put("comment", sender);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a transfer from a named sender and passes 1 and 2 to putOperations, adding optional
     * fields only when their parts matched. Without the balance block there is no receiving
     * account. In that case toAccountName, categoryName and accountName are all left unset.
     */
    private JSONObject parseTransferIncome3(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = transferFromPattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(1));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            final String toAccount = matcher.group(7);
            final String sender;
            // The receiving account exists only inside the optional balance block, as group 7,
            // which is null when that block did not match.
            if (toAccount != null && !toAccount.isEmpty()) {
                sender = withSourcePrefix(toAccount);
                jsonObject.put("toAccountName", sender);
            } else {
                sender = null;
            }
            final String from = matcher.group(3);
            final String message = matcher.group(5);
            // With a quoted message the comment is "sender: message"; otherwise it is just the
            // sender text, which ends in the dot the pattern requires.
            if (message != null && !message.isEmpty()) {
                jsonObject.put("comment", from + ": " + message);
            } else {
                jsonObject.put("comment", from);
            }
            // Category and account names take the form "TO <account> FROM <sender>", so each pair
            // of receiving account and sender gets its own name.
            if (sender != null) {
                jsonObject.put("categoryName", "TO " + sender + " FROM " + from);
                jsonObject.put("accountName", "TO " + sender + " FROM " + from);
            }
            final String currencyAccount = matcher.group(9);
            // Group 9, the single character after the balance, is non-null exactly when the
            // balance block matched. Only then are the amount suffix, the balance and the balance
            // currency written.
            if (currencyAccount != null && !currencyAccount.isEmpty()) {
                jsonObject.put("currencyName", matcher.group(2));
                jsonObject.put("accountBalance", parseAmount(matcher.group(8)));
                jsonObject.put("accountCurrencyName", currencyAccount);
            }
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records an incoming payment between accounts and passes 1 and 2 to putOperations. The paying
     * account in group 5 is accountName and the receiving one in group 4 is toAccountName, both
     * prefixed. The single currency group fills both currency keys, and the document text is
     * category and comment.
     */
    private JSONObject parseTransferIncome4(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = depositPattern.matcher(normalizeLineBreaks(messageDetails.getText()));
            if (!matcher.matches()) {
                return null;
            }
            final long amount = parseAmount(matcher.group(2));
            if (amount == 0) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 1, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(3));
            jsonObject.put("accountName", withSourcePrefix(matcher.group(5)));
            jsonObject.put("accountCurrencyName", matcher.group(3));
            jsonObject.put("toAccountName", withSourcePrefix(matcher.group(4)));
            jsonObject.put("categoryName", matcher.group(6));
            jsonObject.put("comment", matcher.group(6));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records a cash withdrawal as a move to a derived cash account and passes 2 to putOperations.
     * toAccountName is the prefixed card label plus " WITHDRAW", so each card gets its own cash
     * account. The place text is the comment.
     */
    private JSONObject parseWithdraw(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = withdrawPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseAmount(matcher.group(4));
            final String fee = matcher.group(7);
            // Group 7 is null when there is no commission. Otherwise "3000" and "90" give
            // parseAmount("3000") + parseAmount("90") as the stored amount.
            if (fee != null) {
                amount += parseAmount(fee);
            }
            if (amount == 0) {
                return null;
            }
            final String account = withSourcePrefix(matcher.group(1));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2);
            String dateString = matcher.group(2);
            Date date;
            if (dateString != null) {
                date = dateTimeFormat.parse(dateString + matcher.group(3));
            } else {
                date = messageDetails.getTimestamp();
            }
            jsonObject.put("date", date.getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(5));
            jsonObject.put("accountBalance", parseAmount(matcher.group(10)));
            jsonObject.put("accountCurrencyName", matcher.group(11));
            jsonObject.put("accountName", account);
            jsonObject.put("toAccountName", account + " WITHDRAW");
            jsonObject.put("comment", matcher.group(9));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Latin-script version of parseWithdraw. The amount and the mandatory commission both use
     * comma decimals and are summed. The date is the notification timestamp and the place text is
     * the comment. The available funds are matched, but only their currency is stored.
     */
    private JSONObject parseWithdraw2(final MessageDetails messageDetails) {
        try {
            final Matcher matcher = cashWithdrawalPattern.matcher(messageDetails.getText());
            if (!matcher.matches()) {
                return null;
            }
            long amount = parseCommaAmount(matcher.group(1));
            final long fee = parseCommaAmount(matcher.group(4));
            if (fee != 0) {
                amount += fee;
            }
            if (amount == 0) {
                return null;
            }
            final String account = withSourcePrefix(matcher.group(3));
            final JSONObject jsonObject = new JSONObject();
            putOperations(jsonObject, (byte) 2);
            jsonObject.put("date", messageDetails.getTimestamp().getTime());
            jsonObject.put("amount", amount);
            jsonObject.put("currencyName", matcher.group(2));
            jsonObject.put("accountCurrencyName", matcher.group(8));
            jsonObject.put("accountName", account);
            jsonObject.put("toAccountName", account + " WITHDRAW");
            jsonObject.put("comment", matcher.group(6));
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    // Replaces line breaks with two spaces
    private String normalizeLineBreaks(final String sms) {
        // "\r\n" is replaced first; replacing "\n" first would leave each "\r" behind. A lone "\r"
        // is not replaced. One break becomes two spaces, so patterns expecting "\s\s" before
        // "Баланс:" fit, and .* groups can span the former lines. A null argument throws, and the
        // calling handler's catch turns that into null.
        return sms.replace("\r\n", "  ").replace("\n", "  ");
    }

    // Parses an amount that uses a comma as the decimal separator
    protected long parseCommaAmount(final String amount) {
        // Every comma becomes a dot before super.parseAmount runs, so "150,75" arrives as
        // "150.75". Thousands separators written as commas are converted too. Calling super
        // directly means any parseAmount override added to this class would be skipped.
        return super.parseAmount(amount.replace(',', '.'));
    }

    /**
     * Builds and compiles a new list on each call, so a caller may change the returned list
     * without affecting later calls. The five expressions match autopayment notices with a future
     * date in two spellings, prompts to check details and send a password, "ОТКАЗ" payment
     * messages, and prompts to send a code.
     */
    @Override
    public List<Pattern> getPatterns() {
        List<Pattern> patterns = new ArrayList<>();
        // This notice uses "Автоплатёж" with ё and "на <amount>". The third entry uses
        // "Автоплатеж" with е and "на сумму … руб.". Both require "будет исполнен" and a
        // "dd.MM.yy" date.
        patterns.add(Pattern.compile("Автоплатёж \".*\" с карты \\w{3}[\\w-]\\d{4} на \\d+\\.*\\d*\\S* будет исполнен \\d{2}\\.\\d{2}\\.\\d{2}.*"));
        patterns.add(Pattern.compile("[Пп]роверьте реквизиты платежа.*отправьте пароль.*"));
        patterns.add(Pattern.compile("Автоплатеж \".*\" с карты \\w{3}[\\w-]\\d{4} на сумму \\d+\\.*\\d* руб\\. будет исполнен \\d{2}\\.\\d{2}\\.\\d{2}.*"));
        // "Оплата*" means "Оплат" followed by any number of "а", so the bare "Оплат" also matches.
        // The capturing groups here are not read anywhere in this class.
        patterns.add(Pattern.compile("(\\w{3}[\\w-]\\d{4}) (\\d{2}\\.\\d{2}\\.\\d{2} )?(\\d{2}:\\d{2}) ОТКАЗ Оплата* (\\d+\\.*\\d*)(\\S)*\\s?(.*) .*"));
        patterns.add(Pattern.compile("Для перевода .* отправьте код .* на (номер|900).*"));

        return patterns;
    }
}
