/*
 * Checks what the export screen writes to its CSV file. openWithTwoAccounts puts three expenses
 * into the local database: on Wallet this month ("inside"), on Wallet two months ago ("before"),
 * and on a raw-inserted Card account this month ("other"). It then opens the export screen.
 * exportInto sets the period from the 10th to the 20th, presses the action button and answers the
 * file picker with a path. export waits for the file and reads it as windows-1251 text. Each test
 * checks which comments appear in the text, or which toast appears when the path cannot be opened.
 */
package ru.quabenix.financialarchitect.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class ExportFragmentTest {

    /** The export screen writes only the operations of the chosen account and period. */
    @Test
    public void exportWritesChosenPeriodAndAccountOnly() throws Exception {
        ContainerActivity screen = openWithTwoAccounts();
        // With Wallet chosen, only "inside" is in both the account and the period: "before" is
        // outside the period and "other" belongs to Card.
        Screens.pick((Spinner) screen.findViewById(R.id.account), "Wallet");
        String text = export(screen);
        assertTrue(text, text.contains("inside"));
        assertFalse(text, text.contains("before"));
        assertFalse(text, text.contains("other"));
    }

    /** With no account chosen ("All"), the export writes the rows of every account. */
    @Test
    public void exportWithNoAccountChosenWritesEveryAccount() throws Exception {
        // No account is picked, so both this month's rows are expected, one from each account.
        String text = export(openWithTwoAccounts());
        assertTrue(text, text.contains("inside"));
        assertTrue(text, text.contains("other"));
    }

    /** An export into a target that cannot be opened shows an error, not the success message. */
    @Test
    public void exportThatCannotBeWrittenShowsAnError() {
        ContainerActivity screen = openWithTwoAccounts();
        // A content URI with an unknown authority cannot be opened for writing, so the
        // unknownErrorOccurred toast is expected.
        exportInto(screen, "content://nowhere/export.csv");
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.unknownErrorOccurred), ShadowToast.getTextOfLatestToast());
    }

    /** Expenses on Wallet (this month and two months ago) and on Card; opens the export screen. */
    private static ContainerActivity openWithTwoAccounts() {
        MainActivity main = (MainActivity) AndroidHost.launch();
        Ledger ledger = new Ledger();
        long food = ledger.category("Food", 1);
        // Day 15 with offset 0 falls inside the 10th–20th period; the offset of 2 on the next line
        // puts "before" outside it.
        ledger.operation(1, food, 500, Ledger.day(15, 0), "inside");
        ledger.operation(1, food, 700, Ledger.day(15, 2), "before");
        // The second account is written directly as a row of the accounts table, with zero amount
        // and the same currency as the ledger.
        ContentValues card = new ContentValues();
        card.put("title", "Card");
        card.put("amount", 0);
        card.put("type", 0);
        card.put("currency_id", ledger.xts);
        card.put("create_time", 1L);
        ContentValues other = new ContentValues();
        other.put("type", 1);
        other.put("date", Ledger.day(15, 0));
        other.put("amount", 900);
        other.put("comment", "other");
        other.put("category_id", food);
        // insertOrThrow returns the new row's id, which links the "other" operation to Card.
        other.put("account_id", ledger.db.insertOrThrow("accounts", null, card));
        other.put("currency_id", ledger.xts);
        other.put("create_time", 1L);
        ledger.db.insertOrThrow("operations", null, other);

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Navigator.openExport(home);
        // The screen Navigator opened is returned from MainActivity by Screens.opened.
        ContainerActivity screen = Screens.opened(main);
        Spinner account = screen.findViewById(R.id.account);
        // The spinner fills asynchronously, so the test waits until it has at least two entries
        // before a test picks an account or exports.
        Screens.await(() -> account.getCount() >= 2);
        return screen;
    }

    /** Exports the 10th to the 20th of this month into the file the picker answers, and reads it. */
    private static String export(ContainerActivity screen) throws Exception {
        // The file lives in the app's files directory; export only waits until it is no longer
        // empty.
        File csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "export.csv");
        exportInto(screen, csv.getAbsolutePath());
        Screens.await(() -> csv.length() > 0);
        // The bytes are decoded as windows-1251, which the export file is expected to use.
        return new String(Files.readAllBytes(csv.toPath()), Charset.forName("windows-1251"));
    }

    /** Exports the 10th to the 20th of this month, the picker answering the given path. */
    private static void exportInto(ContainerActivity screen, String path) {
        ((DateEditView) screen.findViewById(R.id.start_date)).setDate(new Date(Ledger.day(10, 0)));
        ((DateEditView) screen.findViewById(R.id.end_date)).setDate(new Date(Ledger.day(20, 0)));
        // The action button starts the export, which first asks the file picker for a target.
        screen.findViewById(R.id.floating_action_button).performClick();

        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is offered a suggested name ending in .csv.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).endsWith(".csv"));
        // The picker's answer is sent back as RESULT_OK, with the target path in the file_path
        // extra.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file_path", path));
    }
}
