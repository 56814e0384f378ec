/*
 * Builds a fresh database schema and fills it with starter records. applySchema first lets
 * AppDatabaseHelper create its tables. It then adds the SMS and credits tables through the
 * inherited createTable helper and puts a unique sync_id index on six tables. seedData saves
 * records through the domain classes: one currency picked from the device locale, accounts in that
 * currency, then expense categories, their subcategories and income categories, each read from a
 * resource array. The subcategory loops read ids from expense categories created earlier, so the
 * loops must stay in this order.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class InitialSchemaMigration extends Migration {

    public InitialSchemaMigration(Context context) {
        super(context);
    }

    /**
     * For table credits this runs CREATE UNIQUE INDEX IF NOT EXISTS UK_credits_sync_id ON credits
     * (sync_id). IF NOT EXISTS turns a repeat call for the same table into a no-op. In SQLite a
     * unique index still lets many rows hold NULL, so only equal non-null sync_id values collide.
     */
    private void createSyncIndex(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder()
                .append("CREATE UNIQUE INDEX IF NOT EXISTS ")
                .append("UK_" + tableName + "_sync_id")
                .append(" ON " + tableName + " (sync_id)");

        db.execSQL(sb.toString());
    }

    /**
     * Matching is first on language_country such as "en_GB" (or "ru_" with no country), then on
     * the bare language code such as "ru" or "en". Any locale not listed falls through to USD.
     */
    private String defaultCurrencyCode() {
        // The locale is read when the migration runs, so the currency follows the device setting
        // at first database creation.
        Locale locale = Locale.getDefault();
        // The loop has no braces; its body is the switch. Each return leaves the method at once,
        // so the language_country key wins over the bare language. For ru_UA the first key returns
        // UAH before the bare ru could give RUB. For de_DE neither key matches, the loop ends and
        // USD comes from the line after it.
        for (String key : new String[] {locale.getLanguage() + "_" + locale.getCountry(), locale.getLanguage()})
        switch (key) {
            case "en_GB":
            case "en_IO":
            case "en_VG":
                return "GBP";

            case "fr_CA":
            case "en_CA":
                return "CAD";

            case "uk_UA":
            case "uk_":
            case "uk":
                return "UAH";

            case "ru_RU":
            case "ru_":
            case "ru":
            case "tt":
                return "RUB";

            case "ru_UA":
                return "UAH";

            // For Russian, the country decides the currency: ru_BY gives BYN and ru_KZ gives KZT,
            // while plain ru or ru_RU gives RUB.
            case "ru_BY":
            case "be_":
            case "be_BY":
            case "be":
                return "BYN";

            case "ru_KZ":
            case "kk_":
            case "kk_KZ":
            case "kk":
                return "KZT";

            case "uz_":
            case "uz_UZ":
            case "uz":
                return "UZS";

            case "en_AU":
                return "AUD";

            case "en_NZ":
                return "NZD";

            case "en_SG":
            case "zh_SG":
            case "ms_SG":
            case "ta_SG":
                return "SGD";

            case "en_US":
            case "en":
                return "USD";
        }
        // Reached when neither key matches any case above.
        return "USD";
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // Table creation comes before the index calls at the end, since each index needs its table
        // to exist.
        AppDatabaseHelper.createTables(db);

        // createTable issues a plain CREATE TABLE without IF NOT EXISTS, so this step throws if
        // sms_operations already exists.
        createTable(db, "sms_operations",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT", "operation_type INTEGER NULL", "operation_id INTEGER NULL",
                "date INTEGER NOT NULL", "status INTEGER NOT NULL", "is_new INTEGER NOT NULL",
                "data TEXT NOT NULL", "address  TEXT NOT NULL", "text  TEXT NOT NULL", "sms_id INTEGER NOT NULL");

        createTable(db, "sms_accounts",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT", "name TEXT NOT NULL", "id INTEGER NOT NULL");

        createTable(db, "sms_categories",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT", "name TEXT NOT NULL", "id INTEGER NOT NULL");

        // sync_id is nullable here, and the unique index made at the end still lets any number of
        // rows leave it NULL.
        createTable(db, "credits",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT", "sync_id INTEGER NULL ",
                "create_time INTEGER NOT NULL", "update_time INTEGER NULL", "delete_time INTEGER NULL",
                "created_by INTEGER", "updated_by INTEGER", "deleted_by INTEGER", "title TEXT",
                "currency_id INTEGER NULL", "category_id INTEGER NULL",
                "open_date INTEGER NULL", "close_date INTEGER NULL",
                "credit_sum INTEGER NULL", "debt_sum INTEGER NULL", "credit_cost INTEGER NULL",
                "monthly_payment INTEGER NULL",
                "paid_sum INTEGER NULL", "debt_remain INTEGER NULL"
        );

        // These are the same six indexes, under the same names, that SyncIndexMigration creates.
        createSyncIndex(db, TableDefinition.Currencies.getTableName());
        createSyncIndex(db, TableDefinition.Accounts.getTableName());
        createSyncIndex(db, TableDefinition.Categories.getTableName());
        createSyncIndex(db, TableDefinition.Budgets.getTableName());
        createSyncIndex(db, TableDefinition.Operations.getTableName());
        createSyncIndex(db, "credits");
    }

    @Override
    public void seedData(SQLiteOpenHelper databaseHelper)
            throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException,
            Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {

        // The currency is saved before any account, so the getId() call in the account loop reads
        // the id of a saved row.
        Currency currency = new Currency(context);
        // The title holds the three-letter code chosen from the locale, such as RUB or USD.
        currency.setTitle(defaultCurrencyCode());
        currency.save();

        // Creates one account per entry of defaultAccounts, each of type 0 and in the new
        // currency. An empty array creates none.
        for (String accountTitle : Arrays.asList(context.getResources().getStringArray(R.array.defaultAccounts))) {
            Account account = new Account(context);
            account.setTitle(accountTitle);
            account.setType((byte) 0);
            account.setCurrencyId(currency.getId());
            account.save();
        }

        // The first expense category becomes the parent of the mandatory subcategories,
        // the last one the parent of the additional subcategories.
        Category category2 = null;
        Category category3 = null;
        for (String categoryTitle : Arrays.asList(context.getResources().getStringArray(R.array.defaultExpenseCategories))) {
            Category category = new Category(context);
            category.setTitle(categoryTitle);
            category.setOperationType((byte) 1);
            category.setType((byte) 0);
            // The top-level expense categories get type 0, while the subcategories below get type
            // 1 and a parent id.
            category.validateBeforeUpdate();

            // category2 keeps the first category. category3 is overwritten by every later one, so
            // it ends as the last. With only one entry, category3 stays null.
            if (category2 == null) {
                category2 = category;
            } else {
                category3 = category;
            }
        }

        for (String categoryTitle : Arrays.asList(context.getResources().getStringArray(R.array.defaultExpenseMandatoryCategories))) {
            Category category = new Category(context);
            category.setTitle(categoryTitle);
            category.setOperationType((byte) 1);
            // Every mandatory subcategory gets the first expense category as its parent, so the
            // parent loop above must run before this one.
            category.setParentId(category2.getId());
            category.setType((byte) 1);
            category.validateBeforeUpdate();
        }

        for (String categoryTitle : Arrays.asList(context.getResources().getStringArray(R.array.defaultExpenseAdditionalCategories))) {
            Category category = new Category(context);
            category.setTitle(categoryTitle);
            category.setOperationType((byte) 1);
            // Every additional subcategory gets the last expense category as its parent.
            category.setParentId(category3.getId());
            category.setType((byte) 1);
            category.validateBeforeUpdate();
        }

        // Income categories get operation type 0, type 1 and no parent id.
        for (String categoryTitle : Arrays.asList(context.getResources().getStringArray(R.array.defaultIncomeCategories))) {
            Category category = new Category(context);
            category.setTitle(categoryTitle);
            category.setOperationType((byte) 0);
            category.setType((byte) 1);
            category.validateBeforeUpdate();
        }
    }
}
