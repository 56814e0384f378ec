/*
 * List screen of the app's extra features, where each row is a SettingsItem with a title, an icon
 * and an action. reload rebuilds the whole list from buildItems and hands it to the adapter. Each
 * row is bound with its icon and a click listener that runs the item's action. Navigation rows go
 * through Navigator, backup and restore delegate to the injected DataBackupController, and the
 * remaining rows open a help page, the support dialog, or the app's store listing. onRestoreState
 * sets the title, removes dividers and attaches the controller, so actions must be injected before
 * that runs.
 */
package ru.quabenix.financialarchitect.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.MoreFeaturesListItemBinding;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.core.features.backup.DataBackupController;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.util.Dialogs;

public class MoreFunctionsFragment
        extends RecyclerFragment<SettingsItem, MoreFeaturesListItemBinding> {

    /**
     * Package-private so MoreFunctionsInjector can set it; buildItems binds its methods through
     * method references, which fail on a null receiver, so it must be set before reload.
     */
    DataBackupController actions;

    public static Bundle newArguments() {
        return new Bundle();
    }

    private List<SettingsItem> buildItems() {
        List<SettingsItem> val = new ArrayList<>();
        // The order of adds is the on-screen order; reading titles from resources needs an
        // attached fragment.
        val.add(new SettingsItem(getResources().getString(R.string.currencies), () -> {
            Navigator.openCurrencyList(MoreFunctionsFragment.this);
        }, R.drawable.ic_euro_symbol_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.incomeCategories), () -> {
            Navigator.openIncomeCategoryList(MoreFunctionsFragment.this);
        }, R.drawable.ic_add_box_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.expenseCategories), () -> {
            Navigator.openExpenseCategoryList(MoreFunctionsFragment.this);
        }, R.drawable.ic_indeterminate_check_box_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.exportToCsv), () -> {
            Navigator.openExport(MoreFunctionsFragment.this);
        }, R.drawable.description_black_48dp));
        // Method references capture the controller held at build time, so reassigning the field
        // affects only lists built later.
        val.add(new SettingsItem(getResources().getString(R.string.backupData), actions::startExport,
                R.drawable.ic_archive_white_24px));
        val.add(new SettingsItem(getResources().getString(R.string.restoreData), actions::startImport,
                R.drawable.ic_unarchive_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.reminderTitle), () -> {
            Navigator.openReminder(MoreFunctionsFragment.this);
        }, R.drawable.ic_notifications_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.manuals), () -> {
            // Opens the manual page through whichever app handles ACTION_VIEW for that URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/instructions/")));
        }, R.drawable.ic_help_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.support),
                () -> Dialogs.showSupportDialog(MoreFunctionsFragment.this, "", ""),
                R.drawable.ic_email_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.settings),
                () -> Navigator.openSettings(MoreFunctionsFragment.this),
                R.drawable.settings_white_24dp));
        // The title is the appVersion string, a space, and the version from DeviceInfo; tapping
        // the row opens the store page.
        val.add(new SettingsItem(getResources().getString(R.string.appVersion) + " "
                + DeviceInfo.getInstance(getContext()).getVersion(),  MoreFunctionsFragment.this::openStore,
                R.drawable.ic_info_outline_black_24px));
        val.add(new SettingsItem(getResources().getString(R.string.authors), () -> {
            Navigator.openAuthors(MoreFunctionsFragment.this);
        }, R.drawable.ic_copyright_black_24px));
        return val;
    }

    private void openStore() {
        // The market URI targets an installed store app; the flags open it as a separate task that
        // keeps no history entry.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent openGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
        openGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(openGooglePlay);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getContext().getPackageName())));
        }
    }

    @Override
    protected MoreFeaturesListItemBinding createView(ViewGroup parent, int viewType) {
        return MoreFeaturesListItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    protected void bindViewHolder(ItemHolder<MoreFeaturesListItemBinding> holder, SettingsItem model) {
        MoreFeaturesListItemBinding view = holder.getBinding();
        Context context = getContext();
        view.title.setText(model.getTitle());
        int iconRes = model.getIconRes();
        // An icon of 0, or no context, skips the icon update for this row.
        if (iconRes != 0 && (context != null)) {
            view.icon.setImageDrawable(UiHelper.getDrawable(context, iconRes));
        }
        // The listener is set on every bind so that a recycled row runs its current item's action.
        view.getRoot().setOnClickListener(v -> model.runAction());
    }

    @Override
    public void reload() {
        super.reload();
        // The adapter's items are replaced wholesale on every reload.
        getAdapter().replaceItems(buildItems());
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        startInteraction(R.string.more_functions);
        setDivider(null);
        // Attaches the controller on each state restore, so it must already have been injected by
        // then.
        actions.attach(this, this);
    }
}
