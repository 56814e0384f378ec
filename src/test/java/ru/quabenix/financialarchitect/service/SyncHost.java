package ru.quabenix.financialarchitect.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.auth.AuthServiceFactory;
import ru.quabenix.financialarchitect.core.features.auth.di.AuthModule;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.di.ApplicationModule;
import ru.quabenix.financialarchitect.di.BaseUrlFactory;
import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.newcore.modules.sync.system.AndroidSyncService;
import ru.quabenix.financialarchitect.newcore.modules.sync.system.SyncAdapter;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.ui.Screens;
import server.ApiServer;

/**
 * One app install for the sync tests: a user of the server stand-in signs in on this install, the
 * app starts, and syncs the app requests are run as the sync manager runs them.
 */
public final class SyncHost {
    public static final String AUTHORITY = "com.example.financialarchitect.provider";

    public final Context context = RuntimeEnvironment.getApplication();
    public final Account account;
    public final Activity main;
    public final SyncService syncService;
    public final SyncApi api;
    public final FirebaseMessagingService messaging;

    /**
     * Signs the user in on the install named by androidId (the server knows an install by the
     * device uid made from it) and starts the app.
     */
    public SyncHost(ApiServer server, String login, String password, String androidId) throws Exception {
        System.setProperty("api.baseUrl", server.baseUrl());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // process-wide singletons of the previous test's install
        reset(AppDatabaseHelper.class, "instance");
        reset(AndroidSyncService.class, "syncAdapter");
        reset(DeviceInfo.class, "instance");
        reset(PreferenceStore.class, "instance");
        // a fresh process: the system creates the manifest's FirebaseInitProvider before the app (Robolectric does not)
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        ApplicationModule module = new ApplicationModule();
        DeviceInfo device = module.provideAccountStore(context);
        AuthApi authApi = new AuthModule().createAuthApi(BaseUrlFactory.proxyProvideBaseUrl(module),
                new HeaderInterceptor(device), module.provideDateFormat());
        AuthServiceFactory.newInstance(context, authApi, device).signIn(login, password).blockingAwait();
        account = AccountManager.get(context).getAccountsByType("com.example.financialarchitect")[0];
        main = AndroidHost.launch();
        messaging = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        syncService = messaging.componentProvider.get();
        api = messaging.api;
    }

    /** Makes the user's subscription active on the server. */
    public static void pay(ApiServer server, String login) {
        server.setSubscription(login, "enabled", "admin", new Date(System.currentTimeMillis() + 86_400_000L));
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public int syncRequests() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY, true);
        return status.syncRequests;
    }

    /**
     * Asks for a sync as "sync now" does (the server state is reloaded first), until the app has
     * loaded the paid subscription and the sync is requested.
     */
    public void requestSync() {
        int before = syncRequests();
        Screens.await(() -> {
            syncService.getSyncRequestHandler().requestSync().subscribe(() -> { }, e -> { });
            return syncRequests() > before;
        });
        Screens.await(() -> {
            if (syncService.getServerState().getValue() != null) return true;
            syncService.loadServerState();
            return false;
        });
    }

    /** Runs the sync last requested, as the sync manager does: binds the sync service and performs the sync. */
    public SyncResult runRequestedSync() throws Exception {
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY, true).syncExtras;
        AndroidSyncService service = Robolectric.buildService(AndroidSyncService.class).create().get();
        service.onBind(new android.content.Intent("android.content.SyncAdapter"));
        Field f = AndroidSyncService.class.getDeclaredField("syncAdapter");
        f.setAccessible(true);
        SyncAdapter adapter = (SyncAdapter) f.get(null);
        SyncResult result = new SyncResult();
        // the sync manager runs the adapter on a thread of its own
        Thread thread = new Thread(() -> adapter.onPerformSync(account, extras == null ? new Bundle() : extras, AUTHORITY, null, result));
        thread.start();
        Screens.await(() -> !thread.isAlive());
        return result;
    }

    /** Signs the user in from another device (uid) without the app, as a second phone would; returns its access token. */
    public static String signInElsewhere(ApiServer server, String login, String password, String uid) throws Exception {
        String reply = http(server, "POST", "/v1/tokens", null,
                "login=" + java.net.URLEncoder.encode(login, "UTF-8") + "&password=" + password + "&uid=" + uid + "&model=Other+phone&os=android");
        return new org.json.JSONObject(reply).getString("uid");
    }

    /** A request of that other device. */
    public static String http(ApiServer server, String method, String path, String token, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The currency titles the app shows (the rows not deleted). */
    public List<String> currencies() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(ProviderUris.CURRENCIES_URI, new String[]{"_id", "title"}, null, null, null)) {
            while (c.moveToNext()) titles.add(c.getString(1));
        }
        return titles;
    }
}
