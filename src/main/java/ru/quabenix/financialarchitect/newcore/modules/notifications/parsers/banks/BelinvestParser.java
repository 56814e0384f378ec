/*
 * Turns one fixed-format card message into an expense: a single regex rule captures card mask,
 * date, amount, currencies and terminal text, and the handler copies them into one
 * ExpenseNotification inside a new ParseResult.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class BelinvestParser extends AbstractTransactionParser {
	
	public BelinvestParser() {
		super("Belinvest");
		setNames("Belinvest");
	}
	
	@Override
	protected MessagePattern[] createRules() {
		// Groups: 1 is the asterisk plus four-digit mask, 2 the date, 3 the amount, 4 its
		// currency, 5 the balance currency after ost=, 6 the text after term= up to the last '>';
		// "summa=1 250.00 BYN" gives "1 250.00" and "BYN".
		return new MessagePattern[] {
				new MessagePattern("(\\*\\d{4})\\s(\\d{2}\\.\\d{2}\\.\\d{4})\\s[\\d:]+\\soplata\\ssumma=([\\d\\s]+\\.*\\d*)\\s(\\w{1,3})\\sost=[\\d\\s]+\\.*\\d*\\s(\\w{1,3})\\sterm=(.*)>.*",  (matcher -> {
					long amount = parseAmount(matcher.group(3));
					if (amount == 0) return null;
					
					ParseResult result = new ParseResult();
					
					String comment = matcher.group(6);
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					// The date comes from the message text in dd.MM.yyyy form, not from the time
					// the message arrived.
					expense.setDate(parseDate("dd.MM.yyyy", matcher.group(2)));
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(matcher.group(1)));
					expense.setCurrencyName(matcher.group(4));
					expense.setAccountCurrencyName(matcher.group(5));
					// The terminal text serves as both category and comment.
					expense.setCategoryName(comment);
					expense.setComment(comment);
					
					return result;
				}))
		};
	}
	
}
