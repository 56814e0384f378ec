/*
 * Declares the storage operations for rules: a live list of all rules, lookups by id and by key,
 * and deferred insert and delete.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition;

import io.reactivex.Observable;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

public abstract class AccountRecognitionRuleDao {

    public abstract Observable<List<AccountRecognitionRule>> getAll();

    public abstract Single<AccountRecognitionRule> findById(long id);

    public abstract Maybe<AccountRecognitionRule> findByKey(String key);

    public abstract Completable insert(AccountRecognitionRule rule);

    public abstract Completable delete(AccountRecognitionRule rule);

}
