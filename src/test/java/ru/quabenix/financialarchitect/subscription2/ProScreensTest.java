/*
 * Drives the Pro plans screen, the Pro account tab with its partnership offer dialog, and the Pro
 * and Lite recommendation screens against a locally started API server. Setup starts the server,
 * points the app at it, and clears the app's singletons so each test runs like a new install. The
 * tests sign users in through ProHost, then wait for fragments, shown texts, dialogs and started
 * intents. Some results are read back from the server as another device would see them.
 */
package ru.quabenix.financialarchitect.subscription2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quabenix.financialarchitect.subscription2.ProHost.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;
import ru.quabenix.financialarchitect.util.DateUtils;
import server.ApiServer;

/** Buying Pro, the Pro account with its partnership offer, and the recommendation screens. */
@RunWith(RobolectricTestRunner.class)
public class ProScreensTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
        // The singletons are cleared after the property is set and before any activity is built,
        // so an earlier test's database helper and preferences cannot carry into this one.
        freshDevice();
    }

    @After
    public void stopServer() {
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    /** The plans are the server's web-payment options (hidden codes left out); a tap opens the page the server gives. */
    @Test
    public void unpaidUserSeesTheServersPlansAndAPlanOpensItsPaymentPage() {
        MainActivity main = signIn(user(server, null, null, 0), R.id.subscription);
        // A user without a subscription still holds see-ads, so the plans tab is reached as an
        // unpaid user.
        assertTrue(access(main).hasPermission("see-ads"));
        PurchaseFragment tabs = find(main, PurchaseFragment.class);
        // Tab 0 holds the plans; show waits until the given text appears and returns all the shown
        // text, so the checks below read that same snapshot.
        String shown = Tabs.show(tabs, 0, PlansFragment.class, "1 month - 99.00 RUB");
        assertTrue(shown.contains("1 year - 550.00 RUB"));
        assertFalse(shown.contains("990.00"));

        Tabs.click(Tabs.find(tabs, PlansFragment.class).getView(), "1 month - 99.00 RUB");
        // started waits for the next activity the tap launches, which must be the payment page.
        Intent page = started(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The payment link comes from the server, so it begins with this server's base URL.
        assertTrue(page.getDataString().startsWith(server.baseUrl() + "/pay/"));
    }

    /** Signed out, the server's plans are listed too; a tap asks for sign-in first. */
    @Test
    public void signedOutUserSeesTheServersPlansAndAPlanOpensSignIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        // There is no sign-in here, so the network is marked validated by hand, as ProHost.signIn
        // does for signed-in tests.
        shadowOf(network.getNetworkCapabilities(network.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        main.selectMenuItem(R.id.subscription);
        PurchaseFragment tabs = find(main, PurchaseFragment.class);
        Tabs.show(tabs, 0, PlansFragment.class, "1 year - 550.00 RUB");

        Tabs.click(Tabs.find(tabs, PlansFragment.class).getView(), "1 month - 99.00 RUB");
        // Signed out, the same tap starts the sign-in activity instead of a payment page.
        assertEquals(AuthActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** With the subscription active, the Pro account shows it and the ads stop. */
    @Test
    public void paidUserSeesStateAndPaidTillAndNoAds() {
        String login = user(server, "enabled", "admin", 30 * DAY);
        MainActivity main = signIn(login, R.id.subscription);
        PurchaseFragment tabs = find(main, PurchaseFragment.class);
        // Tab 1 is the account tab; waiting for Enabled means the synced subscription has reached
        // the screen.
        String shown = Tabs.show(tabs, 1, SubscriptionSettingsFragment.class, "Enabled");
        assertTrue(shown.contains(login));
        SubscriptionSettingsFragment account = (SubscriptionSettingsFragment) Tabs.find(tabs, SubscriptionSettingsFragment.class);
        // The expected date is formatted from the fragment's own subscription with the app's
        // formatter, so the check matches whatever format the screen uses.
        assertTrue(shown.contains(DateUtils.formatDateTime(account.subscriptionProvider.getCurrentSubscription().getPaidTill())));
        assertFalse(access(main).hasPermission("see-ads"));
    }

    /** A partnership the owner offers is asked about on the Pro account; accepting makes it active. */
    @Test
    public void anOfferedPartnershipIsAccepted() throws Exception {
        assertEquals("enabled", answerOffer(true));
    }

    @Test
    public void anOfferedPartnershipIsDeclined() throws Exception {
        assertEquals("disabled", answerOffer(false));
    }

    /**
     * An owner with an active admin subscription offers a partnership to an unpaid partner, the
     * partner signs in and answers the dialog, and the partner's subscription state is returned as
     * the server reports it.
     */
    private String answerOffer(boolean accept) throws Exception {
        String owner = user(server, "enabled", "admin", 30 * DAY);
        String partner = user(server, null, null, 0);
        // The offer is made before the partner's app starts, so the partner's first sync already
        // sees it as pending.
        offer(server, owner, partner);
        MainActivity main = signIn(partner, R.id.subscription);
        Tabs.show(find(main, PurchaseFragment.class), 1, SubscriptionSettingsFragment.class, "Pending");
        AlertDialog[] dialog = new AlertDialog[1];
        // The shown-dialogs list can keep closed dialogs, so only an alert that is still showing
        // and whose text names the owner is taken.
        Screens.await(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()
                        && Tabs.texts(shown.getWindow().getDecorView()).contains(owner)) dialog[0] = (AlertDialog) shown;
            }
            return dialog[0] != null;
        });
        // The positive button accepts the offer and the negative button declines it.
        dialog[0].getButton(accept
                ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The answer reaches the server asynchronously, so the test polls the server until the
        // state is no longer pending.
        Screens.await(() -> !get(server, partner).contains("pending"));
        String state = get(server, partner);
        // Takes the text after the first "state":" up to the next quote, 9 being the length of
        // that marker; for {"state":"enabled",...} this gives enabled.
        return state.substring(state.indexOf("\"state\":\"") + 9).split("\"")[0];
    }

    /**
     * Turns the checked exception into an assertion error so the call fits inside the await
     * lambda, and reads the subscription through a fresh session of another device.
     */
    private static String get(ApiServer server, String login) {
        try {
            return ProHost.get(server, login, "/v2/subscription.json");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The Pro recommendation opens once its date has come and offers the signed-in unpaid user the server's first plan. */
    @Test
    public void proRecommendationOpensWhenItsDateComes() {
        // A Pro remind time of 1 ms after the epoch is long past, so the Pro recommendation is
        // due, while Lite is set two days ahead so it stays closed.
        remindAt(1, System.currentTimeMillis() + 2 * DAY);
        MainActivity main = signIn(user(server, null, null, 0), R.id.home);
        Intent intent = started(main);
        // The recommendation opens in a container activity, and the _fragmentName extra picks
        // which screen it shows.
        assertEquals("recommendProScreen", intent.getStringExtra("_fragmentName"));
        // The intent is only recorded, not run, so the test builds the container activity from it
        // to see the screen.
        ru.quabenix.financialarchitect.ui.ContainerActivity screen =
                Robolectric.buildActivity(ru.quabenix.financialarchitect.ui.ContainerActivity.class, intent).setup().get();
        Screens.awaitText(screen, "1 month - 99.00 RUB");
    }

    /** The Lite recommendation opens once its date has come; its button opens the Lite app's store page. */
    @Test
    public void liteRecommendationOpensWhenItsDateComes() {
        // The reverse of the Pro case: Lite is due and Pro is a day away, and no user is signed
        // in.
        remindAt(System.currentTimeMillis() + DAY, 1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = started(main);
        assertEquals("recommendLiteScreen", intent.getStringExtra("_fragmentName"));
        ru.quabenix.financialarchitect.ui.ContainerActivity screen =
                Robolectric.buildActivity(ru.quabenix.financialarchitect.ui.ContainerActivity.class, intent).setup().get();
        find(screen, LiteVersionFragment.class).getView().findViewById(R.id.lite_version).performClick();
        assertEquals("market://details?id=ru.example.financialarchitect_lite", started(screen).getDataString());
    }

    /**
     * Both values are epoch milliseconds; commit writes them before the activity is set up, so the
     * app reads them at start.
     */
    private static void remindAt(long pro, long lite) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("pro_recommend_rate_remind", pro).putLong("lite_recommend_rate_remind", lite).commit();
    }
}
