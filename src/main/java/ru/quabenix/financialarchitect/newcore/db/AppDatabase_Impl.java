/*
 * Builds, checks and serves a Room schema of eight tables, and hands out eight DAO objects that
 * all share this database instance. createOpenHelper wraps a RoomOpenHelper delegate whose
 * createAllTables, dropAllTables and onValidateSchema each describe the same tables. A change to
 * one table must therefore be made in all three, and also in createInvalidationTracker and
 * clearAllTables. onOpen stores the opened SupportSQLiteDatabase in mDatabase and starts the
 * invalidation tracker before the builder callbacks run. The DAO getters construct each
 * implementation with this database, lazily and at most once, under a lock on this instance.
 */
package ru.quabenix.financialarchitect.newcore.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDaoImpl;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao_Impl;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDaoImpl;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.ProcessedMessageDaoImpl;
import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.partner.storage.PartnerDaoImpl;
import ru.quabenix.financialarchitect.payment.PaymentOptionDaoImpl;
import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDaoImpl;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.sync.SyncStateDaoImpl;

/**
 * The Room database "database" at version 3. Versions 1 and 2 are reached through the migrations
 * in DatabaseConfig: version 1 holds partners, payment_options, subscription and sync_state;
 * MigrationV1ToV2 adds the message and recognition-rule tables; MigrationV2ToV3 adds
 * category_recognition_rule.category_type. The schema written here must equal what those
 * migrations leave behind, since onValidateSchema compares the two after every migration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked null check in notificationDao sees either null or a fully
  // constructed DAO published by another thread. The seven DAO fields below rely on the same rule.
  private volatile HandledMessageDigestDao _handledMessageDigestDao;

  // Stays null until notificationScheduleDao is first called; after that it holds the one
  // AccountRecognitionRuleDaoImpl for this database.
  private volatile AccountRecognitionRuleDao _accountRecognitionRuleDao;

  private volatile CategoryRuleDao _categoryRuleDao;

  private volatile PartnerDao _partnerDao;

  // Declared as NotificationDao but filled by notificationTemplateDao with a
  // ProcessedMessageDaoImpl.
  private volatile NotificationDao _notificationDao;

  private volatile PaymentOptionsDao _paymentOptionsDao;

  private volatile SubscriptionDao _subscriptionDao;

  private volatile SyncStateDao _syncStateDao;

  // Room calls this to obtain the helper. The helper opens the file on first access, and on that
  // open the RoomOpenHelper callback decides whether to create, migrate or only check the identity
  // of the schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 given to Delegate is the schema version these statements describe. RoomOpenHelper runs
    // migrations from the version stored on disk up to 3 and then calls onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `partners` (`id` INTEGER, `user_id` INTEGER, `login` TEXT, `name` TEXT, `state` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment_options` (`code` TEXT NOT NULL, `locale` TEXT, `title` TEXT, PRIMARY KEY(`code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscription` (`uid` TEXT NOT NULL, `state` TEXT, `role` TEXT, `owner_login` TEXT, `paid_till` INTEGER, PRIMARY KEY(`uid`))");
        // Here `id` carries NOT NULL, unlike the rowid-style keys of the other INTEGER-keyed
        // tables, and validation expects notNull true for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync_state` (`id` INTEGER NOT NULL, `data_block_id` TEXT, `sync_time` INTEGER, `upload_needed` INTEGER NOT NULL, `sync_in_progress` INTEGER NOT NULL, `long_sync` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `handled_message_digest` (`digest` TEXT NOT NULL, `created_at` INTEGER, PRIMARY KEY(`digest`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `processed_message` (`id` INTEGER, `is_viewed` INTEGER NOT NULL, `operation_data_container` TEXT, `message_type` TEXT, `message_app_id` TEXT, `message_sender` TEXT, `message_text` TEXT, `message_date` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account_recognition_rule` (`id` INTEGER, `key` TEXT, `account_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The unique index allows at most one account rule per non-null key. Several rows with a
        // null key can still coexist, because SQLite treats nulls as distinct in a unique index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_account_recognition_rule_key` ON `account_recognition_rule` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_recognition_rule` (`id` INTEGER, `key` TEXT, `category_id` INTEGER NOT NULL, `category_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_category_recognition_rule_key` ON `category_recognition_rule` (`key`)");
        // Creates Room's metadata table, then stores the identity hash. RoomOpenHelper reads that
        // hash on later opens to confirm the file matches this schema; INSERT OR REPLACE keeps a
        // single row.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '012a02dac26fa2f1d2ffa3f6acd12d4a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `partners`");
        _db.execSQL("DROP TABLE IF EXISTS `payment_options`");
        _db.execSQL("DROP TABLE IF EXISTS `subscription`");
        _db.execSQL("DROP TABLE IF EXISTS `sync_state`");
        _db.execSQL("DROP TABLE IF EXISTS `handled_message_digest`");
        _db.execSQL("DROP TABLE IF EXISTS `processed_message`");
        _db.execSQL("DROP TABLE IF EXISTS `account_recognition_rule`");
        _db.execSQL("DROP TABLE IF EXISTS `category_recognition_rule`");
        // mCallbacks is null when no callbacks were added to the builder; otherwise each one is
        // told of the destructive migration after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this only for a newly created file, after createAllTables, so each
      // callback sees the complete schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks added to the builder (DatabaseCallback copies the legacy data here).
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPartners = new HashMap<String, TableInfo.Column>(5);
        // notNull is false yet the key position is 1, which matches the `id` INTEGER … PRIMARY
        // KEY(`id`) statement. SQLite reports such a column as nullable, so setting notNull to
        // true here without adding NOT NULL to the SQL would fail validation after any migration.
        _columnsPartners.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartners.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartners.put("login", new TableInfo.Column("login", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartners.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPartners.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean validation expects this table to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPartners = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPartners = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPartners = new TableInfo("partners", _columnsPartners, _foreignKeysPartners, _indicesPartners);
        final TableInfo _existingPartners = TableInfo.read(_db, "partners");
        // Equality covers the table name, the columns and the foreign keys, plus the indices when
        // both sides report them.
        if (! _infoPartners.equals(_existingPartners)) {
          return new RoomOpenHelper.ValidationResult(false, "partners(ru.quabenix.financialarchitect.partner.Partner).\n"
                  + " Expected:\n" + _infoPartners + "\n"
                  + " Found:\n" + _existingPartners);
        }
        final HashMap<String, TableInfo.Column> _columnsPaymentOptions = new HashMap<String, TableInfo.Column>(3);
        // The key `code` also carries NOT NULL. A TEXT primary key does not alias rowid, and in
        // SQLite it would otherwise accept null.
        _columnsPaymentOptions.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentOptions.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaymentOptions.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentOptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaymentOptions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaymentOptions = new TableInfo("payment_options", _columnsPaymentOptions, _foreignKeysPaymentOptions, _indicesPaymentOptions);
        final TableInfo _existingPaymentOptions = TableInfo.read(_db, "payment_options");
        if (! _infoPaymentOptions.equals(_existingPaymentOptions)) {
          return new RoomOpenHelper.ValidationResult(false, "payment_options(ru.quabenix.financialarchitect.payment.option.PaymentOption).\n"
                  + " Expected:\n" + _infoPaymentOptions + "\n"
                  + " Found:\n" + _existingPaymentOptions);
        }
        final HashMap<String, TableInfo.Column> _columnsSubscription = new HashMap<String, TableInfo.Column>(5);
        // subscription is keyed by `uid`, a non-null TEXT column; `paid_till` is the only INTEGER
        // column and may be null.
        _columnsSubscription.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscription.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscription.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscription.put("owner_login", new TableInfo.Column("owner_login", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscription.put("paid_till", new TableInfo.Column("paid_till", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscription = new TableInfo("subscription", _columnsSubscription, _foreignKeysSubscription, _indicesSubscription);
        final TableInfo _existingSubscription = TableInfo.read(_db, "subscription");
        if (! _infoSubscription.equals(_existingSubscription)) {
          return new RoomOpenHelper.ValidationResult(false, "subscription(ru.quabenix.financialarchitect.subscription.model.Subscription).\n"
                  + " Expected:\n" + _infoSubscription + "\n"
                  + " Found:\n" + _existingSubscription);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncState = new HashMap<String, TableInfo.Column>(6);
        // The flags after `id` (upload_needed, sync_in_progress, long_sync) are all NOT NULL. A
        // migration that adds one of them without NOT NULL yields notNull false on disk, so the
        // check below fails.
        _columnsSyncState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncState.put("data_block_id", new TableInfo.Column("data_block_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncState.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncState.put("upload_needed", new TableInfo.Column("upload_needed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncState.put("sync_in_progress", new TableInfo.Column("sync_in_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncState.put("long_sync", new TableInfo.Column("long_sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncState = new TableInfo("sync_state", _columnsSyncState, _foreignKeysSyncState, _indicesSyncState);
        final TableInfo _existingSyncState = TableInfo.read(_db, "sync_state");
        if (! _infoSyncState.equals(_existingSyncState)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_state(ru.quabenix.financialarchitect.sync.model.SyncState).\n"
                  + " Expected:\n" + _infoSyncState + "\n"
                  + " Found:\n" + _existingSyncState);
        }
        final HashMap<String, TableInfo.Column> _columnsHandledMessageDigest = new HashMap<String, TableInfo.Column>(2);
        // `digest` is the whole primary key, so storing the same digest twice collides on the key;
        // `created_at` may be null.
        _columnsHandledMessageDigest.put("digest", new TableInfo.Column("digest", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandledMessageDigest.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHandledMessageDigest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHandledMessageDigest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHandledMessageDigest = new TableInfo("handled_message_digest", _columnsHandledMessageDigest, _foreignKeysHandledMessageDigest, _indicesHandledMessageDigest);
        final TableInfo _existingHandledMessageDigest = TableInfo.read(_db, "handled_message_digest");
        if (! _infoHandledMessageDigest.equals(_existingHandledMessageDigest)) {
          return new RoomOpenHelper.ValidationResult(false, "handled_message_digest(ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationDigest).\n"
                  + " Expected:\n" + _infoHandledMessageDigest + "\n"
                  + " Found:\n" + _existingHandledMessageDigest);
        }
        final HashMap<String, TableInfo.Column> _columnsProcessedMessage = new HashMap<String, TableInfo.Column>(8);
        _columnsProcessedMessage.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // is_viewed is the only NOT NULL column of processed_message besides the key's rowid
        // behaviour; every message_* field may be null.
        _columnsProcessedMessage.put("is_viewed", new TableInfo.Column("is_viewed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("operation_data_container", new TableInfo.Column("operation_data_container", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("message_type", new TableInfo.Column("message_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("message_app_id", new TableInfo.Column("message_app_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("message_sender", new TableInfo.Column("message_sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedMessage.put("message_date", new TableInfo.Column("message_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessedMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessedMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessedMessage = new TableInfo("processed_message", _columnsProcessedMessage, _foreignKeysProcessedMessage, _indicesProcessedMessage);
        final TableInfo _existingProcessedMessage = TableInfo.read(_db, "processed_message");
        if (! _infoProcessedMessage.equals(_existingProcessedMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "processed_message(ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification).\n"
                  + " Expected:\n" + _infoProcessedMessage + "\n"
                  + " Found:\n" + _existingProcessedMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsAccountRecognitionRule = new HashMap<String, TableInfo.Column>(3);
        _columnsAccountRecognitionRule.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountRecognitionRule.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountRecognitionRule.put("account_id", new TableInfo.Column("account_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountRecognitionRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountRecognitionRule = new HashSet<TableInfo.Index>(1);
        // Validation needs a unique index named exactly index_account_recognition_rule_key over
        // `key` alone. A migration that names it differently, or builds it non-unique, fails at
        // this table.
        _indicesAccountRecognitionRule.add(new TableInfo.Index("index_account_recognition_rule_key", true, Arrays.asList("key")));
        final TableInfo _infoAccountRecognitionRule = new TableInfo("account_recognition_rule", _columnsAccountRecognitionRule, _foreignKeysAccountRecognitionRule, _indicesAccountRecognitionRule);
        final TableInfo _existingAccountRecognitionRule = TableInfo.read(_db, "account_recognition_rule");
        if (! _infoAccountRecognitionRule.equals(_existingAccountRecognitionRule)) {
          return new RoomOpenHelper.ValidationResult(false, "account_recognition_rule(ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRule).\n"
                  + " Expected:\n" + _infoAccountRecognitionRule + "\n"
                  + " Found:\n" + _existingAccountRecognitionRule);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryRecognitionRule = new HashMap<String, TableInfo.Column>(4);
        _columnsCategoryRecognitionRule.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryRecognitionRule.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryRecognitionRule.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // With an expected default of null, Room does not compare whatever default a migration
        // gave this column when adding it. Only the type INTEGER, NOT NULL and key position 0 must
        // match. For example, a migration adding category_type as nullable reports notNull false
        // against true here, and the table fails validation.
        _columnsCategoryRecognitionRule.put("category_type", new TableInfo.Column("category_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryRecognitionRule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryRecognitionRule = new HashSet<TableInfo.Index>(1);
        // Same rule as the account table: one rule per non-null key, under this exact index name.
        _indicesCategoryRecognitionRule.add(new TableInfo.Index("index_category_recognition_rule_key", true, Arrays.asList("key")));
        final TableInfo _infoCategoryRecognitionRule = new TableInfo("category_recognition_rule", _columnsCategoryRecognitionRule, _foreignKeysCategoryRecognitionRule, _indicesCategoryRecognitionRule);
        final TableInfo _existingCategoryRecognitionRule = TableInfo.read(_db, "category_recognition_rule");
        if (! _infoCategoryRecognitionRule.equals(_existingCategoryRecognitionRule)) {
          return new RoomOpenHelper.ValidationResult(false, "category_recognition_rule(ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRule).\n"
                  + " Expected:\n" + _infoCategoryRecognitionRule + "\n"
                  + " Found:\n" + _existingCategoryRecognitionRule);
        }
        // Reached only when all eight tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "012a02dac26fa2f1d2ffa3f6acd12d4a", "012a02dac26fa2f1d2ffa3f6acd12d4a");
    // The builder's name is used as the file name; a null name makes SupportSQLiteOpenHelper open
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the helper, so the SQLite implementation in use
    // is whichever one the builder supplied.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "partners","payment_options","subscription","sync_state","handled_message_digest","processed_message","account_recognition_rule","category_recognition_rule");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All eight deletes share one transaction. If any statement throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back, so no table is left half-cleared.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `partners`");
      _db.execSQL("DELETE FROM `payment_options`");
      _db.execSQL("DELETE FROM `subscription`");
      _db.execSQL("DELETE FROM `sync_state`");
      _db.execSQL("DELETE FROM `handled_message_digest`");
      _db.execSQL("DELETE FROM `processed_message`");
      _db.execSQL("DELETE FROM `account_recognition_rule`");
      _db.execSQL("DELETE FROM `category_recognition_rule`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failed delete, and closes this method's transaction before the
      // maintenance steps.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file so the following
      // VACUUM can shrink it. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // When clearAllTables was called inside a caller's transaction, that outer transaction is
      // still open here. SQLite rejects VACUUM inside a transaction, so it is skipped in that
      // case.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HandledMessageDigestDao.class, HandledMessageDigestDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AccountRecognitionRuleDao.class, AccountRecognitionRuleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryRuleDao.class, CategoryRuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PartnerDao.class, PartnerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, ProcessedMessageDaoImpl.emptyClassList());
    _typeConvertersMap.put(PaymentOptionsDao.class, PaymentOptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SubscriptionDao.class, SubscriptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SyncStateDao.class, SyncStateDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: the fast path reads the volatile field without a lock. On a miss, it
  // locks this database and rechecks the field, so two racing threads both receive the same
  // HandledMessageDigestDaoImpl.
  @Override
  public HandledMessageDigestDao notificationDao() {
    if (_handledMessageDigestDao != null) {
      return _handledMessageDigestDao;
    } else {
      synchronized(this) {
        if(_handledMessageDigestDao == null) {
          _handledMessageDigestDao = new HandledMessageDigestDaoImpl(this);
        }
        return _handledMessageDigestDao;
      }
    }
  }

  @Override
  public AccountRecognitionRuleDao notificationScheduleDao() {
    if (_accountRecognitionRuleDao != null) {
      return _accountRecognitionRuleDao;
    } else {
      synchronized(this) {
        if(_accountRecognitionRuleDao == null) {
          _accountRecognitionRuleDao = new AccountRecognitionRuleDaoImpl(this);
        }
        return _accountRecognitionRuleDao;
      }
    }
  }

  @Override
  public CategoryRuleDao notificationReminderDao() {
    if (_categoryRuleDao != null) {
      return _categoryRuleDao;
    } else {
      synchronized(this) {
        if(_categoryRuleDao == null) {
          _categoryRuleDao = new CategoryRuleDao_Impl(this);
        }
        return _categoryRuleDao;
      }
    }
  }

  @Override
  public PartnerDao entityDao() {
    if (_partnerDao != null) {
      return _partnerDao;
    } else {
      synchronized(this) {
        if(_partnerDao == null) {
          _partnerDao = new PartnerDaoImpl(this);
        }
        return _partnerDao;
      }
    }
  }

  @Override
  public NotificationDao notificationTemplateDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new ProcessedMessageDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  @Override
  public PaymentOptionsDao operationDao() {
    if (_paymentOptionsDao != null) {
      return _paymentOptionsDao;
    } else {
      synchronized(this) {
        if(_paymentOptionsDao == null) {
          _paymentOptionsDao = new PaymentOptionDaoImpl(this);
        }
        return _paymentOptionsDao;
      }
    }
  }

  @Override
  public SubscriptionDao historyDao() {
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDaoImpl(this);
        }
        return _subscriptionDao;
      }
    }
  }

  @Override
  public SyncStateDao sessionDao() {
    if (_syncStateDao != null) {
      return _syncStateDao;
    } else {
      synchronized(this) {
        if(_syncStateDao == null) {
          _syncStateDao = new SyncStateDaoImpl(this);
        }
        return _syncStateDao;
      }
    }
  }
}
