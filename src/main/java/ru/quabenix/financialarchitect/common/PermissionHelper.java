/*
 * Coordinates runtime permission requests for a fragment, from a list of PermissionRequest entries
 * that each carry a permission name, an optional explanation and optional detail text.
 * checkAndRequest is called first. It requests the missing permissions still marked pending and
 * reports the others as denied. The fragment must forward its onRequestPermissionsResult here.
 * That method splits denials into ones the system still lets the app explain, which get a
 * rationale dialog and a repeat request, and permanent ones, which get a dialog leading to the app
 * settings. When a rationale view is set, explanations appear as the ListFragment's empty view
 * instead.
 */
package ru.quabenix.financialarchitect.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.functional.Callback;

public class PermissionHelper {
    private Context context;
    private Fragment fragment;
    private List<PermissionRequest> permissions = new ArrayList<>();
    private int requestCode;
    private Callback<Boolean> callback = null;
    /**
     * Limits the rationale dialog to once per checkAndRequest round; checkAndRequest resets it.
     */
    private boolean rationaleShown = false;
    private TextView rationaleView = null;
    /**
     * Adapter restored when the rationale view is hidden again, because showRationale detaches the
     * list adapter.
     */
    private ListAdapter listAdapter = null;

    public PermissionHelper(Fragment fragment, int requestCode, PermissionRequest... permissions) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.requestCode = requestCode;
        Collections.addAll(this.permissions, permissions);
    }

    /**
     * Skips requests without a message and separates the rest with a blank line; messages A, none,
     * B give "A\n\nB".
     */
    private String joinMessages(List<PermissionRequest> requests) {
        StringBuilder result = new StringBuilder();
        for (PermissionRequest request : requests) {
            if (request.message == null) continue;
            if (result.length() > 0) result.append("\n\n");
            result.append(request.message);
        }
        return result.toString();
    }

    /**
     * Puts each request's message and detail on separate lines and separates requests with a blank
     * line. For example (M1, D1) followed by (M2, no detail) traces to "M1\nD1" and then
     * "M1\nD1\n\nM2".
     */
    private String joinDetails(List<PermissionRequest> requests) {
        StringBuilder result = new StringBuilder();
        for (PermissionRequest request : requests) {
            if (request.message == null && request.detail == null) continue;
            if (result.length() > 0) result.append("\n");
            if (request.message != null) {
                if (result.length() > 0) result.append("\n");
                result.append(request.message);
            }
            if (request.detail != null) {
                if (result.length() > 0) result.append("\n");
                result.append(request.detail);
            }
        }
        return result.toString();
    }

    private boolean hasRationaleView() {
        return this.rationaleView != null;
    }

    private void hideRationale() {
        if (this.rationaleView != null && fragment instanceof ListFragment) {
            this.rationaleView.setVisibility(View.GONE);
            this.rationaleView.setText("");
            ((ListFragment) fragment).getListView().setEmptyView(null);
            ((ListFragment) fragment).setListAdapter(this.listAdapter);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        int res = ContextCompat.checkSelfPermission(context, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Clearing the adapter leaves the list empty, so the rationale view set as its empty view is
     * what gets displayed.
     */
    private void showRationale(String rationale) {
        if (this.rationaleView != null && fragment instanceof ListFragment) {
            this.rationaleView.setVisibility(View.VISIBLE);
            this.rationaleView.setText(rationale);
            ((ListFragment) fragment).getListView().setEmptyView(this.rationaleView);
            ((ListFragment) fragment).setListAdapter(null);
        }
    }

    private void showRationaleDialog(List<PermissionRequest> requests) {
        String message = joinMessages(requests);
        // Requests without a message produce an empty text, and then no dialog and no repeat
        // request.
        if (message.isEmpty()) return;

        final List<String> permissionNeeded = new ArrayList<>();
        for (PermissionRequest request : requests) {
            permissionNeeded.add(request.name);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.titleRes(R.string.permissions_rationaleTitle);
        builder.message(message);
        builder.positiveButtonRes(android.R.string.ok, null);
        // The repeat request runs on dismiss, so both pressing OK and backing out of the dialog
        // ask the system again.
        builder.onDismiss(dialogInterface ->
                fragment.requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]), requestCode));
        builder.create().show();
    }

    private void showSettingsDialog(String message) {
        if (message.isEmpty()) return;

        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.titleRes(R.string.permissions_rationaleTitle);
        builder.message(message);
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.positiveButtonRes(R.string.set_up, (dialog, which) -> openAppSettings(fragment.getContext()));
        builder.create().show();
    }

    private static void openAppSettings(Context context) {
        // A fragment that is no longer attached has a null context, so the settings screen is not
        // opened.
        if (context == null) return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because the context may not be an activity; the other two flags keep
        // the settings screen out of the back stack and recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.requestCode != requestCode) {
            return;
        }
        // An empty result, as from an interrupted request, counts as not granted but lists
        // nothing, so no dialog or rationale follows.
        boolean result = grantResults.length > 0;
        List<String> permissionsList = Arrays.asList(permissions);
        List<PermissionRequest> inRationale = new ArrayList<>();
        List<PermissionRequest> inDenied = new ArrayList<>();
        for (PermissionRequest request : this.permissions) {
            // The platform passes permissions and grantResults as parallel arrays, so the same
            // index gives this permission's result; names not in this result are ignored.
            int idx = permissionsList.indexOf(request.name);
            if (idx == -1) continue;
            if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                result = false;
                if (fragment.shouldShowRequestPermissionRationale(request.name)) {
                    // Marking the request pending again makes the next checkAndRequest ask the
                    // system instead of pointing to settings.
                    request.pending = true;
                    inRationale.add(request);
                } else {
                    inDenied.add(request);
                }
            }
        }
        if (result) {
            hideRationale();
            if (callback != null) callback.accept(true);
            return;
        }
        // Permanently denied permissions can only be enabled in system settings. The dialog
        // appears only when no rationale view is available to show the same text.
        if (!hasRationaleView() && inDenied.size() > 0) {
            showSettingsDialog(joinDetails(inDenied));
        }
        if (inRationale.size() > 0 && !rationaleShown) {
            rationaleShown = true;
            showRationaleDialog(inRationale);
        }
        // Both kinds of denial are listed together in the rationale view.
        inRationale.addAll(inDenied);
        if (inRationale.size() > 0) {
            showRationale(joinDetails(inRationale));
        }
    }

    public boolean checkAndRequest() {
        // Starts a new round, so the rationale dialog may appear once more.
        rationaleShown = false;
        List<PermissionRequest> inDenied = new ArrayList<>();
        List<PermissionRequest> inRationale = new ArrayList<>();
        List<String> toRequesting = new ArrayList<>();

        for (PermissionRequest request : permissions) {
            if (!hasPermission(context, request.name)) {
                // Requests start as pending, so the first check asks for every missing permission.
                // After that a permission is only asked for again if the last result marked it as
                // explainable.
                if (request.pending) {
                    inRationale.add(request);
                    toRequesting.add(request.name);
                    request.pending = false;
                } else {
                    inDenied.add(request);
                }
            }
        }
        if (toRequesting.size() > 0) {
            String[] permissions = toRequesting.toArray(new String[toRequesting.size()]);
            fragment.requestPermissions(permissions, requestCode);
            showRationale(joinDetails(inRationale));
            return false;
        } else if (inDenied.size() > 0) {
            String detail = joinDetails(inDenied);
            if (hasRationaleView()) {
                showRationale(detail);
            } else {
                showSettingsDialog(detail);
            }
            return false;
        }
        hideRationale();
        // Reports false when everything was already granted at check time; a grant that comes back
        // through onRequestPermissionsResult reports true.
        if (callback != null) callback.accept(false);
        return true;
    }

    public void setCallback(final Callback<Boolean> callback) {
        this.callback = callback;
    }

    public static class PermissionRequest {
        private String name;
        private String message = null;
        private String detail = null;
        /**
         * Cleared when the permission is requested and set again only when the system would show a
         * rationale.
         */
        private boolean pending = true;

        public PermissionRequest(String name) {
            this.name = name;
        }

        public PermissionRequest withMessage(String message) {
            this.message = message;
            return this;
        }

        public PermissionRequest withDetail(String detail) {
            this.detail = detail;
            return this;
        }
    }
}
