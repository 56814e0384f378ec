/*
 * Settings screen that binds three sync trigger switches and an overlap spinner to the
 * SyncRequestHandler from the injected SyncService. reload reads each current value into its
 * control, then attaches a listener that writes changes back as a Completable. applySettingChange
 * hands that Completable to CompletableLiveData and shows an error only if the result fails. The
 * presenter field must be set through SyncSettingsFragmentBinder before reload runs.
 */
package ru.quabenix.financialarchitect.sync.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.SyncSettingsBinding;
import ru.quabenix.financialarchitect.sync2.SyncRequestHandler;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.util.ErrorReporter;

public class SyncSettingsFragment extends BindingFragment<SyncSettingsBinding> {
    public static Bundle createArguments() {
        return new Bundle();
    }

    SyncService presenter;

    private List<Long> overlapValues;
    /**
     * Parsed once from the sync_overlap_value array and cached; each entry must parse as a long,
     * or Long.valueOf throws. The code treats a spinner position as an index into this list.
     */
    private List<Long> getOverlapValues() {
        if(overlapValues == null) {
            overlapValues = new ArrayList<>();
            for(String val : getResources().getStringArray(R.array.sync_overlap_value)) {
                overlapValues.add(Long.valueOf(val));
            }
        }
        return overlapValues;
    }

    private void applySettingChange(Completable action) {
        CompletableLiveData
            .create(action)
            .observe(this, result -> {
                if(!result.isSuccess()) {
                    ErrorReporter.showError(getActivity(), result.getError());
                }
            });
    }

    @Override
    public void reload() {
        super.reload();
        SyncSettingsBinding view = getBinding();
        SyncRequestHandler syncRequestHandler = presenter.getSyncRequestHandler();
        // The checked state is set before this reload's listener is attached, so restoring it does
        // not call the setter through that listener.
        view.syncOnStart.setChecked(syncRequestHandler.isSyncOnStart());
        view.syncOnStart.setOnCheckedChangeListener((button, checked) -> {
            applySettingChange(syncRequestHandler.setSyncOnStart(checked));
        });
        view.syncOnResume.setChecked(syncRequestHandler.isSyncOnResume());
        view.syncOnResume.setOnCheckedChangeListener((button, checked) -> {
            applySettingChange(syncRequestHandler.setSyncOnResume(checked));
        });
        view.syncOnDataChanges.setChecked(syncRequestHandler.isSyncOnDataChange());
        view.syncOnDataChanges.setOnCheckedChangeListener((button, checked) -> {
            applySettingChange(syncRequestHandler.setSyncOnDataChange(checked));
        });

        // A stored overlap that is not in the list falls back to the first entry rather than
        // leaving the spinner unset.
        int selectedIndex = getOverlapValues().indexOf(syncRequestHandler.getSyncOverlap());
        if(selectedIndex < 0) {
            selectedIndex = 0;
        }
        view.syncOverlap.setSelection(selectedIndex);
        view.syncOverlap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the parsed list, which would make get throw, are mapped to the
                // first value.
                if(position >= getOverlapValues().size()) {
                    position = 0;
                }
                applySettingChange(syncRequestHandler.setSyncOverlap(getOverlapValues().get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onPrepare(Bundle state) {
        super.onPrepare(state);
        startInteraction(R.string.sync_settings);
    }

    @Override
    protected SyncSettingsBinding createBinding() {
        return SyncSettingsBinding.inflate(getLayoutInflater());
    }
}
