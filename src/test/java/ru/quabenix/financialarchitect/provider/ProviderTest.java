/*
 * Starts the app's content Provider under Robolectric, with a test application whose injector does
 * nothing, and registers content observers that record each changed URI in heard. The single test
 * saves a currency through its model and checks both the notification and a query. It then
 * prepares the budget rows, updates one row through ItemRequests and reads it back. Finally it
 * checks that the provider declines insert and delete on the currencies URI.
 */
package ru.quabenix.financialarchitect.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.provider.loaders.ItemRequests;
import ru.quabenix.financialarchitect.provider.query.BudgetProvider;

/** The content provider answers on the URIs of ProviderUris and tells observers of writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProviderTest.InjectingApp.class)
public class ProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects URIs from every observer registered in a test; the checks below test membership
     * only, never order or count.
     */
    private final List<Uri> heard = new ArrayList<>();

    @Before
    public void startProvider() throws Exception {
        // the helper is kept process-wide, but every test has its own database files
        Field instance = AppDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a new helper over this test's
        // files.
        instance.set(null, null);
        // Registers the provider under this authority so that resolver calls on the ProviderUris
        // URIs reach it.
        Robolectric.buildContentProvider(Provider.class).create("com.example.financialarchitect.provider");
    }

    private void listen(Uri uri) {
        // notifyForDescendants is true, so a change on a child URI such as BUDGETS_URI/0 is also
        // heard by the observer of BUDGETS_URI.
        context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                heard.add(changed);
            }
        });
    }

    @Test
    public void providerAnswersAndObserversHearWrites() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        listen(ProviderUris.CURRENCIES_URI);
        listen(ProviderUris.BUDGETS_URI);

        // a write through the app's query builders reaches observers of the provider's URIs
        Currency currency = new Currency(context);
        currency.setTitle("EUR");
        currency.save();
        // The check runs with no wait, so it relies on the notification reaching heard before
        // save() returns.
        assertTrue(heard.contains(ProviderUris.CURRENCIES_URI));
        List<String> titles = new ArrayList<>();
        // The projection is _id, title, so column 1 holds the title.
        try (Cursor c = resolver.query(ProviderUris.CURRENCIES_URI, new String[]{"_id", "title"}, null, null, null)) {
            while (c.moveToNext()) titles.add(c.getString(1));
        }
        assertTrue(titles.contains("EUR"));

        // the budget form reads and writes the budget rows of one category (0: the totals)
        new BudgetProvider(AppDatabaseHelper.getInstance(context)).ensureBudgetRows();
        String[] columns = {"_id", "amount", "category", "currencyTitle", "category_position"};
        long rowId;
        try (Cursor c = ItemRequests.queryItem(context, 0, columns)) {
            // Category 0 answers with two rows here, and the id of the first row is kept as the
            // target of the update.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            rowId = c.getLong(0);
        }
        Map<Long, Long> amounts = new HashMap<>();
        // The update map goes from row id to the new amount.
        amounts.put(rowId, 50_000L);
        assertTrue(ItemRequests.updateValues(context, 0, amounts));
        // The update notifies BUDGETS_URI with the category appended, and the observer on
        // BUDGETS_URI hears it through descendant notification.
        assertTrue(heard.contains(ContentUris.withAppendedId(ProviderUris.BUDGETS_URI, 0)));
        try (Cursor c = ItemRequests.queryItem(context, 0, columns)) {
            long stored = -1;
            while (c.moveToNext()) if (c.getLong(0) == rowId) stored = c.getLong(1);
            assertEquals(50_000L, stored);
        }

        // currencies are written through the app, not through the provider: it declines both
        assertNull(resolver.insert(ProviderUris.CURRENCIES_URI, new ContentValues()));
        assertEquals(0, resolver.delete(ProviderUris.CURRENCIES_URI, null, null));
    }

    /** Provider.onCreate asks the application for an injector; the URIs used here need nothing injected. */
    public static class InjectingApp extends Application implements HasAndroidInjector {
        @Override
        public AndroidInjector<Object> androidInjector() {
            // The injector leaves its target untouched, so Provider.onCreate completes without any
            // injected fields.
            return instance -> { };
        }
    }
}
