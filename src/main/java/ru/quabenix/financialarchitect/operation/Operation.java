/*
 * Represents one operation row (type, date, amount, comment, category, account and currency) in
 * the soft-deleted, audited operations table. It can also be passed through an Android Parcel. The
 * parcel carries seven fields in a fixed order, writing nulls as 0 and reading 0 back as null.
 * currencyId is never stored directly: setAccountId derives it from the account that getAccount
 * loads and caches. So changing the account also changes the currency.
 */
package ru.quabenix.financialarchitect.operation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.data.account.AccountRepository;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;
import ru.quabenix.financialarchitect.service2.Identifiable;

@Table(name = "operations")
@Timestamps
@SoftDelete
@Audit
public class Operation extends BaseRecord<Operation> implements Parcelable, Identifiable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A 0 for date, category or
     * account stands for null, so an epoch-0 date or a real id of 0 comes back as null.
     */
    public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>() {

        @Override
        public Operation createFromParcel(Parcel source) {
            long id = source.readLong();
            byte type = source.readByte();
            long time = source.readLong();
            long amount = source.readLong();
            String comment = source.readString();
            long categoryId = source.readLong();
            long accountId = source.readLong();

            Operation operation = new Operation();
            operation.id = id;
            operation.setType(type);
            operation.setDate(time != 0 ? new Date(time) : null);
            operation.setAmount(amount);
            operation.setComment(comment);
            operation.setCategoryId(categoryId != 0 ? categoryId : null);
            // setAccountId also looks up the account and derives currencyId, which the parcel does
            // not carry.
            operation.setAccountId(accountId != 0 ? accountId : null);

            return operation;
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };

    @Column(name = "_id")
    private long id;

    @Column
    private byte type;

    @Column
    private String comment = "";

    @Column
    private Date date;

    @Column
    private long amount;

    @Column(name = "category_id")
    private Long categoryId;

    @Column(name = "account_id")
    private Long accountId;

    /**
     * Not set directly in this class. setAccountId keeps it in step with the chosen account's
     * currency.
     */
    @Column(name = "currency_id")
    private Long currencyId;

    /**
     * Cache filled lazily by getAccount and cleared by setAccountId. It is not a column.
     */
    private Account account;

    public Operation() {
        this(null);
    }

    public Operation(Context context) {
        super(context);
    }

    /**
     * Loads the account on first use. Any exception is logged and leaves the cache null, so the
     * next call with the same accountId tries again.
     */
    public Account getAccount() {
        if (account == null && accountId != null) {
            try {
                AccountRepository accountRepository = new AccountRepository(context);
                account = accountRepository.findAccount(accountId);
            } catch (Exception e) {
                AppLogger.logException(e);
                account = null;
            }
        }
        return account;
    }

    public Long getAccountId() {
        return accountId;
    }

    public long getAmount() {
        return amount;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return date;
    }

    /**
     * For example, setAccountId(7) drops the cached account, loads account 7 and copies its
     * currency id. Passing null, or a lookup that finds nothing, sets currencyId to null.
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
        this.account = null;
        if (accountId == null) {
            currencyId = null;
        } else {
            Account acc = getAccount();
            if (acc == null) {
                currencyId = null;
            } else {
                currencyId = acc.getCurrencyId();
                acc.getCurrency();
            }
        }
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * An id of 0 marks the record as new, and any other id marks it as existing.
     */
    public void setId(long id) {
        this.id = id;
        this.newRecord = id == 0;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte(type);
        // Nulls are written as 0 so every slot stays a long. currencyId is not written.
        dest.writeLong(date == null ? 0 : date.getTime());
        dest.writeLong(amount);
        dest.writeString(comment);
        dest.writeLong(categoryId == null ? 0 : categoryId);
        dest.writeLong(accountId == null ? 0 : accountId);
    }
}
