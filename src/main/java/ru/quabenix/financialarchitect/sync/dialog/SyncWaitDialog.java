/*
 * Asks SyncPerformer for the main device's name and shows a waiting message that names it. A
 * failed lookup reports fail, OK reports confirm, and dismissal reports succeed.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.sync2.SyncPerformer;
import ru.quabenix.financialarchitect.dialogs.DialogAction;

public class SyncWaitDialog extends DialogAction {
    private final SyncPerformer syncService;

    public SyncWaitDialog(Fragment fragment, SyncPerformer syncService) {
        super(fragment);
        this.syncService = syncService;
    }

    private void showWaitingDialog(String deviceName) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.title(fragment.getString(R.string.sync));
        dialog.message(fragment.getString(R.string.waiting_main_device_sync, deviceName));
        dialog.onDismiss(dlg -> {
            succeed();
        });
        dialog.positiveButtonRes(android.R.string.ok, (dlg, which) -> {
            confirm();
        });
        dialog.create().show();
    }

    @Override
    public void run() {
        // No dialog appears until the name arrives, and a failure skips the dialog entirely.
        syncService.getMainDeviceName().observe(fragment, result -> {
            if(!result.isSuccess()) {
                fail(result.getError());
                return;
            }

            showWaitingDialog(result.getValue());
        });
    }
}
