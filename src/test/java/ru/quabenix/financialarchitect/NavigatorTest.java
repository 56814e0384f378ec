/*
 * Launches the app as the launcher would, then calls each Navigator opener from the home fragment.
 * After each call it checks that the ContainerActivity it started shows the expected fragment
 * class. The openers sit in a LinkedHashMap keyed by the fragment's simple class name, so they run
 * in insertion order. Each check is matched with the opener called just before it.
 */
package ru.quabenix.financialarchitect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /** Each opener starts ContainerActivity, which shows the screen the opener names. */
    @Test
    public void openersShowTheirScreensInContainer() {
        // launch() creates the manifest's providers and the launcher activity. The fragment in
        // R.id.container is the home screen used as the caller of every opener.
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Map<String, Consumer<Fragment>> openers = new LinkedHashMap<>();
        openers.put("AccountEditFragment", f -> Navigator.openAccountForm(f, null));
        openers.put("ExpenseEditFragment", f -> Navigator.openExpenseForm(f, null));
        openers.put("IncomeEditFragment", f -> Navigator.openIncomeForm(f, null));
        openers.put("TransferEditFragment", f -> Navigator.openTransferForm(f, null));
        openers.put("CreditEditFragment", f -> Navigator.openCreditForm(f, null));
        openers.put("CreditCardEditFragment", f -> Navigator.openCreditCardForm(f, null));
        openers.put("ExportFragment", Navigator::openExport);
        openers.put("RecognitionRulesFragment", Navigator::openRecognitionRules);
        openers.put("NotificationSettingsFragment", Navigator::openNotificationSenderList);
        openers.put("SmsFilterSettingsFragment", Navigator::openSmsSenderList);
        openers.put("LiteVersionFragment", Navigator::openRecommendLite);
        openers.put("SyncSettingsFragment", Navigator::openSyncSettings);
        // The arguments 1 and "Cash" are simply passed through. Only the resulting fragment class
        // is checked.
        openers.put("OperationListFragment", f -> Navigator.openAllOperationsList(f, 1, "Cash"));
        openers.put("CategoryListFragment", Navigator::openExpenseCategoryList);
        openers.put("CurrencyListFragment", Navigator::openCurrencyList);
        // The detail screen needs a null first argument, a position of 0, a one-month DateRange
        // and an empty Filter.
        openers.put("DetailScreen", f -> Navigator.openOperationsList(f, null, 0,
                new DateRange(DateRange.RangeUnit.MONTH), new Filter()));
        openers.put("AuthorsFragment", Navigator::openAuthors);
        openers.put("ReminderFragment", Navigator::openReminder);
        openers.put("SettingsFragment", Navigator::openSettings);
        openers.put("ResetPasswordFragment", f -> Navigator.openResetPasswordForm(f, "a@b.c"));
        for (Map.Entry<String, Consumer<Fragment>> opener : openers.entrySet()) {
            opener.getValue().accept(home);
            // Screens.opened(main) should give the ContainerActivity started by the opener just
            // called. That is why opening and checking alternate inside the loop instead of
            // opening all screens first.
            ContainerActivity screen = Screens.opened(main);
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.container);
            // Only simple names are compared, so the package of the shown fragment is not checked.
            assertEquals(opener.getKey(), shown.getClass().getSimpleName());
        }
        // the SMS screen asks for READ_SMS when opened, as reading SMS is on by default
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Once the permission request has been taken, no further activity start may be pending. A
        // leftover would mean some opener started an extra screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
