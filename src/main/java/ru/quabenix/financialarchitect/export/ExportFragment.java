/*
 * Shows the CSV export form and runs the export. The header action or Done on the end date calls
 * startExport, which validates the form, builds a suggested file name and opens the system
 * create-document dialog. A confirmed result passes the chosen location to exportToFile, which
 * hands type, date range, account filter and charset to ExportRepository and reports success or
 * error. The type and charset spinners are read by position through lists filled in onPrepare, and
 * repository must be set before createBinding runs.
 */
package ru.quabenix.financialarchitect.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.binding.ExportFormBinding;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ExportFragment extends BindingFragment<ExportFormBinding> {
    /**
     * Set through ExportFragmentInjector and needed by both createBinding and exportToFile.
     */
    ExportRepository repository;

    private final ErrorHandler errorReporter = new ErrorHandler();

    /**
     * Parallel to the type spinner: its selected position indexes this list, and null means all
     * types.
     */
    private final List<Byte> operationTypes = new ArrayList<>();
    /**
     * Parallel to the encoding spinner, indexed by its selected position.
     */
    private final List<String> charsets = new ArrayList<>();

    private void startExport() {
        // Nothing is opened or exported when any field fails validation.
        if(!getValidator().allValid())
            return;

        String fileName = buildFileName();

        launchCreateDocument(fileName);
    }

    private void onCreateDocumentResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK ends the flow without exporting.
        if(resultCode == Activity.RESULT_OK) {
            // A "file_path" extra takes priority; otherwise the document Uri string is used, which
            // TransactionCsvExporter writes as a Uri because it does not start with "/".
            String filePath = data.getStringExtra("file_path");
            // Если путь не передан, используется Uri из результата
            if(filePath == null)
                filePath = data.getData().toString();

            exportToFile(filePath);
        }
    }

    private void launchCreateDocument(String fileName) {
        // Диалог для указания файла для экспорта
        try {
            // The first lambda starts ACTION_CREATE_DOCUMENT with the suggested name as title;
            // onCreateDocumentResult receives the outcome.
            startForResult((fragment, requestCode) -> {
                        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_TITLE, fileName);
                        fragment.startActivityForResult(intent, requestCode);
                    }, this::onCreateDocumentResult);
        } catch(Exception e) {
            // A failure to start the dialog, such as no activity handling the intent, is shown to
            // the user instead of propagating.
            ErrorReporter.showError(getContext(), e);
        }
    }

    /** Create arguments bundle. */
    public static Bundle newArguments() {
        return new Bundle();
    }

    private void exportToFile(String filePath) {
            // Экспорт файла

        ExportFormBinding binding = getBinding();

        // Progress stays visible until the export result arrives; both outcomes dismiss it first.
        UiHelper.showProgress(getContext());

            Filter filter = new Filter();

            Record account = binding.account.getValue();
            // Without a chosen account the filter holds no ids, so no account condition is added
            // to the query.
            if(account != null) filter.addAccount(account);

        // The range comes from the two picker dates; the repository's completable does the query
        // and file write.
        CompletableLiveData.create(repository.export(filePath, selectedType(),
                            new DateRange(binding.startDate.getDate(), binding.endDate.getDate()), filter,
                            selectedCharset())).observe(this,
                    result -> {
                        UiHelper.dismissProgress();

                        if(!result.isSuccess()) {
                            errorReporter.handle(getContext(), result.getError());
                            return;
                        }

                Toast.makeText(getContext(), getString(R.string.export_success), Toast.LENGTH_LONG).show();
            });
    }

    /**
     * Example: expenses with account Cash gives "<expenses string> Cash <start>-<end>.csv"; all
     * types with no account gives " <start>-<end>.csv", starting with a space.
     */
    private String buildFileName() {
        ExportFormBinding binding = getBinding();
        String fileName = "";

            // Тип операции
        Byte operationType = selectedType();
        if(operationType != null) {
            // Null, meaning all types, adds no prefix.
            switch(operationType) {
                case 0:
                    fileName += getString(R.string.incomes);
                    break;
                case 1:
                    fileName += getString(R.string.expenses);
                    break;
                case 2:
                    fileName += getString(R.string.transfers);
                    break;
            }
        }

            // Выбранный счёт
            fileName += " " + (binding.account.isValueEmpty() ? ""
                    : binding.account.getValue().getTitle() + " ");

            // Даты
            fileName += DateUtils.formatDate(binding.startDate.getDate());
            fileName += "-";
            fileName += DateUtils.formatDate(binding.endDate.getDate());

            // Расширение файла
            fileName += ".csv";

        return fileName;
    }

    /** Get selected charset. */
    private String selectedCharset() {
        // Position 0 gives windows-1251, 1 windows-1252 and 2 UTF-8.
        return charsets.get(getBinding().encoding.getSelectedItemPosition());
    }

    /** Get selected operation type. */
    private Byte selectedType() {
        // Position 0 gives null (all types); positions 1 to 3 give 1, 0 and 2.
        return operationTypes.get(getBinding().type.getSelectedItemPosition());
    }

    @Override
    protected void configureHeader(FabController.FabOptions fabOptions) {
        fabOptions.setAction(this::startExport);
        fabOptions.setVisible(true);
        fabOptions.setIconRes(R.drawable.description_black_48dp);
    }

    @Override
    public void onPrepare(Bundle savedState) {
        super.onPrepare(savedState);

            // Операции
            operationTypes.add(null);
            // The order null, 1, 0, 2 must match the spinner entries, because selectedType reads
            // by position.
            operationTypes.add((byte) 1);
            operationTypes.add((byte) 0);
            operationTypes.add((byte) 2);

            // Кодировки
            charsets.add("windows-1251");
            charsets.add("windows-1252");
            charsets.add("UTF-8");

        startInteraction(R.string.exportToCsv);
    }

    @Override
    protected ExportFormBinding createBinding() {
        final ExportFormBinding binding = ExportFormBinding.inflate(getLayoutInflater());

        binding.startDate.setDate(null);
        binding.endDate.setDate(null);

            binding.endDate.setOnEditorActionListener((__, actionId, ___) -> {
                // Returning false leaves other editor actions to default handling; only Done
                // starts the export.
                if(actionId != EditorInfo.IME_ACTION_DONE)
                    return false;

                startExport();
                return true;
            });

            // Account options arrive asynchronously; until then the account field has none, and a
            // load failure goes to handleError.
            ObservableResultLiveData.from(repository.loadSelectableData())
                    .observe(this, result -> {
            if(!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

                binding.account.setOptions(result.getValue());
            });

        return binding;
    }
}
