/*
 * Static steps for the debt screens' tests, all run on Robolectric's main looper. openDebts
 * prepares a fresh device, creates a new server user and signs in through MainActivity's private
 * lazy AuthService. It then syncs the subscription and selects the Debts tab. After taps,
 * nextScreen builds the ContainerActivity from the intent those taps started. spend and
 * cashAccount then reach the ExpenseService held by that screen's ExpenseEditFragment. idle and
 * await advance the looper between steps so queued work and results reach the views.
 */
package ru.quabenix.financialarchitect.debt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import dagger.Lazy;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.FinancialArchitectApplication;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragment;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import server.ApiServer;

/** Steps the debt screens' tests share: a new user of the server stand-in opens the Debts tab. */
public final class DebtScreens {

    /** On a fresh install, signs a new user in; with paid, the test's own call first sets the user's subscription active. */
    public static MainActivity openDebts(ApiServer server, boolean paid) {
        ProHost.freshDevice();
        // nanoTime makes each login unique, so repeated calls against one server never create the
        // same user twice.
        String login = "debts" + System.nanoTime() + "@example.com";
        server.createUser(login, "secret12");
        if (paid) {
            // 30L * 86400000L is 30 days in milliseconds. The long literals matter because 30 *
            // 86400000 = 2,592,000,000 would overflow int.
            server.setSubscription(login, "enabled", "admin", new Date(System.currentTimeMillis() + 30L * 86400000L));
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The activity holds its services as dagger Lazy fields. get() gives the instance the
        // activity itself uses.
        Lazy<AuthService> auth = ReflectionHelpers.getField(main, "authService");
        auth.get().signIn(login, "secret12").blockingAwait();
        Lazy<SubscriptionService> subscription = ReflectionHelpers.getField(main, "subscriptionService");
        // The subscription is synced before the tab is selected, so the Debts tab opens with the
        // paid state already known.
        subscription.get().requestSync().blockingAwait();
        main.selectMenuItem(R.id.debts);
        idle();
        return main;
    }

    public static void idle() {
        // idleFor moves the looper clock 100 ms forward and runs every task due by then, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main thread and the app's background work run until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        // The condition is checked before each round, so one that already holds returns at once.
        // After 500 rounds the method returns without failing, so the caller must still assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(20_000_000L);
        }
    }

    public static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        idle();
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * The search is depth-first through each fragment's child manager and returns the first match
     * in manager order. It returns null when no fragment matches.
     */
    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            F child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The screen the last tap opened, as Android starts it. */
    public static ContainerActivity nextScreen() {
        FinancialArchitectApplication app = (FinancialArchitectApplication) RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns. Each call yields the next started
        // screen, so calls must follow taps one for one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The list row at position, after a layout pass of the list. */
    public static View row(RecyclerView list, int position) {
        // Measuring at exactly 1080×1920 and laying out lets the RecyclerView create rows.
        // getChildAt then counts only the rows laid out in that area and returns null beyond them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    public static void tapMenu(Activity screen, String entry) {
        // idle lets the work of the menu click run before the caller goes on.
        shadowOf(screen).clickMenuItem(AndroidUtils.nextId("menu", entry));
        idle();
    }

    /** Saves an expense through the service of the expense form that screen shows. */
    public static void spend(ContainerActivity expenseForm, Record account, Long categoryId, long amount) {
        // Reading the fragment's private service sends the expense through the same service the
        // form uses, so the screens observe it.
        ExpenseService expenses = ReflectionHelpers.getField(find(expenseForm, ExpenseEditFragment.class), "service");
        Expense expense = new Expense();
        expense.setAccount(account);
        expense.setCategoryId(categoryId);
        expense.setAmount(amount);
        expense.setDescription("");
        expense.setDate(new Date());
        // blockingAwait waits for the save. idle then lets observers on the main looper update.
        expenses.save(expense).blockingAwait();
        idle();
    }

    /** An operating account of the new user, as the expense form offers it. */
    public static Record cashAccount(ContainerActivity expenseForm) {
        ExpenseService expenses = ReflectionHelpers.getField(find(expenseForm, ExpenseEditFragment.class), "service");
        // blockingFirst takes the first list of options the service emits. Options with a null
        // value and credit cards are skipped, and null is returned when no other account is
        // offered.
        for (SelectOption<Record> option : expenses.fetchAll().blockingFirst()) {
            if (option.getValue() != null && !(option.getValue() instanceof CreditCardAccount)) return option.getValue();
        }
        return null;
    }
}
