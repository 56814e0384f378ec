/*
 * Opens the sync settings screen from the main activity's container fragment, turns off sync on
 * start and picks a one-hour overlap, then checks that both choices are in the preference store.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.ui.Screens;

/** The sync settings screen stores the user's choices. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsFragmentTest {

    @Test
    public void choicesAreStored() {
        Activity main = AndroidHost.launch();
        Navigator.openSyncSettings(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container));
        Activity settings = Screens.opened(main);
        // The settings screen lays out asynchronously, so the test waits for the switch before
        // reading it.
        Screens.await(() -> settings.findViewById(R.id.syncOnStart) != null);
        CompoundButton onStart = settings.findViewById(R.id.syncOnStart);
        // The switch starts checked, so one click turns it off.
        assertTrue(onStart.isChecked());

        onStart.performClick();
        Screens.pick(settings.findViewById(R.id.syncOverlap), "1 hour");
        PreferenceStore prefs = PreferenceStore.getInstance(settings);
        // The overlap is stored in milliseconds, so 1 hour is 60 × 60 × 1000 = 3,600,000; the test
        // waits until that value has been written.
        Screens.await(() -> prefs.getLong("sync_settings__sync_overlap", 0L) == 3_600_000L);

        // The read uses true as its default, so false can only come from the stored choice.
        assertFalse(prefs.getBoolean("sync_settings__sync_on_start", true));
        assertEquals(3_600_000L, prefs.getLong("sync_settings__sync_overlap", 0L));
    }
}
