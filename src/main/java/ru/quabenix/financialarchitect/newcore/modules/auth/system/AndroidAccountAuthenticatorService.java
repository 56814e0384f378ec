/*
 * Exposes the app's account authenticator to the Android account system as a bound service. The
 * authenticator is created once in onCreate and its binder is handed to every client that binds,
 * so onBind relies on onCreate having run first.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service implements an AbstractAccountAuthenticator as a Bound Service.
 */
public class AndroidAccountAuthenticatorService extends Service {

  private AccountAuthenticator authenticator;

  @Override
  public IBinder onBind(Intent intent) {
    Log.d("AuthenticatorS-log", "service on bind");
    // Android calls onCreate before onBind, so the field is set by the time this runs.
    return authenticator.getIBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d("AuthenticatorS-log", "created");
    // Built with this service as its context and kept for the service's lifetime; onDestroy does
    // not clear it.
    authenticator = new AccountAuthenticator(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("AuthenticatorS-log", "service destroyed");
  }
}
