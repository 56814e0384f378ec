/*
 * Mutable, parcelable account record whose equality depends on its id alone. It keeps bank and
 * bankId in step: setBank sets both fields, while setBankId stores the id and clears bank. The
 * parcel carries bankId but not bank, so a record read from a parcel has a null bank until setBank
 * is called.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import android.os.Parcel;
import android.os.Parcelable;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.currency.Currency;

public class AccountRecord implements Record {

    private long id;
    private String title;

    private Currency bank;
    /**
     * Nullable, and null means the record has no currency.
     */
    private Long bankId;


    private byte type;
    private long balance;

    private boolean closed;

    @Override
    public Currency getBank() {
        return bank;
    }

    public Long getBankId() {
        return bankId;
    }


    public byte getType() {
        return type;
    }

    public boolean isUnsaved() {
        // An id of 0 marks a record that the store has not saved yet.
        return id == 0L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: id, title, type, balance,
        // closed flag, bankId.
        dest.writeLong(id);
        dest.writeString(title);

        dest.writeByte(type);
        dest.writeLong(balance);
        dest.writeByte(closed ? (byte) 1 : (byte) 0);
        // a missing bank id is written as 0
        dest.writeLong(bankId == null ? 0 : bankId);
    }

    public static final Parcelable.Creator<AccountRecord> CREATOR = new Parcelable.Creator<AccountRecord>() {
        @Override
        public AccountRecord createFromParcel(Parcel in) {
            long id = in.readLong();
            String title = in.readString();
            byte type = in.readByte();
            long amount = in.readLong();
            boolean closed = in.readByte() == 1;
            // Reverses the 0 marker for a missing bank id, so 0 is read back as null.
            long bankId = in.readLong();
            AccountRecord account = new AccountRecord();
            account.setId(id);
            account.setTitle(title);
            account.setType(type);
            account.setBalance(amount);
            account.setClosed(closed);
            account.setBankId(bankId == 0 ? null : bankId);
            return account;
        }

        @Override
        public AccountRecord[] newArray(int size) {
            return new AccountRecord[size];
        }
    };

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals an AccountRecord.
        if (o == null || AccountRecord.class != o.getClass()) return false;

        AccountRecord that = (AccountRecord) o;

        // Two unsaved records, both with id 0, count as equal.
        return id == that.id;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setBank(Currency bank) {
        this.bank = bank;
        // Keeps the id in step with the Currency, and a null bank gives a null bankId.
        bankId = bank == null ? null : bank.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, which is consistent with equals comparing ids only.
        return (int) (id ^ (id >>> 32));
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBankId(Long bankId) {
        this.bankId = bankId;
        // Clears bank so that a Currency left over from before cannot disagree with the new id.
        bank = null;
    }




    public void setType(byte type) {
        this.type = type;
    }
}
