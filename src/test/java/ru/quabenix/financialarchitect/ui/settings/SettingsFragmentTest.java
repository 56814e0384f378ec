/*
 * Each call to pick opens Settings from the current MainActivity, taps a row by position, chooses
 * an option, confirms, and builds a fresh MainActivity from the intent the settings screen
 * started. Every assertion therefore reads the restarted app. Rows 0, 1, 3 and 4 are language,
 * orientation, colour scheme and dark theme, as the assertions show. The chosen values stay stored
 * beyond the activity, so resetChoices writes defaults back after each test.
 */
package ru.quabenix.financialarchitect.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Language, orientation, colour scheme and dark theme take effect after the restart. */
    @Test
    public void choicesChangeTheAppAfterRestart() {
        Activity main = AndroidHost.launch();
        // Choice 1 in the language row gives a Russian locale once the app restarts.
        main = pick(main, 0, 1);
        assertEquals("ru", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        main = pick(main, 1, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        main = pick(main, 3, 1);
        TypedValue color = new TypedValue();
        // colorPrimary is looked up by name and resolved through the theme, then compared with the
        // purple resource colour.
        main.getTheme().resolveAttribute(main.getResources().getIdentifier("colorPrimary", "attr", main.getPackageName()), color, true);
        assertEquals(main.getColor(R.color.purple_primary), color.data);
        // The returned activity is not needed, because the default night mode is a process-wide
        // static.
        pick(main, 4, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /** Opens Settings, taps the row (by position), picks the choice, confirms, and starts the app again as the code asks. */
    private static Activity pick(Activity from, int row, int choice) {
        // Navigator opens Settings from the fragment currently in MainActivity's container.
        Fragment shown = ((MainActivity) from).getSupportFragmentManager().findFragmentById(R.id.container);
        Navigator.openSettings(shown);
        ContainerActivity settings = Screens.opened(from);
        ((ListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container)).getListView()
                .performItemClick(null, row, row);
        // the dialog wires its buttons once shown
        ShadowLooper.idleMainLooper();
        // The dialog read here is the choice dialog that the row click just showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick marks the choice without needing a view for the item.
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // setup drives the new activity through create, start and resume, so the saved choices are
        // applied.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @After
    public void resetChoices() {
        // The stored choices outlive the activity, so defaults are written back to keep later
        // tests from starting in Russian, landscape or purple.
        DeviceInfo.getInstance(RuntimeEnvironment.getApplication()).setLocale("en").setScreenOrientation(-1)
                .setColorScheme("green").setDarkThemeMode(-1);
        // The night mode is static and must be reset separately from the stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
