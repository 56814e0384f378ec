/*
 * Dagger Android injector for PartnerListFragment; its nested Factory creates one injector per
 * fragment instance.
 */
package ru.quabenix.financialarchitect.partner.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.partner.ui.PartnerListFragment;

public interface PartnerListMembersInjector extends AndroidInjector<PartnerListFragment> {
    interface Factory extends AndroidInjector.Factory<PartnerListFragment> {
    }
}
