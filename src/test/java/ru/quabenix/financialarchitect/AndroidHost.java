package ru.quabenix.financialarchitect;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

/**
 * Does the part of Android that Robolectric leaves out when the app's process starts: it creates
 * the content providers of the manifest, and it starts the launcher activity with the intent the
 * launcher sends. Robolectric itself has already created the manifest's Application.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Starts the app from the launcher. Call once a test: each call creates the providers anew. */
    public static Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The app's database helper over this test's files: a new process holds no helper of an
     * earlier test's files. The app keeps it only weakly; hold it, as the app's Provider does.
     */
    public static SQLiteOpenHelper database() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper kept = AppDatabaseHelper.getInstance(app);
        if (kept.getWritableDatabase().getPath().equals(app.getDatabasePath("db").getPath())) return kept;
        forgetDatabase();
        return AppDatabaseHelper.getInstance(app);
    }

    private static void forgetDatabase() {
        try {
            java.lang.reflect.Field helper = AppDatabaseHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers the intent to the launcher activity, as a shortcut, a notification or another
     * activity would (action, extras and flags are kept).
     */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // a new process holds no database helper of an earlier test's files
            forgetDatabase();
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            intent.setComponent(launcher.getComponent());
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
