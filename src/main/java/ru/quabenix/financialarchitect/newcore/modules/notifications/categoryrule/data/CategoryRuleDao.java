/*
 * Declares the reactive storage operations for category rules: insert and delete complete without
 * a value, lookup by id yields exactly one rule, lookup by key may yield none, and getAll streams
 * whole lists.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

public abstract class CategoryRuleDao {
    public abstract Completable insert(CategoryRule rule);

    public abstract Completable delete(CategoryRule rule);

    public abstract io.reactivex.Single<CategoryRule> findById(long id);

    public abstract Maybe<CategoryRule> findByKey(String key);

    public abstract Observable<List<CategoryRule>> getAll();
}
