/*
 * Turns app notification text into expense, income and transfer notifications using eight regex
 * rules. Before matching, each rule chains two preprocessors: one flattens line breaks into single
 * or double spaces, then spaces are normalized. Each handler then reads the matcher groups into
 * data sets of a new ParseResult. Dates always come from the message's receipt time, since none of
 * the patterns captures a date. Any rule whose main amount parses to zero returns null instead of
 * a result.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parsers.banks;

import io.reactivex.functions.Function;

import java.util.Arrays;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.MessagePattern;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;

public class MonobankParser extends AbstractTransactionParser {
	
	public MonobankParser() {
		super("MONOBANK");
		setCategories("com.ftband.mono");
	}
	
	@Override
	protected MessagePattern[] createRules() {
		// Rules that flatten line breaks to double spaces can use runs of two or more spaces in
		// their patterns to find where a line ended, as the second and sixth rules do around the
		// payee and sender text.
		return new MessagePattern[] {
				new MessagePattern("\ud83d\udc48\ud83d\udcb3\\s([\\d\\s\\.]+)(\\S{1,2})\\s([\\d\\*]+)\\s\u0411\u0430\u043b\u0430\u043d\u0441\\s[\\d\\s\\.]+(\\S{1,2}).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// Groups: 1 is the amount, 2 a one or two character currency sign right after
					// it, 3 the card digits and asterisks, 4 the balance currency; "1 250.50$
					// 5375**99" gives "1 250.50", "$" and "5375**99".
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					ParseResult result = new ParseResult();
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(matcher.group(3)));
					expense.setCurrencyName(matcher.group(2));
					expense.setAccountCurrencyName(matcher.group(4));
					
					return result;
				}),
				new MessagePattern("\ud83d\udcc5\\s\u0429\u043e\u043c\u0456\u0441\u044f\u0447\u043d\u0438\u0439\\s\u043f\u043b\u0430\u0442\u0456\u0436\\s([\\d\\s\\.]+)(\\S{1,2})\\s{2,}(.*)\\s{2,}\u0411\u0430\u043b\u0430\u043d\u0441\\s[\\d\\s\\.]+(\\S{1,2}).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToDoubleSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// Group 3 is the text between the two double-space runs. It becomes the
					// category and comment, and group 4, the balance currency sign, fills both the
					// account name and the account currency.
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					ParseResult result = new ParseResult();
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(matcher.group(4)));
					expense.setCurrencyName(matcher.group(2));
					expense.setAccountCurrencyName(matcher.group(4));
					expense.setCategoryName(matcher.group(3));
					expense.setComment(matcher.group(3));
					
					return result;
				}),
				new MessagePattern("\u0417\u0430\\s\u043f\u043e\u043a\u0443\u043f\u043a\u0443\\s\u043d\u0430\\s[\\d\\s\\.]+\\s(\\S{1,3})\\s+\u0421\u043f\u0438\u0441\u0430\u043d\u043e\\s([\\d\\s\\.]+)\\s(\\S{1,3})\\s.*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToDoubleSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// The amount is the second figure, the one after the debit label. The purchase
					// figure before it is matched but not captured. Group 3, the currency after
					// the debit figure, becomes the account name.
					long amount = parseAmount(matcher.group(2));
					if (amount == 0) return null;
					
					ParseResult result = new ParseResult();
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(withPrefix(matcher.group(3)));
					
					return result;
				}),
				new MessagePattern(".{1,2}\\s([\\d\\s\\.]+)(\\S{1,2})\\s+(\u041f\u0440\u043e\u0446\u0435\u043d\u0442\u0438\\s\u043f\u043e\\s\u0434\u0435\u043f\u043e\u0437\u0438\u0442\u0443).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToDoubleSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// Group 3 captures the fixed literal phrase itself, so every message matching
					// this rule gets that same text as category and comment of an income.
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					ParseResult result = new ParseResult();
					
					IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
					income.setDate(message.getReceivedAt().getTime());
					income.setAmount(amount);
					income.setAccountName(withPrefix(matcher.group(2)));
					income.setCategoryName(matcher.group(3));
					income.setComment(matcher.group(3));
					
					return result;
				}),
				new MessagePattern("\ud83d\udc49\ud83d\udcb3\\s([\\d\\s\\.]+)(\\S)\\s\u041f\u043e\u043f\u043e\u0432\u043d\u0435\u043d\u043d\u044f\\s\u043a\u0430\u0440\u0442\u043a\u0438:\\s(.*)\\s\u0411\u0430\u043b\u0430\u043d\u0441(\\s[\\d\\s\\.]+(\\S))?.*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// The balance suffix is optional here, so groups 4 and 5 are null when the
					// message has no balance figure after the balance label.
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					String accountName = withPrefix(matcher.group(2));
					
					ParseResult result = new ParseResult();
					
					// One data set carries both a transfer and an expense with the same date,
					// amount and account, and the counterparty text in group 3 fills the
					// transfer's destination and the expense's category.
					OperationDataHolder holder = result.addDataSet();
					
					TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
					transaction.setDate(message.getReceivedAt().getTime());
					transaction.setAmount(amount);
					transaction.setAccountName(accountName);
					transaction.setToAccountName(matcher.group(3));
					transaction.setComment(matcher.group(3));
					
					ExpenseNotification expense = holder.getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(accountName);
					expense.setCategoryName(matcher.group(3));
					expense.setComment(matcher.group(3));
					
					String cashbackCurrency = matcher.group(5);
					// Java returns null for a group that did not take part in the match, so
					// currencies are only set when the optional balance suffix was present. They
					// are applied through getOrCreate lookups of the same two types in this
					// holder.
					if (!(cashbackCurrency == null || cashbackCurrency.isEmpty())) {
						TransactionNotification cashbackTransation = holder.getOrCreate(TransactionNotification.class);
						cashbackTransation.setCurrencyName(matcher.group(2));
						cashbackTransation.setAccountCurrencyName(cashbackCurrency);
						
						ExpenseNotification cashbackExpense = holder.getOrCreate(ExpenseNotification.class);
						cashbackExpense.setCurrencyName(matcher.group(2));
						cashbackExpense.setAccountCurrencyName(cashbackCurrency);
					}
					
					return result;
				}),
				new MessagePattern("(.*\\s\u043a\u0430\u0440\u0442\u0430)\\s+.{2,4}\\s([\\d\\s\\.]+)(\\S)\\s+(\u041e\u0442:\\s.*)\\s{2}\u0411\u0430\u043b\u0430\u043d\u0441\\s[\\d\\s\\.]+(\\S).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToDoubleSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// Group 1 is everything up to the card word, group 4 the sender segment
					// starting at its labelled prefix, and groups 3 and 5 the amount and balance
					// currencies.
					long amount = parseAmount(matcher.group(2));
					if (amount == 0) return null;
					
					String accountName = withPrefix(matcher.group(1));
					
					ParseResult result = new ParseResult();
					
					OperationDataHolder holder = result.addDataSet();
					
					// Joins the prefixed card name and the sender segment with one space; account
					// "A" and sender "B" give "A B".
					String fullName = accountName + " " + matcher.group(4);
					
					TransactionNotification transaction = holder.getOrCreate(TransactionNotification.class);
					transaction.setDate(message.getReceivedAt().getTime());
					transaction.setAmount(amount);
					
					transaction.setToAccountName(accountName);
					
					transaction.setCurrencyName(matcher.group(3));
					transaction.setAccountCurrencyName(matcher.group(5));
					
					// The transfer runs from the combined name to the card, while the income below
					// is booked to the card with the combined name as its category.
					transaction.setAccountName(fullName);
					transaction.setComment(matcher.group(4));
					
					IncomeNotification income = holder.getOrCreate(IncomeNotification.class);
					income.setDate(message.getReceivedAt().getTime());
					income.setAmount(amount);
					income.setAccountName(accountName);
					income.setCurrencyName(matcher.group(3));
					income.setAccountCurrencyName(matcher.group(5));
					income.setCategoryName(fullName);
					income.setComment(matcher.group(4));
					
					return result;
				}),
				new MessagePattern("([\\d\\s\\.]+)(\\S{1,2})(\\s\u041a\u0435\u0448\u0431\u0435\u043a\\s([\\d\\s\\.]+)(\\S))?\\s(.*)\\s\u0411\u0430\u043b\u0430\u043d\u0441\\s[\\d\\s\\.]+(\\S{1,2}).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// Groups: 1 amount, 2 its currency, 3 an optional cashback block whose 4 and 5
					// are the cashback figure and currency, 6 the description, 7 the balance
					// currency, which also becomes the prefixed account name.
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					String accountName = withPrefix(matcher.group(7));
					
					ParseResult result = new ParseResult();
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(accountName);
					expense.setCurrencyName(matcher.group(2));
					expense.setAccountCurrencyName(matcher.group(7));
					expense.setCategoryName(matcher.group(6));
					expense.setComment(matcher.group(6));
					
					// A cashback figure above zero adds a second data set with an income. So
					// "120.00$ <cashback> 1.20$ Shop" yields an expense for the first figure and
					// an income for the second, both on the same account.
					long cashbackAmount = parseAmount(matcher.group(4));
					if (cashbackAmount > 0) {
						IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
						income.setDate(message.getReceivedAt().getTime());
						income.setAmount(cashbackAmount);
						income.setAccountName(accountName);
						income.setCurrencyName(matcher.group(5));
						income.setAccountCurrencyName(matcher.group(7));
						// The category is a fixed literal, and the comment prefixes that same
						// literal to the description in group 6.
						income.setCategoryName("\u041a\u0435\u0448\u0431\u0435\u043a");
						income.setComment("\u041a\u0435\u0448\u0431\u0435\u043a " + matcher.group(6));
					}
					
					
					return result;
				}),
				new MessagePattern(".{1,2}\\s([\\d\\s\\.]+)(\\S{1,2})(\\s\u041a\u0435\u0448\u0431\u0435\u043a\\s([\\d\\s\\.]+)(\\S))?\\s(.*)\\s\u0411\u0430\u043b\u0430\u043d\u0441\\s[\\d\\s\\.]+(\\S{1,2}).*", MessagePattern.chain(Arrays.asList(new Function[] {MessagePattern.flattenNewlinesToSpaces(), MessagePattern.normalizeSpaces()})), (matcher, message) -> {
					// The handling is identical to the previous rule. This pattern differs only in
					// requiring one or two leading characters and a space before the amount.
					long amount = parseAmount(matcher.group(1));
					if (amount == 0) return null;
					
					String accountName = withPrefix(matcher.group(7));
					
					ParseResult result = new ParseResult();
					
					ExpenseNotification expense = result.addDataSet().getOrCreate(ExpenseNotification.class);
					expense.setDate(message.getReceivedAt().getTime());
					expense.setAmount(amount);
					expense.setAccountName(accountName);
					expense.setCurrencyName(matcher.group(2));
					expense.setAccountCurrencyName(matcher.group(7));
					expense.setCategoryName(matcher.group(6));
					expense.setComment(matcher.group(6));
					
					long cashbackAmount = parseAmount(matcher.group(4));
					// As in the previous rule, cashback becomes a separate data set rather than
					// sharing the expense's holder.
					if (cashbackAmount > 0) {
						IncomeNotification income = result.addDataSet().getOrCreate(IncomeNotification.class);
						income.setDate(message.getReceivedAt().getTime());
						income.setAmount(cashbackAmount);
						income.setAccountName(accountName);
						income.setCurrencyName(matcher.group(5));
						income.setAccountCurrencyName(matcher.group(7));
						income.setCategoryName("\u041a\u0435\u0448\u0431\u0435\u043a");
						income.setComment("\u041a\u0435\u0448\u0431\u0435\u043a " + matcher.group(6));
					}
					
					
					return result;
				})
		};
	}
	
}
