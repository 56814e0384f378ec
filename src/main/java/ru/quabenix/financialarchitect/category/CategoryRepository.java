/*
 * Loads Category records, optionally limited to one operation type, and arranges them into a tree
 * keyed by id, with getParentId as the link to the parent. withOperationType stores state on the
 * instance, so it affects every later loadAll and wrapAll call on the same repository.
 */
package ru.quabenix.financialarchitect.category;

import android.content.Context;

import java.util.List;

import ru.quabenix.financialarchitect.data.BaseRepository;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.loader.TreeNode;

public class CategoryRepository extends BaseRepository {

    /**
     * Null means no type filter. withOperationType takes a primitive byte, so once set the filter
     * cannot be cleared on this instance.
     */
    private Byte operationType;

    public CategoryRepository(Context context) {
        super(context);
    }

    public CategoryRepository withOperationType(byte operationType) {
        this.operationType = operationType;

        return this;
    }

    public Category getById(long id) {
        QueryBuilder query = QueryBuilder2.forClass(context, Category.class);
        ((QueryBuilder2) query).byId(id);

        return (Category) ((QueryBuilder2) query).first();
    }

    public List<Category> loadAll() {
        QueryBuilder2 query = QueryBuilder2.forClass(context, Category.class);

        if (operationType != null) {
            query.whereEquals("operationType", operationType);
        }

        // Hands the inherited listener to forEachUri before getList runs the query.
        query.forEachUri(listener);

        return query.getList();
    }

    public TreeNode<Category> wrapAll() {
        TreeNode.TreeBuilder<Category> builder = createKeyMapper();

        return builder.build(loadAll());
    }

    /**
     * getKey boxes the long id to a Long and getParentKey returns the Long parent id, so parents
     * are matched by equal boxed values.
     */
    private TreeNode.TreeBuilder<Category> createKeyMapper() {
        return new TreeNode.TreeBuilder<Category>() {
            @Override
            public Object getKey(Category record) {
                return record.getId();
            }

            @Override
            public Object getParentKey(Category record) {
                return record.getParentId();
            }
        };
    }
}
