/*
 * Assigns the three package-private dependency fields of PartnerListFragment: the permission
 * checker, the lazily created partner service and the banner factory. They must be set before the
 * menu, toolbar, adapter or restore callbacks run, since each reads them without a null check.
 */
package ru.quabenix.financialarchitect.partner.ui;

import dagger.Lazy;

import ru.quabenix.financialarchitect.partner.PartnerService;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;

public final class PartnerListFragmentInjector {

    public static void injectPermissionChecker(
            PartnerListFragment instance, AccessControlService permissionChecker) {
        instance.permissionChecker = permissionChecker;
    }

    public static void injectPartnerService(
            PartnerListFragment instance, Lazy<PartnerService> partnerServiceProvider) {
        instance.partnerServiceProvider = partnerServiceProvider;
    }

    public static void injectListPresenterFactory(
            PartnerListFragment instance, SyncSettingsBanner.Factory listPresenterFactory) {
        instance.listPresenterFactory = listPresenterFactory;
    }
}
