/*
 * Turns one card-payment SMS layout into an expense record. The single rule flattens newlines to
 * spaces before matching, and its callback builds a ParseResult with one data set holding an
 * ExpenseNotification dated by the message receipt time.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BlOnlineParser extends AbstractTransactionParser {

	public BlOnlineParser() {
		super("BL-Online");

		setCategories("ru.ftc.faktura.nskbl");
	}

	@Override
	protected MessagePattern[] createRules() {
		// Groups: 1 is the paid amount, 2 the payment currency of up to three non-space
		// characters, 3 the card digits, 4 the text before the first comma and 6 the currency
		// after OSTATOK; the balance figure is matched but not captured.
		return new MessagePattern[]{
			new MessagePattern("PLATEZH\\s([\\d\\s]+\\.*\\d*)\\s(\\S{1,3})\\sPO\\sKARTE\\s(\\d+)\\.\\s([^,]*),\\s[^.]+\\.\\s[\\d.:\\s]+(\\w{3})\\.\\s?OSTATOK\\s[\\d\\s]+\\.*\\d*\\s(\\S{1,3}).*",

				MessagePattern.flattenNewlinesToSpaces(),

				(matcher, message) -> {
					long amount = parseAmount(matcher.group(1));
					// A zero amount yields null rather than a result.
					if (amount == 0)
						return null;

					String fromAcc = withPrefix(matcher.group(3));
					// The text up to the first comma serves as both category and comment.
					String category = matcher.group(4);

					ParseResult result = new ParseResult();
					OperationDataHolder d = result.addDataSet();

					ExpenseNotification e = d.getOrCreate(ExpenseNotification.class);
					e.setDate(message.getReceivedAt().getTime());
					e.setAmount(amount);
					e.setCurrencyName(matcher.group(2));
					e.setAccountCurrencyName(matcher.group(6));
					e.setAccountName(fromAcc);
					e.setCategoryName(category);
					e.setComment(category);

					return result;
				})
			};
	}
}
