/*
 * Converts card notifications into records: spending becomes an expense, and top-ups become an
 * income plus a transfer into the card within the same dataset. createRules returns three
 * patterns: a minus-signed spending line, a plus-signed top-up line, and a semicolon-separated
 * top-up form that carries its own date. The first two date records by the message receive time,
 * while the third parses a dd.MM.yyyy date from the text. Every handler returns null when the
 * amount parses to zero, and the card mask such as "*1234" goes through withPrefix to form the
 * account name.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class OzonCardParser extends AbstractTransactionParser {

    public OzonCardParser() {
        super("Ozon.Card");
        setCategories("ru.ozon.card");
    }

    @Override
    protected MessagePattern[] createRules() {
        return new MessagePattern[] {
			// Card spending
			new MessagePattern(
				"Ozon\\.Card\\s-([\\d\\s\\.]+)\\s(\\S{1,3})\\s(.*)\\.\\sОстаток\\s[\\d\\s\\.]+\\s(\\S{1,3})\\.\\sКарта\\s(\\*\\d{4}).*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m, msg)->{
					// Group 1 is everything after the minus sign up to the space before the
					// currency, spaces and dots included, so "... -1 250.00 RUB Кафе. Остаток ..."
					// gives "1 250.00" and group 3 "Кафе".
					long amount = parseDecimal(m.group(1));
					if (amount == 0) {
						return null;
					}
					String acc = withPrefix(m.group(5));
					ParseResult rd = new ParseResult();
					ExpenseNotification op = rd.addDataSet().getOrCreate(ExpenseNotification.class);
					op.setDate(msg.getReceivedAt().getTime());
					op.setAmount(amount);
					op.setAccountName(acc);
					op.setCurrencyName(m.group(2));
					op.setAccountCurrencyName(m.group(4));
					// Group 3 is the free text between the currency and ". Остаток", and it is
					// used as both category and comment.
					op.setCategoryName(m.group(3));
					op.setComment(m.group(3));
					return rd;
				}
			),
			// Card top-up
			new MessagePattern(
			   	"Ozon\\.Card\\s\\+([\\d\\s\\.]+)\\s(\\S{1,3})\\sПополнение\\.\\sОстаток\\s[\\d\\s\\.]+\\s(\\S{1,3})\\.\\sКарта\\s(\\*\\d{4}).*",
			   	MessagePattern.flattenNewlinesToSpaces(),
				(m,msg)-> {
					long amount = parseDecimal(m.group(1));
					if (amount == 0) {
						return null;
					}
					String acc = withPrefix(m.group(4));
					ParseResult rd = new ParseResult();
					OperationDataHolder od = rd.addDataSet();
					IncomeNotification inc = od.getOrCreate(IncomeNotification.class);
					inc.setDate(msg.getReceivedAt().getTime());
					inc.setAmount(amount);
					inc.setAccountName(acc);
					inc.setCurrencyName(m.group(2));
					inc.setAccountCurrencyName(m.group(3));

					// The second record repeats the income as a transfer whose destination is the
					// card, so both records in the dataset carry the same amount, date and
					// currencies.
					TransactionNotification trn = od.getOrCreate(TransactionNotification.class);
					trn.setDate(msg.getReceivedAt().getTime());
					trn.setAmount(amount);
					trn.setToAccountName(acc);
					trn.setCurrencyName(m.group(2));
					trn.setAccountCurrencyName(m.group(3));
					return rd;
				}
			),
			// Card top-up in the compact format with the date taken from the text
			new MessagePattern(
				"(\\*\\d{4});Пополнение:([\\d\\s\\.]+)(\\S{3});Остаток:[\\d\\s\\.]+(\\S{3});(\\d{2}\\.\\d{2}\\.\\d{4}).*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m)-> {
					// This handler takes only the matcher because it needs no receive time: the
					// date comes from group 5 instead.
					long amount = parseDecimal(m.group(2));
					if (amount == 0) {
						return null;
					}
					ParseResult rd = new ParseResult();
					// For "*1234;Пополнение:500.00RUB;Остаток:..." the amount group is "500.00"
					// and the currency is exactly three non-space characters glued to it; group 5
					// must be a day.month.year stamp read with the dd.MM.yyyy pattern.
					long date = parseDate("dd.MM.yyyy", m.group(5));
					String acc = withPrefix(m.group(1));
					OperationDataHolder od = rd.addDataSet();
					IncomeNotification inc = od.getOrCreate(IncomeNotification.class);
					inc.setDate(date);
					inc.setAmount(amount);
					inc.setAccountName(acc);
					inc.setCurrencyName(m.group(3));
					inc.setAccountCurrencyName(m.group(4));

					TransactionNotification trn = od.getOrCreate(TransactionNotification.class);
					trn.setDate(date);
					trn.setAmount(amount);
					trn.setToAccountName(acc);
					trn.setCurrencyName(m.group(3));
					trn.setAccountCurrencyName(m.group(4));
					return rd;
			})
        };
    }

}
