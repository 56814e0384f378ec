/*
 * Builds the finance services by hand over the Robolectric application's databases, so tests can
 * post expenses, incomes, transfers, card and credit operations without a DI graph. The services
 * and their event handlers depend on each other in a cycle. The handlers therefore receive
 * suppliers (lambdas reading the public fields below) that resolve only when called, by which
 * point the constructor has assigned every service. Helper methods create currencies, categories
 * and accounts through these services, read balances back through the account service and count
 * rows in the app database.
 */
package ru.quabenix.financialarchitect.posting;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStore;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransactionDao;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.debts.credit.CreditDao;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.debts.credit.CreditService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardDao;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.dispatch.EventDispatcher;
import ru.quabenix.financialarchitect.sources.AccountDataSource;
import ru.quabenix.financialarchitect.sources.PaymentDataSource;
import ru.quabenix.financialarchitect.sources.TransferDataSource;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.item.ItemDao;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.ContextTransactionRunner;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;
import ru.quabenix.financialarchitect.service.expense.ExpenseDao;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.service3.ReadHandlerChain;
import ru.quabenix.financialarchitect.service3.WriteHandlerChain;
import ru.quabenix.financialarchitect.services.ResourceStringResolver;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.transaction.data.TransactionRepository;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

/**
 * The finance services wired as the app's Dagger factories wire them, over the app's databases.
 */
public class FinanceGraph {
    public final Context context = RuntimeEnvironment.getApplication();
    /** Held as the app's Provider holds it: the helper is kept process-wide only weakly. */
    private final SQLiteOpenHelper database = AndroidHost.database();
    /**
     * These fields are public and not final because the suppliers passed to the handlers read them
     * at call time, after the constructor has assigned all of them.
     */
    public BasicAccountService accounts;
    public CreditCardService cards;
    public ExpenseService expenses;
    public TransactionService incomes;
    public TransferService transfers;
    public CategoryService categories;
    public CreditService credits;
    public final AccountStore accountStore;

    public FinanceGraph() {
        // One runner is shared by the card, credit, expense, income and transfer services; the
        // account and category services are built without one.
        TransactionRunner runner = new ContextTransactionRunner(context);
        // A logger that discards every message.
        Logger logger = (tag, message) -> { };
        StringResolver strings = new ResourceStringResolver(context);
        ItemDao itemDao = new ItemDao(context);
        CategoryDao categoryDao = new CategoryDao(context);
        accountStore = new AccountStore(context, itemDao);
        CreditCardDao cardDao = new CreditCardDao(context, itemDao, categoryDao);
        // A single EntryMap over the account store and the card DAO, passed to the expense, income
        // and transfer DAOs alike.
        EntryMap entries = new EntryMap(accountStore, cardDao);

        // Each supplier such as () -> accounts reads the field when it is invoked, not now;
        // invoking one before the constructor finishes would yield null.
        ExpenseEvents expenseEvents = new ExpenseEvents(() -> accounts, () -> expenses);
        IncomeEvents incomeEvents = new IncomeEvents(() -> accounts, () -> incomes);
        ChannelMessages channelMessages = new ChannelMessages(() -> accounts, () -> transfers);
        TransferProcessor transferProcessor = new TransferProcessor(() -> cards, () -> expenses);
        PositionUpdater positionUpdater = new PositionUpdater(() -> cards, () -> incomes);
        AccrualUpdater accrualUpdater = new AccrualUpdater(() -> cards, () -> transfers);
        // The credit operations need credits, expenses and categories, and all three come through
        // suppliers for the same reason.
        CreditOperations creditOperations = new CreditOperations(strings, () -> credits, () -> expenses, () -> categories);

        categories = new CategoryService(logger, categoryDao);
        // The account service reads through a chain of the expense, income and channel handlers,
        // the same instances that the payment, transfer and account data sources receive below.
        accounts = new BasicAccountService(strings, logger, accountStore,
                new ReadHandlerChain(expenseEvents, incomeEvents, channelMessages));
        // Card writes pass through four updaters in this order, starting with the category
        // updater, which gets categories through a supplier.
        cards = new CreditCardService(runner, strings, logger, cardDao, new WriteHandlerChain(
                new CardCategoryUpdater(strings, () -> categories), transferProcessor, positionUpdater, accrualUpdater));
        // Credit events are dispatched to the same CreditOperations instance that the expense data
        // source uses.
        credits = new CreditService(runner, logger, new CreditDao(context, itemDao, categoryDao),
                new EventDispatcher(creditOperations));
        // The expense data source combines expenseEvents, transferProcessor and creditOperations,
        // so an expense save reaches the same handler objects that the account, card and credit
        // services hold.
        expenses = new ExpenseService(runner, logger, new ExpenseDao(context, entries, categoryDao),
                new PaymentDataSource(expenseEvents, transferProcessor, creditOperations, () -> accounts, () -> cards));
        incomes = new TransactionService(runner, logger, new TransactionRepository(context, entries, categoryDao),
                new TransferDataSource(incomeEvents, positionUpdater, () -> accounts, () -> cards));
        transfers = new TransferService(runner, logger, new TransactionDao(context, entries),
                new AccountDataSource(channelMessages, accrualUpdater, () -> accounts, () -> cards));
    }

    /**
     * A currency is saved by the model itself on the context, not through a service.
     */
    public Currency currency(String title) throws Exception {
        Currency currency = new Currency(context);
        currency.setTitle(title);
        currency.save();
        return currency;
    }

    public Category category(String title, Category parent) throws Exception {
        Category category = new Category(context);
        category.setTitle(title);
        // Every category made here gets operation type 1.
        category.setOperationType((byte) 1);
        // a group (type 0) holds final categories (type 1), which carry the operations
        category.setType(parent == null ? (byte) 0 : (byte) 1);
        // Groups have no parent. For category("Food", category("Living", null)), Living is saved
        // first as a type 0 group, so its id exists when Food (type 1) takes it as parentId.
        category.setParentId(parent == null ? null : parent.getId());
        categories.save(category);
        return category;
    }

    /**
     * setBank receives the currency. The save is awaited, so the returned record carries its id
     * for balance() and for later operations.
     */
    public AccountRecord account(String title, Currency currency, long balance) {
        AccountRecord account = new AccountRecord();
        account.setTitle(title);
        account.setBank(currency);
        account.setBalance(balance);
        accounts.save(account).blockingAwait();
        return account;
    }

    /** Counts the rows of the app's database that the where clause picks. */
    public long count(String table, String where, Object... args) {
        // Each argument is turned into a string because longForQuery takes String selection args;
        // for example count("operations", "category = ?", 5) binds "5". The table name and the
        // where clause are joined into the SQL as given.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        return android.database.DatabaseUtils.longForQuery(AppDatabaseHelper.getInstance(context).getReadableDatabase(),
                "SELECT COUNT(*) FROM " + table + " WHERE " + where, values);
    }

    /** The balance as stored, read back through the service. */
    public long balance(AccountRecord account) {
        // Blocks on a fresh fetch by id, so the account must already be saved; the balance comes
        // from storage, not from the in-memory record.
        return accounts.fetchById(account.getId()).blockingGet().getBalance();
    }
}
