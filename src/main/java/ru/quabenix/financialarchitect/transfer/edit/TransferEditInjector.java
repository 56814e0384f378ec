/*
 * Gives outside code a way to set TransferEditFragment's package-private repository before the
 * fragment uses it.
 */
package ru.quabenix.financialarchitect.transfer.edit;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;

public final class TransferEditInjector {
    public static void injectRepository(TransferEditFragment fragment, TransferService repository) {
        fragment.repository = repository;
    }
}
