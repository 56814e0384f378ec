/*
 * Checks which named permissions the access control service grants as the signed-in user's
 * subscription changes on the server. Before each test a server is started on a free port and its
 * base URL is put in a system property for the app to use, and both are undone afterwards. The
 * single test signs a user in, changes the subscription on the server, syncs the app, and compares
 * the granted names after each step.
 */
package ru.quabenix.financialarchitect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.quabenix.financialarchitect.subscription2.ProHost.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.MainActivity;
import server.ApiServer;

/** The Pro checks answer from the subscription the server gives the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlServiceTest {
    /**
     * The order of this array sets the order of names in the granted string, so each expected
     * string in the assertions must list its names in this same order.
     */
    private static final String[] NAMES = {"view-account", "see-ads", "sync-data", "parse-message",
            "view-message-list", "view-debt-list", "view-partner-list", "add-partner", "delete-partner"};

    private ApiServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server choose a free port, so the base URL has to be read back from the
        // server instead of being fixed.
        server = ApiServer.start(0);
        // Set before any activity is built, so the app's requests during sign-in already go to
        // this server.
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    /**
     * Joins the granted names with single spaces in array order and trims the trailing space; an
     * empty string means nothing is granted.
     */
    private static String granted(MainActivity main) {
        StringBuilder granted = new StringBuilder();
        for (String name : NAMES) {
            if (access(main).hasPermission(name)) granted.append(name).append(' ');
        }
        return granted.toString().trim();
    }

    @Test
    public void rulesFollowStateRoleAndPaidTill() {
        // A null state skips setting a subscription, so the user starts unpaid and gets only
        // view-account and see-ads.
        String login = user(server, null, null, 0);
        MainActivity main = signIn(login, R.id.home);
        assertEquals("view-account see-ads", granted(main));

        // The server-side change is not seen by the app until sync fetches the subscription again.
        server.setSubscription(login, "enabled", "partner", new java.util.Date(System.currentTimeMillis() + DAY));
        sync(main);
        assertEquals("view-account sync-data parse-message view-message-list view-debt-list view-partner-list",
                granted(main));

        server.setSubscription(login, "enabled", "admin", new java.util.Date(System.currentTimeMillis() + DAY));
        sync(main);
        assertEquals("view-account sync-data parse-message view-message-list view-debt-list view-partner-list"
                + " add-partner delete-partner", granted(main));

        // paid till a moment ago: the subscription reads as paused
        server.setSubscription(login, "enabled", "admin", new java.util.Date(System.currentTimeMillis() - 1000));
        // Even with an enabled admin subscription, a paid-till date that has passed drops the user
        // back to the unpaid set, including see-ads.
        sync(main);
        assertEquals("view-account see-ads", granted(main));

        // A pending state with a future paid-till also gives only the unpaid set, so both the
        // state and the date have to allow Pro.
        server.setSubscription(login, "pending", "admin", new java.util.Date(System.currentTimeMillis() + DAY));
        sync(main);
        assertEquals("view-account see-ads", granted(main));
        // An unknown check name gives null from getPermissionStream rather than a denied result.
        assertNull(access(main).getPermissionStream("no-such-check"));
    }
}
