/*
 * Runs aggregate SELECT queries over the currency, account, category, budget and operation tables.
 * They find the newest change time, the oldest creation time and whether any operation exists.
 * Each per-table query goes through queryLong, and the results are folded by maxOfTimes or
 * minOfTimes with nulls and zeros skipped.
 */
package ru.quabenix.financialarchitect.services;

import android.database.Cursor;
import android.util.Log;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;

public class AnalyticalService {
    private final AppDatabaseHelper database;

    public AnalyticalService(AppDatabaseHelper database) {
        this.database = database;
        Log.d("AnalyticalService-log", "created");
    }

    private Long getMaxChangeTime(TableDefinition table) {
        // Per table, takes the larger of the greatest create_time and the greatest update_time,
        // with missing values counted as 0; for example, a max create of 100 and a max update of
        // 250 gives 250.
        return queryLong("SELECT MAX(MAX(coalesce(create_time, 0))," +
            " MAX(coalesce(update_time, 0)) ) FROM " + table.getTableName());
    }

    /**
     * Reads only the first column of the first row and returns null when no cursor comes back or
     * the query yields no rows. The table name is concatenated, and whereArgs fill any ?
     * placeholders.
     */
    private Long queryLong(String sql, String... whereArgs) {
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, whereArgs);
        if(cursor == null) {
            return null;
        }
        Long result = cursor.moveToNext() ? cursor.getLong(0) : null;
        cursor.close();
        return result;
    }

    private Long queryMinCreateTime(TableDefinition table) {
        return queryLong("SELECT MIN(create_time) FROM " + table.getTableName());
    }

    // Largest non-null value; zero values are skipped when ignoreZero is set.
    private Long maxOfTimes(boolean ignoreZero, Long... times) {
        Long result = null;
        for(Long time : times) {
            if(time == null) {
                continue;
            }
            // Example with ignoreZero set: (null, 0, 5, 3) skips null, skips 0, takes 5, then
            // keeps 5 because 3 is smaller.
            if(result == null || time > result) {
                if(time != 0 || !ignoreZero) {
                    result = time;
                }
            }
        }
        return result;
    }

    // Smallest non-null value; zero values are skipped when ignoreZero is set.
    private Long minOfTimes(boolean ignoreZero, Long... times) {
        Long result = null;
        for(Long time : times) {
            if(time == null) {
                continue;
            }
            // Example with ignoreZero set: (0, 7, 4) skips 0, takes 7, then 4, giving 4; with it
            // unset the result would be 0.
            if(result == null || time < result) {
                if(time != 0 || !ignoreZero) {
                    result = time;
                }
            }
        }
        return result;
    }

    public Long getLastChangeTime() {
        Log.d("AnalyticalService-log", "get last change");
        return maxOfTimes(true,
            getMaxChangeTime(TableDefinition.Currencies),
            getMaxChangeTime(TableDefinition.Accounts),
            getMaxChangeTime(TableDefinition.Categories),
            getMaxChangeTime(TableDefinition.Budgets),
            getMaxChangeTime(TableDefinition.Operations));
    }

    public Long getMinCreateTime() {
        Log.d("AnalyticalService-log", "get min create time");
        return minOfTimes(true,
            queryMinCreateTime(TableDefinition.Currencies),
            queryMinCreateTime(TableDefinition.Accounts),
            queryMinCreateTime(TableDefinition.Categories),
            queryMinCreateTime(TableDefinition.Budgets),
            queryMinCreateTime(TableDefinition.Operations));
    }

    public boolean hasOperations() {
        Log.d("AnalyticalService-log", "check operations existence");
        Long result = queryLong("SELECT COUNT(*) FROM " + TableDefinition.Operations.getTableName());
        // An empty table counts 0 and gives false; a null result, when there is no cursor or no
        // row, is also false.
        return result != null && result > 0;
    }
}
