/*
 * Maps version numbers to new migration objects and reports a fixed migration count.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;

public class MigrationFactory {

    /**
     * 1011 is one above the highest case in forVersion (1010), so it can serve as an exclusive
     * upper bound for those numbers.
     */
    public static int getMigrationCount() {
        return 1011;
    }

    /**
     * Each call builds a new instance. A number outside 1000 to 1010, including anything below
     * 1000, returns null.
     */
    public static Migration forVersion(int n, Context context) {
        switch (n) {
            case 1000: return new RebuildSchemaMigration(context);
            case 1001: return new SyncSchemaMigration(context);
            case 1002: return new FillPositionsMigration(context);
            case 1003: return new AddAccountClosedMigration(context);
            case 1004: return new CreateSmsTablesMigration(context);
            case 1005: return new AddSmsIdMigration(context);
            case 1006: return new AddSmsIdIfMissingMigration(context);
            case 1007: return new AddSyncAmountMigration(context);
            case 1008: return new CreateCreditsMigration(context);
            case 1009: return new SyncIndexMigration(context);
            case 1010: return new CreditCardColumnsMigration(context);
            default: return null;
        }
    }

}
