/*
 * Tells the user an update is required and opens the store listing for this package. Pressing the
 * button launches the store and calls confirm; any dismissal calls succeed.
 */
package ru.quabenix.financialarchitect.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;

public class UpdateRequiredPrompt extends DialogAction {

    public UpdateRequiredPrompt(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void run() {
        // The prompt is skipped while the fragment is detached, since the context and strings come
        // from it.
        if (!fragment.isAdded()) return;
        Context ctx = fragment.getContext();
        String pkgName = ctx.getPackageName();
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.titleRes(R.string.update_required_title);
        builder.messageRes(R.string.update_required_text);
        builder.positiveButtonRes(R.string.update_required_button, (dialog, which) -> {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The attachment check is repeated at click time because the fragment may have been
            // detached while the dialog was open.
            if (fragment.isAdded()) {
                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Used when no app handles the market scheme, such as on a device without the
                    // store app.
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
                }
            }
            // confirm runs even if the fragment was detached and no store activity was started.
            confirm();
        });
        builder.onDismiss(d -> succeed());
        builder.create().show();
    }
}
