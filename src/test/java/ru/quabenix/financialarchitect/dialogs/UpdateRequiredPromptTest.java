/*
 * Makes ApiServer answer every call as requiring an update, then shows the path from a failed call
 * to the update prompt. The call fails with ApiCall.FailedDependencyException, and ErrorHandler
 * then starts an activity with the UPDATE action. Launching that intent shows a dialog with the
 * update_required_text message.
 */
package ru.quabenix.financialarchitect.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.service.SyncHost;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** A 424 reply of the server, handled as any API error, opens the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRequiredPromptTest {
    /**
     * A field initializer, so each test method gets its own server when JUnit creates the test
     * instance.
     */
    private final ApiServer server = ApiServer.start(0);

    @After
    public void stop() {
        // The base-URL property is cleared as well as the server stopped, so no later test sees
        // this address.
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    @Test
    public void updateRequiredReplyOpensThePrompt() throws Exception {
        server.createUser("old@example.com", "secret123");
        SyncHost host = new SyncHost(server, "old@example.com", "secret123", "old-phone");
        // The requirement is switched on only after the user and host are set up.
        server.requireUpdate(true);

        Throwable error = null;
        try {
            // The failure is caught as a Throwable, because the test checks its type and then
            // passes it on to ErrorHandler.
            ApiCall.fromObservable(host.api.getDevices()).execute();
        } catch (Throwable e) {
            error = e;
        }
        assertTrue(error instanceof ApiCall.FailedDependencyException);
        new ErrorHandler().handle(host.main, error);

        Intent update;
        // Other activities may have been started as well, so the queue is read until an intent
        // with the UPDATE action turns up or the queue runs out.
        do {
            update = shadowOf(host.main).getNextStartedActivity();
        } while (update != null && !"ru.sample_developer.financialarchitect.UPDATE".equals(update.getAction()));
        AndroidHost.launch(update);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(host.context.getString(R.string.update_required_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
