/*
 * Holds one credit card account as a mutable record and carries it across Android parcels.
 * getBalance reports the amount with its sign flipped, and getAvailableCredit subtracts the amount
 * from the limit. Each linked object (the Currency kept in bank and the two categories) is paired
 * with its id. Setting the object copies its id, and setting the id drops the object, so the pair
 * never disagrees. writeToParcel and CREATOR must use the same field order, and only ids cross the
 * parcel: null is written as 0 and read back as null.
 */
package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import android.os.Parcel;
import android.os.Parcelable;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public class CreditCardAccount implements Record {

	/**
	 * Zero marks an account not yet stored; isNew tests for it, and equals and hashCode look only
	 * at this field.
	 */
	private long id;
	private String title;
	private long amount;
	private boolean closed;
	private Long currencyId;
	/**
	 * Resolved object for currencyId; it is null after setCurrencyId until setCurrency is called
	 * again.
	 */
	private Currency bank;
	private long creditCardLimit;

	private Long creditCardCategoryId;
	private Category creditCardCategory;

	private Long creditCardCommissionCategoryId;
	private Category creditCardCommissionCategory;

	public CreditCardAccount() {
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isNew() {
		return id == 0L;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	// расчетная сумма на счете в конкретный момент времени
	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	@Override
	public long getBalance() {
		// Example: an amount of 1500 reports a balance of -1500.
		return -getAmount();
	}

	@Override
	public Currency getBank() {
		return bank;
	}

	public void setCurrency(Currency bank) {
		this.bank = bank;
		// The id follows the object, so passing null clears both fields.
		currencyId = (bank != null) ? bank.getId() : null;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
		// The object is dropped because it may belong to a different id, so getBank returns null
		// until setCurrency runs.
		this.bank = null;
	}

	public long getCreditCardLimit() {
		return creditCardLimit;
	}

	public void setCreditCardLimit(long creditCardLimit) {
		this.creditCardLimit = creditCardLimit;
	}

	public Long getCreditCardCategoryId() {
		return creditCardCategoryId;
	}

	public Category getCreditCardCategory() {
		return creditCardCategory;
	}

	public void setCreditCardCategory(Category creditCardCategory) {
		this.creditCardCategory = creditCardCategory;
		this.creditCardCategoryId = (creditCardCategory != null) ? creditCardCategory.getId() : null;
	}

	public void setCreditCardCategoryId(Long creditCardCategoryId) {
		this.creditCardCategoryId = creditCardCategoryId;
		// The same pairing rule as for the currency: the category object is cleared whenever only
		// the id is set.
		this.creditCardCategory = null;
	}

	public Long getCreditCardCommissionCategoryId() {
		return creditCardCommissionCategoryId;
	}

	public Category getCreditCardCommissionCategory() {
		return creditCardCommissionCategory;
	}

	public void setCreditCardCommissionCategory(Category creditCardCommissionCategory) {
		this.creditCardCommissionCategory = creditCardCommissionCategory;
		this.creditCardCommissionCategoryId = (creditCardCommissionCategory != null) ? creditCardCommissionCategory.getId() : null;
	}

	public void setCreditCardCommissionCategoryId(Long creditCardCommissionCategoryId) {
		this.creditCardCommissionCategoryId = creditCardCommissionCategoryId;
		this.creditCardCommissionCategory = null;
	}

	// лимит минус текущая сумма на счете
	public long getAvailableCredit() {
		// Example: a limit of 50000 and an amount of 12000 give 38000; an amount above the limit
		// gives a negative result.
		return creditCardLimit - amount;
	}

	public static final Parcelable.Creator<CreditCardAccount> CREATOR = new Parcelable.Creator<CreditCardAccount>() {
		@Override
		public CreditCardAccount createFromParcel(Parcel in) {
			// Reads must follow exactly the order that writeToParcel writes; the bank and category
			// objects are not in the parcel, so only their ids come back.
			long id = in.readLong();
			String title = in.readString();
			long amount = in.readLong();
			boolean closed = in.readByte() == 1;
			long currencyId = in.readLong();
			long creditCardLimit = in.readLong();
			long creditCardCategoryId = in.readLong();
			long creditCardCommissionCategoryId = in.readLong();

			// 0 означает отсутствие значения
			CreditCardAccount result = new CreditCardAccount();
			result.setId(id);
			result.setTitle(title);
			result.setAmount(amount);
			result.setClosed(closed);
			// A 0 written for a null id becomes null again here; since setCurrencyId clears bank,
			// getBank is null on the rebuilt copy.
			result.setCurrencyId(currencyId != 0L ? currencyId : null);
			result.setCreditCardLimit(creditCardLimit);
			result.setCreditCardCategoryId(creditCardCategoryId != 0L ? creditCardCategoryId : null);
			result.setCreditCardCommissionCategoryId(creditCardCommissionCategoryId != 0L ? creditCardCommissionCategoryId : null);
			return result;
		}

		@Override
		public CreditCardAccount[] newArray(int size) {
			return new CreditCardAccount[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeLong(amount);
		// The boolean travels as one byte, 1 or 0, which the == 1 test reverses on read.
		dest.writeByte((byte) (closed ? 1 : 0));
		// A null id is written as 0 because writeLong takes a primitive.
		dest.writeLong(currencyId != null ? currencyId : 0L);
		dest.writeLong(creditCardLimit);
		dest.writeLong(creditCardCategoryId != null ? creditCardCategoryId : 0L);
		dest.writeLong(creditCardCommissionCategoryId != null ? creditCardCommissionCategoryId : 0L);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires an exact class match, so an instance of a subclass never equals a
		// CreditCardAccount.
		if (o == null || CreditCardAccount.class != o.getClass()) return false;
		CreditCardAccount that = (CreditCardAccount) o;
		// Only ids are compared, so two unsaved accounts, both with id 0, are equal.
		return id == that.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by xoring its high and low halves, the same result as
		// Long.hashCode.
		return (int) (id ^ (id >>> 32));
	}
}
