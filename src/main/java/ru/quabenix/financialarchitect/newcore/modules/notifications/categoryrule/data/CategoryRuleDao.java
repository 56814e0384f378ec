package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import g.a.b;
import g.a.g_2;
import g.a.j_2;

import java.util.List;

/**
 * Storage operations on category_recognition_rule rows. CategoryRuleDao_Impl implements them.
 */
public abstract class CategoryRuleDao {
    public abstract b insert(CategoryRule rule);

    public abstract b delete(CategoryRule rule);

    public abstract g.a.p<CategoryRule> findById(long id);

    public abstract g_2<CategoryRule> findByKey(String key);

    public abstract j_2<List<CategoryRule>> getAll();
}
