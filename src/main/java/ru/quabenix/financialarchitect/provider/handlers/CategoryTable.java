package ru.quabenix.financialarchitect.provider.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.loader.TreeNode;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.provider.query.CategoryProvider;
import ru.quabenix.financialarchitect.types.CategoryType;
import ru.quabenix.financialarchitect.types.OperationType;

/**
 * Provider handler for the `categories` subtype.
 *
 * <p>Most selects use the default handling inherited from {@link BaseHandler},
 * with two extensions:</p>
 * <ul>
 *     <li>URI type 5 returns the group-level nodes of the category tree.</li>
 *     <li>URI type 6 returns the group-level nodes that are neither the
 *         category whose ID is in the path nor one of its descendants.</li>
 * </ul>
 */
public class CategoryTable extends BaseHandler {

    private final CategoryProvider categoryDao;

    /**
     * Creates a handler for the categories subtype.
     *
     * @param openHelper database helper
     */
    public CategoryTable(SQLiteOpenHelper openHelper) {
        this.categoryDao = new CategoryProvider(openHelper);
        this.subtype = "categories";
    }

    /**
     * Returns the group-level categories except the given parent and its
     * descendants.
     */
    private Cursor queryChildren(Uri uri, long parentId, String[] columns) {
        CategoryProvider.CategoryQuery query = categoryDao.newQuery();
        query.whereOperationType(OperationType.fromUri(uri));
        query.orderByPosition();

        // loadTree returns the whole category tree for the operation type in the URI; the root
        // value may be null, which is why the search below checks for it.
        TreeNode<CategoryProvider.CategoryRow> tree = query.loadTree();
        // When no category has parentId, parentNode is null, and only the group filter below
        // narrows the result.
        TreeNode<CategoryProvider.CategoryRow> parentNode = tree.find(
                node -> node.getValue() != null &&
                        node.getValue().categoryId == parentId
        );

        List<TreeNode<CategoryProvider.CategoryRow>> rows = tree.getNodes();
        // The parent itself is removed first; removing a null parentNode changes nothing.
        rows.remove(parentNode);

        // drop the parent's descendants
        if (null != parentNode) {
            // parentNode.getNodes() is the parent's subtree, so none of its descendants can be
            // returned.
            rows.removeAll(parentNode.getNodes());
        }

        List<TreeNode<CategoryProvider.CategoryRow>> groups = new ArrayList<>();
        for (TreeNode<CategoryProvider.CategoryRow> node : rows) {
            CategoryProvider.CategoryRow row = node.getValue();
            if (row.type == CategoryType.Group) {
                groups.add(node);
            }
        }

        // The tree order from orderByPosition is kept, and level comes from each node's depth.
        return toCursor(groups);
    }

    /**
     * Returns the flattened tree restricted to group-level nodes.
     */
    private Cursor queryGroups(Uri uri, String[] projection) {
        CategoryProvider.CategoryQuery query = categoryDao.newQuery();
        query.whereOperationType(OperationType.fromUri(uri));
        query.orderByPosition();

        TreeNode<CategoryProvider.CategoryRow> tree = query.loadTree();
        List<TreeNode<CategoryProvider.CategoryRow>> groups = new ArrayList<>();
        for (TreeNode<CategoryProvider.CategoryRow> node : tree.getNodes()) {
            if (node.getValue().type == CategoryType.Group) {
                groups.add(node);
            }
        }

        return toCursor(groups);
    }

    /**
     * Converts a list of category tree nodes into a cursor.
     *
     * @param categories category tree nodes
     * @return cursor holding the values
     */
    private Cursor toCursor(List<TreeNode<CategoryProvider.CategoryRow>> categories) {
        // These column names and their order are fixed; the projection passed to query does not
        // change them.
        String[] columns = new String[]{
                "_id",
                "operation_type",
                "parent_id",
                "type",
                "level",
                "title"
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        for (TreeNode<CategoryProvider.CategoryRow> node : categories) {
            CategoryProvider.CategoryRow row = node.getValue();
            // The values must stay in the same order as the columns array above.
            cursor.addRow(new Object[]{
                    row.categoryId,
                    row.operationType.getCode(),
                    row.parentId,
                    row.type.getCode(),
                    node.getDepth(),
                    row.title
            });
        }
        return cursor;
    }

    @Override
    protected boolean isItem(int uriType) {
        // No URI type of this subtype is handled as a single item.
        return false;
    }

    @Override
    public void notifyChanged(ContentResolver contentResolver) {
        // A category change is reported on each of these URIs. A listener on another URI is not
        // notified by this method.
        contentResolver.notifyChange(ProviderUris.OPERATIONS_URI, null);
        contentResolver.notifyChange(ProviderUris.BUDGETS_URI, null);
        contentResolver.notifyChange(ProviderUris.STATISTICS_URI, null);
        contentResolver.notifyChange(ProviderUris.INIT_SYNC_URI, null);
    }

    @Override
    public Cursor query(Uri uri, int uriType, String[] projection) {
        List<String> segments = uri.getPathSegments();
        // Type 6 takes the category ID from the second-to-last path segment. A non-numeric segment
        // throws NumberFormatException.
        switch (uriType) {
            case 6:
                // group categories outside the subtree of the category in the path
                return queryChildren(uri, Long.parseLong(segments.get(segments.size() - 2)), projection);
            case 5:
                // all group categories
                return queryGroups(uri, projection);
        }

        return super.query(uri, uriType, projection);
    }

    @Override
    protected Cursor queryAll(Uri uri, String[] columns) {
        CategoryProvider.CategoryQuery query = categoryDao.newQuery();
        query.whereOperationType(OperationType.fromUri(uri));
        query.orderByPosition();

        TreeNode<CategoryProvider.CategoryRow> table = query.loadTree();
        return toCursor(table.getNodes());
    }

    @Override
    protected int updateAll(Uri uri, ContentValues values) {
        int count = 0;
        // Each key is a category ID and each value is its new position; every entry is written as
        // a separate update.
        for (Map.Entry<String, Object> item : values.valueSet()) {
            Long categoryId = Long.parseLong(item.getKey());
            // The value must be an Integer; a Long or String value throws ClassCastException.
            Integer position = (Integer) item.getValue();

            ContentValues update = new ContentValues();
            update.put("position", position);

            // BaseDao.update returns -1 when the position already matches. That is non-zero, so
            // such a category is counted too.
            if (categoryDao.update(categoryId, update) != 0) {
                count++;
            }
        }
        return count;
    }
}
