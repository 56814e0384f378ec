/*
 * Maps between AccountRecord and the Account database entity through the EntityRepository hooks
 * toRecord, fillFromEntity, getKey, newEntity and createContext. Before filling records, the
 * repository builds a BankCache of Currency objects keyed by id from ItemDao, and fillFromEntity
 * looks each record's currency up in it. The inherited query is narrowed to account types 0 and 1.
 * adjustBalance and reorder write straight to the accounts table with SQL and then call
 * notifyChanged so that observers of that table reload.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.item.ItemDao;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.newcore.db.EntityRepository;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;

public class AccountStore extends EntityRepository<AccountRecord, Account, AccountStore.BankCache> {


    private final ItemDao itemDao;

    public AccountStore(Context context, ItemDao itemDao) {
        super(context, Account.class);
        this.itemDao = itemDao;
    }

    @Override
    protected Account toRecord(AccountRecord ec) {
        Account account = new Account(context);
        account.setId(ec.getId());
        account.setType(ec.getType());
        account.setTitle(ec.getTitle());
        account.setClosed(ec.isClosed());
        account.setAmount(ec.getBalance());
        // Saves bankId rather than bank, so a record that only has setBankId called on it still
        // stores its currency.
        account.setCurrencyId(ec.getBankId());
        return account;
    }

    @Override
    protected QueryBuilder2<?, Account> query() {
        // Only types 0 and 1 pass here. findByType builds its own query with forClass, so it can
        // return rows of any type.
        return super.query()
                .whereIn("type", (byte) 0, (byte) 1);
    }


    public void adjustBalance(AccountRecord account, long deposit) {
        // The database adds the deposit to its stored amount, so the record's in-memory balance
        // plays no part. Example: a stored amount of 1000 and a deposit of -300 leave 700. The
        // update time is stamped as well.
        AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE accounts"
                + " SET amount = amount + " + deposit
                + ", update_time = " + System.currentTimeMillis()
                + " WHERE _id = " + account.getId());
        // Notifies observers of the accounts table so that streams built on it can emit again.
        QueryBuilder.notifyChanged(context, "accounts", "init-sync");
    }

    @Override
    protected void fillFromEntity(AccountRecord record, Account account, BankCache banks) {
        record.setId(account.getId());
        record.setType(account.getType());
        record.setTitle(account.getTitle());
        record.setClosed(account.isClosed());
        record.setBalance(account.getAmount());
        // If the currency id is missing from the cache, Map.get returns null, and setBank(null)
        // also leaves bankId null.
        record.setBank(banks.banks.get(account.getCurrencyId()));
    }

    public Observable<List<AccountRecord>> findByType(byte type) {
        return QueryBuilder2.forClass(context, entityClass)
                .whereEquals("type", type)
                .observeList()
                .map(this::toEntities);
    }

    @Override
    protected long getKey(AccountRecord ec) {
        return ec.getId();
    }

    @Override
    protected BankCache createContext(Account account) {
        AccountStore.BankCache cache = new AccountStore.BankCache();
        // With no account, the whole map comes from findAllById; for a single account, findMapById
        // is given that account's currency id.
        cache.banks = account == null ? itemDao.findAllById() : itemDao.findMapById(account.getCurrencyId());
        return cache;
    }


    @Override
    protected AccountRecord newEntity() {
        return new AccountRecord();
    }

    static class BankCache {
        Map<Long, Currency> banks;
    }


    public Completable reorder(List<AccountRecord> accountRecords) {
        return Completable.fromAction(() -> {
            // The position updates run in one transaction so that they are written together.
            QueryBuilder.runInTransaction(context, () -> {
                SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

                // All rows in one reorder share the same timestamp.
                long now = System.currentTimeMillis();
                for (int i = 0; i < accountRecords.size(); i++) {
                    AccountRecord account = accountRecords.get(i);
                    db.execSQL("UPDATE accounts"
                            + " SET position = " + i
                            + ", update_time = " + now

                            + " WHERE _id = " + account.getId());
                }
            });

            // The notify runs inside fromAction after the transaction, so it happens only on
            // subscription. No scheduler is set here; BasicAccountService adds io.
            QueryBuilder.notifyChanged(context, "accounts", "init-sync");
        });
    }
}
