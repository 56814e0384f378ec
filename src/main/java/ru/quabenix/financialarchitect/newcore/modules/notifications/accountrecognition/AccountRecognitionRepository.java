/*
 * Stores and looks up rules that tie a text key to an account, and resolves each rule's account id
 * into a record as the rule comes out of the DAO. Every DAO read and write is subscribed on the IO
 * scheduler. findAccountByKey and isSkipRule block the calling thread until that work finishes.
 * Accounts are resolved through one map: the entry source's records plus an in-memory skip record,
 * and a rule counts as skipped when its account is that exact record. The two account services are
 * reached only through Lazy handles and are used only to build the combined selector list.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition;

import dagger.Lazy;

import io.reactivex.Observable;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

/**
 * Also acts as a ThrowingCompletableAction, so generic action code can delete rules through it.
 */
public class AccountRecognitionRepository implements ThrowingCompletableAction {
    private final AccountRecognitionRuleDao ruleDao;
    private final EntryMap accountMapSource;
    /**
     * getAccountMap puts this record under id -3, over any source entry with that id. Any rule
     * stored with account id -3 therefore resolves to this exact instance, and the reference
     * checks in assignAccountRule and isSkipRule rely on that.
     */
    public final Record skipAccount;
    private final Lazy<BasicAccountService> rulesProvider;
    private final Lazy<CreditCardService> observerProvider;

    public AccountRecognitionRepository(
            AccountRecognitionRuleDao ruleDao,
            EntryMap accountMapSource,
            StringResolver resources,
            Lazy<BasicAccountService> rulesProvider,
            Lazy<CreditCardService> observerProvider
    ) {
        this.ruleDao = ruleDao;
        this.accountMapSource = accountMapSource;
        this.rulesProvider = rulesProvider;
        this.observerProvider = observerProvider;
        // Pseudo-account that marks keys to be skipped
        AccountRecord skipAccount = new AccountRecord();
        skipAccount.setId(-3L);
        skipAccount.setTitle(resources.resolve("accountRuleSkip"));
        this.skipAccount = skipAccount;
    }

    /**
     * Builds the account map once for the whole list and changes each rule in place. Because
     * setAccount derives the id from the record, a rule whose id has no entry ends with a null
     * account and account id 0.
     */
    private List<AccountRecognitionRule> applyAccounts(List<AccountRecognitionRule> rules) {
        Map<Long, Record> recordMap = getAccountMap();
        for (AccountRecognitionRule rule : rules) {
            rule.setAccount(recordMap.get(rule.getAccountId()));
        }
        return rules;
    }

    private AccountRecognitionRule applyAccount(AccountRecognitionRule rule) {
        if(rule != null) {
            long accountId = rule.getAccountId();
            rule.setAccount(getAccountMap().get(accountId));
        }
        return rule;
    }

    /**
     * Adds the skip record to the map the entry source returns, and does so on every call;
     * applyAccount builds the map once per rule.
     */
    private Map<Long, Record> getAccountMap() {
        Map<Long, Record> records = accountMapSource.getAllEntries();
        records.put(skipAccount.getId(), skipAccount);
        return records;
    }

    /**
     * Empty when no row has the key; a rule that is found comes back with its account already
     * resolved.
     */
    private Maybe<AccountRecognitionRule> findRuleObservable(String key) {
        return ruleDao.findByKey(key)
                .map(this::applyAccount)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable toCompletable(Object item) {
        return ActionCompletables.toCompletable(this, item);
    }

    @Override
    public void execute(Object item) {
        ActionCompletables.noOp(this, item);
    }

    @Override
    public Completable delete(Object item) {
        // An item that is not an AccountRecognitionRule fails here with ClassCastException before
        // any Completable is built.
        return delete((AccountRecognitionRule) item);
    }

    public Completable delete(AccountRecognitionRule rule) {
        return ruleDao.delete(rule)
                .subscribeOn(Schedulers.io());
    }

    public Record findAccountByKey(String key) {
        // blockingGet on the Maybe waits for the IO-scheduled query and gives null when no rule
        // matches.
        AccountRecognitionRule data = findRuleObservable(key).blockingGet();
        if (data == null) return null;
        // Can still be null when the rule's account id matches no record.
        return data.getAccount();
    }

    // Combines the selectable accounts of both kinds with the debt entries into one list
    public Observable<List<SelectOption<Record>>> observeAccountTypes() {
        // zipWith pairs the nth emission of each source, so the result emits only after all three
        // sources have emitted and keeps pace with the slowest. Items come in this order: byte 0
        // items, credit-card options, then byte 1 items.
        return rulesProvider.get().fetchSelectorItems((byte) 0)
                .zipWith(observerProvider.get().selectOptions(), BlockingHelper::concat)
                .zipWith(rulesProvider.get().fetchSelectorItems((byte) 1), BlockingHelper::concat);
    }

    public Observable<List<AccountRecognitionRule>> getAllRules() {
        return ruleDao.getAll()
                .map(this::applyAccounts)
                .subscribeOn(Schedulers.io());
    }

    public Single<AccountRecognitionRule> getRuleById(long id) {
        return ruleDao.findById(id)
                .map(this::applyAccount)
                .subscribeOn(Schedulers.io());
    }

    public Completable assignAccountRule(String key, long accountId) {
        // A missing rule becomes a blank one with a null id and account id 0, so assigning 0 to an
        // unknown key writes nothing.
        return findRuleObservable(key)
                .switchIfEmpty(Single.just(new AccountRecognitionRule()))
                .flatMapCompletable(data -> {
                    // Unchanged rules and skip rules are left as they are
                    if (data.getAccountId() == accountId || data.getAccount() == skipAccount) {
                        return Completable.complete();
                    }
                    // Example: a stored rule resolved to account 5 and a call with 7 reach this
                    // point. setAccountId(7) drops the stale record, and the rule keeps its id for
                    // the DAO's INSERT OR REPLACE.
                    data.setKey(key);
                    data.setAccountId(accountId);
                    return insert(data);
                });
    }

    public Completable insert(AccountRecognitionRule data) {
        return ruleDao.insert(data)
                .subscribeOn(Schedulers.io());
    }

    public boolean isSkipRule(String key) {
        AccountRecognitionRule rule = findRuleObservable(key).blockingGet();
        // Compares by reference with skipAccount; an unknown key gives false.
        return rule != null && rule.getAccount() == skipAccount;
    }
}
