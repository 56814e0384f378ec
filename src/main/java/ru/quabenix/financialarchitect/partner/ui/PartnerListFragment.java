/*
 * Keeps a recycler list of partners in step with the partner service. onRestoreState observes the
 * partner stream with the fragment as lifecycle owner and replaces all adapter items on each
 * successful emission. It also observes the watch stream. The options menu offers a manual sync
 * with a progress indicator, and the context menu offers edit and delete for the selected item.
 */
package ru.quabenix.financialarchitect.partner.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import dagger.Lazy;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.PartnerListItemBinding;
import ru.quabenix.financialarchitect.view.FabController.FabOptions;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.partner.Partner;
import ru.quabenix.financialarchitect.partner.PartnerService;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableVoidResultLiveData;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.dialogs.ProFeaturePrompt;
import ru.quabenix.financialarchitect.ui.UiHelper;

/**
 * Lists partners. Without view-partner-list the list is not loaded, the sync banner is not added,
 * and reload() shows the pro-feature prompt.
 */
public class PartnerListFragment extends RecyclerFragment<Partner, PartnerListItemBinding> {
    /**
     * Lazy, so the service is built on first use; this field and the two below are filled by
     * PartnerListFragmentInjector.
     */
    Lazy<PartnerService> partnerServiceProvider;
    AccessControlService permissionChecker;
    /**
     * Used only in onPrepareAdapter to build the header banner.
     */
    SyncSettingsBanner.Factory listPresenterFactory;

    /**
     * Empty because the list takes no arguments.
     */
    public static Bundle newArguments() {
        return new Bundle();
    }

    /**
     * Acts on getSelectedItem(). Unlike the detail screen, no confirm callback is set on the
     * dialog here.
     */
    private void deletePartner() {
        if (!permissionChecker.hasPermission("delete-partner")) {
            return;
        }
        Partner selectedItem = getSelectedItem();
        new DeleteConfirm<Partner>(this, partnerServiceProvider.get(), selectedItem, Partner::getDisplayName).run();
    }

    private void syncPartners() {
        // Progress is dismissed before the result check, so it closes on both outcomes; a failure
        // goes to errorHandler with the current context.
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(partnerServiceProvider.get().requestSync()).observe(this,
                result -> {
                    UiHelper.dismissProgress();
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                    }
                });
    }

    @Override
    protected void bindViewHolder(ItemHolder<PartnerListItemBinding> holder, Partner item) {
        PartnerListItemBinding view = holder.getBinding();
        // The row shows getTitle(), not getName().
        view.name.setText(item.getTitle());
        Context ctx = getContext();
        // Without a context, as after detaching, the state text is left blank instead of failing.
        view.state.setText(ctx == null ? "" : PartnerStateLabels.stateLabel(ctx, item.getState()));
    }

    @Override
    protected PartnerListItemBinding createView(ViewGroup parent, int viewType) {
        return PartnerListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    public void reload() {
        super.reload();
        // Runs after super.reload(); the prompt appears every time reload() runs without the permission.
        if (!permissionChecker.hasPermission("view-partner-list")) {
            new ProFeaturePrompt(this).run();
        }
    }

    @Override
    protected void configureContextMenu(OptionsMenu menu) {
        MenuEntry entry = new MenuEntry(menu, "edit");
        entry.setTitleRes(R.string.edit);
        entry.setAction(this::onItemSelected);
        entry = new MenuEntry(menu, "deletePartner");
        entry.setTitleRes(R.string.delete);
        entry.setAction(this::deletePartner);
        // Only visibility depends on delete-partner; deletePartner checks again before it acts.
        entry.setVisible(permissionChecker.hasPermission("delete-partner"));
        super.configureContextMenu(menu);
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        // The sync entry is added whatever permissions are held.
        MenuEntry syncButton = new MenuEntry(menu, "sync");
        syncButton.setTitleRes(R.string.sync);
        syncButton.setIconRes(R.drawable.ic_sync_white_24px);
        syncButton.setAction(this::syncPartners);
        super.configureOptionsMenu(menu);
    }

    @Override
    protected void configureToolbar(FabOptions fabOptions) {
        // Without add-partner nothing is set on fabOptions, so the button keeps the settings it
        // already has.
        if (permissionChecker.hasPermission("add-partner")) {
            fabOptions.setVisible(true);
            fabOptions.setIconRes(R.drawable.ic_add_white_24px);
            // Reuses onItemSelected, which passes getSelectedItem() to Navigator.openPartnerForm.
            fabOptions.setAction(this::onItemSelected);
        }
    }

    @Override
    protected void onPrepareAdapter() {
        if (permissionChecker.hasPermission("view-partner-list")) {
            // The banner is built with the current context and shown before it is added as a list
            // header.
            SyncSettingsBanner header = listPresenterFactory.create(getContext());
            header.show();
            addHeader(header);
        }
    }

    @Override
    public void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        // Runs before the permission check, so the interaction starts even when the list is not
        // loaded.
        startInteraction(R.string.partnerList);
        if (!permissionChecker.hasPermission("view-partner-list")) {
            return;
        }
        ObservableResultLiveData.from(partnerServiceProvider.get().getPartners()).observe(this,
                result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }
                    // Each successful emission replaces the whole adapter content, so the list
                    // shows only the latest full result.
                    getAdapter().replaceItems(result.getValue());
                });
        // The result is ignored; observing only keeps the watch active.
        ObservableVoidResultLiveData.from(partnerServiceProvider.get().watchPartners())
                .observe(this, o -> {
                });
    }

    @Override
    protected void onItemSelected() {
        Navigator.openPartnerForm(this, getSelectedItem());
    }
}
