/*
 * Groups the three notification mappers and hands them out as OperationCreator instances, in the
 * fixed order expense, income, transfer.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotificationMapper;

public class OperationCreators {
    private final IncomeNotificationMapper incomeCreator;
    private final ExpenseNotificationMapper expenseCreator;
    private final TransactionNotificationMapper transferCreator;

    public OperationCreators(
            IncomeNotificationMapper incomeCreator,
            ExpenseNotificationMapper expenseCreator,
            TransactionNotificationMapper transferCreator) {

        this.incomeCreator = incomeCreator;
        this.expenseCreator = expenseCreator;
        this.transferCreator = transferCreator;
    }

    /**
     * Builds a new array on each call. Callers that take the first creator whose operation type
     * matches, such as NotificationProcessor.findCreator, therefore try the expense mapper first.
     */
    public OperationCreator<?, ?>[] getCreators() {
        return new OperationCreator[] {
                expenseCreator, incomeCreator, transferCreator,
        };
    }
}
