/*
 * Drives backup export and restore for a fragment. It opens the system document picker, passes the
 * chosen URI to ArchiveRepository, shows progress while the Completable runs, and reports the
 * outcome in a dialog. Export goes from the picker to onExportResult and then exportData. Import
 * goes from the picker to the confirmRestore dialog and then importData. attach must be called
 * first, because both flows use the context, fragment and picker it stores.
 */
package ru.quabenix.financialarchitect.core.features.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.fragment.base.FragmentHost;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class DataBackupController {

    /**
     * These three are set by attach and are null until then.
     */
    private Fragment fragment;
    private Context context;
    private FragmentHost filePicker;
    private final ArchiveRepository repository;

    public DataBackupController(ArchiveRepository repository) {
        this.repository = repository;
    }

    /**
     * Cancelled picks and results without a data URI are ignored. Otherwise the data is exported
     * to that URI, and progress is dismissed before the outcome dialog appears.
     */
    private void onExportResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
            UiHelper.showProgress(context);
            CompletableLiveData.create(repository.exportData(intent.getData().toString()))
                    .observe(fragment, res -> {
                        UiHelper.dismissProgress();
                        if (!res.isSuccess()) {
                            showExportError(res.getError());
                        } else {
                            showExportSuccess();
                        }
                    });
        }
    }

    /**
     * Maps the failure type to a message: IOException means the folder is not writable,
     * JSONException means a wrong format, and anything else is unknown. These match codes -4 and
     * -2 from ArchiveRepository.exportData.
     */
    private void showExportError(Throwable res) {
        int messageRes;
        if (res instanceof IOException) {
            messageRes = R.string.folderIsNotWritable;
        } else if (res instanceof JSONException) {
            messageRes = R.string.wrongFileFormat;
        } else {
            messageRes = R.string.unknownErrorOccurred;
        }

        AlertDialogBuilder.showSimpleMessage(context, context.getString(R.string.error), context.getString(messageRes));

    }

    private void showExportSuccess() {
        AlertDialogBuilder.showSimpleMessage(
                context,
                context.getString(R.string.dataBackupTitle),
                context.getString(R.string.dataArchived)
        );
    }

    /**
     * The import is subscribed inside the dialog's click callback, so nothing is read until the
     * user answers.
     */
    private void confirmRestore(final String uri) {
        AlertDialogBuilder.showResourceDialog(context, R.string.restoreData, R.string.removeData, (dialog, which) -> {
            UiHelper.showProgress(context);
            CompletableLiveData.create(repository.importData(uri))
                    .observe(fragment, res -> {
                        UiHelper.dismissProgress();
                        if (!res.isSuccess()) {
                            showImportError(res.getError());
                        } else {
                            showImportSuccess();
                        }
                    });
        });
    }

    /**
     * Uses the same mapping as export, except that IOException means the file cannot be read and
     * OldVersionException (code -3) gets its own message.
     */
    private void showImportError(Throwable throwable) {
        int messageRes;
        if (throwable instanceof IOException) {
            messageRes = R.string.fileIsNotAccessible;
        } else if (throwable instanceof JSONException) {
            messageRes = R.string.wrongFileFormat;
        } else if (throwable instanceof ArchiveRepository.OldVersionException){
            messageRes = R.string.oldVersionFileFormat;
        } else {
            messageRes = R.string.unknownErrorOccurred;
        }

        AlertDialogBuilder.showSimpleMessage(context, context.getString(R.string.error), context.getString(messageRes));
    }

    private void showImportSuccess() {
        AlertDialogBuilder.showSimpleMessage(
                context,
                context.getString(R.string.dataRestoredTitle),
                context.getString(R.string.dataUnarchived)
        );
    }


    /**
     * The context is read from the fragment at this moment, so a fragment not yet attached gives a
     * null context.
     */
    public void attach(FragmentHost fragmentHostView, Fragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.filePicker = fragmentHostView;
    }

    public void startExport() {
        // Suggested file name in the form FinArchitect-yyyy-MM-dd_HH-mm.json.gz. Locale.US keeps
        // the formatted digits independent of the device locale.
        String title = "FinArchitect-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(new Date()) + ".json.gz";
        try {
            // The first lambda launches the picker with the request code that FragmentHost
            // supplies. The second lambda receives the activity result.
            filePicker.startForResult((f, requestCode) -> {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is accepted, so the picker does not filter the target.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TITLE, title);
                f.startActivityForResult(intent, requestCode);
            }, this::onExportResult);
        } catch (Exception e) {
            // Failures while launching the picker are shown to the user instead of being
            // propagated.
            ErrorReporter.showError(context, e);
        }
    }

    public void startImport() {

        try {
            filePicker.startForResult((f, requestCode) -> {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                f.startActivityForResult(intent, requestCode);
            }, (resultCode, intent) -> {
                if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                    confirmRestore(intent.getData().toString());
                }
            });
        } catch (Exception e) {
            ErrorReporter.showError(context, e);
        }
    }

}
