/*
 * Drives AuthActivity through Robolectric the way a user would. Each test opens the activity with
 * an intent and waits until the sign-up, sign-in or reset fragment has a view. It then types into
 * the fields, clicks, and polls until the activity finishes or an error or dialog appears. One
 * ApiServer serves the whole class, and its base URL is published through the api.baseUrl system
 * property before any activity is built. Firebase is initialized again before each test. Results
 * are checked on the activity result code, on the accounts stored in AccountManager under the
 * app's account type, and on the server's own records.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import server.ApiServer;

/** Sign-up, sign-in and reset, as a user does them in AuthActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

  /**
   * Shared by all tests of the class; startServer creates it and stopServer stops it.
   */
  private static ApiServer server;

  @BeforeClass
  public static void startServer() {
    server = ApiServer.start(0);
    // Every test builds its activities only after this property holds the server's base URL.
    System.setProperty("api.baseUrl", server.baseUrl());
  }

  @AfterClass
  public static void stopServer() {
    // Clears the property before the server stops, so nothing run later in the process reads a URL
    // for a stopped server.
    System.clearProperty("api.baseUrl");
    server.stop();
  }

  /** As the merged FirebaseInitProvider would; the push token sent with the credentials comes from it. */
  @Before
  public void initFirebase() {
    // initializeApp throws if a default app already exists in the process, so the app from the
    // previous test is removed first.
    FirebaseApp.clearInstancesForTest();
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
        .setApplicationId("1:1:android:1").setApiKey("AIzaSy" + "x".repeat(33)).setProjectId("test").build());
  }

  /** Opens the window as AuthService.redirectToAuth does, or as the purchase screens do with "changeOrder". */
  private static AuthActivity open(boolean changeOrder) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class);
    // Tests that expect the sign-up form open with this flag, and those that expect the sign-in
    // form open without it; without the flag the intent carries no extras.
    if (changeOrder) {
      intent.putExtra("changeOrder", true);
    }
    // setup() takes the activity through create, start and resume, but fragments may still need
    // looper time before their views exist, which screen() waits for.
    return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
  }

  /**
   * Polls a condition up to 1000 times. Each round advances the paused main looper by 25 ms and
   * sleeps 10 ms of real time, so results from background threads can reach the main thread. The
   * longest wait is about 10 s of real time.
   */
  private static void until(BooleanSupplier done) {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      // The paused main looper runs posted work only when idled; without this, main-thread
      // callbacks would never reach the views.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // Checks once more after the loop, so a condition that never became true fails here instead of
    // letting the test carry on.
    assertTrue(done.getAsBoolean());
  }

  /**
   * Waits until a fragment of the given type is found anywhere in the activity's fragment tree and
   * has inflated its view, then returns it.
   */
  private static <F extends Fragment> F screen(FragmentActivity activity, Class<F> type) {
    // A one-element array lets the lambda store the match, since captured locals must be
    // effectively final; only F instances are ever stored in it.
    F[] found = (F[]) new Fragment[1];
    until(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
        && found[0].getView() != null);
    return found[0];
  }

  /**
   * Depth-first search: each fragment is tested before its children. Returns null when nothing
   * matches, including on an empty list.
   */
  private static <F extends Fragment> F find(java.util.List<Fragment> fragments, Class<F> type) {
    for (Fragment fragment : fragments) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
      // getChildFragmentManager throws for a fragment not attached to a host, hence the isAdded
      // check.
      F child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  private static void type(View form, int id, String text) {
    ((EditText) form.findViewById(id)).setText(text);
  }

  /**
   * Error text shown by the TextInputLayout with that id, or null when none is set; tests poll for
   * non-null to know that the answer has been shown.
   */
  private static String error(View form, int layoutId) {
    CharSequence error = ((TextInputLayout) form.findViewById(layoutId)).getError();
    return error == null ? null : error.toString();
  }

  /**
   * Message text of the most recent dialog, or null if no dialog was shown or it has no
   * android.R.id.message view.
   */
  private static String latestDialogMessage() {
    TextView message = ShadowDialog.getLatestDialog() == null ? null
        : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    return message == null ? null : message.getText().toString();
  }

  /**
   * Accounts the app registered under its account type; the refusal test expects this to stay
   * empty.
   */
  private static Account[] accounts() {
    return AccountManager.get(RuntimeEnvironment.getApplication())
        .getAccountsByType("com.example.financialarchitect");
  }

  @Test
  public void signUpStoresTheAccountAndTheNextCallCarriesItsToken() throws Exception {
    AuthActivity activity = open(true);
    SignUpFragment signUp = screen(activity, SignUpFragment.class);
    View form = signUp.requireView();
    type(form, R.id.email, "new.user@example.com");
    type(form, R.id.password, "secret123");
    type(form, R.id.password_confirm, "secret123");
    form.findViewById(R.id.sign_up).performClick();

    // Finishing marks the end of the sign-up round trip; the account is read only after it.
    until(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("new.user@example.com", accounts()[0].name);

    // A separate OkHttp client with TokenInterceptor over the fragment's authService must get a
    // 200 whose body names the new login, so the stored token travels with later calls.
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new TokenInterceptor(signUp.authService)).build();
    try (Response response = client.newCall(new Request.Builder()
        .url(server.baseUrl() + "/v2/subscription.json").build()).execute()) {
      assertEquals(200, response.code());
      assertTrue(response.body().string().contains("\"owner_login\":\"new.user@example.com\""));
    }
  }

  @Test
  public void signInFromAFreshInstallStoresTheAccount() {
    // The user exists only on the server; the device has no account yet.
    server.createUser("returning@example.com", "secret123");
    AuthActivity activity = open(false);
    View form = screen(activity, SignInFragment.class).requireView();
    type(form, R.id.email, "returning@example.com");
    type(form, R.id.password, "secret123");
    form.findViewById(R.id.sign_in).performClick();

    until(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Account account = accounts()[0];
    assertEquals("returning@example.com", account.name);
    // Beyond the account name, a token must be cached under the "fullAccess" token type.
    assertNotNull(AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "fullAccess"));
  }

  @Test
  public void signInRefusesAnUnknownEmailAWrongPasswordAndAnEmptyEmail() {
    server.createUser("known@example.com", "secret123");
    AuthActivity activity = open(false);
    SignInFragment signIn = screen(activity, SignInFragment.class);
    View form = signIn.requireView();

    // Unknown address: the user-not-found text, with the address inserted, appears under the email
    // field.
    type(form, R.id.email, "nobody@example.com");
    type(form, R.id.password, "secret123");
    form.findViewById(R.id.sign_in).performClick();
    until(() -> error(form, R.id.sign_in_email_layout) != null);
    assertEquals(signIn.getString(R.string.user_not_found, "nobody@example.com"),
        error(form, R.id.sign_in_email_layout));

    type(form, R.id.email, "known@example.com");
    // Known address with a wrong password: the invalid-credentials text is set on both fields.
    type(form, R.id.password, "not-the-password1");
    form.findViewById(R.id.sign_in).performClick();
    until(() -> error(form, R.id.sign_in_password_layout) != null);
    String invalid = signIn.getString(R.string.user_credentials_is_invalid);
    assertEquals(invalid, error(form, R.id.sign_in_password_layout));
    assertEquals(invalid, error(form, R.id.sign_in_email_layout));

    // There is no polling here, so the empty-field error must be set by the click itself; the
    // password field still holds the earlier text.
    type(form, R.id.email, "");
    form.findViewById(R.id.sign_in).performClick();
    assertEquals(signIn.getString(R.string.auth__field_is_empty), error(form, R.id.sign_in_email_layout));

    // None of the three attempts may store an account or close the window.
    assertEquals(0, accounts().length);
    assertFalse(activity.isFinishing());
  }

  @Test
  public void forgotPasswordSendsAResetLinkToTheTypedAddress() {
    server.createUser("forgetful@example.com", "secret123");
    AuthActivity activity = open(false);
    View signInForm = screen(activity, SignInFragment.class).requireView();
    type(signInForm, R.id.email, "forgetful@example.com");
    signInForm.findViewById(R.id.reset_password_link).performClick();

    // The reset link starts another activity instead of swapping fragments, so its intent is
    // replayed into a ContainerActivity to reach the reset form.
    Intent next = shadowOf(activity).getNextStartedActivity();
    ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    ResetPasswordFragment reset = screen(container, ResetPasswordFragment.class);
    View form = reset.requireView();
    // The address typed on the sign-in form must arrive prefilled in the reset form.
    assertEquals("forgetful@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
    form.findViewById(R.id.reset_password_btn).performClick();

    String answer = reset.getString(R.string.reset_password_message);
    // Success shows as a dialog with the reset message, and the server must then hold exactly one
    // reset link for the address.
    until(() -> answer.equals(latestDialogMessage()));
    assertEquals(1, server.resetLinks("forgetful@example.com").size());
  }
}
