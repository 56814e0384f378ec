/*
 * Lets the user choose a main device from a list loaded through MultipleDeviceConflict. run
 * explains the choice, and its OK loads the list. A list dialog shows each device's description,
 * and a confirmation dialog sends the pick to setMainDevice. A failed load or update reports fail,
 * a successful update reports confirm, and cancelling at confirmation reports succeed.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.sync.model.DeviceInfo;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.dialogs.ChoiceDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ChooseDeviceDialog extends DialogAction {
    private final MultipleDeviceConflict deviceService;

    public ChooseDeviceDialog(Fragment fragment, MultipleDeviceConflict deviceService) {
        super(fragment);
        this.deviceService = deviceService;
    }

    private String describeDevice(DeviceInfo device) {
        // Lines grow outward from the model: the this-device label goes above it, the partner line
        // above that, and the last visit date below. Example: model M, the current device, user U
        // and visit date D give "<partner>: U", "<this device>", "M", "(D)" on four lines, with
        // the labels taken from string resources.
        String result = device.getModel();
        String userName = device.getUserName();
        Date lastVisit = device.getLastAccessTime();

        if(device.isCurrentDevice()) {
            result = fragment.getString(R.string.this_device) + "\n" + result;
        }
        if(userName != null) {
            result = fragment.getString(R.string.partner) + ": " + userName + "\n" + result;
        }
        if(lastVisit != null) {
            result += "\n(" + DateUtils.formatDateTime(lastVisit) + ")";
        }
        return result;
    }

    private void loadDevices() {
        UiHelper.showProgress(fragment.getActivity());
        // Progress is dismissed before the result is checked, so it closes on failure as well as
        // success.
        deviceService.loadDeviceList().observe(fragment, result -> {
            UiHelper.dismissProgress();
            if(!result.isSuccess()) {
                fail(result.getError());
                return;
            }

            showDeviceChooser(result.getValue());
        });
    }

    private void selectDevice(DeviceInfo device) {
        // The device object chosen from the list is passed back as is; this dialog keeps no copy
        // of the list.
        deviceService.setMainDevice(device).observe(fragment, result -> {
            UiHelper.dismissProgress();
            if(!result.isSuccess()) {
                fail(result.getError());
                return;
            }

            confirm();
        });
    }

    private void confirmDeviceChoice(DeviceInfo device) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.titleRes(R.string.caution);
        dialog.message(fragment.getString(R.string.choose_device_confirm, describeDevice(device)));
        dialog.positiveButtonRes(android.R.string.ok, (dlg, which) -> {
            selectDevice(device);
        });
        dialog.negativeButtonRes(android.R.string.cancel, (dlg, which) -> {
            succeed();
        });
        // Not cancelable, so the flow continues only through OK or Cancel.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    private void showDeviceChooser(List<DeviceInfo> devices) {
        ChoiceDialogBuilder<DeviceInfo> dialog = new ChoiceDialogBuilder<>(fragment.getActivity());
        dialog.setItems(devices, this::describeDevice);
        dialog.setOnChoose((dlg, device) -> {
            dlg.dismiss();
            confirmDeviceChoice(device);
        });
        dialog.titleRes(R.string.choose_device);
        dialog.setCancelable(false);
        dialog.create().show();
    }

    @Override
    public void run() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.titleRes(R.string.choose_device);
        dialog.messageRes(R.string.choose_device_info);
        dialog.positiveButtonRes(android.R.string.ok, (dlg, which) -> {
            loadDevices();
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }
}
