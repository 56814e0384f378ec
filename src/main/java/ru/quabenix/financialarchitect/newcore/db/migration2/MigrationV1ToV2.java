/*
 * Room migration from schema version 1 to 2. It creates tables for handled message digests,
 * processed messages, and account and category recognition rules. It then runs the legacy SMS data
 * step on the same database handle.
 */
package ru.quabenix.financialarchitect.newcore.db.migration2;

import android.content.Context;

import ru.quabenix.financialarchitect.newcore.db.migration.legacy.SmsDataMigration;

public final class MigrationV1ToV2 extends androidx.room.migration.Migration {
    private final Context context;

    public MigrationV1ToV2(final Context context) {
        super(1, 2);
        this.context = context;
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Every table and index uses IF NOT EXISTS, so a statement does not fail when its object
        // is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `handled_message_digest` (`digest` TEXT NOT NULL, `created_at` INTEGER, PRIMARY KEY(`digest`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `processed_message` (`id` INTEGER, `is_viewed` INTEGER NOT NULL, `operation_data_container` TEXT, `message_type` TEXT, `message_app_id` TEXT, `message_sender` TEXT, `message_text` TEXT, `message_date` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `account_recognition_rule` (`id` INTEGER, `key` TEXT, `account_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The unique index on key stops two account rules from sharing a key, so inserting a
        // duplicate key fails.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_account_recognition_rule_key` ON `account_recognition_rule` (`key`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `category_recognition_rule` (`id` INTEGER, `key` TEXT, `category_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_category_recognition_rule_key` ON `category_recognition_rule` (`key`)");

        // This runs only after all the tables exist. DatabaseConfig also runs the same
        // SmsDataMigration as an initializer for newly created databases.
        new SmsDataMigration(context).migrate(db);
    }
}
