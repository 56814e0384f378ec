/*
 * Static helpers used by screens: menu items with tinted icons, action bar setup and titles,
 * cyclic chart colours and drawable loading. Navigation either selects a MainActivity menu item
 * directly or leaves the target screen and tab in PreferenceStore and finishes the current
 * activity. The floating action button is shown or hidden through the activity's FabController.
 * Only one progress dialog is tracked in shared static state. showProgress replaces it and
 * dismissProgress clears it. Toasts and error reporting are also handled here.
 */
package ru.quabenix.financialarchitect.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class UiHelper {

    /**
     * Only one dialog is tracked; showProgress closes the previous one before it stores a new one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Resolves the title resource, then delegates to addMenuItemWithIcon.
     */
    public static MenuItem addMenuItem(Context context, Menu menu, int id, int order, int nameId, int iconId, boolean accent) {
        return addMenuItemWithIcon(context, menu, id, order, context.getString(nameId), iconId, accent);
    }

    /**
     * Items are always shown as actions; an iconId of 0 adds the item without an icon.
     */
    public static MenuItem addMenuItemWithIcon(Context context, Menu menu, int id, int order, String title, int iconId, boolean accent) {
        MenuItem item = menu.add(Menu.NONE, id, order, title);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (iconId != 0) {
            // mutate() gives this item its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            Drawable drawable = getDrawable(context, iconId).mutate();
            // The accent flag picks the accentColor attribute, otherwise lightPrimaryColor,
            // applied with SRC_ATOP.
            drawable.setColorFilter(LocaleContextWrapper.resolveColor(context, accent && drawable != null ? R.attr.accentColor : R.attr.lightPrimaryColor), PorterDuff.Mode.SRC_ATOP);
            item.setIcon(drawable);
        }
        return item;
    }

    /**
     * When no support action bar exists yet, it installs the layout's R.id.toolbar and enables
     * home-as-up; an existing bar is returned without changing these flags.
     */
    public static ActionBar ensureActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            activity.setSupportActionBar((Toolbar)activity.findViewById(R.id.toolbar));
            actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        return actionBar;
    }

    /**
     * Cycles through the colour strings until requiredSize entries exist. Example: three colours
     * and requiredSize 5 use indices 0, 1, 2, 0, 1. requiredSize 0 yields an empty list.
     */
    public static List<Integer> getChartColors(Context context, int requiredSize, int colorsId) {
        int i = 0;
        List<Integer> colors = new ArrayList<>();
        String[] array = LocaleContextWrapper.resolveStringArray(context, colorsId);
        while (colors.size() < requiredSize) {
            if (i >= array.length) {
                i = 0;
            }
            int color = com.github.mikephil.charting.utils.ColorTemplate.rgb(array[i]);
            colors.add(color);
            i += 1;
        }
        return colors.subList(0, requiredSize);
    }

    public static Drawable getDrawable(Context context, int id) {
        // On API 19 and below vector resources are loaded through VectorDrawableCompat; newer
        // versions use ContextCompat.
        if (Build.VERSION.SDK_INT <= 19) {
            return VectorDrawableCompat.create(context.getResources(), id, null);
        } else {
            return ContextCompat.getDrawable(context, id);
        }
    }

    /**
     * Returns false only for a null activity. Outside MainActivity, the screen id is saved under
     * goToScreenId and the activity finishes; in MainActivity the menu item is selected at once.
     */
    public static boolean navigateToScreen(Activity activity, int screenId) {
        if (activity == null) return false;
        if (!(activity instanceof MainActivity)) {
            PreferenceStore prefStore = PreferenceStore.getInstance(activity);
            prefStore.putInt2("goToScreenId", screenId);
            prefStore.commit();
            activity.finish();
        } else {
            ((MainActivity)activity).selectMenuItem(screenId);
        }
        return true;
    }

    public static boolean navigateToTab(Activity mainActivity, int screenId, Integer tabInd) {
        // goToTabInd is written only after navigateToScreen succeeds. In the MainActivity case,
        // selectMenuItem has already run by then.
        if (!UiHelper.navigateToScreen(mainActivity, screenId)) {
            return false;
        }
        // The tab index is saved under goToTabInd in both navigation cases.
        PreferenceStore prefStore = PreferenceStore.getInstance(mainActivity);
        prefStore.putInt2("goToTabInd", tabInd);
        prefStore.commit();
        return true;
    }

    /**
     * A detached fragment has no activity, so both fragment variants then return false.
     */
    public static boolean navigateFragmentToScreen(Fragment fragment, int screenId) {
        return navigateToScreen(fragment.getActivity(), screenId);
    }

    public static boolean navigateFragmentToTab(Fragment fragment, int screenId, Integer tabInd) {
        return navigateToTab(fragment.getActivity(), screenId, tabInd);
    }

    /**
     * Binds options with the button hidden; it does nothing when the activity is not a
     * BaseActivity or has no FabController.
     */
    public static void updateToolbarState(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        FabController fabHelper = ((BaseActivity) activity).getFloatingActionHelper();
        if (fabHelper == null) {
            return;
        }
        FabController.FabOptions fabOptions = new FabController.FabOptions();
        fabOptions.setVisible(false);
        fabHelper.bind(fragment, fabOptions);
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            // Cleared even when dismiss threw, so isProgressShowing then reports false and the
            // next showProgress starts fresh.
            progressDialog = null;
        }
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Does nothing for a null or detached fragment; the activity must be an AppCompatActivity for
     * the cast.
     */
    public static void setFragmentTitleRes(Fragment fragment, int titleRes) {
        if (fragment == null || fragment.getActivity() == null) return;
        ActionBar supportActionBar = ensureActionBar((AppCompatActivity) fragment.getActivity());
        supportActionBar.setTitle(titleRes);
    }

    public static void setFragmentTitle(Fragment fragment, String title) {
        if (fragment == null || fragment.getActivity() == null) return;
        ActionBar supportActionBar = ensureActionBar((AppCompatActivity) fragment.getActivity());
        supportActionBar.setTitle(title);
    }

    public static void showToastRes(Context context, int messageResId) {
        showToast(context, context.getString(messageResId));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same guards as updateToolbarState, but binds a visible button that has the given icon and
     * action.
     */
    public static void showFabAction(Fragment fragment, int iconId, ThrowingRunnable action) {
        Activity activity = fragment.getActivity();
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        FabController fabHelper = ((BaseActivity) activity).getFloatingActionHelper();
        if (fabHelper == null) {
            return;
        }
        FabController.FabOptions fabOptions = new FabController.FabOptions();
        fabOptions.setVisible(true);
        fabOptions.setIconRes(iconId);
        fabOptions.setAction(action);
        fabHelper.bind(fragment, fabOptions);
    }

    public static void showProgress(Context context) {
        dismissProgress();
        // The final true makes the dialog indeterminate.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.loading), context.getString(R.string.pleaseWait), true);
    }

    /**
     * OS release and SDK level are added to the error and logged as an exception, while the user
     * sees only a generic toast.
     */
    public static void reportError(Context context, String error) {
        String message = "Details:\nOS Version = " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")\n" + error;
        AppLogger.logException(new Exception(message));
        showToastRes(context, R.string.unknownErrorOccurred);
    }
}
