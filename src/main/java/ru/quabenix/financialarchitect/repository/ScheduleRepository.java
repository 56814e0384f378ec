package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.transfer.edit.TransferEditFragment;

/**
 * Binds AndroidInjector to TransferEditFragment; Listener below uses the same type.
 */
public interface ScheduleRepository extends dagger.android.AndroidInjector<TransferEditFragment>{
    interface Listener extends dagger.android.AndroidInjector.Factory<TransferEditFragment>{
    }
}
