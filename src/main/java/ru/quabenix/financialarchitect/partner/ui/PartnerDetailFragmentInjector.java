/*
 * Sets the two package-private dependency fields of PartnerDetailFragment directly. Both must be
 * set before onPrepare or the menu setup, which use them without null checks.
 */
package ru.quabenix.financialarchitect.partner.ui;

import dagger.Lazy;

import ru.quabenix.financialarchitect.partner.PartnerService;
import ru.quabenix.financialarchitect.services.AccessControlService;

public final class PartnerDetailFragmentInjector {

  public static void injectPermissionChecker(
      PartnerDetailFragment instance, AccessControlService permissionChecker) {
    instance.permissionChecker = permissionChecker;
  }

  public static void injectPartnerService(
      PartnerDetailFragment instance, Lazy<PartnerService> partnerServiceProvider) {
    instance.partnerServiceProvider = partnerServiceProvider;
  }
}
