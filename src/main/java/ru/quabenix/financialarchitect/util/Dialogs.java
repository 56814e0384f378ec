/*
 * Shows alert dialogs on behalf of a fragment. Each helper takes the context and strings from the
 * fragment and hands the dialog to AlertDialogBuilder.
 */
package ru.quabenix.financialarchitect.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;

/**
 * Dialogs shown from fragments.
 */
public class Dialogs {

    public static void showMessage(Fragment fragment, String title, String message) {
        AlertDialogBuilder.showSimpleMessage(fragment.getContext(), title, message);
    }

    /**
     * Offers to write to support: OK opens the mail app with the subject and text filled in.
     */
    public static void showSupportDialog(Fragment fragment, String subject, String text) {
        AlertDialogBuilder.showMessageDialog(fragment.getContext(), fragment.getString(R.string.support),
                fragment.getString(R.string.support_message), (dialog, which) -> {
                    // ACTION_SENDTO with a bare mailto: URI is received only by apps that handle
                    // mailto links. The recipient stays empty, and the subject and text travel as
                    // extras.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // When no app can take the intent, the ActivityNotFoundException is caught and
                    // nothing further happens.
                    try {
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException ignore) {
                    }
                });
    }
}
