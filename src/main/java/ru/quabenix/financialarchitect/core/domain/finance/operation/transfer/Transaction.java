/*
 * Holds a transfer between two accounts, keeping each account both as an id and as a resolved
 * Record. Setting a Record also updates its id, while setting only an id clears the Record, so it
 * must be resolved again, for example by TransactionDao.resolveAccounts. Equality and hashing use
 * only the id. Parceling carries the ids but not the Records.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service2.Identifiable;

public class Transaction implements Identifiable, Parcelable {

  private long id;
  private Date date;
  private String comment;
  private Long accountId;
  private Record account;
  private long amount;
  private Long toAccountId;
  private Record toAccount;
  private long toAmount;

  /**
   * Gives an empty string unless both accounts are resolved; accounts titled "Cash" and "Card"
   * give "Cash - Card".
   */
  public String buildTitle() {
    if (getAccount() == null
        || getToAccount() == null) {
      return "";
    }
    return getAccount().getTitle() + " - " + getToAccount().getTitle();
  }

  public String getComment() {
    return comment;
  }

  public Date getDate() {
    return date;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Record getAccount() {
    return account;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires the exact class, so a subclass instance never equals a Transaction.
    if (obj == null || Transaction.class != obj.getClass()) {
      return false;
    }
    Transaction that = (Transaction) obj;
    //noinspection SimplifiableIfStatement
    if (id != that.id) {
      return false;
    }
    //noinspection RedundantIfStatement
    return true;
  }

  public Long getAccountId() {
    return accountId;
  }

  public long getAmount() {
    return amount;
  }

  @Override
  public long getId() {
    return id;
  }

  public String getTitle() {
    // A non-empty comment wins; a null or empty one falls back to the account-pair title from
    // buildTitle.
    if (comment == null || comment.isEmpty()) {
      return buildTitle();
    }
    return comment;
  }

  public Record getToAccount() {
    return toAccount;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits the same way Long.hashCode does, consistent with the
    // id-only equals.
    return (int) (id ^ (id >>> 32));
  }

  public Long getToAccountId() {
    return toAccountId;
  }

  public long getToAmount() {
    return toAmount;
  }

  public void setToAmount(long toAmount) {
    this.toAmount = toAmount;
  }

  public boolean isTransfer() {
    // True only when both accounts are resolved, the source account has a bank, and the two banks
    // differ; a same-bank or unresolved pair gives false.
    return getAccount() != null
        && getToAccount() != null
        && getAccount().getBank() != null
        && !getAccount().getBank().equals(getToAccount().getBank());
  }

  public boolean isNew() {
    return id == 0;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setAccount(Record account) {
    this.account = account;
    // Keeps accountId in step with the record; a null record clears the id too.
    accountId = account != null ? account.getId() : null;
  }

  public void setAccountId(Long accountId) {
    this.accountId = accountId;
    //force reload
    account = null;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setToAccount(Record toAccount) {
    this.toAccount = toAccount;
    toAccountId = toAccount != null ? toAccount.getId() : null;
  }

  public void setToAccountId(Long toAccountId) {
    this.toAccountId = toAccountId;
    //force reload
    toAccount = null;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    // A null date and null account ids are written as 0, and createFromParcel reads 0 back as
    // null, so a date at exactly epoch 0 also comes back as null.
    dest.writeLong(date == null ? 0 : date.getTime());
    dest.writeString(comment);
    dest.writeLong(accountId == null ? 0 : accountId);
    dest.writeLong(amount);
    dest.writeLong(toAccountId == null ? 0 : toAccountId);
    dest.writeLong(toAmount);
  }

  /**
   * Reads the fields in the same order writeToParcel wrote them; account Records are never
   * written, so the rebuilt transaction holds only ids.
   */
  public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
    @Override
    public Transaction createFromParcel(Parcel source) {
      long id = source.readLong();
      long dateVal = source.readLong();
      String comment = source.readString();
      long accountId = source.readLong();
      long amount = source.readLong();
      long toAccountId = source.readLong();
      long toAmount = source.readLong();
      Transaction transaction = new Transaction();
      transaction.id = id;
      transaction.setDate(dateVal != 0 ? new Date(dateVal) : null);
      transaction.setComment(comment);
      // setAccountId leaves account null, so callers must resolve the records after unparceling
      // before using getAccount or buildTitle.
      transaction.setAccountId(accountId != 0 ? accountId : null);
      transaction.setAmount(amount);
      transaction.setToAccountId(toAccountId != 0 ? toAccountId : null);
      transaction.setToAmount(toAmount);
      return transaction;
    }

    @Override
    public Transaction[] newArray(int size) {
      return new Transaction[size];
    }
  };

}
