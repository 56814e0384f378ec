/*
 * Routes the app between screens in two ways. The static open* methods launch ContainerActivity
 * with an explicit Intent. Its extras hold a target fragment's argument bundle plus a
 * "_fragmentName" string. The static create* methods build a fragment in memory with its arguments
 * set and return it for the caller to place. createFragmentFromArguments reverses the open* path:
 * it maps the "_fragmentName" string of such a bundle back to a new fragment of the matching class
 * and hands it the whole bundle. Every open* method goes through hasActiveFragment first, and
 * createTabFragment does the same job as the create* methods for navigation item ids.
 */
package ru.quabenix.financialarchitect;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.debt.list.DebtListFragment;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditEditFragment;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragment;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardEditFragment;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardListFragment;
import ru.quabenix.financialarchitect.export.ExportFragment;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.account.ui.AccountEditFragment;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragment;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income.IncomeEditFragment;
import ru.quabenix.financialarchitect.transfer.edit.TransferEditFragment;
import ru.quabenix.financialarchitect.account.list.AccountListFragment;
import ru.quabenix.financialarchitect.partner.Partner;
import ru.quabenix.financialarchitect.partner.ui.PartnerDetailFragment;
import ru.quabenix.financialarchitect.partner.ui.PartnerListFragment;
import ru.quabenix.financialarchitect.subscription2.LiteVersionFragment;
import ru.quabenix.financialarchitect.subscription2.PlansFragment;
import ru.quabenix.financialarchitect.subscription2.PurchaseFragment;
import ru.quabenix.financialarchitect.subscription2.SubscriptionFragment;
import ru.quabenix.financialarchitect.subscription2.SubscriptionSettingsFragment;
import ru.quabenix.financialarchitect.sync.dialog.SyncSettingsFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.ResetPasswordFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignInFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignUpFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.RecognitionRulesFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleEditFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleListFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.CategoryRecognitionRulesFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.RecognitionRuleEditFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSettingsFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsFilterSettingsFragment;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.budget.BudgetFormFragment;
import ru.quabenix.financialarchitect.ui.budget.BudgetFragment;
import ru.quabenix.financialarchitect.ui.budget.BudgetListFragment;
import ru.quabenix.financialarchitect.ui.budget.MonthlyBudgetFragment;
import ru.quabenix.financialarchitect.ui.category.CategoryEditFragment;
import ru.quabenix.financialarchitect.ui.category.CategoryListFragment;
import ru.quabenix.financialarchitect.ui.currency.CurrencyFormFragment;
import ru.quabenix.financialarchitect.ui.currency.CurrencyListFragment;
import ru.quabenix.financialarchitect.ui.home.EmergencyFundFragment;
import ru.quabenix.financialarchitect.ui.home.HomeFragment;
import ru.quabenix.financialarchitect.ui.operations.DetailScreen;
import ru.quabenix.financialarchitect.ui.operations.OperationChartsFragment;
import ru.quabenix.financialarchitect.ui.operations.SimpleListFragment;
import ru.quabenix.financialarchitect.ui.settings.AuthorsFragment;
import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsFragment;
import ru.quabenix.financialarchitect.ui.settings.SettingsFragment;
import ru.quabenix.financialarchitect.ui.settings.reminder.ReminderFragment;
import ru.quabenix.financialarchitect.ui.statistics.StatisticsFragment;
import ru.quabenix.financialarchitect.ui.statistics.chart.CashFlowChartFragment;
import ru.quabenix.financialarchitect.ui.operationchart.OperationChartFragment;
import ru.quabenix.financialarchitect.ui.transfers.OperationListFragment;
import ru.quabenix.financialarchitect.ui.transfers.TransferListFragment;

/**
 * {@link Navigator} is a wrapper for opening new fragments and activities.
 */
public final class Navigator {

    /**
     * Guard run by every open* method before it touches the starter. A null fragment gives false,
     * so callers may pass a reference that has already been cleared. Otherwise the answer is
     * whatever isAdded() returns.
     */
    public static boolean hasActiveFragment(@Nullable final Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        final boolean isActive = fragment.isAdded();
        return isActive;
    }

    /**
     * Opens the account editor in ContainerActivity. The bundle from
     * AccountEditFragment.createArguments is copied in first and the "_fragmentName" key is
     * written after it. If that bundle held the same key, the name set here overwrites it. A null
     * account is passed straight to createArguments, and that factory decides how to handle it.
     */
    public static void openAccountForm(@Nullable final Fragment starter, @Nullable final AccountRecord account) {
        // This guard must stay first, because the following lines dereference starter and ask it
        // for a Context. A fragment that is not added is not attached to a host, so getContext()
        // would give no Context to build the Intent from. Returning here makes the call a silent
        // no-op instead.
        if (!hasActiveFragment(starter)) return;
        // The Intent is explicit and always names ContainerActivity, so the screen shown is chosen
        // only by the extras, not by the activity class. No flags are set, so the launch behaviour
        // is whatever the manifest declares for ContainerActivity.
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(AccountEditFragment.createArguments(account));
        // This string is the key that createFragmentFromArguments switches on. It must match the
        // "accountForm" case there character for character, or that method returns null for this
        // bundle.
        intent.putExtra("_fragmentName", "accountForm");
        // Fragment.startActivity launches through the starter's host activity. Nothing comes back
        // to the caller.
        starter.startActivity(intent);
    }

    /**
     * Builds the same Intent as openAccountForm but starts it with startActivityForResult. The
     * reply is delivered to the starter fragment's onActivityResult, tagged with requestCode. That
     * code is how the starter tells this form's result apart from other requests it has launched.
     */
    public static void openAccountFormForResult(@Nullable final Fragment starter,
                                                final int requestCode, @Nullable final AccountRecord account) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(AccountEditFragment.createArguments(account));
        intent.putExtra("_fragmentName", "accountForm");
        // Because the fragment's own startActivityForResult is used, not the activity's, the
        // result is routed back to this starter fragment.
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * Account recognition rules get RuleEditFragment arguments under the name
     * "accountRecognitionRule". Category rules, in openCategoryRecognitionRule, go to a different
     * editor class, RecognitionRuleEditFragment, under "categoryRecognitionRule". Mixing the two
     * names would open the wrong editor on a bundle shaped for the other one.
     */
    public static void openAccountRuleForm(@Nullable final Fragment starter, @Nullable final AccountRecognitionRule accountRecognitionRule) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(RuleEditFragment.newArguments(accountRecognitionRule));
        intent.putExtra("_fragmentName", "accountRecognitionRule");
        starter.startActivity(intent);
    }

    /**
     * accountId and accountName go into the OperationListFragment bundle unchanged. No range or
     * null check is done here, so any such checks belong to that factory or fragment. The name
     * "allOperationsList" maps back to OperationListFragment in createFragmentFromArguments.
     */
    public static void openAllOperationsList(@Nullable final Fragment starter, final long accountId, @Nullable final String accountName) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(OperationListFragment.createArguments(accountId, accountName));
        intent.putExtra("_fragmentName", "allOperationsList");
        starter.startActivity(intent);
    }

    /**
     * Takes no data, but still calls the fragment's own argument factory, so the screen gets
     * whatever default bundle that factory defines. The "_fragmentName" key is then added on top
     * of it.
     */
    public static void openAuthors(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(AuthorsFragment.newArguments());
        intent.putExtra("_fragmentName", "authors");
        starter.startActivity(intent);
    }

    /**
     * budgetId is passed through as given. The form fragment decides what each id value means.
     */
    public static void openBudgetForm(@Nullable final Fragment starter, final long budgetId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(BudgetFormFragment.newArguments(budgetId));
        intent.putExtra("_fragmentName", "budgetForm");
        starter.startActivity(intent);
    }

    /**
     * CategoryEditFragment.newInstance returns a Bundle here, because putExtras takes its result.
     * The fragment itself is only built later, from these extras, by createFragmentFromArguments
     * under "categoryForm". categoryId and categoryType are both copied in unchanged.
     */
    public static void openCategoryForm(@Nullable final Fragment starter, final long categoryId, final int categoryType) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CategoryEditFragment.newInstance(categoryId, categoryType));
        intent.putExtra("_fragmentName", "categoryForm");
        starter.startActivity(intent);
    }

    /**
     * Same extras as openCategoryForm, but started for a result, so the starter receives the
     * editor's outcome in onActivityResult under requestCode.
     */
    public static void openCategoryFormForResult(@Nullable final Fragment starter, final int requestCode, final long categoryId, final int categoryType) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CategoryEditFragment.newInstance(categoryId, categoryType));
        intent.putExtra("_fragmentName", "categoryForm");
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * A null categoryRule is passed straight to RecognitionRuleEditFragment.createArguments, just
     * like the other nullable record parameters in this class.
     */
    public static void openCategoryRecognitionRule(@Nullable final Fragment starter, @Nullable final CategoryRule categoryRule) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(RecognitionRuleEditFragment.createArguments(categoryRule));
        intent.putExtra("_fragmentName", "categoryRecognitionRule");
        starter.startActivity(intent);
    }

    /**
     * Credit cards and credits use different editors and names, "creditCardForm" and "creditForm".
     * Each bundle must be read back by the matching class in createFragmentFromArguments.
     */
    public static void openCreditCardForm(@Nullable final Fragment starter, @Nullable final CreditCardAccount creditCard) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CreditCardEditFragment.createArguments(creditCard));
        intent.putExtra("_fragmentName", "creditCardForm");
        starter.startActivity(intent);
    }

    public static void openCreditForm(@Nullable final Fragment starter, @Nullable final CreditRecord credit) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CreditEditFragment.newArguments(credit));
        intent.putExtra("_fragmentName", "creditForm");
        starter.startActivity(intent);
    }

    /**
     * Result-returning variant of openCreditForm. The Intent's extras are identical, and only the
     * launch call differs.
     */
    public static void openCreditFormForResult(@Nullable final Fragment starter, final int requestCode, @Nullable final CreditRecord credit) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CreditEditFragment.newArguments(credit));
        intent.putExtra("_fragmentName", "creditForm");
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * currencyId is copied into the bundle as is. The result-returning variant below builds the
     * same extras.
     */
    public static void openCurrencyForm(@Nullable final Fragment starter, final long currencyId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CurrencyFormFragment.createArguments(currencyId));
        intent.putExtra("_fragmentName", "currencyForm");
        starter.startActivity(intent);
    }

    public static void openCurrencyFormForResult(@Nullable final Fragment starter, final int requestCode, final long currencyId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CurrencyFormFragment.createArguments(currencyId));
        intent.putExtra("_fragmentName", "currencyForm");
        starter.startActivityForResult(intent, requestCode);
    }

    public static void openCurrencyList(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CurrencyListFragment.createArguments());
        intent.putExtra("_fragmentName", "currencyList");
        starter.startActivity(intent);
    }

    public static void openEmergencyFund(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(EmergencyFundFragment.createArguments());
        intent.putExtra("_fragmentName", "emergencyFund");
        starter.startActivity(intent);
    }

    /**
     * The expense and income category lists share one class, CategoryListFragment. newExpenseArgs
     * and newIncomeArgs produce different bundles, and the names differ too.
     * createFragmentFromArguments builds the same class for both names, so the difference reaches
     * the fragment only through its arguments.
     */
    public static void openExpenseCategoryList(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CategoryListFragment.newExpenseArgs());
        intent.putExtra("_fragmentName", "expenseCategoryList");
        starter.startActivity(intent);
    }

    /**
     * Takes an Expense object. The two Legacy variants below pass only a numeric id instead. All
     * three write different "_fragmentName" values but open the same ExpenseEditFragment class.
     */
    public static void openExpenseForm(@Nullable final Fragment starter, @Nullable final Expense expense) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ExpenseEditFragment.createArguments(expense));
        intent.putExtra("_fragmentName", "expenseForm");
        starter.startActivity(intent);
    }

    public static void openExpenseFormForResult(@Nullable final Fragment starter,
                                                final int requestCode, @Nullable final Expense expense) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ExpenseEditFragment.createArguments(expense));
        intent.putExtra("_fragmentName", "expenseForm");
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * Edits by id. createIdArguments packs only expenseId, and the editor presumably loads the
     * rest itself. The name "expenseFormLegacy" travels inside the bundle the fragment receives.
     */
    public static void openExpenseFormLegacy(@Nullable final Fragment starter, final long expenseId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ExpenseEditFragment.createIdArguments(expenseId));
        intent.putExtra("_fragmentName", "expenseFormLegacy");
        starter.startActivity(intent);
    }

    /**
     * Uses createSourceArguments rather than createIdArguments, so the id goes in as a source
     * record. Apart from the name "expenseFormLegacyCopy", that different factory is the only
     * thing that separates this call from openExpenseFormLegacy.
     */
    public static void openExpenseFormLegacyCopy(@Nullable final Fragment starter, final long expenseId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ExpenseEditFragment.createSourceArguments(expenseId));
        intent.putExtra("_fragmentName", "expenseFormLegacyCopy");
        starter.startActivity(intent);
    }

    public static void openExport(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ExportFragment.newArguments());
        intent.putExtra("_fragmentName", "export");
        starter.startActivity(intent);
    }

    public static void openIncomeCategoryList(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(CategoryListFragment.newIncomeArgs());
        intent.putExtra("_fragmentName", "incomeCategoryList");
        starter.startActivity(intent);
    }

    /**
     * Transaction here is the imported transaction.data.Transaction. Transfers use a different
     * class with the same simple name, which is why openTransferForm spells its type out in full.
     */
    public static void openIncomeForm(@Nullable final Fragment starter, @Nullable final Transaction income) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(IncomeEditFragment.createArgs(income));
        intent.putExtra("_fragmentName", "incomeForm");
        starter.startActivity(intent);
    }

    public static void openIncomeFormForResult(@Nullable final Fragment starter, final int requestCode, @Nullable final Transaction income) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(IncomeEditFragment.createArgs(income));
        intent.putExtra("_fragmentName", "incomeForm");
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * Income follows the same three-way pattern as expense. createArgs takes an object,
     * createIdArgs takes an id, and createSourceArgs takes an id used as a source. All three open
     * IncomeEditFragment.
     */
    public static void openIncomeFormLegacy(@Nullable final Fragment starter, final long incomeId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(IncomeEditFragment.createIdArgs(incomeId));
        intent.putExtra("_fragmentName", "incomeFormLegacy");
        starter.startActivity(intent);
    }

    public static void openIncomeFormLegacyCopy(@Nullable final Fragment starter, final long incomeId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(IncomeEditFragment.createSourceArgs(incomeId));
        intent.putExtra("_fragmentName", "incomeFormLegacyCopy");
        starter.startActivity(intent);
    }

    /**
     * This key is capitalised, "NotificationSenderList", unlike most names in this class. A String
     * switch compares case-sensitively, so the case in createFragmentFromArguments must be spelled
     * exactly the same.
     */
    public static void openNotificationSenderList(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(NotificationSettingsFragment.createArguments());
        intent.putExtra("_fragmentName", "NotificationSenderList");
        starter.startActivity(intent);
    }

    /**
     * All four filter values go to DetailScreen.createCategoryArguments.
     * createOperationsListFragment builds the same DetailScreen class but uses a different
     * factory, createArguments, without a category path. The two bundles are therefore not
     * interchangeable.
     */
    public static void openOperationsList(@Nullable final Fragment starter, @Nullable final String categoryPath,
                                          final int operationType, @Nullable final DateRange range, @Nullable final Filter filter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(DetailScreen.createCategoryArguments(categoryPath, operationType, range, filter));
        intent.putExtra("_fragmentName", "operationsList");
        starter.startActivity(intent);
    }

    public static void openPartnerForm(@Nullable final Fragment starter, @Nullable final Partner partner) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(PartnerDetailFragment.newArguments(partner));
        intent.putExtra("_fragmentName", "partnerForm");
        starter.startActivity(intent);
    }

    /**
     * The create* methods start nothing and need no Context, so they skip the starter guard. The
     * caller owns the returned fragment and must add it to a FragmentManager itself.
     */
    public static RuleListFragment createRuleListFragment() {
        final RuleListFragment fragment = new RuleListFragment();
        fragment.setArguments(RuleListFragment.newArguments());
        return fragment;
    }

    public static void openRecognitionRules(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(RecognitionRulesFragment.createArguments());
        intent.putExtra("_fragmentName", "recognitionRules");
        starter.startActivity(intent);
    }

    /**
     * The arguments are set before the fragment is returned, so they are in place before any
     * FragmentManager can attach it.
     */
    public static BudgetListFragment createBudgetListFragment() {
        final BudgetListFragment fragment = new BudgetListFragment();
        fragment.setArguments(BudgetListFragment.createArguments());
        return fragment;
    }

    public static void openRecommendLite(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(LiteVersionFragment.createArguments());
        intent.putExtra("_fragmentName", "recommendLiteScreen");
        starter.startActivity(intent);
    }

    /**
     * Despite its name, BudgetFragment.newInstance returns a Bundle here, since setArguments takes
     * it. The fragment instance is the one created on the line above.
     */
    public static BudgetFragment createBudgetPlanFragment() {
        final BudgetFragment fragment = new BudgetFragment();
        fragment.setArguments(BudgetFragment.newInstance());
        return fragment;
    }

    /**
     * The name "recommendProScreen" leads to SubscriptionFragment, and "recommendLiteScreen" leads
     * to LiteVersionFragment. The screen is identified by the string, not by this method's name.
     */
    public static void openRecommendPro(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(SubscriptionFragment.createArguments());
        intent.putExtra("_fragmentName", "recommendProScreen");
        starter.startActivity(intent);
    }

    /**
     * The four booleans are passed to CashFlowChartFragment.createArguments in this exact order.
     * Because they share a type, swapping two of them would still compile but would switch the
     * wrong options on. range and filter are marked non-null here, unlike in openOperationsList.
     */
    public static CashFlowChartFragment createStatisticsFilterFragment(final boolean source,
                                                                       final boolean place,
                                                                       final boolean repeatable,
                                                                       final boolean recurrentItems,
                                                                       @NonNull final DateRange range,
                                                                       @NonNull final Filter filter) {
        final CashFlowChartFragment fragment = new CashFlowChartFragment();
        fragment.setArguments(CashFlowChartFragment.createArguments(
                source, place, repeatable, recurrentItems, range, filter));
        return fragment;
    }

    public static void openReminder(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ReminderFragment.newArguments());
        intent.putExtra("_fragmentName", "reminder");
        starter.startActivity(intent);
    }

    /**
     * Category recognition rules have two screens in this class. This embeddable list uses
     * CategoryRecognitionRulesFragment, and openCategoryRecognitionRule launches the editor in
     * ContainerActivity.
     */
    public static CategoryRecognitionRulesFragment createCategoryRuleListFragment() {
        final CategoryRecognitionRulesFragment fragment = new CategoryRecognitionRulesFragment();
        fragment.setArguments(CategoryRecognitionRulesFragment.createArguments());
        return fragment;
    }

    /**
     * email may be null and is handed to ResetPasswordFragment.newArguments unchanged.
     */
    public static void openResetPasswordForm(@Nullable final Fragment starter, @Nullable final String email) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(ResetPasswordFragment.newArguments(email));
        intent.putExtra("_fragmentName", "resetPasswordForm");
        starter.startActivity(intent);
    }

    /**
     * Creates the fragment named by the "_fragmentName" entry of the arguments and hands it those arguments.
     */
    public static Fragment createFragmentFromArguments(@Nullable final Bundle args) {
        // A null bundle gives a null fragment, so callers must handle null as well as a real
        // fragment.
        if (args == null) return null;

        final Fragment fragment;

        // When the key is missing, the supplied default is returned, and no case matches it. Such
        // a bundle therefore falls through to the default branch and the method returns null.
        final String fragmentName = args.getString("_fragmentName", "");

        // The match is exact and case-sensitive. For example, "expenseFormLegacyCopy" reaches the
        // case that creates an ExpenseEditFragment, while "ExpenseFormLegacyCopy" reaches default
        // and gives null.
        switch (fragmentName) {
            case "resetPasswordForm":
                fragment = new ResetPasswordFragment();
                break;

            case "accountForm":
                fragment = new AccountEditFragment();
                break;
            // These three expense names all create the same class. The fragment can only tell an
            // object edit, an id edit and a copy apart from the entries its bundle carries.
            case "expenseFormLegacyCopy":
                fragment = new ExpenseEditFragment();
                break;
            case "expenseFormLegacy":
                fragment = new ExpenseEditFragment();
                break;
            case "expenseForm":
                fragment = new ExpenseEditFragment();
                break;

            case "incomeFormLegacyCopy":
                fragment = new IncomeEditFragment();
                break;
            case "incomeFormLegacy":
                fragment = new IncomeEditFragment();
                break;
            case "incomeForm":
                fragment = new IncomeEditFragment();
                break;

            // Transfer names follow the same pattern. The three strings written by
            // openTransferForm, openTransferFormLegacy and openTransferFormLegacyCopy all create
            // TransferEditFragment.
            case "transferFormLegacyCopy":
                fragment = new TransferEditFragment();
                break;
            case "transferFormLegacy":
                fragment = new TransferEditFragment();
                break;
            case "transferForm":
                fragment = new TransferEditFragment();
                break;

            case "creditForm":
                fragment = new CreditEditFragment();
                break;
            case "creditCardForm":
                fragment = new CreditCardEditFragment();
                break;
            case "export":
                fragment = new ExportFragment();
                break;
            case "accountRecognitionRule":
                fragment = new RuleEditFragment();
                break;
            case "categoryRecognitionRule":
                fragment = new RecognitionRuleEditFragment();
                break;
            case "recognitionRules":
                fragment = new RecognitionRulesFragment();
                break;
            case "NotificationSenderList":
                fragment = new NotificationSettingsFragment();
                break;
            // This case is capitalised, matching what openSmsSenderList writes. Changing one
            // spelling without the other makes the lookup return null.
            case "SMSSenderList":
                fragment = new SmsFilterSettingsFragment();
                break;
            case "partnerForm":
                fragment = new PartnerDetailFragment();
                break;
            case "recommendLiteScreen":
                fragment = new LiteVersionFragment();
                break;
            case "recommendProScreen":
                fragment = new SubscriptionFragment();
                break;
            case "syncSettings":
                fragment = new SyncSettingsFragment();
                break;
            case "allOperationsList":
                fragment = new OperationListFragment();
                break;
            case "budgetForm":
                fragment = new BudgetFormFragment();
                break;
            case "categoryForm":
                fragment = new CategoryEditFragment();
                break;
            // The income and expense category lists both create CategoryListFragment here. Which
            // list appears depends on the bundle from newIncomeArgs or newExpenseArgs.
            case "incomeCategoryList":
                fragment = new CategoryListFragment();
                break;
            case "expenseCategoryList":
                fragment = new CategoryListFragment();
                break;
            case "currencyForm":
                fragment = new CurrencyFormFragment();
                break;
            case "currencyList":
                fragment = new CurrencyListFragment();
                break;
            case "emergencyFund":
                fragment = new EmergencyFundFragment();
                break;
            case "operationsList":
                fragment = new DetailScreen();
                break;
            case "authors":
                fragment = new AuthorsFragment();
                break;
            case "moreFeatures":
                fragment = new MoreFunctionsFragment();
                break;
            case "reminder":
                fragment = new ReminderFragment();
                break;
            case "settings":
                fragment = new SettingsFragment();
                break;
            // Any name without a case, including one that differs only in letter case, leaves
            // fragment null. The setArguments step below is then skipped.
            default:
                fragment = null;
        }

        if (fragment != null) {
            // The whole incoming bundle is attached, "_fragmentName" included, so the fragment
            // sees every entry the open* method copied from its factory. For example,
            // openExpenseFormLegacy(starter, 42) puts createIdArguments(42) plus "_fragmentName" =
            // "expenseFormLegacy" into the extras. Given those extras, this method returns an
            // ExpenseEditFragment whose arguments hold both.
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * SmsFilterSettingsFragment.newInstance supplies a Bundle here, because putExtras takes it.
     * The name "SMSSenderList" must match its case in createFragmentFromArguments.
     */
    public static void openSmsSenderList(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(SmsFilterSettingsFragment.newInstance());
        intent.putExtra("_fragmentName", "SMSSenderList");
        starter.startActivity(intent);
    }

    public static CreditCardListFragment createCreditCardSummaryFragment() {
        final CreditCardListFragment fragment = new CreditCardListFragment();
        fragment.setArguments(CreditCardListFragment.createArguments());
        return fragment;
    }

    /**
     * The settings and sync settings screens are launched in ContainerActivity, not embedded.
     * Their names, "settings" and "syncSettings", are cases in createFragmentFromArguments.
     */
    public static void openSettings(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(SettingsFragment.newArguments());
        intent.putExtra("_fragmentName", "settings");
        starter.startActivity(intent);
    }

    public static CreditListFragment createCreditSummaryFragment() {
        final CreditListFragment fragment = new CreditListFragment();
        fragment.setArguments(CreditListFragment.newArguments());
        return fragment;
    }

    public static void openSyncSettings(@Nullable final Fragment starter) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(SyncSettingsFragment.createArguments());
        intent.putExtra("_fragmentName", "syncSettings");
        starter.startActivity(intent);
    }

    /**
     * Maps a navigation item id from R to a new fragment with its arguments set. Each call builds
     * a fresh instance, so calling it twice for the same id gives two separate fragments.
     */
    public static Fragment createTabFragment(final int navItemId) {
        final Fragment fragment;
        final Bundle args;
        switch (navItemId) {
            case R.id.home:
                fragment = new HomeFragment();
                args = HomeFragment.createArguments();
                break;
            case R.id.accountList:
                fragment = new AccountListFragment();
                args = AccountListFragment.newArguments();
                break;
            // R.id.expenseList and R.id.incomeList both create OperationChartsFragment. Only
            // createExpenseArguments versus createIncomeArguments decides which data the screen
            // shows.
            case R.id.expenseList:
                fragment = new OperationChartsFragment();
                args = OperationChartsFragment.createExpenseArguments();
                break;
            case R.id.incomeList:
                fragment = new OperationChartsFragment();
                args = OperationChartsFragment.createIncomeArguments();
                break;
            case R.id.debts:
                fragment = new DebtListFragment();
                args = DebtListFragment.newArguments();
                break;
            case R.id.statistic:
                fragment = new StatisticsFragment();
                args = StatisticsFragment.newArguments();
                break;
            case R.id.budget:
                fragment = new MonthlyBudgetFragment();
                args = MonthlyBudgetFragment.newInstance();
                break;
            // The subscription item opens PurchaseFragment, which is a different class from
            // SubscriptionFragment, the one used by openRecommendPro.
            case R.id.subscription:
                fragment = new PurchaseFragment();
                args = PurchaseFragment.createArguments();
                break;
            case R.id.messages:
                fragment = new MessageListFragment();
                args = MessageListFragment.createBundle();
                break;
            case R.id.partners:
                fragment = new PartnerListFragment();
                args = PartnerListFragment.newArguments();
                break;
            // The early return is required. fragment has no value on this path, so the shared setArguments
            // call below could not run.
            default:
                return null;
        }
        // Reached only when a case matched, because default returns before this line. Both
        // fragment and args are therefore assigned here.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parameter type is written out in full because the simple name Transaction is already
     * taken by the imported transaction.data.Transaction used for income.
     */
    public static void openTransferForm(@Nullable final Fragment starter, @Nullable final ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction transfer) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(TransferEditFragment.createArguments(transfer));
        intent.putExtra("_fragmentName", "transferForm");
        starter.startActivity(intent);
    }

    /**
     * operationType is a byte here, while the other operation factories take an int. The value is
     * passed to OperationChartFragment.newArguments without conversion.
     */
    public static OperationChartFragment createStatisticsDetailFragment(final byte operationType,
                                                                        @NonNull final DateRange range,
                                                                        @NonNull final Filter filter,
                                                                        final int timeParameterType) {
        final OperationChartFragment fragment = new OperationChartFragment();
        fragment.setArguments(OperationChartFragment.newArguments(operationType, range, filter, timeParameterType));
        return fragment;
    }

    /**
     * Result-returning variant of openTransferForm. It has the same extras and the same
     * "transferForm" name.
     */
    public static void openTransferFormForResult(@Nullable final Fragment starter, final int requestCode, @Nullable final ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction transfer) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(TransferEditFragment.createArguments(transfer));
        intent.putExtra("_fragmentName", "transferForm");
        starter.startActivityForResult(intent, requestCode);
    }

    /**
     * This AccountListFragment comes from account.ui and is written in full, because the imported
     * AccountListFragment from account.list is the one createTabFragment uses.
     * createAccountPickerFragment builds the same account.ui class with savingArguments. The only
     * difference is operatingArguments here.
     */
    public static ru.quabenix.financialarchitect.account.ui.AccountListFragment createAccountListFragment() {
        final ru.quabenix.financialarchitect.account.ui.AccountListFragment fragment = new ru.quabenix.financialarchitect.account.ui.AccountListFragment();
        fragment.setArguments(ru.quabenix.financialarchitect.account.ui.AccountListFragment.operatingArguments());
        return fragment;
    }

    /**
     * Edits a transfer by id, using idArguments. The copy variant below uses sourceArguments with
     * the same id type.
     */
    public static void openTransferFormLegacy(@Nullable final Fragment starter, final long transferId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(TransferEditFragment.idArguments(transferId));
        intent.putExtra("_fragmentName", "transferFormLegacy");
        starter.startActivity(intent);
    }

    /**
     * Returns the ui.operations CategoryListFragment, written in full, which is not the imported
     * ui.category CategoryListFragment used for the category list screens. Its bundle carries
     * operationType, range and filter.
     */
    public static ru.quabenix.financialarchitect.ui.operations.CategoryListFragment createOperationPickerFragment(final int operationType,
                                                                            @NonNull final DateRange range,
                                                                            @NonNull final Filter filter) {
        final ru.quabenix.financialarchitect.ui.operations.CategoryListFragment fragment = new ru.quabenix.financialarchitect.ui.operations.CategoryListFragment();
        fragment.setArguments(ru.quabenix.financialarchitect.ui.operations.CategoryListFragment.createArguments(operationType, range, filter));
        return fragment;
    }

    public static void openTransferFormLegacyCopy(@Nullable final Fragment starter, final long transferId) {
        if (!hasActiveFragment(starter)) return;
        final Intent intent = new Intent(starter.getContext(), ContainerActivity.class);
        intent.putExtras(TransferEditFragment.sourceArguments(transferId));
        intent.putExtra("_fragmentName", "transferFormLegacyCopy");
        starter.startActivity(intent);
    }

    /**
     * SimpleListFragment and DetailScreen take the same three inputs here. Each class has its own
     * argument factory, so the bundles are built separately.
     */
    public static SimpleListFragment createOperationDetailFragment(final int operationType,
                                                                   @NonNull final DateRange range,
                                                                   @NonNull final Filter filter) {
        final SimpleListFragment fragment = new SimpleListFragment();
        fragment.setArguments(SimpleListFragment.createArguments(operationType, range, filter));
        return fragment;
    }

    public static DetailScreen createOperationsListFragment(final int operationType,
                                                                 @NonNull final DateRange range,
                                                                 @NonNull final Filter filter) {
        final DetailScreen fragment = new DetailScreen();
        fragment.setArguments(DetailScreen.createArguments(operationType, range, filter));
        return fragment;
    }

    public static PlansFragment createProfileScreen() {
        final PlansFragment fragment = new PlansFragment();
        fragment.setArguments(PlansFragment.newArguments());
        return fragment;
    }

    public static SubscriptionSettingsFragment createSettingsScreen() {
        final SubscriptionSettingsFragment fragment = new SubscriptionSettingsFragment();
        fragment.setArguments(SubscriptionSettingsFragment.createArguments());
        return fragment;
    }

    /**
     * Same class as createAccountListFragment. savingArguments is the only thing that changes its
     * behaviour.
     */
    public static ru.quabenix.financialarchitect.account.ui.AccountListFragment createAccountPickerFragment() {
        final ru.quabenix.financialarchitect.account.ui.AccountListFragment fragment = new ru.quabenix.financialarchitect.account.ui.AccountListFragment();
        fragment.setArguments(ru.quabenix.financialarchitect.account.ui.AccountListFragment.savingArguments());
        return fragment;
    }

    /**
     * The login and registration factories both return SignInFragment. Login uses
     * newArgumentsCloseAfterSignIn, and registration uses the plain newArguments.
     * createAuthFragment is the one that returns SignUpFragment.
     */
    public static SignInFragment createLoginFragment() {
        final SignInFragment fragment = new SignInFragment();
        fragment.setArguments(SignInFragment.newArgumentsCloseAfterSignIn());
        return fragment;
    }

    public static SignInFragment createRegistrationFragment() {
        final SignInFragment fragment = new SignInFragment();
        fragment.setArguments(SignInFragment.newArguments());
        return fragment;
    }

    public static SignUpFragment createAuthFragment() {
        final SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(SignUpFragment.newArguments());
        return fragment;
    }

    /**
     * Builds a TransferListFragment with its default arguments for the caller to embed.
     */
    public static TransferListFragment createOperationsSummaryFragment() {
        final TransferListFragment fragment = new TransferListFragment();
        fragment.setArguments(TransferListFragment.newArguments());
        return fragment;
    }

}
