/*
 * Signs a user in through AuthService against ApiServer, then sends raw requests through an
 * OkHttpClient whose only interceptor comes from TokenInterceptorFactory. The signed-in token and
 * the refresh value live in the Android account the sign-in created. One test shows that an
 * expired access token is renewed and the call succeeds. The other shows that a refused refresh
 * first drops the token, and that the next call removes the account and signs out.
 */
package ru.quabenix.financialarchitect.network.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.auth.AuthServiceFactory;
import ru.quabenix.financialarchitect.core.features.auth.di.AuthModule;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import server.ApiServer;

/** A signed-in user's call after the server expired the access token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TokenInterceptorTest {

  private ApiServer server;
  private AccountManager accounts;
  private Account account;
  private AuthService auth;
  private OkHttpClient client;

  @Before
  public void signIn() {
    server = ApiServer.start(0);
    Context context = RuntimeEnvironment.getApplication();
    // as the merged FirebaseInitProvider would; the push token sent with the credentials comes from it
    FirebaseApp.clearInstancesForTest();
    FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
        .setApiKey("AIzaSy" + "x".repeat(33)).setProjectId("test").build());
    DeviceInfo device = DeviceInfo.getInstance(context);
    // The AuthApi gets the same header interceptor and Gson as in the app, but points at the test
    // server.
    AuthApi api = new AuthModule().createAuthApi(server.baseUrl(), new HeaderInterceptor(device), new Gson());
    auth = AuthServiceFactory.newInstance(context, api, device);
    client = new OkHttpClient.Builder().addInterceptor(TokenInterceptorFactory.newInstance(auth)).build();

    server.createUser("owner@example.com", "secret123");
    auth.signIn("owner@example.com", "secret123").blockingAwait();
    accounts = AccountManager.get(context);
    // The account type is the one the successful sign-in registered; the tests read and change
    // this first account.
    account = accounts.getAccountsByType("com.example.financialarchitect")[0];
  }

  @After
  public void stop() {
    server.stop();
  }

  private int callSubscription() throws IOException {
    // try-with-resources closes the response after its status code is read.
    try (Response response = client.newCall(new Request.Builder()
        .url(server.baseUrl() + "/v2/subscription.json").build()).execute()) {
      return response.code();
    }
  }

  @Test
  public void expiredTokenIsRefreshedAndTheCallRepeated() throws IOException {
    String before = accounts.peekAuthToken(account, "fullAccess");
    // The server now rejects the current access token, so the call below only succeeds if the
    // interceptor gets a new one.
    server.expireAccessTokens();

    assertEquals(200, callSubscription());
    String after = accounts.peekAuthToken(account, "fullAccess");
    assertNotNull(after);
    // A different token after the call shows that a refresh took place, not that the old token was
    // reused.
    assertNotEquals(before, after);
  }

  @Test
  public void refusedRefreshDropsTheTokenAndTheNextCallSignsOut() throws IOException {
    // Setting the account's refresh value to "revoked" makes the interceptor's refresh attempt
    // fail.
    accounts.setUserData(account, "refresh", "revoked");
    server.expireAccessTokens();

    // The first call comes back as 401, and the cached fullAccess token is cleared.
    assertEquals(401, callSubscription());
    assertNull(accounts.peekAuthToken(account, "fullAccess"));

    // The second call also gets 401; this time the account is removed and AuthService reports no
    // user.
    assertEquals(401, callSubscription());
    assertEquals(0, accounts.getAccountsByType("com.example.financialarchitect").length);
    assertFalse(auth.isLoggedIn());
  }
}
