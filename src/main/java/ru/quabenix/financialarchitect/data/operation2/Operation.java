package ru.quabenix.financialarchitect.data.operation2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.data.account.AccountRepository;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.service2.Identifiable;

/**
 * Operation model object stored in the {@code operations} table.
 */
@Table(name = "operations")
@Timestamps
@SoftDelete
@Audit
public class Operation extends BaseRecord<Operation> implements Parcelable, Identifiable {

    /**
     * Class descriptor that is used to parcel object.
     */
    public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>() {
        // Reads fields in exactly the order writeToParcel writes them. Any change to one side must
        // be mirrored on the other, or every later field is misread.
        public Operation createFromParcel(Parcel in) {
            long id = in.readLong();
            long date = in.readLong();
            long amount = in.readLong();
            String comment = in.readString();
            long accountId = in.readLong();
            long accountId2 = in.readLong();
            long toAmount = in.readLong();

            // Built through the no-argument constructor, so the record gets a null context.
            Operation operation = new Operation();
            operation.id = id;
            // 0 is the marker for "no date", so a date at epoch time 0 comes back as null.
            operation.setDate(date != 0 ? new Date(date) : null);
            operation.setAmount(amount);
            operation.setComment(comment);
            // The setters look the account up again, which restores the currency IDs that are not
            // parcelled. An ID of 0 means no account.
            operation.setAccountId(accountId != 0 ? accountId : null);
            operation.setToAccountId(accountId2 != 0 ? accountId2 : null);
            operation.setToAmount(toAmount);
            return operation;
        }

        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };

    @Column(name = "_id")
    private long id;

    @Column(name = "account_id")
    private Long accountId;

    @Column
    private long amount;

    @Column
    private String comment = "";

    @Column(name = "currency_id")
    private Long currencyId;

    @Column
    private Date date;

    /**
     * Defaults to 2, the only type OperationQuery loads. The value is not parcelled, so an
     * unparcelled operation always has type 2.
     */
    @Column
    private byte type = 2;

    @Column(name = "to_account_id")
    private Long toAccountId;

    @Column(name = "to_amount")
    private long toAmount;

    @Column(name = "to_currency_id")
    private Long toCurrencyId;

    // aux properties to simplify access to accounts and currency objects and reduce code duplicates -------------------------------------

    private Account account;
    private Account toAccount;
    private Currency currency;
    private Currency toCurrency;

    /**
     * Default constructor. Type is set to operation and comment to empty string to avoid inserting nulls into DB.
     */
    public Operation() {
        this(null);
    }

    /**
     * Alternate constructor that allows to specify application context.
     * @param context application context
     */
    public Operation(Context context) {
        super(context);
    }

    // auxiliary data -------------------------------------------------------------------------------------------------

    /**
     * Gets account from which money is being transferred.
     * @return account or {@code null} in case model doesn't have all necessary data
     */
    public Account getAccount() {
        // Loads the account lazily and caches it. A failed or missing lookup is logged and leaves
        // the field null, so the next call tries again.
        if (account == null && accountId != null) {
            try {
                account = new AccountRepository(context).findAccount(accountId);
            } catch (Exception error) {
                AppLogger.logException(error);
                account = null;
            }
        }

        return account;
    }

    /**
     * Gets ID of account from which money is being transferred.
     * @return account ID
     */
    public Long getAccountId() {
        return accountId;
    }

    /**
     * Gets title composed from "from" and "to" accounts.
     * @return title to display
     */
    public String getAccountsTitle() {
        // Returns an empty title unless both accounts resolve, so callers never see a half title.
        if (getAccount() == null || getToAccount() == null) {
            return "";
        }

        return getAccount().getTitle() + " - " + getToAccount().getTitle();
    }

    /**
     * Gets currency in which operation is conducted.
     * @return currency or {@code null} in case currency ID is not set or such record does not exist in DB
     */
    public Currency getCurrency() {
        if (currency == null && currencyId != null) {
            try {
                currency = new CurrencyRepository(context).findById(currencyId);
            } catch (Exception error) {
                AppLogger.logException(error);
                currency = null;
            }
        }

        return currency;
    }

    /**
     * Gets comment.
     * @return comment (could be {@code null})
     */
    public String getComment() {
        return comment;
    }

    /**
     * Gets operation date.
     * @return date (could be {@code null})
     */
    public Date getDate() {
        return date;
    }

    /**
     * Gets account to which money is being transferred.
     * @return account or {@code null} in case either model doesn't have to account assigned, or this account
     * is no longer exists in DB
     */
    public Account getToAccount() {
        if (toAccount == null && toAccountId != null) {
            try {
                toAccount = new AccountRepository(context).findAccount(toAccountId);
            } catch (Exception error) {
                AppLogger.logException(error);
                toAccount = null;
            }
        }

        return toAccount;
    }

    /**
     * Gets ID of account to which money is being transferred.
     * @return account ID (could be {@code null})
     */
    public Long getToAccountId() {
        return toAccountId;
    }

    /**
     * Gets transferred amount.
     * @return amount
     */
    public long getToAmount() {
        return toAmount;
    }

    /**
     * Gets currency to which amount is being converted.
     * @return currency or {@code null} in case currency ID is not set or such record does not exist in DB
     */
    public Currency getToCurrency() {
        if (toCurrency == null && toCurrencyId != null) {
            try {
                toCurrency = new CurrencyRepository(context).findById(toCurrencyId);
            } catch (Exception error) {
                AppLogger.logException(error);
                toCurrency = null;
            }
        }

        return toCurrency;
    }

    public boolean hasDifferentCurrencies() {
        // False when either currency is unknown, so a missing ID never counts as a difference.
        return currencyId != null && toCurrencyId != null && ! currencyId.equals(toCurrencyId);
    }

    // setters --------------------------------------------------------------------------------------------------------

    /**
     * Sets ID of the account from which money is being transferred.
     * @param id account ID (could be {@code null})
     */
    public void setAccountId(Long id) {
        // Drops the cached account and resets the currency to follow the new account, so they
        // never disagree with accountId.
        accountId = id;
        account = null;

        if (id == null) {
            currencyId = null;
            currency = null;

        } else {
            // An ID that does not resolve to an existing account leaves the currency unset.
            account = getAccount();
            currencyId = account != null ? account.getCurrencyId() : null;
            currency = account != null ? account.getCurrency() : null;
        }
    }

    /**
     * Sets transferred amount.
     * @param value amount
     */
    public void setAmount(long value) {
        amount = value;
    }

    /**
     * Sets comment.
     * @param value comment (could be {@code null})
     */
    public void setComment(String value) {
        comment = value;
    }

    /**
     * Sets operation date.
     * @param value date (could be {@code null})
     */
    public void setDate(Date value) {
        date = value;
    }

    /**
     * Sets object ID and marks the record as new when the ID is 0.
     * @param value object ID
     */
    public void setId(long value) {
        id = value;
        // ID 0 means the record has not been stored yet, so the next save is treated as an insert.
        newRecord = (id == 0);
    }

    /**
     * Sets ID of account to which money is being transferred.
     * @param id account ID (could be {@code null})
     */
    public void setToAccountId(Long id) {
        // Same rules as setAccountId: the cached account is dropped, the currency follows the new
        // account, and an ID that does not resolve leaves the currency unset.
        toAccountId = id;
        toAccount = null;

        if (id == null) {
            toCurrencyId = null;
            toCurrency = null;

        } else {
            toAccount = getToAccount();
            toCurrencyId = toAccount != null ? toAccount.getCurrencyId() : null;
            toCurrency = toAccount != null ? toAccount.getCurrency() : null;
        }
    }

    /**
     * Sets amount to which transferred money is being converted.
     * @param value amount
     */
    public void setToAmount(long value) {
        toAmount = value;
    }

    // Parcelable interface implementation -----------------------------------------------------------------------------

    public int describeContents() {
        return 0;
    }

    // Identifiable implementation ------------------------------------------------------------------------------------

    public long getId() {
        return id;
    }

    /**
     * Field order must match createFromParcel. Null date and account IDs are written as 0. The
     * type, currency IDs and cached objects are not written.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(date == null ? 0 : date.getTime());
        out.writeLong(amount);
        out.writeString(comment);
        out.writeLong(accountId == null ? 0 : accountId);
        out.writeLong(toAccountId == null ? 0 : toAccountId);
        out.writeLong(toAmount);
    }

    public long getAmount() {
        return amount;
    }
}
