/*
 * Client side of the categories URI. It builds loaders for the category list and for possible
 * parent categories, reads cursor rows into Category objects by column position and writes a new
 * display order back through an update on the positions path. Both the loaders and readCategory
 * use PROJECTION, so readCategory's column indexes rely on its order.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.loader.SafeCursorLoader;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.types.CategoryType;
import ru.quabenix.financialarchitect.types.OperationType;

public class CategoryLoaders {

    public static class Category {
        public long id;
        public Long parentId;
        public int level;
        public CategoryType type;
        public String title;
    }

    /**
     * readCategory reads these columns by index, so reordering or inserting entries here shifts
     * every field it reads.
     */
    public static final String[] PROJECTION = {
            "_id", "operation_type", "parent_id", "type", "level", "title"
    };

    public static androidx.loader.content.CursorLoader loadCategories(Context context, OperationType type) {
        Uri.Builder builder = ProviderUris.CATEGORIES_URI.buildUpon();
        type.appendToUri(builder);
        return new SafeCursorLoader(context, builder.build(), PROJECTION, null, null, null);
    }

    private static Uri categoryUri(long itemId) {
        return ContentUris.withAppendedId(ProviderUris.CATEGORIES_URI, itemId);
    }

    /**
     * Reads from the cursor's current position onward, so rows already passed are not included. It
     * leaves the cursor open.
     */
    public static List<Category> readAll(Cursor cursor) {
        List<Category> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            ret.add(readCategory(cursor));
        }
        return ret;
    }

    private static Category readCategory(Cursor cursor) {
        Category item = new Category();
        item.id = cursor.getLong(0);
        OperationType.fromCode(cursor.getInt(1));
        // A null parent_id stays null rather than becoming 0.
        item.parentId = cursor.isNull(2) ? null : cursor.getLong(2);
        item.type = CategoryType.fromCode(cursor.getInt(3));
        item.level = cursor.getInt(4);
        item.title = cursor.getString(5);
        return item;
    }

    public static androidx.loader.content.CursorLoader loadPossibleParents(Context context, Long itemId, OperationType type) {
        // A null or 0 ID falls back to the collection URI. For example, ID 7 gives
        // categories/7/possible-parents, while null gives categories/possible-parents, with the
        // operation type appended in both cases.
        Uri.Builder builder = (itemId != null) && (!itemId.equals(0L)) ?
                categoryUri(itemId).buildUpon() :
                ProviderUris.CATEGORIES_URI.buildUpon();

        builder.appendPath("possible-parents");
        type.appendToUri(builder);

        return new SafeCursorLoader(context, builder.build(), PROJECTION, null, null, null);
    }

    public static void updatePositions(Context context, List<Category> categories) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < categories.size(); i++) {
            // Each key is a category ID and each value is its list index. For example, IDs [12, 5]
            // become {"12": 0, "5": 1}.
            cv.put(Long.toString(categories.get(i).id), i);
        }
        Uri uri = ProviderUris.CATEGORIES_URI.buildUpon()
                .appendPath("positions").build();

        context.getContentResolver().update(uri, cv, null, null);
    }

}
