/*
 * Wraps the rule DAO so that each loaded rule carries its Category object. That object comes from
 * a map built from all categories plus two placeholder categories, one meaning always choose and
 * one meaning skip. Read methods attach categories after the DAO emits, write methods pass rules
 * back to the DAO, and every DAO call is subscribed on the io scheduler. The placeholders are
 * recognised by reference identity, so only rules attached through this same instance match them.
 * findCategoryForKey and isSkipRule block the calling thread on the key lookup.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.types.OperationType;

public class CategoryRuleRepository implements ThrowingCompletableAction {
    private final CategoryRuleDao dao;

    private final CategoryDao categoryRepository;
    public final Category alwaysChooseCategory;
    public final Category skipCategory;

    public CategoryRuleRepository(CategoryRuleDao dao, CategoryDao categoryRepository, StringResolver stringProvider) {
        this.dao = dao;
        this.categoryRepository = categoryRepository;

        // Placeholder categories with negative ids for the "always choose" and "skip" rules
        Category alwaysChooseCategory = new Category();
        alwaysChooseCategory.setId(-2L);
        alwaysChooseCategory.setTitle(stringProvider.resolve("categoryRuleAlwaysChoose"));
        this.alwaysChooseCategory = alwaysChooseCategory;

        Category skipCategory = new Category();
        skipCategory.setId(-3L);
        skipCategory.setTitle(stringProvider.resolve("categoryRuleSkip"));
        this.skipCategory = skipCategory;
    }

    /**
     * Builds the map once for the whole list; for example, ten rules cost one findAllById call
     * rather than ten. A rule whose categoryId is not in the map gets a null category, and
     * setCategory then turns its categoryId into 0.
     */
    private List<CategoryRule> attachCategories(List<CategoryRule> rules) {
        Map<Long, Category> map = buildCategoryMap();

        for (CategoryRule rule : rules) {
            rule.setCategory(map.get(rule.getCategoryId()));
        }

        return rules;
    }

    private CategoryRule attachCategory(CategoryRule rule) {
        if (rule != null) {
            long categoryId = rule.getCategoryId();
            Category category = buildCategoryMap().get(categoryId);
            rule.setCategory(category);
        }

        return rule;
    }

    private Maybe<CategoryRule> observeRuleByKey(String key) {
        return dao.findByKey(key)
                .map(this::attachCategory)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Adds the two placeholders, under ids -2 and -3, to the map that findAllById returns, so
     * rules pointing at those ids resolve to the exact placeholder instances.
     */
    private Map<Long, Category> buildCategoryMap() {
        Map<Long, Category> map = categoryRepository.findAllById();

        map.put(alwaysChooseCategory.getId(), alwaysChooseCategory);
        map.put(skipCategory.getId(), skipCategory);

        return map;
    }

    @Override
    public Completable toCompletable(Object creator) {
        return ActionCompletables.toCompletable(this, creator);
    }

    @Override
    public void execute(Object item) {
        ActionCompletables.noOp(this, item);
    }

    @Override
    public Completable delete(Object item) {
        return delete((CategoryRule) item);
    }

    public Completable delete(CategoryRule rule) {
        return dao.delete(rule)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<List<CategoryRule>> observeAllRules() {
        return dao.getAll()
                .map(this::attachCategories)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Category findCategoryForKey(String key) {
        CategoryRule rule = observeRuleByKey(key).blockingGet();
        // Returns null when no rule exists or when the rule is always-choose. A skip rule returns
        // the skip placeholder, and a rule whose category is missing from the map returns null.
        if (rule == null || rule.getCategory() == alwaysChooseCategory) {
            return null;
        }

        return rule.getCategory();
    }

    public Single<CategoryRule> observeRuleById(long id) {
        return dao.findById(id)
                .map(this::attachCategory)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Completable saveRule(String key, long categoryId) {
        // A missing key yields a fresh rule with a null id and categoryId 0, which the insert then
        // adds as a new row.
        return observeRuleByKey(key)
                .switchIfEmpty(Single.just(new CategoryRule()))
                .flatMapCompletable(rule -> {
                    // Nothing is written when the category is unchanged or when the existing rule
                    // is always-choose or skip. For example, saveRule("X", 7) over a rule already
                    // on 7 completes at once. With no existing rule, a categoryId of 0 also
                    // matches the fresh rule, so nothing is saved.
                    if (rule.getCategoryId() == categoryId || rule.getCategory() == alwaysChooseCategory || rule.getCategory() == skipCategory) {
                        return Completable.complete();
                    }

                    Category category = buildCategoryMap().get(categoryId);

                    rule.setKey(key);
                    rule.setCategoryId(categoryId);
                    // An id that is not in the category map falls back to the Expense operation
                    // type code.
                    rule.setCategoryType(category == null ? OperationType.Expense.getCode() : (int) category.getOperationType());

                    return insertRule(rule);
                });
    }

    public Completable insertRule(CategoryRule rule) {
        return dao.insert(rule).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public boolean isSkipRule(String key) {
        CategoryRule rule = observeRuleByKey(key).blockingGet();

        return rule != null && rule.getCategory() == skipCategory;
    }
}
