/*
 * Maps one row of the operations table, holding an amount, type and date together with an account,
 * category and currency, plus an optional target account, amount and currency. Each related object
 * is kept twice: as a nullable id column and as a cached object. The set* methods for relations
 * write both at once. The get* methods load a missing object from its repository by id on first
 * use and keep it. The class is marked with timestamp, soft-delete and audit annotations.
 */
package ru.quabenix.financialarchitect.data.operation;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.Date;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.data.account.AccountRepository;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;

@Table(name = "operations")
@Timestamps
@SoftDelete
@Audit
public class Operation extends BaseRecord<Operation> {

    @Column(name = BaseColumns._ID)
    private long id;

    @Column
    private long amount;

    @Column
    private byte type;

    @Column
    private Date date;

    @Column(name = "account_id")
    private Long accountId;

    @Column
    private String comment = "";

    @Column(name = "category_id")
    private Long categoryId;

    /**
     * Nullable like the other to_* columns, so the target side may be left empty.
     */
    @Column(name = "to_amount")
    private Long toAmount;

    @Column(name = "currency_id")
    private Long currencyId;

    @Column(name = "to_account_id")
    private Long toAccountId;

    @Column(name = "to_currency_id")
    private Long toCurrencyId;

    /**
     * Cached related objects. Each stays null until its setter or lazy getter fills it, and
     * nothing else in this class clears a cached object.
     */
    private Category cachedCategory;
    private Currency cachedCurrency;
    private Currency cachedToCurrency;

    private Account cachedAccount;
    private Account cachedToAccount;

    public Operation() {
        // Passes a null context to the base record.
        this(null);
    }

    public Operation(Context context) {
        super(context);
    }

    public Long getAccountId() {
        return accountId;
    }

    /**
     * Loads through CategoryRepository.getById only when no category is cached and categoryId is
     * set. A thrown exception is logged and null is returned, and the next call retries because
     * null is never cached.
     */
    public Category getCategory() {
        if (cachedCategory == null && categoryId != null)
            try {
                cachedCategory = (new CategoryRepository(context)).getById(categoryId);
            } catch (Exception e) {
                AppLogger.logException(e);
                cachedCategory = null;
            }

        return cachedCategory;
    }

    public Long getCategoryId() {
        return categoryId;
    }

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

    public String getComment() {
        return comment;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Same lazy pattern as getCategory, through AccountRepository.findAccount with toAccountId.
     */
    public Account getToAccount() {
        if (cachedToAccount == null && toAccountId != null)
            try {
                cachedToAccount = (new AccountRepository(context)).findAccount(toAccountId);
            } catch (Exception e) {
                AppLogger.logException(e);
                cachedToAccount = null;
            }

        return cachedToAccount;
    }

    public Long getToAccountId() {
        return toAccountId;
    }

    public Long getToAmount() {
        return toAmount;
    }

    public Currency getToCurrency() {
        if (cachedToCurrency == null && toCurrencyId != null)
            try {
                cachedToCurrency = (new CurrencyRepository(context)).findById(toCurrencyId);
            } catch (Exception e) {
                AppLogger.logException(e);
                cachedToCurrency = null;
            }

        return cachedToCurrency;
    }

    public Long getToCurrencyId() {
        return toCurrencyId;
    }

    public byte getType() {
        return type;
    }

    /**
     * True only when both currency ids are set and differ: 1 and 2 gives true, 1 and 1 gives
     * false, and 1 with a null target gives false.
     */
    public boolean isCurrencyConversion() {
        return !(
                this.currencyId == null ||
                        this.toCurrencyId == null ||
                        this.currencyId.equals(this.toCurrencyId)
        );
    }

    /**
     * Keeps the id and the cached object in step. An unsaved account with id 0 stores accountId 0,
     * not null, and passing null clears both.
     */
    public void setAccount(Account account) {
        this.cachedAccount = account;
        this.accountId = (account != null) ? account.getId() : null;
    }

    public void setCategory(Category category) {
        this.cachedCategory = category;
        this.categoryId = (category != null) ? category.getId() : null;
    }

    /**
     * Null clears both the cache and currencyId, so isCurrencyConversion then returns false.
     */
    public void setCurrency(Currency currency) {
        this.cachedCurrency = currency;
        this.currencyId = (currency != null) ? currency.getId() : null;
    }

    public void setToAccount(Account toAccount) {
        this.cachedToAccount = toAccount;
        this.toAccountId = (toAccount != null) ? toAccount.getId() : null;
    }

    public void setToCurrency(Currency toCurrency) {
        this.cachedToCurrency = toCurrency;
        this.toCurrencyId = (toCurrency != null) ? toCurrency.getId() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * Lazily loads through AccountRepository.findAccount, with the same cache-and-retry rules as
     * getCategory.
     */
    public Account getAccount() {
        if (cachedAccount == null && accountId != null)
            try {
                cachedAccount = (new AccountRepository(context)).findAccount(accountId);
            } catch (Exception e) {
                AppLogger.logException(e);
                cachedAccount = null;
            }

        return cachedAccount;
    }
}
