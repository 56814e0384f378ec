/*
 * Explains that the sync service could not start. When a help page exists for this device model,
 * it adds a warning paragraph and a button that opens the page. Dismissal and the OK button both
 * report succeed.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class SyncServiceErrorDialog extends DialogAction {
    private final DeviceInfo settings;

    public SyncServiceErrorDialog(Fragment fragment, DeviceInfo settings) {
        super(fragment);
        this.settings = settings;
    }

    private void configureDialog(AlertDialogBuilder builder) {
        // The model comes from the preferences DeviceInfo, not the sync model class of the same
        // name. A null url means no help page, so neither the extra paragraph nor the set-up
        // button appears.
        String url = SyncSettingsBanner.getHelpUrl(settings.getModel());
        String additional = "";
        if(url != null) {
            additional = "\n\n" + fragment.getString(R.string.sync__setting_warning_text);
            builder.positiveButtonRes(R.string.set_up, (dialog, which) ->
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
        // The message runs in this order: start failure, the optional warning, then the general
        // message, separated by blank lines.
        builder.message(fragment.getString(R.string.sync__service_can_not_start)
            + additional
            + "\n\n" + fragment.getString(R.string.sync__service_can_not_start_message));
    }

    @Override
    public void run() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.title(fragment.getString(R.string.sync));
        dialog.onDismiss(dlg -> {
            succeed();
        });
        dialog.neutralButtonRes(android.R.string.ok, (dlg, which) -> {
            succeed();
        });
        configureDialog(dialog);
        dialog.create().show();
    }
}
