/*
 * Tests the app's two SQLite stores: the legacy "db" opened through AppDatabaseHelper and the Room
 * "database" built as the app builds it. The tests cover a fresh install, upgrades of old files
 * for each store, and the copy of legacy subscription and sync data into Room the first time Room
 * opens. Old files are written by hand with createFile at an old version before either store is
 * opened. Each test first clears the helper's static instance, so it opens that test's files.
 * Every Room query goes through inBackground.
 */
package ru.quabenix.financialarchitect.newcore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule;
import ru.quabenix.financialarchitect.subscription.model.Role;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;
import ru.quabenix.financialarchitect.sync.model.SyncState;

/** The legacy database "db" and the Room database "database", created and migrated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetLegacyHelper() throws Exception {
        // the helper is kept process-wide, but every test has its own database files
        Field instance = AppDatabaseHelper.class.getDeclaredField("instance");
        // The field is private, so reflection opens it and sets it to null; the next getInstance
        // then builds a new helper.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Built the way di/ApplicationModule.provideAppDatabase builds it. */
    private AppDatabase openRoom() {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "database");
        DatabaseConfig config = new DatabaseConfig(context);
        // The callbacks from DatabaseConfig are added one by one, and the migrations as a group,
        // so both fresh creation and upgrades follow the app's path.
        for (RoomDatabase.Callback callback : config.getCallbacks()) builder.addCallback(callback);
        builder.addMigrations(config.getMigrations());
        return builder.build();
    }

    /** Room refuses queries on the main thread, as it does in the app. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // A new single-thread executor runs the work. get() blocks until it is done and wraps any
        // failure in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static SQLiteDatabase createFile(File file, int version, String... statements) {
        // The databases directory may not exist yet in a fresh Robolectric sandbox.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : statements) db.execSQL(sql);
        // setVersion writes SQLite's user_version, which the helper or Room compare with the
        // current version to decide whether to upgrade.
        db.setVersion(version);
        return db;
    }

    private static long count(SQLiteDatabase db, String table) {
        // COUNT(*) always returns one row, so moveToFirst and column 0 are enough.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void freshInstallCreatesBothDatabases() throws Exception {
        AppDatabaseHelper.getInstance(context).getWritableDatabase();
        // the default data is written on the next use of the helper
        SQLiteDatabase legacy = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        // 1011 is the legacy version every test expects after opening.
        assertEquals(1011, legacy.getVersion());
        assertEquals(1, count(legacy, "currencies"));
        // A fresh install is expected to write one currency and two accounts, and to leave credits
        // empty.
        assertEquals(2, count(legacy, "accounts"));
        assertEquals(0, count(legacy, "credits"));

        AppDatabase room = openRoom();
        CategoryRule rule = new CategoryRule();
        rule.setKey("SHOP 42");
        rule.setCategoryId(7);
        rule.setCategoryType(1);
        // insert and findByKey run in one background task, so the row is read back from the same
        // Room instance.
        CategoryRule stored = inBackground(() -> {
            room.notificationReminderDao().insert(rule).blockingAwait();
            return room.notificationReminderDao().findByKey("SHOP 42").blockingGet();
        });
        assertEquals(7, stored.getCategoryId());
        assertEquals(1, stored.getCategoryType());
        // the first start copied the (empty) legacy sync state into Room
        assertEquals(SubscriptionState.Disabled, inBackground(() -> room.historyDao().observe().blockingFirst()).getState());
    }

    @Test
    public void legacyDatabaseAtVersion1008IsMigratedWithItsRows() {
        // A minimal version-1008 schema: only the columns the upgrade needs, plus one Wallet
        // account. The handle is closed so the helper can open the file itself.
        createFile(context.getDatabasePath("db"), 1008,
                "CREATE TABLE currencies (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id INTEGER)",
                "CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id INTEGER)",
                "CREATE TABLE budgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id INTEGER)",
                "CREATE TABLE operations (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id INTEGER)",
                "CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, sync_id INTEGER, title TEXT)",
                "INSERT INTO accounts (title) VALUES ('Wallet')").close();

        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

        assertEquals(1011, db.getVersion());
        // credit_card_limit did not exist at 1008. Reading it proves the upgrade added it, and the
        // old Wallet row keeps a null there.
        try (Cursor c = db.rawQuery("SELECT title, credit_card_limit FROM accounts", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Wallet", c.getString(0));
            assertTrue(c.isNull(1));
        }
        // The upgrade is also expected to create the credits table, empty.
        assertEquals(0, count(db, "credits"));
    }

    @Test
    public void roomDatabaseAtVersion1IsMigratedWithItsRows() throws Exception {
        // Version-1 Room tables are written by hand with one sync_state row: data block 'block-7'
        // and an upload_needed flag of 1.
        createFile(context.getDatabasePath("database"), 1,
                "CREATE TABLE `partners` (`id` INTEGER, `user_id` INTEGER, `login` TEXT, `name` TEXT, `state` TEXT, PRIMARY KEY(`id`))",
                "CREATE TABLE `payment_options` (`code` TEXT NOT NULL, `locale` TEXT, `title` TEXT, PRIMARY KEY(`code`))",
                "CREATE TABLE `subscription` (`uid` TEXT NOT NULL, `state` TEXT, `role` TEXT, `owner_login` TEXT, `paid_till` INTEGER, PRIMARY KEY(`uid`))",
                "CREATE TABLE `sync_state` (`id` INTEGER NOT NULL, `data_block_id` TEXT, `sync_time` INTEGER, `upload_needed` INTEGER NOT NULL, `sync_in_progress` INTEGER NOT NULL, `long_sync` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                "INSERT INTO sync_state VALUES (1, 'block-7', NULL, 1, 0, 0)").close();

        AppDatabase room = openRoom();

        // The migrated sync state must keep the old row's block id and upload flag.
        SyncState state = inBackground(() -> room.sessionDao().observe().blockingFirst());
        assertEquals("block-7", state.getDataBlockId());
        assertTrue(state.isUploadNeeded());
        CategoryRule rule = new CategoryRule();
        rule.setKey("CAFE");
        // No category id is set here; only the type is checked once the rule has been saved and
        // read back.
        rule.setCategoryType(1);
        assertEquals(1, inBackground(() -> {
            room.notificationReminderDao().insert(rule).blockingAwait();
            return room.notificationReminderDao().findByKey("CAFE").blockingGet();
        }).getCategoryType());
    }

    @Test
    public void firstRoomStartCopiesTheLegacySubscriptionAndSyncState() throws Exception {
        // Paid until one day (86 400 000 ms) after now.
        long paidTill = System.currentTimeMillis() + 86_400_000L;
        // This opens the legacy database, possibly creating it, and inserts a sync_state row. The
        // asserts expect status 1 to become Enabled and admin 1 to become Role.Admin when Room
        // copies the row.
        AppDatabaseHelper.getInstance(context).getWritableDatabase().execSQL(
                "INSERT INTO sync_state (status, status_update_time, data_block_id, owner, admin, sync_time, user_sync_time, backup_restored, paid_till)"
                        + " VALUES (1, 0, 'block-3', 'owner@example.org', 1, 0, 0, 0, " + paidTill + ")");

        AppDatabase room = openRoom();

        Subscription subscription = inBackground(() -> room.historyDao().observe().blockingFirst());
        assertEquals(SubscriptionState.Enabled, subscription.getState());
        assertEquals(Role.Admin, subscription.getRole());
        assertEquals("owner@example.org", subscription.getOwnerLogin());
        assertEquals(paidTill, subscription.getPaidTill().getTime());
        // The same first open must also copy 'block-3' into Room's sync state.
        assertEquals("block-3", inBackground(() -> room.sessionDao().observe().blockingFirst()).getDataBlockId());
    }
}
