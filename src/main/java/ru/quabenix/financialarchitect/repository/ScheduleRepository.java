package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.transfer.edit.TransferEditFragment;

/**
 * Binds f.b.b to TransferEditFragment; Listener below uses the same type.
 */
public interface ScheduleRepository extends f.b.b<TransferEditFragment>{
    interface Listener extends f.b.b.a<TransferEditFragment>{
    }
}
