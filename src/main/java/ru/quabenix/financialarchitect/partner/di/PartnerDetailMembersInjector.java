/*
 * Dagger Android injector for PartnerDetailFragment; its nested Factory creates one injector per
 * fragment instance.
 */
package ru.quabenix.financialarchitect.partner.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.partner.ui.PartnerDetailFragment;

public interface PartnerDetailMembersInjector extends AndroidInjector<PartnerDetailFragment> {
    interface Factory extends AndroidInjector.Factory<PartnerDetailFragment> {
    }
}
