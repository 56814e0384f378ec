package ru.quabenix.financialarchitect.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import ru.quabenix.financialarchitect.AndroidHost;

/**
 * Writes a test's own data into the app's database, as earlier use of the app would have left it:
 * one currency "XTS" with a wallet account, categories, operations and budgets.
 */
public final class Ledger {
    public final SQLiteDatabase db = AndroidHost.database().getWritableDatabase();
    public final long xts = insert("currencies", "title", "XTS", "position", 0);
    public final long cash = insert("accounts", "title", "Wallet", "amount", 0L, "type", 0, "currency_id", xts, "position", 0);
    /** Saving a currency gives it a budget row without a category (Currency.notifyAfterSave). */
    public final long rootBudget = insert("budgets", "amount", 0L, "currency_id", xts);

    /** A final category (type 1) of the operation type (0 income, 1 expense), with its budget row as saving it gives. */
    public long category(String title, int operationType) {
        long id = insert("categories", "title", title, "operation_type", operationType, "type", 1, "position", 0);
        insert("budgets", "amount", 0L, "currency_id", xts, "category_id", id);
        return id;
    }

    /** An income (type 0) or expense (type 1) in XTS on the cash account. */
    public long operation(int type, long categoryId, long amount, long date, String comment) {
        return insert("operations", "type", type, "date", date, "amount", amount, "comment", comment,
                "category_id", categoryId, "account_id", cash, "currency_id", xts);
    }

    /** Sets the category's XTS budget. */
    public void budget(long categoryId, long amount) {
        db.execSQL("UPDATE budgets SET amount = ? WHERE currency_id = ? AND category_id = ?", new Object[]{amount, xts, categoryId});
    }

    /** Noon of the given day of this month, or of a month before it. */
    public static long day(int dayOfMonth, int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    private long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        values.put("create_time", System.currentTimeMillis());
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof String) values.put((String) pairs[i], (String) value);
            else values.put((String) pairs[i], ((Number) value).longValue());
        }
        return db.insertOrThrow(table, null, values);
    }
}
