/*
 * Settings action that picks the screen orientation, each option stored as an ActivityInfo
 * orientation constant. run offers automatic, landscape and portrait with localized titles and
 * passes a predicate that matches the stored orientation. On a choice, it saves the new value and
 * restarts the app through DeviceInfo. Picking the orientation already stored, or choosing after
 * the fragment has lost its activity, leaves everything unchanged.
 */
package ru.quabenix.financialarchitect.ui.settings;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.dialogs.ChoiceDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class ScreenOrientationDialog extends DialogAction {
    private DeviceInfo preferences;

    public ScreenOrientationDialog(Fragment fragment, DeviceInfo preferences) {
        super(fragment);
        this.preferences = preferences;
    }

    private List<OrientationItem> buildOptions() {
        List<OrientationItem> val = new ArrayList<>();
        // UNSPECIFIED stands for automatic; the landscape and portrait choices use the SENSOR
        // variants, which let the sensor pick either direction of that orientation.
        val.add(new OrientationItem(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                fragment.getString(R.string.screen_orientation_auto)));
        val.add(new OrientationItem(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                fragment.getString(R.string.screen_orientation_landscape)));
        val.add(new OrientationItem(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                fragment.getString(R.string.screen_orientation_portrait)));
        return val;
    }

    private void applyOrientation(OrientationItem value) {
        FragmentActivity activity = fragment.getActivity();
        // Compared as ints; only a different value triggers the save and the restart.
        if ((value != null) && (activity != null)
                && (preferences.getScreenOrientation() != value.getOrientation())) {
            preferences.setScreenOrientation(value.getOrientation());
            preferences.restartApp(activity);
        }
    }

    @Override
    public void run() {
        // Final for capture by the predicate lambda; a stored value outside the three constants
        // matches no option.
        final int currentOrientation = preferences.getScreenOrientation();
        ChoiceDialogBuilder<OrientationItem> builder = new ChoiceDialogBuilder<>(fragment.getContext());
        builder.setItems(buildOptions(), OrientationItem::getTitle);
        builder.selectIndexWhere(item -> item.getOrientation() == currentOrientation);
        builder.setOnChoose((dialog, value) -> {
            applyOrientation(value);
            // Dismissed after the apply attempt, whether or not anything changed.
            dialog.dismiss();
        });
        builder.titleRes(R.string.screen_orientation_title);
        builder.create().show();
    }

    /**
     * Pairs an orientation constant with its display title.
     */
    private static class OrientationItem {
        private int orientation;
        private String title;

        public OrientationItem(int orientation, String title) {
            this.orientation = orientation;
            this.title = title;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getTitle() {
            return title;
        }
    }
}
