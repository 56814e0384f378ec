/*
 * Walks the user through picking which copy of the data to keep, the server's or the device's. run
 * shows an info dialog whose OK loads the candidate records. A list dialog then offers them, a
 * confirmation dialog guards the choice, and OK there sends the chosen type to setState. Failures
 * report fail, a completed choice reports confirm, and cancelling the confirmation reports
 * succeed. Each dialog in the chain is non-cancelable, so only a button or a list choice moves the
 * flow on.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.sync.model.ChangeRecord;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.dialogs.ChoiceDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ChooseDataDialog extends DialogAction {
    private final ServerVsLocalResolver dataService;

    public ChooseDataDialog(Fragment fragment, ServerVsLocalResolver dataService) {
        super(fragment);
        this.dataService = dataService;
    }

    private String describeData(ChangeRecord info) {
        // Any type other than SERVER is shown with the device's last-change wording; both wordings
        // use the record's last change date.
        if(info.getType() == ChangeRecord.ChangeType.SERVER) {
            return fragment.getString(R.string.serverLastSyncDate, DateUtils.formatDateTime(info.getLastChangeDate()));
        } else {
            return fragment.getString(R.string.deviceLastChangeDate, DateUtils.formatDateTime(info.getLastChangeDate()));
        }
    }

    private void loadData() {
        UiHelper.showProgress(fragment.getActivity());
        // Progress is shown before the request and dismissed on either outcome, before the result
        // is checked.
        dataService.loadStates().observe(fragment, result -> {
            UiHelper.dismissProgress();
            if(!result.isSuccess()) {
                fail(result.getError());
                return;
            }

            showDataChooser(result.getValue());
        });
    }

    private void applyDataChoice(ChangeRecord info) {
        // Sends only the record's type to setState, not the record itself.
        dataService.setState(info.getType()).observe(fragment, result -> {
            UiHelper.dismissProgress();
            if(!result.isSuccess()) {
                fail(result.getError());
                return;
            }

            confirm();
        });
    }

    private void showDataChooser(List<ChangeRecord> items) {
        ChoiceDialogBuilder<ChangeRecord> dialog = new ChoiceDialogBuilder<>(fragment.getActivity());
        dialog.setItems(items, this::describeData);
        // The list is dismissed before the confirmation opens, so cancelling the confirmation ends
        // the flow with succeed instead of returning to the list.
        dialog.setOnChoose((dlg, info) -> {
            dlg.dismiss();
            confirmDataChoice(info);
        });
        dialog.titleRes(R.string.choose_data);
        dialog.setCancelable(false);
        dialog.create().show();
    }

    private void confirmDataChoice(ChangeRecord info) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.titleRes(R.string.caution);
        dialog.message(fragment.getString(R.string.choose_data_confirm, describeData(info)));
        dialog.positiveButtonRes(android.R.string.ok, (dlg, which) -> {
            applyDataChoice(info);
        });
        dialog.negativeButtonRes(android.R.string.cancel, (dlg, which) -> {
            succeed();
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    @Override
    public void run() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getActivity());
        dialog.titleRes(R.string.choose_data);
        dialog.messageRes(R.string.choose_data_info);
        dialog.positiveButtonRes(android.R.string.ok, (dlg, which) -> {
            loadData();
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }
}
