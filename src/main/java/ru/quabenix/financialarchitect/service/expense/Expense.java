/*
 * Holds one expense as an in-memory model and passes it between Android components as a Parcel.
 * Account and category are kept both as resolved objects and as nullable ids: the id setters clear
 * the object, and the object setters derive the id, so the two cannot disagree. Only the ids cross
 * a Parcel, so an expense read from one has a null account and category until something such as
 * ExpenseDao.resolveReferences looks them up. Identity is the numeric id alone, and 0 means not
 * yet stored.
 */
package ru.quabenix.financialarchitect.service.expense;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.category.Category;

public class Expense implements Identifiable, Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and turns a zero date,
     * category id or account id back into null.
     */
    public static final Creator<Expense> CREATOR = new Creator<Expense>() {
        @Override
        public Expense createFromParcel(Parcel in) {
            final long id = in.readLong();
            final long date = in.readLong();
            final long amount = in.readLong();
            final String description = in.readString();
            final long categoryId = in.readLong();
            final long accountId = in.readLong();

            final Expense expense = new Expense();
            expense.id = id;
            expense.setDate(date == 0 ? null : new Date(date));
            expense.setAmount(amount);
            expense.setDescription(description);
            expense.setCategoryId(categoryId == 0 ? null : categoryId);
            expense.setAccountId(accountId == 0 ? null : accountId);
            return expense;
        }

        @Override
        public Expense[] newArray(int size) {
            return new Expense[size];
        }
    };


    private long id;
    private long amount;
    private Record account;
    private Category category;
    private Date date;
    private String description;
    private Long categoryId;
    private Long accountId;

    public Record getAccount() {
        return account;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    /**
     * Compares ids only, so two unsaved expenses (both with id 0) are equal whatever their other
     * fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Expense.class != obj.getClass()) return false;

        Expense expense = (Expense) obj;

        return id == expense.id;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Tries a non-empty description first, then the category title, then the id; for example, an
     * empty description with no category and id 42 gives "42".
     */
    public String getTitle() {
        if (description != null && !description.isEmpty()) {
            return description;
        } else if (getCategory() != null) {
            return getCategory().getTitle();
        } else {
            return Long.toString(id);
        }
    }

    public boolean isNew() {
        return id == 0;
    }

    /**
     * Folds the high 32 bits of the id into the low ones, which keeps it consistent with equals;
     * id 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public void setAccount(Record account) {
        this.account = account;
        this.accountId = account != null ? account.getId() : null;
    }

    /**
     * Drops the cached account so getAccount cannot return a record whose id differs from
     * accountId.
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
        this.account = null;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCategory(Category category) {
        this.category = category;
        this.categoryId = category != null ? category.getId() : null;
    }

    /**
     * Follows the same rule as setAccountId: the category object is cleared and must be resolved
     * again.
     */
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
        this.category = null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Nulls are written as 0 because a Parcel long cannot hold null, and the field order must
     * match CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.date == null ? 0 : this.date.getTime());
        dest.writeLong(this.amount);
        dest.writeString(this.description);
        dest.writeLong(this.categoryId == null ? 0 : this.categoryId);
        dest.writeLong(this.accountId != null ? this.accountId : 0);
    }

    public long getAmount() {
        return amount;
    }
}
