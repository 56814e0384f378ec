/*
 * Holds the provider methods that build app-wide objects. These are preference and device-info
 * objects obtained through getInstance, a Context-backed transaction runner, a string resolver, a
 * logger, a database helper, a Room AppDatabase and a configured Gson. Each method takes only a
 * Context or nothing, and none calls another. Each factory in this package wraps exactly one of
 * these methods and adds a null check on the result.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import ru.quabenix.financialarchitect.logging.LogcatLogger;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.ResourceStringResolver;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.db.ContextTransactionRunner;
import ru.quabenix.financialarchitect.newcore.db.DatabaseConfig;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public class ApplicationModule {
    public PreferenceStore provideSettingsStore(Context context) {
        return (PreferenceStore) PreferenceStore.getInstance(context);
    }

    public DeviceInfo provideAccountStore(Context context) {
        return DeviceInfo.getInstance(context);
    }

    TransactionRunner provideRepository(Context context) {
        return new ContextTransactionRunner(context);
    }

    /**
     * When the api.baseUrl system property is set, its value is returned. Otherwise the built-in
     * default is returned. The property is read on every call, so setting it before a call changes
     * the result.
     */
    String provideBaseUrl() {
        return System.getProperty("api.baseUrl", "https://api.budget-app.example");
    }

    public StringResolver provideRemoteSource(Context context) {
        return new ResourceStringResolver(context);
    }

    public Logger provideTimeProvider() {
        return new LogcatLogger();
    }

    public AppDatabaseHelper provideDataStore(Context context) {
        return (AppDatabaseHelper) AppDatabaseHelper.getInstance(context);
    }

    AppDatabase provideAppDatabase(Context context) {
        // Each call starts a new builder for the file named database, so callers receive a
        // separate AppDatabase object every time.
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "database");
        final DatabaseConfig databaseConfig = new DatabaseConfig(context);
        // Callbacks go on before migrations, and both before build(); an empty list adds nothing.
        for (RoomDatabase.Callback roomCallback : databaseConfig.getCallbacks())
            builder.addCallback((roomCallback));
        for (androidx.room.migration.Migration roomMigration : databaseConfig.getMigrations())
            builder.addMigrations(roomMigration);
        AppDatabase appDatabase = builder.build();
        return appDatabase;
    }

    public Gson provideDateFormat() {
        GsonBuilder builder = new GsonBuilder();
        // Each call builds a new Gson. The pattern governs how Date values are written and parsed:
        // short day name, two-digit day, short month, four-digit year, 24-hour time and zone name.
        builder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        return builder.create();
    }
}
