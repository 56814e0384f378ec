package ru.quabenix.financialarchitect.newcore.modules.sync.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.service.SyncHost;
import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/**
 * Installs of one paying user sync their data through the server stand-in. The tests a..c
 * are one story: install A uploads, install B joins and keeps the server's data, A gets B's change.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncAdapterTest {
    /**
     * The one account of the a..c story; other tests create their own users so their data never
     * mixes with it.
     */
    private static final String USER = "owner@example.com", PASSWORD = "secret123";
    private static ApiServer server;
    /**
     * Holds copies of install A's databases and shared_prefs between tests a and c; test c copies
     * them back into its application's data directory before building install A again.
     */
    private static File installA;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        server.createUser(USER, PASSWORD);
        // USER is marked as paid, which the sync needs; unpaidUserIsNotSynced shows the other
        // case.
        SyncHost.pay(server, USER);
        installA = Files.createTempDirectory("install-a").toFile();
    }

    @AfterClass
    public static void stopServer() {
        // Clears the property so the stopped server's URL is not left in the JVM's system
        // properties for classes that run afterwards.
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    @Test
    public void a_dataEnteredOnTheFirstInstallReachesTheServer() throws Exception {
        SyncHost a = new SyncHost(server, USER, PASSWORD, "install-a");
        enter(a.context, "Made on A");

        a.requestSync();
        SyncResult result = a.runRequestedSync();

        assertFalse(result.hasError());
        // A successful sync sets delayUntil above zero; successfulSyncHoldsTheNextOneForAMinute
        // checks its value.
        assertTrue(result.delayUntil > 0);
        assertTrue(server.syncData(USER).contains("Made on A"));
        // A's files are copied after the sync, so test c restores the state A held when it
        // uploaded.
        copy(new File(a.context.getDataDir(), "databases"), new File(installA, "databases"));
        copy(new File(a.context.getDataDir(), "shared_prefs"), new File(installA, "shared_prefs"));
    }

    @Test
    public void b_secondInstallChoosesTheServerDataAndSendsItsChange() throws Exception {
        SyncHost b = new SyncHost(server, USER, PASSWORD, "install-b");
        enter(b.context, "Made on B before");

        // both hold data: nothing is synced until the user chooses
        b.requestSync();
        b.runRequestedSync();
        ServerVsLocalResolver resolver = new ServerVsLocalResolver(b.api, b.syncService);
        // With data on both sides, the server-versus-local choice is pending and the
        // multiple-device conflict is not.
        assertTrue(resolver.isActive());
        assertFalse(new MultipleDeviceConflict(b.api, b.syncService).isActive());
        assertFalse(server.syncData(USER).contains("Made on B before"));

        prompt(b.context, R.string.choose_data_info);
        // The server-data choice discards B's earlier entry, so the next sync should bring A's
        // currency and drop "Made on B before".
        choose(0); // the server's data
        Screens.await(() -> !resolver.isActive());

        b.requestSync();
        b.runRequestedSync();
        assertTrue(b.currencies().contains("Made on A"));
        assertFalse(b.currencies().contains("Made on B before"));

        // A change made after the choice is uploaded by the next sync.
        enter(b.context, "Made on B");
        b.requestSync();
        assertFalse(b.runRequestedSync().hasError());
        assertTrue(server.syncData(USER).contains("Made on B"));
    }

    @Test
    public void c_firstInstallGetsTheChangeOfTheSecond() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A's saved state is restored before SyncHost is built, so install A starts from what it
        // held after test a.
        copy(new File(installA, "databases"), new File(context.getDataDir(), "databases"));
        copy(new File(installA, "shared_prefs"), new File(context.getDataDir(), "shared_prefs"));
        SyncHost a = new SyncHost(server, USER, PASSWORD, "install-a");
        assertFalse(a.currencies().contains("Made on B"));

        a.requestSync();
        assertFalse(a.runRequestedSync().hasError());

        assertTrue(a.currencies().contains("Made on B"));
        assertTrue(a.currencies().contains("Made on A"));
    }

    @Test
    public void deviceDataChosenReplacesTheServerData() throws Exception {
        String user = "device@example.com";
        server.createUser(user, PASSWORD);
        SyncHost.pay(server, user);
        String other = SyncHost.signInElsewhere(server, user, PASSWORD, "other-phone");
        // The other install writes server data through a raw PUT: schema version 1 and a
        // URL-encoded JSON with one currency titled "Theirs".
        SyncHost.http(server, "PUT", "/v1/sync-data?short_uuid=x", other,
                "schema_version=1&data=" + java.net.URLEncoder.encode(
                        "{\"currencies\":[{\"id\":1,\"createTime\":1,\"position\":0,\"title\":\"Theirs\"}]}", "UTF-8"));
        SyncHost mine = new SyncHost(server, user, PASSWORD, "my-phone");
        enter(mine.context, "Mine");

        mine.requestSync();
        ServerVsLocalResolver resolver = new ServerVsLocalResolver(mine.api, mine.syncService);
        assertTrue(resolver.isActive());
        prompt(mine.context, R.string.choose_data_info);
        // Index 1 is this device's data, so the next sync replaces "Theirs" on the server with
        // "Mine".
        choose(1); // this device's data
        Screens.await(() -> !resolver.isActive());
        mine.requestSync();
        assertFalse(mine.runRequestedSync().hasError());

        assertTrue(server.syncData(user).contains("Mine"));
        assertFalse(server.syncData(user).contains("Theirs"));
        assertTrue(mine.currencies().contains("Mine"));
    }

    @Test
    public void twoDevicesShowAndTheChosenMainDeviceUploads() throws Exception {
        String user = "two@example.com";
        server.createUser(user, PASSWORD);
        SyncHost.pay(server, user);
        // The other device is only signed in and uploads nothing, so the server holds no data and
        // no main device.
        SyncHost.signInElsewhere(server, user, PASSWORD, "other-phone");
        SyncHost mine = new SyncHost(server, user, PASSWORD, "my-phone");
        enter(mine.context, "Main data");

        // no data on the server and no main device: the sync waits for the choice
        mine.requestSync();
        mine.runRequestedSync();
        assertNull(server.syncData(user));
        MultipleDeviceConflict conflict = new MultipleDeviceConflict(mine.api, mine.syncService);
        assertTrue(conflict.isActive());

        prompt(mine.context, R.string.choose_device_info);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        // The row carrying the this_device text is this install; if row 0 lacks it, row 1 is
        // taken.
        int mineAt = String.valueOf(list.getItemAtPosition(0)).contains(mine.context.getString(R.string.this_device)) ? 0 : 1;
        choose(mineAt);
        Screens.await(() -> {
            // The server state is reloaded on every poll, because the conflict reads the state
            // held by the sync service.
            mine.syncService.loadServerState();
            return !conflict.isActive();
        });

        mine.requestSync();
        assertFalse(mine.runRequestedSync().hasError());
        assertTrue(server.syncData(user).contains("Main data"));
    }

    @Test
    public void unpaidUserIsNotSynced() throws Exception {
        String user = "free@example.com";
        server.createUser(user, PASSWORD);
        SyncHost free = new SyncHost(server, user, PASSWORD, "free-phone");
        enter(free.context, "Free data");

        // A sync is requested through the handler; for the unpaid user no sync request is
        // recorded.
        free.syncService.getSyncRequestHandler().requestSync().blockingAwait();
        assertEquals(0, free.syncRequests());
        // a periodic sync the system runs anyway is skipped by the same check
        SyncResult result = free.runRequestedSync();

        // The skipped sync sets no delay and reports no error, and nothing reaches the server.
        assertEquals(0, result.delayUntil);
        assertFalse(result.hasError());
        assertNull(server.syncData(user));
    }

    @Test
    public void successfulSyncHoldsTheNextOneForAMinute() throws Exception {
        String user = "delay@example.com";
        server.createUser(user, PASSWORD);
        SyncHost.pay(server, user);
        SyncHost host = new SyncHost(server, user, PASSWORD, "delay-phone");
        enter(host.context, "Delayed");
        // Seconds since the epoch, the unit of delayUntil; for before = 1000 the result must lie
        // between 1060 and the current second plus 60.
        long before = System.currentTimeMillis() / 1000;

        host.requestSync();
        SyncResult result = host.runRequestedSync();

        // the sync manager reads delayUntil as seconds since the epoch
        assertFalse(result.hasError());
        assertTrue(result.delayUntil >= before + 60);
        assertTrue(result.delayUntil <= System.currentTimeMillis() / 1000 + 60);
    }

    @Test
    public void serverOutOfReachAnswersTheStateWithAnError() throws Exception {
        String user = "offline@example.com";
        // A server of its own, so stopping it leaves the shared server running for the other
        // tests.
        ApiServer own = ApiServer.start(0);
        own.createUser(user, PASSWORD);
        SyncHost.pay(own, user);
        SyncHost host = new SyncHost(own, user, PASSWORD, "offline-phone");
        host.requestSync();
        own.stop();

        // The refresh is asked with true and capped at 20 seconds, so an unanswered request fails
        // the test instead of hanging; the first Result is expected to be a failure.
        Result<ServerState> state = host.syncService.refreshServerStateFlow(true)
                .timeout(20, TimeUnit.SECONDS).blockingFirst();

        assertFalse(state.isSuccess());
    }

    private static void enter(Context context, String title) throws Exception {
        // Saves a currency whose title serves as the marker searched for in the server data and in
        // each install's currencies.
        Currency currency = new Currency(context);
        currency.setTitle(title);
        currency.save();
    }

    /** Continues the prompt the app shows for the conflict (on the Pro account tab it opens). */
    private static void prompt(Context context, int message) {
        AlertDialog[] shown = new AlertDialog[1];
        Screens.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing AlertDialogs whose message equals the requested string count; when
                // several match, the last one in the shown list is kept.
                TextView text = d.isShowing() && d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
                if (text != null && context.getString(message).equals(text.getText().toString())) shown[0] = (AlertDialog) d;
            }
            return shown[0] != null;
        });
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a row of the chooser the dialog shows next, and confirms the choice. */
    private static void choose(int index) {
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at index, using it as both position and id, with no view.
        chooser.getListView().performItemClick(null, index, index);
        Screens.confirm();
        // The chooser is confirmed, then a different dialog must appear before the second
        // confirmation.
        Screens.await(() -> ShadowDialog.getLatestDialog() != chooser);
        Screens.confirm();
    }

    private static void copy(File from, File to) throws Exception {
        // Creates the target directory; a missing source gives null from listFiles and copies
        // nothing, and existing files are replaced.
        to.mkdirs();
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
