/*
 * Maps card alerts into expense, income and transfer records. createRules returns seven patterns
 * keyed on the operation word: purchase or payment, two income forms, cash deposit, outgoing
 * transfer, credit-card repayment and cash withdrawal. Every handler returns null when the amount
 * parses to zero. All but the repayment rule date the record by the receive time and take the
 * account currency from the single character after the available balance. Cash deposits and
 * withdrawals become transfers between the card and its name with " REFILL" or " WITHDRAW"
 * appended.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class TelecardParser extends AbstractTransactionParser {

	public TelecardParser() {
		super("TELECARD");
		setNames("Telecard");
		setCategories("ru.gazprombank.android.mobilebank.app");
	}

	@Override
	protected MessagePattern[] createRules() {
		return new MessagePattern[] {
			// Card purchase or payment

			new MessagePattern(
				"(Газпромбанк\\s)?(\\*\\d{4})\\s(Покупка|Оплата)\\s(\\d+\\.*\\d*)(\\S)\\s(.*)(\\d{2}\\.\\d{2}\\.\\d{2})?(\\s\\d{2}:\\d{2}:\\d{2})?\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m, msg) -> {
					// The currency is one non-space character glued to the amount, so "Покупка
					// 350.00₽ Магазин Доступно 1200.00₽" gives group 4 "350.00", group 5 "₽" and
					// group 6 "Магазин"; the optional date and time groups 7 and 8 are not read.
					long sum = parseAmount(m.group(4));
					if (sum == 0l) {
						return null;
					}
					ParseResult rd = new ParseResult();
					ExpenseNotification op = rd.addDataSet().getOrCreate(ExpenseNotification.class);
					op.setDate(msg.getReceivedAt().getTime());
					op.setAmount(sum);
					op.setCurrencyName(m.group(5));
					op.setAccountCurrencyName(m.group(9));
					op.setAccountName(withPrefix(m.group(2)));
					op.setCategoryName(m.group(6));
					op.setComment(m.group(6));
					return rd;
				}
			),
			// Income with an optional description after the operation word
			new MessagePattern(
				"(Газпромбанк\\s)?(\\*\\d{4})\\s(Зачисление(\\s.+)?)\\s(\\d+\\.*\\d*)(\\S)\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m, msg) -> {
					// Group 3 is "Зачисление" plus the optional text in group 4, and group 5 is
					// the amount, so "Зачисление Зарплата 5000.00₽" gives group 4 " Зарплата".
					long sum = parseAmount(m.group(5));

					if (sum == 0l) {
						return null;
					}

					ParseResult rd = new ParseResult();
					OperationDataHolder odh = rd.addDataSet();
					IncomeNotification op = odh.getOrCreate(IncomeNotification.class);
					op.setDate(msg.getReceivedAt().getTime());
					op.setAmount(sum);
					op.setCurrencyName(m.group(6));
					op.setAccountCurrencyName(m.group(7));
					op.setAccountName(withPrefix(m.group(2)));
					String name = m.group(4);
					// With a description, the income record is requested from the holder again and
					// given the full phrase as category and comment; without one, a transfer
					// record with the card as destination is added instead.
					if (name != null && !name.isEmpty()) {
						IncomeNotification listItem = odh.getOrCreate(IncomeNotification.class);
						listItem.setCategoryName(m.group(3));
						listItem.setComment(m.group(3));
						
					} else {
						TransactionNotification opbk = odh.getOrCreate(TransactionNotification.class);
						opbk.setDate(msg.getReceivedAt().getTime());
						opbk.setAmount(sum);
						opbk.setCurrencyName(m.group(6));
						opbk.setAccountCurrencyName(m.group(7));
						opbk.setToAccountName(withPrefix(m.group(2)));
					}
					return rd;
				}
			),
			// Income with the source text after the amount
			new MessagePattern(
				"(Газпромбанк\\s)?(\\*\\d{4})\\s(Зачисление)\\s(\\d+\\.*\\d*)(\\S)\\s(.*)\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m, msg) -> {
					// This form puts the source text after the amount in group 6, as in
					// "Зачисление 1000.00₽ с вклада Доступно ...", where group 6 is "с вклада".
					long sum = parseAmount(m.group(4));
					if (sum == 0l) {
						return null;
					}
					ParseResult rd = new ParseResult();
					OperationDataHolder od = rd.addDataSet();
					String acc = withPrefix(m.group(2));
					IncomeNotification inc = od.getOrCreate(IncomeNotification.class);
					inc.setDate(msg.getReceivedAt().getTime());
					inc.setAmount(sum);
					inc.setCurrencyName(m.group(5));
					inc.setAccountCurrencyName(m.group(7));
					inc.setAccountName(acc);
					inc.setCategoryName(m.group(6));
					inc.setComment(m.group(6));

					TransactionNotification trn = od.getOrCreate(TransactionNotification.class);
					trn.setDate(msg.getReceivedAt().getTime());
					trn.setAmount(sum);
					trn.setCurrencyName(m.group(5));
					trn.setAccountCurrencyName(m.group(7));
					trn.setToAccountName(acc);
					// The transfer source is the card name followed by the source text, so each
					// distinct source text yields a distinct source account name, while the
					// destination is the card itself.
					trn.setAccountName(acc + " " + m.group(6));
					trn.setComment(m.group(6));
					return rd;
				}
			),
			// Cash deposit to the card
			new MessagePattern(
					"(Газпромбанк\\s)?(\\*\\d{4})\\sВнесение\\s(\\d+\\.*\\d*)(\\S)\\s(.*)\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
					MessagePattern.flattenNewlinesToSpaces(),
					(m,msg) -> {
						long amount = parseAmount(m.group(3));
						if (amount == 0l) {
							return null;
						}
						String acc = withPrefix(m.group(2));
						ParseResult rd = new ParseResult();

						// A deposit produces only a transfer and no income: the source is the card
						// name with " REFILL" appended, the destination is the card, and the
						// trailing text in group 5 becomes the comment.
						TransactionNotification trn = rd.addDataSet().getOrCreate(TransactionNotification.class);

						trn.setDate(msg.getReceivedAt().getTime());
						trn.setAmount(amount);
						trn.setCurrencyName(m.group(4));
						trn.setAccountCurrencyName(m.group(6));
						trn.setToAccountName(acc);
						trn.setAccountName(acc + " REFILL");
						trn.setComment(m.group(5));
						return rd;
					}
			),
			// Outgoing transfer to a recipient
			new MessagePattern(
					"(Газпромбанк\\s)?(\\*\\d{4})\\sПеревод\\s(\\d+\\.*\\d*)(\\S)\\s(.*)\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
					MessagePattern.flattenNewlinesToSpaces(),
					(m, msg) -> {
				// Group 5 holds all text between the currency and " Доступно", and it serves as
				// the recipient account name, the expense category and the comment alike.
				long amount = parseAmount(m.group(3));
				if (amount == 0l) {
					return null;
				}
				String acc = withPrefix(m.group(2));
				String name = m.group(5);
				ParseResult rd = new ParseResult();
				OperationDataHolder odh = rd.addDataSet();
				TransactionNotification opbk = odh.getOrCreate(TransactionNotification.class);
				opbk.setDate(msg.getReceivedAt().getTime());
				opbk.setAmount(amount);
				opbk.setCurrencyName(m.group(4));
				opbk.setAccountCurrencyName(m.group(6));
				opbk.setAccountName(acc);
				opbk.setToAccountName(name);
				opbk.setComment(name);

				// The same dataset also gets an expense with the same amount and currencies, so
				// the outgoing transfer is recorded as both a transfer and spending.
				ExpenseNotification opl = odh.getOrCreate(ExpenseNotification.class);
				opl.setDate(msg.getReceivedAt().getTime());
				opl.setAmount(amount);
				opl.setCurrencyName(m.group(4));
				opl.setAccountCurrencyName(m.group(6));
				opl.setAccountName(acc);
				opl.setCategoryName(name);
				opl.setComment(name);
				return rd;
			}),
			// Credit card debt repayment with an explicit date
			new MessagePattern(
					"(Погашение\\sзадолженности\\sпо\\sкредитной\\sкарте\\s(\\*\\d+))\\sот\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\.\\s(\\d+\\.*\\d*)\\s([\\w\\S]{3})\\..*",
					MessagePattern.flattenNewlinesToSpaces(),
					(m, msg)-> {
				// This rule has no card-mask prefix: group 1 is the whole repayment phrase, group
				// 2 the card mask, group 3 the date, group 4 the amount and group 5 a
				// three-character currency that the handler does not use.
				long sum = parseAmount(m.group(4));
				if (sum == 0l) {
					return null;
				}
				ParseResult rd = new ParseResult();
				ExpenseNotification op = rd.addDataSet().getOrCreate(ExpenseNotification.class);
				// The date comes from the "от dd.MM.yyyy" text instead of the receive time, and
				// the account name is the prefixed card mask plus " PAYMENT".
				op.setDate(parseDate("dd.MM.yyyy", m.group(3)));
				op.setAmount(sum);
				op.setAccountName(withPrefix(m.group(2))+ " PAYMENT");
				op.setCategoryName(m.group(1));
				op.setComment(m.group(1));
				return rd;
			}),
			
			// Cash withdrawal from the card
			new MessagePattern(
					"(Газпромбанк\\s)?(\\*\\d{4})\\sСнятие\\s(\\d+\\.*\\d*)(\\S)\\s(.*)\\sДоступно\\s\\d*\\.*\\d*(\\S).*",
					MessagePattern.flattenNewlinesToSpaces(),
					(m,msg) -> {
						long amount = parseAmount(m.group(3));
						if (amount == 0l) {
							return null;
						}
						String acc = withPrefix(m.group(2));
						ParseResult rd = new ParseResult();
						// A withdrawal mirrors the deposit rule in reverse: the card is the
						// source, the card name with " WITHDRAW" appended is the destination, and
						// the text after the currency becomes the comment.
						TransactionNotification trn = rd.addDataSet().getOrCreate(TransactionNotification.class);
						trn.setDate(msg.getReceivedAt().getTime());
						trn.setAmount(amount);
						trn.setCurrencyName(m.group(4));
						trn.setAccountCurrencyName(m.group(6));
						trn.setAccountName(acc);
						trn.setToAccountName(acc + " WITHDRAW");
						trn.setComment(m.group(5));
						return rd;
			}),
	};
	}

}
