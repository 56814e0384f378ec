package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

/**
 * Parses account top-up notices written in transliterated text. Each top-up yields an income
 * record and a matching transfer into the account.
 */
public class CreditDneprParser extends AbstractTransactionParser {

	public CreditDneprParser() {
		super("CREDITDNEPR");
        setNames("CREDITDNEPR");
	}

	@Override
	protected MessagePattern[] createRules() {
		// The space before the operation word is optional. Both currency fields take one to three
		// non-space characters.
		return new MessagePattern[] {
			// Account top-up
			new MessagePattern(
				"Rakhunok\\s(\\d+)\\s?Popovnennya\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\sBalans\\s\\d+\\.*\\d*\\s(\\S{1,3})\\s.*",
				MessagePattern.defaults(),
				(m,msg)->{
					long amount = parseDecimal(m.group(2));
					if (amount == 0) {
						return null;
					}
					String acc = withPrefix(m.group(1));
					ParseResult rd = new ParseResult();
					OperationDataHolder od = rd.addDataSet();
					IncomeNotification inc = od.addOperation(IncomeNotification.class);
					inc.setDate(msg.getDate().getTime());
					inc.setAmount(amount);
					inc.setAccount(acc);
					inc.setCurrency(m.group(3));
					inc.setBalanceCurrency(m.group(4));

					TransactionNotification trn = od.addOperation(TransactionNotification.class);
					trn.setDate(msg.getDate().getTime());
					trn.setAmount(amount);
					trn.setToAccount(acc);
					trn.setCurrency(m.group(3));
					trn.setBalanceCurrency(m.group(4));
					return rd;
				}
			)
		};
	}

}
