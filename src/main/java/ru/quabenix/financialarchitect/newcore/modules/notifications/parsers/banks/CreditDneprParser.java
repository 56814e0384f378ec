/*
 * Parses transliterated account top-up SMS into an income record paired with a transfer record in
 * one dataset. The single rule reads the account number, the amount, the operation currency and
 * the currency after the balance. It drops the message when the amount parses to zero. Otherwise
 * it fills both records with the same date, amount, currencies and prefixed account name.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class CreditDneprParser extends AbstractTransactionParser {

	public CreditDneprParser() {
		super("CREDITDNEPR");
        setNames("CREDITDNEPR");
	}

	@Override
	protected MessagePattern[] createRules() {
		return new MessagePattern[] {
			// Account top-up
			new MessagePattern(
				"Rakhunok\\s(\\d+)\\s?Popovnennya\\s(\\d+\\.*\\d*)\\s(\\S{1,3})\\sBalans\\s\\d+\\.*\\d*\\s(\\S{1,3})\\s.*",
				MessagePattern.flattenNewlinesToSpaces(),
				(m,msg)->{
					// Group 2 is digits with an optional fraction, so "Popovnennya 500.00 UAH"
					// yields "500.00"; the balance figure is matched but not captured.
					long amount = parseDecimal(m.group(2));
					if (amount == 0) {
						return null;
					}
					String acc = withPrefix(m.group(1));
					ParseResult rd = new ParseResult();
					OperationDataHolder od = rd.addDataSet();
					IncomeNotification inc = od.getOrCreate(IncomeNotification.class);
					inc.setDate(msg.getReceivedAt().getTime());
					inc.setAmount(amount);
					inc.setAccountName(acc);
					inc.setCurrencyName(m.group(3));
					inc.setAccountCurrencyName(m.group(4));

					// The transfer record names the topped-up account only as its destination; no
					// source account is set here.
					TransactionNotification trn = od.getOrCreate(TransactionNotification.class);
					trn.setDate(msg.getReceivedAt().getTime());
					trn.setAmount(amount);
					trn.setToAccountName(acc);
					trn.setCurrencyName(m.group(3));
					trn.setAccountCurrencyName(m.group(4));
					return rd;
				}
			)
		};
	}

}
