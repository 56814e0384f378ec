/*
 * Recognises several Rosbank SMS layouts: card purchases, cashback, refunds, card transfers in and
 * out, account top-ups and debits, incoming credits and cash withdrawals. Each layout is a
 * MessagePattern whose callback fills one data set in a new ParseResult. Purchases and incomes get
 * an ExpenseNotification or IncomeNotification, and most transfer-like rules also add a
 * TransactionNotification with the same date, amount and currencies to that data set. The date
 * comes either from a dd.MM.yy date in the text or, in two-argument callbacks, from the message
 * receipt time. Every callback returns null when the parsed amount is zero.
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

public class RosbankParser extends AbstractTransactionParser {

	public RosbankParser() {
		super("ROSBANK");

		setCategories("ru.rosbank.android");

		setNames("Rosbank");
	}

	@Override
	protected MessagePattern[] createRules() {
		// Purchase rule: an optional bank prefix, Karta or Карта, then the card in group 3 (such
		// as *1234, or a digit or star before *1234). After Pokupka come the amount in 4, the
		// currency in 5, the merchant text in 6, and the account currency in 8 after Ostatok or
		// Остаток.
		return new MessagePattern[]{
			new MessagePattern("(РОСБАНК\\s|РБ\\sОнлайн\\s|ROSBANK\\sOnline\\s)?(Karta|Карта)([*\\d]?\\*\\d{4})[\\s\\.][Pp]okupka\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\s(Ostatok|Остаток):?\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
				MessagePattern.chain(Arrays.asList(new Function[]{
					MessagePattern.flattenNewlinesToSpaces(),
					MessagePattern.normalizeSpaces()})),

				(matcher, message) -> {
					long amount = parseDecimal(matcher.group(4));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();

					// Group 6 is greedy and stops only at the whitespace before the balance word,
					// so a dot closing the merchant text stays in it; for example SHOP. is cut to
					// SHOP by the loop below, and an empty string is left as is.
					String comment = matcher.group(6);

					// strip trailing dots from the merchant text
					while (comment != null && !comment.isEmpty() && comment.charAt(comment.length() - 1) == '.') {
						comment = comment.substring(0, comment.length() - 1);
					}

					// The receipt time dates the purchase, since this layout carries no date.
					ExpenseNotification e = r.addDataSet().getOrCreate(ExpenseNotification.class);

					e.setDate(message.getReceivedAt().getTime());
					e.setAmount(amount);
					e.setCurrencyName(matcher.group(5));

					e.setAccountCurrencyName(matcher.group(8));

					e.setAccountName(withPrefix(matcher.group(3)));

					e.setCategoryName(comment);

					e.setComment(comment);

					return r;
				}),

			new MessagePattern("(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\sPo\\skarte\\s(\\*\\d{4})\\s(nachislen\\scashback)\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sDostupno:\\s[\\d\\s]+\\.*\\d*\\s(\\w{3});\\s(\\d{2}\\.\\d{2}\\.\\d{2})\\..*",
				matcher -> {
					// Cashback rule: group 2 is the card, 4 and 5 the credited amount and
					// currency, 6 the currency after Dostupno, and 7 a dd.MM.yy date that becomes
					// the record date.
					long amount = parseDecimal(matcher.group(4));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();
					// Group 3 can only match the literal phrase nachislen cashback, so every
					// cashback income gets that phrase as its category and comment.
					String comment = matcher.group(3);

					IncomeNotification i = r.addDataSet().getOrCreate(IncomeNotification.class);

					i.setDate(parseDate("dd.MM.yy", matcher.group(7)));
					i.setAmount(amount);
					i.setCurrencyName(matcher.group(5));

					i.setAccountCurrencyName(matcher.group(6));

					i.setAccountName(withPrefix(matcher.group(2)));

					i.setCategoryName(comment);
					i.setComment(comment);

					return r;
				}),

			new MessagePattern("(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\sKarta\\s(\\*\\d{4})\\.Na\\sschet\\svozvrascheno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sza\\soperaciju\\sna\\ssummu\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sza\\sdatu-[\\d\\.]+\\.(.*)\\.(\\d{2}\\.\\d{2}\\.\\d{2})\\..*",
				matcher -> {
					// Refund rule: groups 3 and 4 are the returned amount and currency, and the
					// record uses these rather than the original purchase sum in 5. The text in 7
					// becomes the category and comment, and the trailing date in 8 becomes the
					// record date.
					long amount = parseDecimal(matcher.group(3));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();
					String comment = matcher.group(7);

					IncomeNotification i = r.addDataSet().getOrCreate(IncomeNotification.class);

					i.setDate(parseDate("dd.MM.yy", matcher.group(8)));
					i.setAmount(amount);
					i.setCurrencyName(matcher.group(4));

					i.setAccountCurrencyName(matcher.group(4));

					i.setAccountName(withPrefix(matcher.group(2)));

					i.setCategoryName(comment);
					i.setComment(comment);

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\sS\\skarty\\s(\\*\\d{4})\\sperevedeno\\s[\\d\\s]+\\.*\\d*\\s\\w{3}\\.(.*)\\.\\sSpisano\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sOstatok:[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{2}).*",
				matcher -> {
					// Outgoing transfer rule: the amount comes from the Spisano part, because the
					// pattern does not capture the perevedeno figure; group 3 is the text between
					// the two.
					long amount = parseDecimal(matcher.group(4));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();

					long date = parseDate("dd.MM.yy", matcher.group(7));
					String cat1 = matcher.group(3);
					String cat2 = withPrefix(matcher.group(2));
					// The expense and the transaction share one data set, date, amount, currencies
					// and source account; the expense gets no category name.
					OperationDataHolder d = r.addDataSet();

					ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);

					e.setDate(date);
					e.setAmount(amount);
					e.setCurrencyName(matcher.group(5));

					e.setAccountCurrencyName(matcher.group(6));

					e.setAccountName(cat2);

					e.setComment(cat1);

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);

					t.setDate(date);

					t.setAmount(amount);
					t.setCurrencyName(matcher.group(5));

					t.setAccountCurrencyName(matcher.group(6));

					t.setAccountName(cat2);
					t.setComment(cat1);

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\s[Сс]чет\\s(\\w\\*\\d{3})\\s[Пп]ополнение\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\sБаланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",

				(matcher, message) -> {
					// Top-up rule for the Счет layout: the account in group 2 is a word character,
					// a star and three digits. Each currency may be three word characters or a
					// single non-space symbol.
					long amount = parseDecimal(matcher.group(3));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();

					OperationDataHolder d = r.addDataSet();

					IncomeNotification i = d.getOrCreate(IncomeNotification.class);
					i.setDate(message.getReceivedAt().getTime());
					i.setAmount(amount);
					i.setCurrencyName(matcher.group(4));
					i.setAccountCurrencyName(matcher.group(5));
					i.setAccountName(withPrefix(matcher.group(2)));

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);
					t.setDate(message.getReceivedAt().getTime());
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(4));
					t.setAccountCurrencyName(matcher.group(5));
					// The account is the transaction's target because money arrives in it, while
					// the income uses it as its own account.
					t.setToAccountName(withPrefix(matcher.group(2)));

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\sНа\\sВаш\\sсчет\\sв.*\\s[\\d.]+\\sзачислено\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S).*",

				(matcher, message) -> {
					// Credit to an account the text gives no number for: group 2 is the amount
					// after зачислено, and group 3 its currency, which fills both currency fields.
					long amount = parseDecimal(matcher.group(2));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();
					// The text names no account number, so the currency names the account.
					String acc = withPrefix(matcher.group(3));

					OperationDataHolder d = r.addDataSet();

					IncomeNotification i = d.getOrCreate(IncomeNotification.class);
					i.setDate(message.getReceivedAt().getTime());
					i.setAmount(amount);
					i.setCurrencyName(matcher.group(3));
					i.setAccountCurrencyName(matcher.group(3));
					i.setAccountName(acc);

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);
					t.setDate(message.getReceivedAt().getTime());
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(3));
					t.setAccountCurrencyName(matcher.group(3));
					t.setToAccountName(acc);

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\sNa\\skartu\\s?(\\*\\d{4})\\sperevedeno\\s[\\d\\s]+\\.*\\d*\\s\\w{3}\\.(.*)\\.\\sNachisleno\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\sOstatok:[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{2}).*",
				matcher -> {
					// Incoming card transfer rule: it mirrors the outgoing one, taking the
					// Nachisleno amount and making the card the transaction's target account.
					long amount = parseDecimal(matcher.group(4));
					if (amount == 0)
						return null;

					long date = parseDate("dd.MM.yy", matcher.group(7));
					String cat1 = matcher.group(3);
					String cat2 = withPrefix(matcher.group(2));

					ParseResult r = new ParseResult();

					OperationDataHolder d = r.addDataSet();

					IncomeNotification i = d.getOrCreate(IncomeNotification.class);

					i.setDate(date);
					i.setAmount(amount);
					i.setCurrencyName(matcher.group(5));

					i.setAccountCurrencyName(matcher.group(6));

					i.setAccountName(cat2);

					i.setComment(cat1);

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);

					t.setDate(date);
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(5));

					t.setAccountCurrencyName(matcher.group(6));

					t.setToAccountName(cat2);
					t.setComment(cat1);

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК|РБ\\sОнлайн|ROSBANK\\sOnline)\\s[Сс]чет\\s(\\w\\*\\d{3})\\s[Сс]писание\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3}|\\S)\\.\\sБаланс\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}|\\S).*",

				(matcher, message) -> {
					// Debit rule for the same Счет layout as the top-up, but here the account is
					// the source on both the expense and the transaction.
					long amount = parseDecimal(matcher.group(3));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();

					OperationDataHolder d = r.addDataSet();

					ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
					e.setDate(message.getReceivedAt().getTime());
					e.setAmount(amount);
					e.setCurrencyName(matcher.group(4));
					e.setAccountCurrencyName(matcher.group(5));
					e.setAccountName(withPrefix(matcher.group(2)));

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);
					t.setDate(message.getReceivedAt().getTime());
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(4));
					t.setAccountCurrencyName(matcher.group(5));
					t.setAccountName(withPrefix(matcher.group(2)));

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК\\s|РБ\\sОнлайн\\s|ROSBANK\\sOnline\\s)?Karta(\\*\\d{4})\\s[Pp]erevod\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\.\\s(.*)\\.\\sOstatok\\s[\\d\\s]+\\.*\\d*\\s(\\w{3}).*",
				(matcher, message) -> {
					// Card transfer rule with no date in the text: group 5 is the text between the
					// currency and the dot before Ostatok, and the receipt time dates both
					// records.
					long amount = parseDecimal(matcher.group(3));
					if (amount == 0)
						return null;

					String cat = withPrefix(matcher.group(2));
					String comment = matcher.group(5);

					ParseResult r = new ParseResult();

					OperationDataHolder d = r.addDataSet();

					ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
					e.setDate(message.getReceivedAt().getTime());
					e.setAmount(amount);
					e.setCurrencyName(matcher.group(4));
					e.setAccountCurrencyName(matcher.group(6));
					e.setAccountName(cat);
					// The category and the transaction target are the card name, a space and that
					// text, so each distinct text gives a distinct target name.
					e.setCategoryName(cat + " " + comment);
					e.setComment(comment);

					TransactionNotification t = d.getOrCreate(TransactionNotification.class);
					t.setDate(message.getReceivedAt().getTime());
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(4));
					t.setAccountCurrencyName(matcher.group(6));
					t.setAccountName(cat);
					t.setToAccountName(cat + " " + comment);
					t.setComment(comment);

					return r;
				}),

			new MessagePattern(
				"(РОСБАНК\\s|РБ\\sОнлайн\\s|ROSBANK\\sOnline\\s)?Karta([*\\d]?\\*\\d{4})[\\s\\.][Pp]roizvedeno\\ssnjatie\\s([\\d\\s]+\\.*\\d*)\\s(\\w{3})\\sv\\s(.*[^\\.])\\.?\\sOstatok:?\\s[\\d\\s]+\\.*\\d*\\s(\\w{3})\\s(\\d{2}\\.\\d{2}\\.\\d{2}).*",
				matcher -> {
					// Withdrawal rule: group 5, the place after v, must end in a non-dot character
					// before the optional dot, so a closing dot before Ostatok is kept out of the
					// comment.
					long amount = parseDecimal(matcher.group(3));
					if (amount == 0)
						return null;

					ParseResult r = new ParseResult();
					String account = withPrefix(matcher.group(2));

					// Only a TransactionNotification is built, moving money from the card to a
					// target named after the card with the suffix WITHDRAW.
					TransactionNotification t = r.addDataSet().getOrCreate(TransactionNotification.class);

					t.setDate(parseDate("dd.MM.yy", matcher.group(7)));
					t.setAmount(amount);
					t.setCurrencyName(matcher.group(4));
					t.setAccountCurrencyName(matcher.group(6));

					t.setAccountName(account);
					t.setToAccountName(account + " WITHDRAW");

					t.setComment(matcher.group(5));

					return r;
				})
		};
	}
}
