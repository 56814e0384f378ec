package ru.quabenix.financialarchitect.ui.transfers;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;

/**
 * Sets the transfer service on a {@link TransferListFragment}.
 */
public final class TransferListBinder {
  /**
   * Must run before the menus are built or a transfer is deleted. Both use this service.
   */
  public static void setSource(TransferListFragment o, TransferService s) {
    o.transferSource = s;
  }
}
