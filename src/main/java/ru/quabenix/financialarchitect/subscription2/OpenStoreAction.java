/*
 * A dialog action that opens the lite app's store listing. It first tries the store app through
 * the market scheme; if no activity can handle that, it opens a web page for the same listing.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.dialogs.DialogAction;

public class OpenStoreAction extends DialogAction {
    public OpenStoreAction(Fragment fragment) {
        super(fragment);
    }

    private void openStorePage(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=ru.example.financialarchitect_lite");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // These flags open the store in a new task on each launch and drop it from the history
        // once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            fragment.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // No store app installed: open the store page in a browser
            fragment.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=ru.example.financialarchitect_lite")
            ));
        }
    }

    @Override
    public void run() {
        openStorePage(null, 0);
    }
}
