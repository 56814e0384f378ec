/*
 * Parcelable in-memory model of a credit, filled from and written to the database by CreditDao.
 * Bank and category are each held twice, as an object and as an id, and the setters keep each pair
 * consistent; a parcel carries only the ids. Identity is creditId alone, with 0 meaning not yet
 * saved.
 */
package ru.quabenix.financialarchitect.debts.credit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public class CreditRecord implements Parcelable {
    private long creditId;
    private String title;
    private Date openDate;
    private Date closeDate;
    private long principal;
    private long paid;
    private long interest;
    /**
     * Nullable; CreditDao stores it in the row's monthly payment column, and a parcel maps null to
     * 0 and back.
     */
    private Long categoryIdBox;
    private long paidSum;
    private long debtRemain;
    /**
     * Id of the bank Currency; set by setBank from the object or directly by setBankId, which
     * drops the object.
     */
    private Long bankId;
    private Long categoryRef;
    private Currency bank;
    private Category category;

    /**
     * CreditDao stores this value in the row's debt sum column.
     */
    public long getPaid() {
        return paid;
    }

    public void setPaid(long paid) {
        this.paid = paid;
    }

    public void setCreditId(long creditId) {
        this.creditId = creditId;
    }

    public Long getCategoryIdBox() {
        return categoryIdBox;
    }

    public void setCategoryIdBox(Long categoryIdBox) {
        this.categoryIdBox = categoryIdBox;
    }

    public Currency getBank() {
        return bank;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }

    public long getPaidSum() {
        return paidSum;
    }

    public void setPaidSum(long paidSum) {
        this.paidSum = paidSum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Category getCategory() {
        return category;
    }

    public Long getCategoryRef() {
        return categoryRef;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getInterest() {
        return interest;
    }

    /**
     * Compares creditId only, with an exact class check, so two unsaved records, both with id 0,
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CreditRecord.class != o.getClass()) return false;

        CreditRecord that = (CreditRecord) o;

        return creditId == that.creditId;
    }

    public long getPrincipal() {
        return principal;
    }

    public Long getBankId() {
        return bankId;
    }

    public long getId() {
        return creditId;
    }

    public String getTitle() {
        return title;
    }

    public long getDebtRemain() {
        return debtRemain;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, consistent with equals. Example: creditId (1L
        // << 32) + 5 hashes to 5 ^ 1 = 4.
        return (int) (creditId ^ (creditId >>> 32));
    }

    public Date getOpenDate() {
        return openDate;
    }

    /**
     * CreditService uses this to choose between first-save and update handling.
     */
    public boolean isNew() {
        return creditId == 0L;
    }

    /**
     * Keeps categoryRef in step with the object; null clears both.
     */
    public void setCategory(Category category) {
        this.category = category;
        categoryRef = category == null ? null : category.getId();
    }

    /**
     * Drops the object so a stale category cannot sit beside a different id.
     */
    public void setCategoryRef(Long categoryRef) {
        this.categoryRef = categoryRef;
        this.category = null;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public void setInterest(long interest) {
        this.interest = interest;
    }

    public void setPrincipal(long principal) {
        this.principal = principal;
    }

    /**
     * Same pairing as setCategory, for bank and bankId.
     */
    public void setBank(Currency bank) {
        this.bank = bank;
        bankId = bank == null ? null : bank.getId();
    }

    public void setBankId(Long bankId) {
        this.bankId = bankId;
        this.bank = null;
    }

    public void setDebtRemain(long debtRemain) {
        this.debtRemain = debtRemain;
    }

    // Missing dates and ids are written as 0
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only ids are written, never the Currency or Category objects, and the write order must
        // match the read order in CREATOR field for field.
        dest.writeLong(creditId);
        dest.writeString(title);
        dest.writeLong(openDate == null ? 0 : openDate.getTime());
        dest.writeLong(closeDate == null ? 0 : closeDate.getTime());
        dest.writeLong(principal);
        dest.writeLong(paid);
        dest.writeLong(interest);
        dest.writeLong(categoryIdBox == null ? 0 : categoryIdBox);
        dest.writeLong(paidSum);
        dest.writeLong(debtRemain);
        dest.writeLong(bankId == null ? 0 : bankId);
        dest.writeLong(categoryRef == null ? 0 : categoryRef);
    }

    public static final Creator<CreditRecord> CREATOR = new Creator<CreditRecord>() {
        // Reads the twelve values in write order; a stored 0 becomes null for dates and ids, so a
        // real value of 0 also comes back null.
        public CreditRecord createFromParcel(Parcel source) {
            long creditId = source.readLong();
            String title = source.readString();
            long openDateTime = source.readLong();
            long closeDateTime = source.readLong();
            long principal = source.readLong();
            long paid = source.readLong();
            long interest = source.readLong();
            long categoryTimetableRef = source.readLong();
            long paidSum = source.readLong();
            long debtRemain = source.readLong();
            long bankRef = source.readLong();
            long categoryRef = source.readLong();
            CreditRecord creditCard = new CreditRecord();
            creditCard.creditId = creditId;
            creditCard.setTitle(title);
            creditCard.setOpenDate(openDateTime == 0 ? null : new Date(openDateTime));
            creditCard.setCloseDate(closeDateTime == 0 ? null : new Date(closeDateTime));
            creditCard.setPrincipal(principal);
            creditCard.setPaid(paid);
            creditCard.setInterest(interest);
            creditCard.setPaidSum(paidSum);
            creditCard.setDebtRemain(debtRemain);
            creditCard.setCategoryIdBox(categoryTimetableRef == 0 ? null : categoryTimetableRef);
            // After unparceling only bankId and categoryRef are set; getBank and getCategory
            // return null until the objects are set again.
            creditCard.setBankId(bankRef == 0 ? null : bankRef);
            creditCard.setCategoryRef(categoryRef == 0 ? null : categoryRef);
            return creditCard;
        }

        public CreditRecord[] newArray(int size) {
            return new CreditRecord[size];
        }
    };
}
