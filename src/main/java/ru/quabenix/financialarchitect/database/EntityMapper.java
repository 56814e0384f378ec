package ru.quabenix.financialarchitect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.db.annotation.Column;
import ru.quabenix.financialarchitect.db.annotation.Table;
import ru.quabenix.financialarchitect.db.hooks.CallbackRegistry;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;
import ru.quabenix.financialarchitect.operation.Operation;

/**
 * Маппер полей класса в поля БД. Находит имя колонки по имени поля
 * и переводит значения полей в ContentValues и обратно.
 */
public class EntityMapper<T extends BaseRecord> {

    /**
     * Holds only fields declared directly on the class, so fields of a superclass are not mapped.
     */
    private Map<String, Field> fields = new HashMap<>();
    /**
     * Field name to column name; its key set decides which fields every mapping loop visits.
     */
    private Map<String, String> columnNames = new HashMap<>();
    /**
     * Keyed by column name from table_info; each mapped column must exist in the table, or the
     * lookups in readEntity and toContentValues get null.
     */
    private Map<String, ColumnInfo> columnInfos = new HashMap<>();
    private Class<T> entityClass;
    private String tableName;
    private List<LifecycleCallbacks> listeners;

    /**
     * One mapper per entity class, kept until getOrCreate is called with create true.
     */
    private static Map<Class<? extends BaseRecord>, EntityMapper> cache = new HashMap<>();

    private EntityMapper(Context context, Class<T> entityClass) {
        this.entityClass = entityClass;
        scanAnnotations();
        loadColumns(context);
    }

    public static <T extends BaseRecord> EntityMapper<T> forClass(Context context, Class<T> entityClass) {
        return EntityMapper.getOrCreate(context, entityClass, false);
    }

    public static <T extends BaseRecord> EntityMapper<T> getOrCreate(Context context, Class<T> entityClass, boolean create) {
        EntityMapper<T> mapper = cache.get(entityClass);
        // create true always builds a new mapper, re-reading annotations and table columns, and
        // replaces the cached one.
        if (create || mapper == null) {
            mapper = new EntityMapper<>(context, entityClass);
            cache.put(entityClass, mapper);
        }
        return mapper;
    }

    public static void preload(Context context) {
        context = context.getApplicationContext();
        // Builds and caches these mappers up front, each running its table_info query now instead
        // of at first use.
        EntityMapper.forClass(context, Currency.class);
        EntityMapper.forClass(context, Account.class);
        EntityMapper.forClass(context, Category.class);
        EntityMapper.forClass(context, Operation.class);
        EntityMapper.forClass(context, ru.quabenix.financialarchitect.data.operation2.Operation.class);
        EntityMapper.forClass(context, ru.quabenix.financialarchitect.model.data.Credit.class);
        EntityMapper.forClass(context, ru.quabenix.financialarchitect.data.operation.Operation.class);
    }

    private void scanAnnotations() {
        if (entityClass.isAnnotationPresent(Table.class))
            tableName = entityClass.getAnnotation(Table.class).name();
        listeners = CallbackRegistry.collectCallbacks(entityClass);

        Field[] declaredFields = entityClass.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(Column.class)) {
                Type type = field.getGenericType();
                // A parameterized Mappable field only logs whether its type argument is Currency;
                // it is then mapped like any other field.
                if (type instanceof ParameterizedType) {
                    Type rawType = ((ParameterizedType) type).getRawType();
                    if (rawType == Mappable.class) {
                        Class<?> valueClass = (Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0];
                        Log.d("s", "=" + (valueClass == Currency.class));
                    }
                }
                String name = field.getName();
                Column column = field.getAnnotation(Column.class);
                fields.put(name, field);
                // An empty Column name means the column has the field's name.
                columnNames.put(name, column.name().isEmpty() ? name : column.name());
                // Lets readEntity, toContentValues and setId read and write private fields.
                field.setAccessible(true);
            }
        }
    }

    private void loadColumns(Context context) {
        // Backticks quote the table name; each result row describes one column.
        String sql = "PRAGMA table_info(`" + tableName + "`)";
        Cursor c = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            ColumnInfo columnInfo = new ColumnInfo(c);
            columnInfos.put(columnInfo.getName(), columnInfo);
        }
        c.close();
    }

    /**
     * Null passes through and a value already of javaType is returned as is; otherwise numbers use
     * toString, Boolean becomes 1 or 0 and Date becomes epoch milliseconds, then the string is
     * parsed. Example: Date(1000) to long gives 1000 and Long 0 to boolean gives false. Double 2.0
     * to long throws NumberFormatException since Long.parseLong rejects 2.0, and other source or
     * target types throw ClassCastException.
     */
    public Object convertValue(Object value, Class<?> javaType) {
        if (value == null) return null;
        if (value.getClass() == javaType) return value;
        String strValue = null;
        if (value instanceof String
                || value instanceof Long
                || value instanceof Integer
                || value instanceof Short
                || value instanceof Byte
                || value instanceof Double
                || value instanceof Float)
            strValue = value.toString();
        else if (value instanceof Boolean) {
            strValue = (Boolean)value ? "1" : "0";
        }
        else if (value instanceof Date) {
            strValue = Long.toString(((Date) value).getTime());
        }
        if (strValue == null) {
            throw new ClassCastException("Can not convert from \"" + value + "\" of " + value.getClass());
        }
        if (javaType == String.class) return strValue;
        if (javaType == Long.class || javaType == long.class) return Long.parseLong(strValue);
        if (javaType == Integer.class || javaType == int.class) return Integer.parseInt(strValue);
        if (javaType == Short.class || javaType == short.class) return Short.parseShort(strValue);
        if (javaType == Byte.class || javaType == byte.class) return Byte.parseByte(strValue);
        if (javaType == Double.class || javaType == double.class) return Double.parseDouble(strValue);
        if (javaType == Float.class || javaType == float.class) return Float.parseFloat(strValue);
        if (javaType == Date.class) return new Date(Long.parseLong(strValue));
        // Only the string 0 reads as false.
        if (javaType == Boolean.class || javaType == boolean.class) return !strValue.equals("0");
        throw new ClassCastException("Can not convert \"" + strValue + "\" to " + javaType);
    }

    /**
     * Requires a public constructor taking Context; each mapped field is set from its column, then
     * the entity is marked persisted so a later save updates it. Reflection and conversion
     * failures are rethrown unchecked.
     */
    T readEntity(Context context, Cursor cursor) {
        try {
            T entity = entityClass.getConstructor(Context.class).newInstance(context);
            for (Map.Entry<String, String> entry : columnNames.entrySet()) {
                String key = entry.getKey();
                String columnName = entry.getValue();
                Field field = fields.get(key);
                ColumnInfo columnInfo = columnInfos.get(columnName);
                field.set(entity, convertValue(columnInfo.readValue(cursor), field.getType()));
            }
            entity.markPersisted();
            return entity;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    ContentValues toContentValues(Object entity, String... changedFields) {
        try {
            // An empty changedFields means all mapped fields; names that are not mapped are
            // skipped, so they add nothing.
            List<String> keys = changedFields.length == 0 ? getFieldNames()
                    : new ArrayList<>(Arrays.asList(changedFields));
            ContentValues values = new ContentValues();
            for (String key : keys) {
                String columnName = columnNames.get(key);
                if (columnName == null) continue;
                Field field = fields.get(key);
                Object value = field.get(entity);
                ColumnInfo columnInfo = columnInfos.get(columnName);
                // Converted to the column's Java type rather than the field's, so the stored value
                // follows the table's column type.
                columnInfo.putValue(values, convertValue(value, columnInfo.getJavaType()));
            }
            return values;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the first listener that is an instance of the class, or null; QueryBuilder2 finds
     * the soft delete handler this way.
     */
    public <B extends LifecycleCallbacks> B findListener(Class<B> listenerClass) {
        for(LifecycleCallbacks listener : listeners) {
            if (listenerClass.isInstance(listener)) {
                return listenerClass.cast(listener);
            }
        }
        return null;
    }

    public List<LifecycleCallbacks> getListeners() {
        return listeners;
    }

    public List<String> getColumnNames() {
        // A fresh copy each call, in HashMap order, which is not fixed.
        return new ArrayList<>(columnNames.values());
    }

    public String getColumnName(String fieldName) {
        return columnNames.get(fieldName);
    }

    public List<String> getFieldNames() {
        return new ArrayList<>(columnNames.keySet());
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Needs a mapped field named id; otherwise the resulting NullPointerException is rethrown.
     */
    void setId(Object entity, long newId) {
        try {
            fields.get("id")
                    .set(entity, newId);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Пробрасывает любое исключение без объявления в throws
    private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
        // The unchecked cast lets a checked exception escape methods that do not declare it; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (X) thrown;
    }

}
