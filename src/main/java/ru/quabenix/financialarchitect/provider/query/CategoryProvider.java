/*
 * Reads and updates categories and supplies the category joins that other queries use.
 * CategoryQuery filters by operation type and orders by position. loadTree turns the selected rows
 * into a CategoryRow tree linked by parent id. update writes a row only when trimUnchanged leaves
 * values to write. leftJoinCategory is what BudgetProvider's query uses to attach category columns
 * to budget rows.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.types.CategoryType;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.loader.TreeNode;

public class CategoryProvider extends BaseDao {
    public static class CategoryRow {
        /**
         * Primitive here, unlike BudgetNode.categoryId: every category row has an id.
         */
        public long categoryId;
        public OperationType operationType;
        /**
         * Null for a top-level category.
         */
        public Long parentId;
        public CategoryType type;
        public String title;
    }

    /**
     * Nodes are linked by categoryId and parentId.
     */
    private static TreeNode<CategoryRow> buildTree(List<CategoryRow> nodes) {
        return new TreeNode.TreeBuilder<CategoryRow>() {
            @Override
            public Object getKey(CategoryRow node) {
                return node.categoryId;
            }

            @Override
            public Object getParentKey(CategoryRow node) {
                return node.parentId;
            }
        }.build(nodes);
    }

    public CategoryProvider(SQLiteOpenHelper openHelper) {
        super(openHelper);
        this.table = TableDefinition.Categories;
    }

    @Override
    public int update(Long id, ContentValues values) {
        // The row is written only when values still holds entries after trimUnchanged and the
        // cursor is non-null. Otherwise -1 is returned and nothing is written.
        Cursor cursor = this.trimUnchanged(values, id);
        if (values.size() != 0 && cursor != null) {
            return super.updateRow(id, values, false);
        }
        return -1;
    }

    @Override
    public CategoryQuery newQuery() {
        return new CategoryQuery(this.openHelper, this, new SelectQuery(this.openHelper, this.table.getTableName()));
    }

    public static class CategoryQuery extends Query {

        public CategoryQuery(SQLiteOpenHelper openHelper, BaseDao dao, SelectQuery query) {
            super(openHelper, dao, query);
        }

        /**
         * Inner join: rows whose joinColumn matches no category are dropped.
         */
        static void innerJoinCategory(SelectQuery select, String alias, String joinColumn) {
            select.innerJoin(TableDefinition.Categories.getTableName(), alias, select.getAlias() + "." + joinColumn + " = " + alias + "._id");
        }

        /**
         * Left join: rows with a null or unmatched joinColumn stay, with NULL category columns.
         * BudgetQuery relies on this for its root row.
         */
        static void leftJoinCategory(SelectQuery select, String alias, String joinColumn) {
            select.leftJoinOn(TableDefinition.Categories.getTableName(), alias, select.getAlias() + "." + joinColumn + " = " + alias + "._id");
        }

        @Override
        public Query applyDefaultOrder() {
            // Delegates to orderByPosition, which calls the base default order first.
            this.orderByPosition();
            return this;
        }

        /** Filters by operation type; a null type adds no filter. */
        public CategoryQuery whereOperationType(OperationType operationType) {
            if (operationType != null) {
                // Compares against the type's numeric code, the same code loadTree turns back into
                // an enum.
                provider.andWhere("operation_type", "=", operationType.getCode());
            }
            return this;
        }

        public CategoryQuery orderByPosition() {
            // Calls the base applyDefaultOrder directly. this.applyDefaultOrder is overridden to call
            // back here and would recurse without end.
            super.applyDefaultOrder();
            // Orders by position, then type, then the id column as the final tie-breaker.
            provider.orderBy(true, "position", "type", dao.idColumn);
            return this;
        }

        /** Loads all selected categories as a tree; a null parent id marks a top-level category. */
        public TreeNode<CategoryRow> loadTree() {
            List<CategoryRow> nodes = new ArrayList<>();
            // The cursor reads below go by index and follow this column order.
            this.selectColumns("_id", "operation_type", "parent_id", "type", "title");
            Cursor cursor = this.execute();
            while (cursor.moveToNext()) {
                CategoryRow node = new CategoryRow();
                node.categoryId = cursor.getLong(0);
                node.operationType = OperationType.fromCode(cursor.getInt(1));
                // A NULL parent_id marks a top-level category.
                node.parentId = cursor.isNull(2) ? null : cursor.getLong(2);
                node.type = CategoryType.fromCode(cursor.getInt(3));
                node.title = cursor.getString(4);
                nodes.add(node);
            }
            cursor.close();
            return buildTree(nodes);
        }
    }
}
