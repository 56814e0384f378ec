/*
 * Holds one credit record mapped to the credits table: each @Column field is bound to a column,
 * and the class is marked with @Timestamps, @SoftDelete and @Audit. Getters and setters expose the
 * fields, with setId also keeping the inherited newRecord flag in step with the key.
 */
package ru.quabenix.financialarchitect.model.data;

import android.content.Context;

import java.util.Date;

import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;

@Table(name = "credits")
@Timestamps
@SoftDelete
@Audit
public class Credit extends BaseRecord<Credit> {

    @Column(name = "_id")
    private long id;

    /**
     * Starts as an empty string, so getTitle returns null only after setTitle(null).
     */
    @Column
    private String title = "";

    @Column(name = "open_date")
    private Date openDate;

    @Column(name = "close_date")
    private Date closeDate;

    /**
     * A boxed Long that may be null, unlike the five primitive sum fields below, which start at 0.
     */
    @Column(name = "monthly_payment")
    private Long monthlyPayment;

    @Column(name = "credit_cost")
    private long creditCost;

    @Column(name = "credit_sum")
    private long creditSum;

    @Column(name = "debt_remain")
    private long debtRemain;

    @Column(name = "debt_sum")
    private long debtSum;

    @Column(name = "paid_sum")
    private long paidSum;

    @Column(name = "category_id")
    private Long categoryId;

    @Column(name = "currency_id")
    private Long currencyId;

    public Credit() {
        this(null);
    }

    public Credit(Context context) {
        super(context);
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    /**
     * The sum getters box primitive fields, so they never return null.
     */
    public Long getCreditCost() {
        return creditCost;
    }

    public Long getCreditSum() {
        return creditSum;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Long getDebtRemain() {
        return debtRemain;
    }

    public Long getDebtSum() {
        return debtSum;
    }

    public Long getMonthlyPayment() {
        return monthlyPayment;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public Long getPaidSum() {
        return paidSum;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException; the same holds
     * for the other four sum setters.
     */
    public void setCreditCost(Long creditCost) {
        this.creditCost = creditCost;
    }

    public void setCreditSum(Long creditSum) {
        this.creditSum = creditSum;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setDebtRemain(Long debtRemain) {
        this.debtRemain = debtRemain;
    }

    public void setDebtSum(Long debtSum) {
        this.debtSum = debtSum;
    }

    /**
     * An id of 0 marks the record as new and any other id as existing, so newRecord follows the
     * key set here.
     */
    public void setId(long id) {
        this.id = id;
        this.newRecord = (id == 0L);
    }

    public void setMonthlyPayment(Long monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }

    public void setPaidSum(Long paidSum) {
        this.paidSum = paidSum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
