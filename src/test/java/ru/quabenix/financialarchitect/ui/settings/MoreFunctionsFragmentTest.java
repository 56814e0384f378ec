/*
 * Opens the More hub from MainActivity and clicks each of its rows by visible text. Rows that open
 * in-app screens are checked by the simple class name of the fragment in the new
 * ContainerActivity. Rows that leave the app are checked through the intent the Robolectric shadow
 * recorded, so nothing outside the app actually starts.
 */
package ru.quabenix.financialarchitect.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class MoreFunctionsFragmentTest {

    /** Each row of the More hub opens what it names; the support question says what OK does. */
    @Test
    public void eachRowOpensWhatItNames() {
        MainActivity main = (MainActivity) AndroidHost.launch();
        main.selectMenuItem(R.id.more_features);
        ContainerActivity more = Screens.opened(main);

        // A LinkedHashMap keeps the click order as written. Both category rows map to the same
        // class, so only the class name is compared.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("Currencies", "CurrencyListFragment");
        screens.put("Income categories", "CategoryListFragment");
        screens.put("Expense categories", "CategoryListFragment");
        screens.put("Export to csv", "ExportFragment");
        screens.put("Reminder", "ReminderFragment");
        screens.put("Settings", "SettingsFragment");
        screens.put("Authors", "AuthorsFragment");
        for (Map.Entry<String, String> row : screens.entrySet()) {
            Screens.click(more, row.getKey());
            // Each click starts another ContainerActivity, and the fragment in its container is
            // the screen that was opened.
            Fragment shown = Screens.opened(more).getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(row.getKey(), row.getValue(), shown.getClass().getSimpleName());
        }

        Screens.click(more, "Manuals");
        // getNextStartedActivity takes the intents in order, so each check reads the intent of the
        // click just before it.
        assertEquals("https://docs.example/instructions/", shadowOf(more).getNextStartedActivity().getDataString());
        Screens.click(more, "Backup data");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(more).getNextStartedActivity().getAction());
        Screens.click(more, "Restore data");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(more).getNextStartedActivity().getAction());
        Screens.click(more, "Support");
        // The dialog's text is read after confirm. The send intent only appears once the main
        // looper has idled below.
        Screens.confirm();
        TextView body = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(more.getString(R.string.support_message), body.getText().toString());
        // the dialog hands the button click to its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(more).getNextStartedActivity().getAction());
        // The row's text includes the version from DeviceInfo, so it is built at runtime rather
        // than written out.
        Screens.click(more, "App version " + DeviceInfo.getInstance(more).getVersion());
        assertTrue(shadowOf(more).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }
}
