/*
 * Parses one bank's card messages, each identified by a masked card such as "4*1234" in group 1,
 * into expense, withdrawal-transfer and income records. Every rule takes its date from the message
 * receive time and returns null for a zero amount. The class overrides parseDecimal to strip dots,
 * and the rule lambdas call parseDecimal on this instance, so every amount here passes through
 * that override.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class GosbankParser extends AbstractTransactionParser {

	public GosbankParser() {
		super("GosbankLNR");
		setNames("Gosbank LNR");
	}

	@Override
	protected MessagePattern[] createRules() {
		return new MessagePattern[] {
				// Debit without a description
				new MessagePattern(
						"(\\d\\*+\\d+)\\s+Spisanie\\s+([\\d\\s,.]*\\d*)\\s+(\\S{1,3})\\.\\s+Bal(ans)?:\\s+[\\d\\s,.]+\\s+(\\S{1,3})\\.\\s+[\\d\\s\\/:]+.*",
						MessagePattern.flattenNewlinesToSpaces(), (groups, message) -> {
					// The amount group allows digits, spaces, commas and dots, and "Bal(ans)?"
					// accepts both spellings. Group 4 is only that optional suffix, so the balance
					// currency is group 5.
					long amount = parseDecimal(groups.group(2));
					if (amount == 0) {
						return null;
					}
					ParseResult result = new ParseResult();
					OperationDataHolder dataSet = result.addDataSet();
					ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(groups.group(1)));
					expense.setCurrencyName(groups.group(3));
					expense.setAccountCurrencyName(groups.group(5));
					return result;
				}),
				// Payment with a merchant description
				new MessagePattern(
						"(\\d\\*+\\d+)\\s+Oplata\\s+([\\d\\s,.]*\\d*)\\s+(\\S{1,3})\\.\\s+(.*)\\s+Bal(ans)?:\\s+[\\d\\s,.]+\\s(\\S{1,3})\\.\\s[\\d\\s\\/:]+.*",
						MessagePattern.flattenNewlinesToSpaces(), (groups, message) -> {
					long amount = parseDecimal(groups.group(2));
					if (amount == 0) {
						return null;
					}
					ParseResult result = new ParseResult();
					OperationDataHolder dataSet = result.addDataSet();
					ExpenseNotification expense = dataSet.getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(groups.group(1)));
					expense.setCurrencyName(groups.group(3));
					expense.setAccountCurrencyName(groups.group(6));
					// Group 4 is the greedy text between the currency and "Bal", stored as
					// category and comment. The optional "ans" pushes the balance currency to
					// group 6.
					expense.setCategoryName(groups.group(4));
					expense.setComment(groups.group(4));
					return result;
				}),
				// Cash withdrawal: recorded as a transfer to a withdrawal account
				new MessagePattern(
						"(\\d\\*+\\d+)\\s+Snyatie\\s+([\\d\\s,.]*\\d*)\\s+(\\S{1,3})\\.\\s+(.*)\\s+Bal(ans)?:\\s+[\\d\\s,.]+\\s(\\S{1,3})\\.\\s[\\d\\s\\/:]+.*",
						MessagePattern.flattenNewlinesToSpaces(), (groups, message) -> {
					long amount = parseDecimal(groups.group(2));
					if (amount == 0) {
						return null;
					}
					ParseResult result = new ParseResult();
					String accountName = withPrefix(groups.group(1));
					TransactionNotification transaction = result.addDataSet().getOrCreate(TransactionNotification.class);
					transaction.setDate(message.getReceivedAt().getTime());
					transaction.setAmount(amount);
					transaction.setAccountName(accountName);
					transaction.setCurrencyName(groups.group(3));
					transaction.setAccountCurrencyName(groups.group(6));
					// A cash withdrawal is modelled as a transfer from the card account to a
					// second account named by appending " WITHDRAW" to the prefixed card name. The
					// text before "Bal" goes only into the comment.
					transaction.setToAccountName(accountName + " WITHDRAW");
					transaction.setComment(groups.group(4));
					return result;
				}),
				// Top-up or incoming transfer
				new MessagePattern(
						"(\\d\\*+\\d+)\\s+(Popolnenie|Zachislenie)\\s+([\\d\\s,.]*\\d*)\\s+(\\S{1,3})\\.\\s+Bal(ans)?:\\s+[\\d\\s,.]+\\s(\\S{1,3})\\.\\s+[\\d\\s\\/:]+.*",
						MessagePattern.flattenNewlinesToSpaces(), (groups, message) -> {
					// Group 2 is the operation word, Popolnenie or Zachislenie, so the amount is
					// group 3 and the currencies are groups 4 and 6.
					long amount = parseDecimal(groups.group(3));
					if (amount == 0) {
						return null;
					}
					ParseResult result = new ParseResult();
					String accountName = withPrefix(groups.group(1));
					OperationDataHolder dataSet = result.addDataSet();
					IncomeNotification income = dataSet.getOrCreate(IncomeNotification.class);
					income.setDate(message.getReceivedAt().getTime());
					income.setAmount(amount);
					income.setAccountName(accountName);
					income.setCurrencyName(groups.group(4));
					income.setAccountCurrencyName(groups.group(6));
					// The transaction sets only the destination account, the card; this message
					// gives no source account.
					TransactionNotification transaction = dataSet.getOrCreate(TransactionNotification.class);
					transaction.setDate(message.getReceivedAt().getTime());
					transaction.setAmount(amount);
					transaction.setToAccountName(accountName);
					transaction.setCurrencyName(groups.group(4));
					transaction.setAccountCurrencyName(groups.group(6));
					return result;
				}),
		};
	}

	// Dots are removed before parsing the amount
	@Override
	public long parseDecimal(String value) {
		// Null input yields 0, which makes the calling rule return null.
		if (value == null) {
			return 0;
		}
		// For example, "1.500,00" is passed to the base method as "1500,00".
		return super.parseDecimal(value.replace(".", ""));
	}
}
