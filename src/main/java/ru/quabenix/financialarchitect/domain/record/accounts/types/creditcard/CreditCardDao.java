/*
 * Maps CreditCardAccount objects to and from Account rows of type 2 in the accounts table, on top
 * of EntityRepository. createContext loads the currency and category maps that fillFromEntity uses
 * to turn a row's ids into objects. toRecord goes the other way and writes only ids and plain
 * fields. adjustAmount and reorder issue direct UPDATE statements instead, then call
 * QueryBuilder.notifyChanged for the accounts table.
 */
package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Completable;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.item.ItemDao;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;

public class CreditCardDao extends EntityRepository<CreditCardAccount, Account, CreditCardDao.Lookups> {

	private final ItemDao itemDao;
	private final CategoryDao categoryDao;

	/**
	 * Lookup maps built by createContext so that fillFromEntity can resolve ids without a query
	 * per field.
	 */
	static class Lookups {
		Map<Long, Currency> currencies;
		Map<Long, Category> categories;
	}

	public CreditCardDao(Context context, ItemDao itemDao, CategoryDao categoryDao) {
		super(context, Account.class);
		this.itemDao = itemDao;
		this.categoryDao = categoryDao;
	}

	@Override
	protected QueryBuilder2<?, Account> query() {
		// Limits the base query to rows of type 2, the value toRecord writes for credit cards.
		return super.query().whereEquals("type", (byte) 2);
	}

	public CreditCardAccount findByCreditCardCategory(Category category) {
		// Uses super.query(), so the type 2 filter is not added here; it returns the first
		// matching row as an account, or null if none matches. The category must be non-null
		// because getId is called on it.
		Account e = super.query()
				.whereEquals("creditCardCategoryId", category.getId())
				.first();
		return e != null ? toEntity(e) : null;
	}

	public void adjustAmount(CreditCardAccount account, long delta) {
		// Adds delta inside SQL, so the row changes relative to its stored value and the passed
		// object is not touched. Example: a delta of -300 on a stored amount of 1000 leaves 700.
		AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
				"UPDATE accounts SET amount = amount + " + delta +
						", update_time = " + System.currentTimeMillis() +
						" WHERE _id = " + account.getId());
		QueryBuilder.notifyChanged(context, "accounts", "init-sync");
	}

	@Override
	protected void fillFromEntity(CreditCardAccount acc, Account e, Lookups ctx) {
		acc.setId(e.getId());
		acc.setTitle(e.getTitle());
		acc.setAmount(e.getAmount());
		acc.setClosed(e.isClosed());
		// A missing key yields null, which through setCurrency also leaves currencyId null.
		acc.setCurrency(ctx.currencies.get(e.getCurrencyId()));
		acc.setCreditCardLimit(e.getCreditCardLimit());
		acc.setCreditCardCategory(ctx.categories.get(e.getCreditCardCategoryId()));
		acc.setCreditCardCommissionCategory(ctx.categories.get(e.getCreditCardCommissionCategoryId()));
	}

	@Override
	protected long getKey(CreditCardAccount acc) {
		return acc.getId();
	}

	@Override
	protected Lookups createContext(Account e) {
		Lookups ctx = new Lookups();
		// With no row given, every currency is loaded; with a row, only the map for its currency
		// id is loaded. Categories are always loaded in full.
		ctx.currencies = (e == null) ? itemDao.findAllById() : itemDao.findMapById(e.getCurrencyId());
		ctx.categories = categoryDao.findAllById();
		return ctx;
	}

	@Override
	protected CreditCardAccount newEntity() {
		return new CreditCardAccount();
	}

	public Completable reorder(List<CreditCardAccount> accounts) {
		// Nothing is written until the Completable is subscribed.
		return Completable.fromAction(() -> {
			QueryBuilder.runInTransaction(context, () -> {
				SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
				long now = System.currentTimeMillis();
				// Each position is the list index, so the first account gets 0, and every row in
				// the call shares one update_time.
				for (int i = 0; i < accounts.size(); i++) {
					db.execSQL("UPDATE accounts SET position = " + i +
							", update_time = " + now +
							" WHERE _id = " + accounts.get(i).getId());
				}
			});
			// The notification runs once, after the transaction block has returned.
			QueryBuilder.notifyChanged(context, "accounts", "init-sync");
		});
	}

	@Override
	protected Account toRecord(CreditCardAccount acc) {
		Account e = new Account(context);
		// Type 2 marks the row as a credit card and matches the filter in query.
		e.setType((byte) 2);
		e.setId(acc.getId());
		e.setTitle(acc.getTitle());
		e.setAmount(acc.getAmount());
		e.setClosed(acc.isClosed());
		e.setCurrencyId(acc.getCurrencyId());
		e.setCreditCardLimit(acc.getCreditCardLimit());
		e.setCreditCardCategoryId(acc.getCreditCardCategoryId());
		e.setCreditCardCommissionCategoryId(acc.getCreditCardCommissionCategoryId());
		return e;
	}
}
