/*
 * Configures a ModelBase for account records with three deletion guards as filters and three usage
 * checks as predicates. They come from the expense, income and channel-message posting services,
 * always in that order in both lists.
 */
package ru.quabenix.financialarchitect.service3;

import java.util.Arrays;

import ru.quabenix.financialarchitect.app.domain.finance.records.ModelBase;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class ReadHandlerChain extends ModelBase<AccountRecord> {
	public ReadHandlerChain(ExpenseEvents expenseLters, IncomeEvents counters, ChannelMessages delivery) {
		super();
		
		// The ensureDeletable checks fill filters, while the matching has-checks below fill
		// predicates, keeping the same service order in each list.
		filters.addAll(Arrays.asList(
				expenseLters::ensureDeletable
				, counters::ensureDeletable
				, delivery::ensureDeletable
				));
		
		predicates.addAll(Arrays.asList(
				expenseLters::hasExpenses
				, counters::hasIncome
				, delivery::hasTransfers
				));
	}
}
