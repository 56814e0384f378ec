/*
 * Shows one partner in a form for creating or editing it. onPrepare starts with an empty Partner.
 * When the arguments carry a nonzero id, it loads that partner, fills the form, locks the email
 * field and refreshes the delete entry. Saving validates the form, writes the email only for a new
 * partner, writes the trimmed name, then calls the service. Server errors about the email are
 * shown on the email field through the handlers registered with the error handler.
 */
package ru.quabenix.financialarchitect.partner.ui;

import android.content.Context;
import android.os.Bundle;

import com.google.android.material.textfield.TextInputLayout;

import dagger.Lazy;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.PartnerFormBinding;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.partner.Partner;
import ru.quabenix.financialarchitect.partner.PartnerService;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class PartnerDetailFragment extends BindingFragment<PartnerFormBinding> {
    /**
     * Lazy, so the service is created on the first get(); both this field and the permission
     * checker are set by PartnerDetailFragmentInjector.
     */
    Lazy<PartnerService> partnerServiceProvider;
    AccessControlService permissionChecker;
    /**
     * Set to an empty Partner in onPrepare and replaced by the loaded one; its isNew() decides
     * between the create and edit paths.
     */
    private Partner partner;
    /**
     * Kept so loadPartner can update the delete entry's visibility after the menu is built; it is
     * null until configureOptionsMenu runs.
     */
    private MenuEntry actionMenu;

    /**
     * A null partner stores id 0, which onPrepare treats as a new partner, so nothing is loaded.
     */
    public static Bundle newArguments(Partner partner) {
        Bundle arguments = new Bundle();
        arguments.putLong("id", partner == null ? 0 : partner.getId());
        return arguments;
    }

    /**
     * Calls partner.isNew(), so partner must already be set, as onPrepare does.
     */
    private boolean canDeletePartner() {
        return permissionChecker.hasPermission("delete-partner")
                && !partner.isNew();
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu menu) {
        actionMenu = new MenuEntry(menu, "delete");
        actionMenu.setTitleRes(R.string.delete);
        actionMenu.setIconRes(R.drawable.ic_delete_white_24px);
        actionMenu.setAction(this::deletePartner);
        // Visibility reflects the partner at menu build time; if the load finishes later,
        // loadPartner updates it.
        actionMenu.setVisible(canDeletePartner());
        MenuEntry entry = new MenuEntry(menu, "save");
        entry.setTitleRes(R.string.save);
        entry.setIconRes(R.drawable.ic_save_white_24px);
        entry.setAction(this::savePartner);
        super.configureOptionsMenu(menu);
    }

    @Override
    protected PartnerFormBinding createBinding() {
        PartnerFormBinding view = PartnerFormBinding.inflate(getLayoutInflater());
        view.name.setOnEditorActionListener((v, actionId, event) -> {
            // 6 is EditorInfo.IME_ACTION_DONE, so pressing Done in the name field saves the form;
            // returning true consumes the event.
            if (actionId == 6) {
                savePartner();
                return true;
            }
            return false;
        });
        return view;
    }

    @Override
    protected void configureErrorHandler(ErrorHandler errorHandler) {
        // Each handler shows its message on the email layout and returns true; the not-found and
        // validation messages include the email text as currently typed.
        errorHandler.register(PartnerService.BadRequestException.class, exception -> {
            TextInputLayout layout = getBinding().emailLayout;
            layout.setError(getString(R.string.email_is_invalid));
            layout.setErrorEnabled(true);
            return true;
        });
        errorHandler.register(PartnerService.NotFoundException.class,
                exception -> {
                    TextInputLayout layout = getBinding().emailLayout;
                    layout.setError(getString(R.string.user_not_found, getBinding().email.getTextString()));
                    layout.setErrorEnabled(true);
                    return true;
                });
        errorHandler.register(PartnerService.ValidationException.class,
                exception -> {
                    TextInputLayout layout = getBinding().emailLayout;
                    layout.setError(getString(R.string.userCanNotBePartner, getBinding().email.getTextString()));
                    layout.setErrorEnabled(true);
                    return true;
                });
    }

    private void deletePartner() {
        // Permission is checked when the action runs, not only through menu visibility.
        if (!permissionChecker.hasPermission("delete-partner")) {
            return;
        }
        DialogAction action = new DeleteConfirm<Partner>(this, partnerServiceProvider.get(), partner, Partner::getDisplayName);
        // The callback is set before run(), so it is in place when the dialog starts.
        action.setOnConfirm(() -> reloadInteractions());
        action.run();
    }

    private void savePartner() {
        // Stops before any field of the partner is touched when any input fails validation.
        if (!getValidator().allValid()) {
            return;
        }
        PartnerFormBinding view = getBinding();
        // The login is written only for a new partner, and only with add-partner; without it a new
        // partner is not saved. For an existing partner the disabled email field is not read back.
        if (partner.isNew()) {
            if (permissionChecker.hasPermission("add-partner")) {
                partner.setLogin(view.email.getTextString());
            } else {
                return;
            }
        }
        // The name is trimmed, e.g. "  North " is saved as "North".
        partner.setName(view.name.getText().toString().trim());
        // The progress indicator is dismissed in the observer before the result is checked, so it
        // closes on both success and failure.
        UiHelper.showProgress(getContext());
        CompletableLiveData.create(partnerServiceProvider.get().savePartner(partner)).observe(this, result -> {
            UiHelper.dismissProgress();
            if (result.isSuccess()) {
                reloadInteractions();
            } else {
                handleError(result.getError());
            }
        });
    }

    @Override
    public void onPrepare(Bundle state) {
        super.onPrepare(state);
        startInteraction(R.string.partner);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key both give 0, because Bundle.getLong returns 0 for an
        // absent key; 0 means a new partner.
        long id = arguments == null ? 0 : arguments.getLong("id");
        AndroidUtils.sendScreenName(this, "Partner Screen");
        partner = new Partner();
        if (id != 0) {
            loadPartner(id);
        }
    }

    private void loadPartner(long id) {
        SingleResultLiveData.create(partnerServiceProvider.get().getPartner(id)).observe(this,
                result -> {
                    // Context can be null if the fragment is detached when the result arrives; the
                    // state text is then left empty instead of failing.
                    Context ctx = getContext();
                    if (!result.isSuccess()) {
                        handleError(result.getError());
                        return;
                    }
                    partner = result.getValue();
                    PartnerFormBinding view = getBinding();
                    view.email.setText(partner.getLogin());
                    // The email is the login and cannot be edited once the partner exists.
                    view.email.setEnabled(false);
                    view.name.setText(partner.getName());
                    view.state.setText(ctx == null ? "" : PartnerStateLabels.stateLabel(ctx, partner.getState()));
                    // If the menu is not built yet, configureOptionsMenu later reads the loaded
                    // partner itself.
                    if (actionMenu != null) {
                        actionMenu.setVisible(canDeletePartner());
                    }
                });
    }
}
