/*
 * Holds one key-to-account rule: the stored id, key and account id, plus the account record the
 * repository resolves, which the DAO never writes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;

public class AccountRecognitionRule {
    private Long id;
    private String key;
    private long accountId;
    private Record account;

    public Record getAccount() {
        return account;
    }

    public long getAccountId() {
        return accountId;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Keeps accountId in step with the record; a null record sets it to 0.
     */
    public void setAccount(Record account) {
        this.account = account;
        this.accountId = account != null ? account.getId() : 0;
    }

    /**
     * Drops the record so it cannot disagree with the new id; the repository resolves it again on
     * read.
     */
    public void setAccountId(long accountId) {
        this.accountId = accountId;
        this.account = null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
