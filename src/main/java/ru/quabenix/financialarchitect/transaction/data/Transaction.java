/*
 * Holds one money movement: its id, date, long amount, free text, and links to a category and an
 * account. Each link is kept both as a loaded object and as a nullable id. The object setters
 * derive the id, while the id setters drop the object so it can be filled in later, as
 * TransactionRepository.resolveReferences does. Equality and hashing use only the id. Parcelling
 * writes only the ids, so a transaction read back from a Parcel has no account or category
 * objects.
 */
package ru.quabenix.financialarchitect.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.category.Category;

public class Transaction implements Identifiable, Parcelable {

  private long id;
  private Date date;
  private long amount;
  private String description;
  private Category category;
  private Long categoryId;
  private Record account;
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

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class check means an instance of a subclass never equals a plain Transaction, even
    // with the same id.
    if (o == null || Transaction.class != o.getClass()) return false;

    Transaction that = (Transaction) o;

    // Only the id is compared, so two unsaved transactions (both id 0) count as equal whatever
    // their other fields hold.
    return id == that.id;
  }

  public String getDescription() {
    return description;
  }

  public Date getDate() {
    return date;
  }

  @Override
  public long getId() {
    return this.id;
  }
  public String getTitle() {
    // Falls back step by step: a non-empty description wins, then the category title, then the id
    // as text. With an empty description, no category and id 42, the title is "42".
    if (this.description != null && !this.description.isEmpty()) return this.description;
    if (getCategory() != null) return getCategory().getTitle();
    return Long.toString(id);
  }
  public boolean isNew() {
    return id == 0L;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id the same way Long.hashCode does, so it agrees with equals, which also
    // looks only at the id.
    return (int) (id ^ (id >>> 32));
  }

  public void setAccount(Record account) {
    this.account = account;
    // Setting the object also takes its id; passing null clears both.
    this.accountId = account == null ? null : account.getId();
  }

  public void setAccountId(Long accountId) {
    this.accountId = accountId;
    // Drops the object so it can never point at a different account than the id; resolveReferences
    // can load it again.
    this.account = null;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void setCategory(Category category) {
    this.category = category;
    this.categoryId = category == null ? null : category.getId();
  }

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

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    // A null date, category id or account id is written as 0, and createFromParcel reads 0 back as
    // null. So a date at exactly epoch millisecond 0 also comes back as null.
    dest.writeLong(this.date == null ? 0 : date.getTime());
    dest.writeLong(this.amount);
    dest.writeString(this.description);
    dest.writeLong(this.categoryId == null ? 0 : categoryId);
    dest.writeLong(this.accountId == null ? 0 : accountId);
  }

  public long getAmount() {
    return amount;
  }

  public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
    @Override
    public Transaction createFromParcel(Parcel source) {
      // Reads in exactly the order writeToParcel wrote: id, date, amount, description, category
      // id, account id.
      long id = source.readLong();
      long dateMillis = source.readLong();
      long amount = source.readLong();
      String description = source.readString();
      long categoryId = source.readLong();
      long accountId = source.readLong();

      Transaction transaction = new Transaction();

      transaction.id = id;
      transaction.setDate(dateMillis != 0 ? new Date(dateMillis) : null);
      transaction.setAmount(amount);
      transaction.setDescription(description);
      transaction.setCategoryId(categoryId != 0 ? categoryId : null);
      transaction.setAccountId(accountId != 0 ? accountId : null);

      return transaction;
    }

    @Override
    public Transaction[] newArray(int size) {
      return new Transaction[size];
    }
  };
}
