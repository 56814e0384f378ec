/*
 * Maps one row of the accounts table onto a BaseRecord through column annotations, and the class
 * is marked with timestamp, position, soft-delete and audit annotations. Plain fields mirror
 * columns. The currency is the only related object: it is loaded lazily from its id and cached
 * until the id changes.
 */
package ru.quabenix.financialarchitect.data.account;

import android.content.Context;
import android.provider.BaseColumns;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionField;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;

@Table(name = "accounts")
@Timestamps
@PositionField
@SoftDelete
@Audit
public class Account extends BaseRecord<Account> {

    @Column(name = BaseColumns._ID)
    private long id;

    /**
     * Defaults to an empty string rather than null.
     */
    @Column
    private String title = "";

    /**
     * Null until set, and getCurrency skips the lookup while it is null.
     */
    @Column(name = "currency_id")
    private Long currencyId = null;

    @Column
    private boolean closed;

    @Column
    private long amount;

    @Column
    private byte type;

    @Column(name = "credit_card_category_id")
    private Long creditCardCategoryId;

    @Column(name = "credit_card_limit")
    private Long creditCardLimit;

    @Column(name = "credit_card_commission_category_id")
    private Long creditCardCommissionCategoryId;

    // Кэшированная валюта
    private Currency cachedCurrency;

    public Account() {
        // Passes a null context to the base record.
        this(null);
    }

    public Account(Context context) {
        super(context);
    }

    public Long getCreditCardCommissionCategoryId() {
        return creditCardCommissionCategoryId;
    }

    public Long getCreditCardLimit() {
        return creditCardLimit;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    /**
     * Queries CurrencyRepository only when nothing is cached and an id is set. A failed lookup is
     * logged and null is returned, and because null is not cached, the next call tries again.
     */
    public Currency getCurrency() {
        if (cachedCurrency == null && currencyId != null)
            try {
                cachedCurrency = (new CurrencyRepository(context)).findById(currencyId);
            } catch (Exception e) {
                AppLogger.logException(e);
                cachedCurrency = null;
            }

        return cachedCurrency;
    }

    public byte getType() {
        return type;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setCreditCardCategoryId(Long creditCardCategoryId) {
        this.creditCardCategoryId = creditCardCategoryId;
    }

    public void setCreditCardCommissionCategoryId(Long creditCardCommissionCategoryId) {
        this.creditCardCommissionCategoryId = creditCardCommissionCategoryId;
    }

    public void setCreditCardLimit(Long creditCardLimit) {
        this.creditCardLimit = creditCardLimit;
    }

    /**
     * Drops the cached currency so the next getCurrency loads the one for the new id.
     */
    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
        this.cachedCurrency = null;
    }

    /**
     * An id of 0 marks the record as new and any other value marks it as existing, so setId(0)
     * then setId(42) flips newRecord from true to false.
     */
    public void setId(long id) {
        this.id = id;
        this.newRecord = id == 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClosed() {
        return closed;
    }

    public long getAmount() {
        return amount;
    }

    public Long getCreditCardCategoryId() {
        return creditCardCategoryId;
    }
}
