/*
 * Robolectric tests that drive the partner list against a local ApiServer started for each test.
 * The server's URL reaches the app through the api.baseUrl system property, which teardown clears
 * before stopping the server. Helpers imported from ProHost register server users, sign in on a
 * chosen screen and read the server's JSON. An unpaid user sees the Pro prompt and an empty list.
 * A paid admin adds a partner through a ContainerActivity form, which leaves that partner's
 * subscription pending on the server, then renames the partner and deletes it.
 */
package ru.quabenix.financialarchitect.partner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.quabenix.financialarchitect.subscription2.ProHost.*;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** An admin shares Pro with partners through the server; the list is polled from it. */
@RunWith(RobolectricTestRunner.class)
public class PartnerListFragmentTest {
    private ApiServer server;

    @Before
    public void startServer() {
        // Port 0 is passed, and the address actually used is read back through baseUrl() on the
        // next line.
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
        freshDevice();
    }

    @After
    public void stopServer() {
        // Cleared first so that nothing run after this test keeps calling a server that is about
        // to stop.
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    /**
     * Opens the form with the intent that started(main) returns from MainActivity; setup() runs
     * the activity through create, start and resume before the fields are read.
     */
    private static ContainerActivity form(MainActivity main) {
        return Robolectric.buildActivity(ContainerActivity.class, started(main)).setup().get();
    }

    @Test
    public void unpaidUserIsShownTheProPromptAndNoPartners() {
        MainActivity main = signIn(user(server, null, null, 0), R.id.partners);
        PartnerListFragment partners = find(main, PartnerListFragment.class);
        // The prompt appears asynchronously, so the test polls for a dialog before it reads the
        // dialog's message view.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.pro_function), message.getText().toString());
        assertEquals(0, partners.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void adminAddsRenamesAndDeletesAPartner() throws Exception {
        String partner = user(server, null, null, 0);
        // A second user with an enabled admin subscription lasting 30 * DAY; only this user may
        // share Pro, while the first user stays unpaid as the partner.
        MainActivity main = signIn(user(server, "enabled", "admin", 30 * DAY), R.id.partners);
        // The add action starts the form activity, which form(main) then picks up.
        find(main, PartnerListFragment.class).onItemSelected();
        ContainerActivity add = form(main);
        ((EditText) add.findViewById(R.id.email)).setText(partner);
        ((EditText) add.findViewById(R.id.name)).setText("Ann");
        Screens.menu(add, "save");
        Screens.awaitText(main, "Ann");
        // Saving the form invites the partner, and the partner's own subscription turns pending on
        // the server.
        assertTrue(get(server, partner, "/v2/subscription.json").contains("\"state\":\"pending\""));

        Screens.click(main, "Ann");
        ContainerActivity edit = form(main);
        // The edit form loads the partner asynchronously, so the test waits until the email field
        // is filled before setting the name; a name typed earlier could be overwritten by the
        // load.
        Screens.await(() -> partner.equals(((EditText) edit.findViewById(R.id.email)).getText().toString()));
        ((EditText) edit.findViewById(R.id.name)).setText("Anna");
        Screens.menu(edit, "save");
        Screens.awaitText(main, "Anna");

        // The latest dialog is captured so the wait below can detect the new confirmation dialog
        // rather than one shown earlier.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Screens.contextMenu(main, "Anna", "deletePartner");
        Screens.await(() -> ShadowDialog.getLatestDialog() != before);
        Screens.confirm();
        Screens.await(() -> !Screens.shown(main).contains("Anna"));
        // After the delete is confirmed, the partner's subscription on the server no longer
        // reports pending.
        assertFalse(get(server, partner, "/v2/subscription.json").contains("pending"));
    }
}
