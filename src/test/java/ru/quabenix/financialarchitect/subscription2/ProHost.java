package ru.quabenix.financialarchitect.subscription2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Date;

import dagger.Lazy;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonParser;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/** Steps the Pro tests share: users of the server stand-in, signing in on the app, finding screens. */
public final class ProHost {
    public static final long DAY = 86_400_000L;

    private ProHost() {
    }

    /**
     * A new process: no singletons of an earlier test's install. A kept database helper of an
     * earlier test's files would leave this install's legacy database unmade, so the app's first
     * start would store no device sync state and its interactions (the partnership offer) would wait.
     */
    public static void freshDevice() {
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
    }

    /** A new server user; with a state, the test's own call sets the user's subscription. */
    public static String user(ApiServer server, String state, String role, long paidTillFromNow) {
        String login = "pro" + System.nanoTime() + "@example.com";
        server.createUser(login, "secret12");
        if (state != null) {
            server.setSubscription(login, state, role, new Date(System.currentTimeMillis() + paidTillFromNow));
        }
        return login;
    }

    /**
     * Starts the app and signs the user in, as the sign-in screen does; the phone then gets validated
     * internet (its start-up requests without a token would race the sign-in), then opens the drawer tab.
     */
    public static MainActivity signIn(String login, int tab) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Lazy<AuthService> auth = ReflectionHelpers.getField(main, "authService");
        auth.get().signIn(login, "secret12").blockingAwait();
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        shadowOf(network.getNetworkCapabilities(network.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        sync(main);
        main.selectMenuItem(tab);
        Screens.await(() -> true);
        return main;
    }

    /** What the app does on "sync now": it asks the server for the subscription again. */
    public static void sync(MainActivity main) {
        Lazy<SubscriptionService> subscription = ReflectionHelpers.getField(main, "subscriptionService");
        subscription.get().requestSync().blockingAwait();
    }

    public static AccessControlService access(MainActivity main) {
        Lazy<AccessControlService> access = ReflectionHelpers.getField(main, "accessControl");
        return access.get();
    }

    public static <F extends Fragment> F find(Activity activity, Class<F> type) {
        Object[] found = new Object[1];
        Screens.await(() -> (found[0] = find(((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager(), type)) != null && ((Fragment) found[0]).getView() != null);
        return type.cast(found[0]);
    }

    private static <F extends Fragment> F find(FragmentManager manager, Class<F> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            F child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Waits for the activity the app starts next (skipping none). */
    public static Intent started(Activity activity) {
        Intent[] intent = new Intent[1];
        Screens.await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The owner offers a partnership to the partner, as the owner's own app would. */
    public static void offer(ApiServer server, String owner, String partner) throws Exception {
        call(server, owner, new Request.Builder().url(server.baseUrl() + "/v2/partners.json?locale=en")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"login\":\"" + partner + "\"}")));
    }

    /** GET of a server path as the user (a fresh session of another device). */
    public static String get(ApiServer server, String login, String path) throws Exception {
        return call(server, login, new Request.Builder().url(server.baseUrl() + path));
    }

    private static String call(ApiServer server, String login, Request.Builder request) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String token;
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl() + "/v1/tokens")
                .post(new FormBody.Builder().add("login", login).add("password", "secret12")
                        .add("uid", "other-device").add("model", "test").add("os", "android").build())
                .build()).execute()) {
            token = JsonParser.parseString(response.body().string()).getAsJsonObject().get("uid").getAsString();
        }
        try (Response response = client.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
            return response.body().string();
        }
    }
}
