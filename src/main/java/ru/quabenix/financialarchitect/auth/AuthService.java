/*
 * Keeps the signed-in user as one system AccountManager account and publishes it through a
 * BehaviorSubject of Result<Account>. The constructor starts an asynchronous read of that account,
 * and the synchronous getters block on the stream through BlockingHelper. signIn and signUp call
 * the API, then saveAccount registers the account, stores the access token, refresh token and user
 * id, and emits the account. logout removes it and emits an empty success. refreshToken swaps
 * tokens synchronously, and the optional account listener reloads the account when the system
 * account list changes.
 */
package ru.quabenix.financialarchitect.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

/**
 * Сервис авторизации.
 * Загружает информацию об аккаунте при создании объекта.
 * Токен обновляется через вызов {@link AuthService#refreshToken()}.
 * Для {@link Context} можно использовать {@link android.app.Application#getApplicationContext()}
 */
public class AuthService {

    /**
     * The NEW_TASK flag in redirectToAuth lets this be a non-activity context.
     */
    private Context context;

    private AuthApi api;

    /**
     * Supplies the locale and the device settings map that are sent with sign-in, sign-up and
     * password reset requests.
     */
    private DeviceInfo settings;

    private final AccountManager accountManager;

    /**
     * Null means redirect is disabled; otherwise it is the time in milliseconds of the last
     * redirect, and 0 means none yet.
     */
    private Long lastRedirectTime;

    /**
     * Stops loadAccount from starting a second read while one is running; it is set and cleared
     * inside the action on the io thread.
     */
    private boolean loading = false;

    private OnAccountsUpdateListener accountsListener;

    /**
     * A Result with a null value means no account is signed in; no value at all means the first
     * read has not finished yet.
     */
    private final io.reactivex.subjects.BehaviorSubject<Result<Account>> accountSubject = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * Built once in the constructor: repeats are filtered by Result.equals, and subscription
     * happens on the io scheduler.
     */
    private final Observable<Result<Account>> accountObservable;

    public AuthService(Context context, AuthApi authApi, DeviceInfo settings) {
        this.context = context;
        this.api = authApi;
        this.settings = settings;
        accountManager = AccountManager.get(context);
        // This runs before accountObservable is assigned, which works because the read is queued
        // on the io scheduler and only touches the subject.
        loadAccount();
        accountObservable = accountSubject.distinctUntilChanged().subscribeOn(Schedulers.io());
        Log.d("AuthService-log", "created");
    }

    // region Misc

    /**
     * Создать объект аккаунта, записать в {@link AccountManager}, сохранить токен и передать аккаунт наблюдателям.
     */
    private void saveAccount(String email, AuthResponse response) {
        Account account = new Account(email, "com.example.financialarchitect");
        // No password and no user data are passed here; storeToken writes the tokens right after.
        accountManager.addAccountExplicitly(account, null, null);
        Log.d("AuthService-log", "account created");
        storeToken(account, response);
        // Emitting after storeToken means any observer that sees the account can already read its
        // token.
        accountSubject.onNext(Result.success(account));
    }

    /**
     * @return текущий id пользователя или NULL, если пользователь не авторизован
     */
    public static Long fetchUserId(Context context) {
        Log.d("AuthService-log", "fetch user id");
        AccountManager manager = AccountManager.get(context);
        // Static and independent of the subject, so it needs no AuthService instance; only the
        // first account of this type is used.
        Account[] accounts = manager.getAccountsByType("com.example.financialarchitect");
        Account account = accounts.length > 0 ? accounts[0] : null;
        if (account == null) {
            return null;
        }

        String idStr = manager.getUserData(account, "userId");
        // storeToken writes the id as a decimal string, so "42" parses back to 42L; a missing
        // entry gives null.
        return idStr != null ? Long.parseLong(idStr) : null;
    }

    /**
     * Сделать токен недействительным в {@link AccountManager}.
     */
    private void invalidateToken() {
        Log.d("AuthService-log", "invalidate access token ... ");
        Account account = getCurrentAccount().getValue();
        if (account != null) {
            // Drops the cached "fullAccess" token so that later peekAuthToken calls stop returning
            // it; refreshToken calls this on a 401 answer.
            accountManager.invalidateAuthToken("com.example.financialarchitect",
                    accountManager.peekAuthToken(account, "fullAccess"));
        }
    }

    /**
     * Прочитать аккаунт из {@link AccountManager}. Аккаунт может быть пустым, если он не авторизован.
     */
    private void loadAccount() {
        // A read already in flight will emit for this call too.
        if (loading) return;

        Completable.fromAction(() -> {
            loading = true;
            try {
                Log.d("AuthService-log", "reading account ... ");
                Account[] accounts = accountManager.getAccountsByType("com.example.financialarchitect");
                Log.d("AuthService-log", "account loaded");
                // When there is no account, success(null) is emitted, so the subject gets a value
                // either way and blocked readers are released.
                accountSubject.onNext(Result.success(accounts.length > 0 ? accounts[0] : null));
            } finally {
                loading = false;
            }
        }).subscribeOn(Schedulers.io()).subscribe(RunnableCompletableObserver.empty());
    }

    /**
     * Сохранить токен в {@link AccountManager} для заданного аккаунта.
     */
    private void storeToken(Account account, AuthResponse response) {
        if (account == null) {
            return;
        }
        // The response uid becomes the "fullAccess" auth token that getAccessToken and
        // refreshToken later read with peekAuthToken.
        accountManager.setAuthToken(account, "fullAccess", response.getUid());
        accountManager.setUserData(account, "refresh", response.getRefresh());
        // A null user id leaves any earlier stored id in place.
        if (response.getUserId() != null) {
            accountManager.setUserData(account, "userId", Long.toString(response.getUserId()));
        }
        Log.d("AuthService-log", "token stored");
    }

    // endregion

    public String getAccessToken() {
        // Blocks until an account result exists; gives null with no account, or when
        // AccountManager has no cached token.
        Account account = getCurrentAccount().getValue();
        if (account == null) {
            return null;
        }
        Log.d("AuthService-log", "fetching access token");
        return accountManager.peekAuthToken(account, "fullAccess");
    }

    /**
     * Получить поток наблюдения для аккаунта.
     */
    public Observable<Result<Account>> observeAccount() {
        return getAccountStream()
                .distinctUntilChanged();
    }

    /**
     * Получить текущий аккаунт. В остальных случаях лучше
     * использовать {@link AuthService#getAccountStream()}.
     */
    public Result<Account> getCurrentAccount() {
        // Blocking call that takes the first value of the account stream, with a retry count of 3.
        return BlockingHelper.firstWithRetry(getAccountStream(), 3);
    }

    /**
     * Получить поток {@link Observable} на получение значения аккаунта.
     */
    public Observable<Result<Account>> getAccountStream() {
        // When hasValue() is false, a new load is started. The same accountObservable is returned
        // either way.
        if (!accountSubject.hasValue()) {
            // If a read is already running, loadAccount skips this start, and the running read
            // fills the subject.
            loadAccount();
        }
        return accountObservable;
    }

    /**
     * Проверить, залогинен ли пользователь.
     *
     * @return true, если пользователь залогинен.
     */
    public boolean isLoggedIn() {
        Log.d("AuthService-log", "check logged in state");
        Account account = getCurrentAccount().getValue();
        return account != null;
    }

    /**
     * Если пользователь авторизован и перенаправление включено, открыть
     * окно авторизации, но не чаще раза в 30 секунд.
     */
    public void redirectToAuth() {
        // A user with no account is never redirected.
        if (getCurrentAccount().getValue() == null)
            return;
        Log.d("AuthService-log", "on empty access token");
        long now = System.currentTimeMillis();
        // Example: enabling sets 0, so a first call at any time passes (0 <= now - 30000) and
        // stores now. A call 10 s later fails the check, and a call 30 s or more later passes
        // again. When disabled, the value is null and no redirect happens.
        if (lastRedirectTime != null && lastRedirectTime <= now - 30000L) {
            lastRedirectTime = now;
            context.startActivity(new Intent(context, AuthActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Попробовать синхронно обновить токен.
     */
    public boolean refreshToken() {
        Log.d("AuthService-log", "attempt to refresh token ... ");
        // Runs fully on the calling thread, including the network call made by call.execute.
        Account account = getCurrentAccount().getValue();
        if (account == null) {
            return false;
        }

        String refresh = accountManager.getUserData(account, "refresh");
        String token = accountManager.peekAuthToken(account, "fullAccess");

        try {
            // Both the current access token and the stored refresh token are sent.
            ApiCall<AuthResponse> call = ApiCall.fromCall(api.refreshToken(token, refresh));
            // The handler is registered before execute, so a 401 on this call drops the cached
            // access token.
            call.onCode(401, httpResponse -> invalidateToken());
            // On success the new tokens overwrite the old ones; any exception is logged and the
            // method returns false.
            storeToken(account, call.execute());
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return false;
    }

    /**
     * Выйти из аккаунта: удалить его из {@link AccountManager} вместе с токенами и передать
     * наблюдателям пустой аккаунт, как при чтении без аккаунта.
     */
    public void logout() {
        Log.d("AuthService-log", "logout");
        Account account = getCurrentAccount().getValue();
        if (account != null) {
            // With a null callback the removal result is not awaited.
            accountManager.removeAccount(account, null, null);
        }
        // This is the same value loadAccount emits when no account exists, so distinctUntilChanged
        // treats the two as equal.
        accountSubject.onNext(Result.success(null));
    }

    public void registerAccountListener() {
        // Registering twice does nothing; only one listener is kept.
        if (accountsListener != null) {
            return;
        }
        accountsListener = accounts -> {
            // The account is reloaded only when hasValue() holds and getValue() carries a non-null
            // account. With a null account the listener does nothing.
            if (accountSubject.hasValue() && accountSubject.getValue().getValue() != null) {
                loadAccount();
            }
        };
        // A null handler delivers callbacks on the main thread, and false skips an immediate
        // callback with the current account list.
        accountManager.addOnAccountsUpdatedListener(accountsListener, null, false);
        Log.d("AuthService-log", "register account change listener");
    }

    public void unregisterAccountListener() {
        if (accountsListener != null) {
            accountManager.removeOnAccountsUpdatedListener(accountsListener);
            // Clearing the field lets registerAccountListener register again later.
            accountsListener = null;
            Log.d("AuthService-log", "release account change listener");
        }
    }

    public Completable resetPassword(String email) {
        Log.d("AuthService-log", "attempt reset password ... ");
        String lang = settings.getLocale();
        // HTTP 400 and 404 are turned into the typed exceptions below; other codes are handled as
        // ApiCall handles them.
        ApiCall<?> call = ApiCall.fromObservable(api.sendResetPasswordLink(email, lang));
        call.onCodeError(400, new BadRequestException());
        call.onCodeError(404, new NotFoundException());
        return call.toCompletable();
    }

    /**
     * Включить/выключить перенаправление на форму авторизации в {@link AuthService#redirectToAuth()}
     */
    public void setRedirectEnabled(boolean enabled) {
        // true resets the value to 0 so that the next redirect happens at once; false sets null,
        // which blocks every redirect.
        lastRedirectTime = enabled ? 0L : null;
    }

    public Completable signIn(String email, String password) {
        Log.d("AuthService-log", "sign in attempt ... ");
        // This local variable hides the field; the device settings map is sent together with the
        // credentials.
        Map<String, String> settings = this.settings.toMap();
        ApiCall<AuthResponse> call = ApiCall.fromObservable(api.createToken(email, password, settings));
        call.onCodeError(400, new BadRequestException());
        call.onCodeError(401, new UnauthorizedException());
        call.onCodeError(404, new NotFoundException());
        // The Completable completes only after saveAccount has stored and emitted the account; API
        // errors, including the mapped codes, pass through as errors.
        return call.toObservable()
                .flatMapCompletable(response -> {
                    saveAccount(email, response);
                    return Completable.complete();
                });
    }

    /**
     * Зарегистрировать нового пользователя и авторизовать его. Email используется в качестве
     * идентификатора аккаунта.
     */
    public Completable signUp(String email, String password) {
        Log.d("AuthService-log", "sign up attempt ... ");
        Map<String, String> settings = this.settings.toMap();
        String lang = this.settings.getLocale();
        // Unlike sign-in, sign-up also sends the locale, and it maps 422 instead of 404.
        ApiCall<AuthResponse> call = ApiCall.fromObservable(api.register(email, password, lang, settings));
        call.onCodeError(400, new BadRequestException());
        call.onCodeError(401, new UnauthorizedException());
        call.onCodeError(422, new UnprocessableEntityException());
        return call.toObservable()
                .flatMapCompletable(response -> {
                    saveAccount(email, response);
                    return Completable.complete();
                });
    }

    /**
     * These are marker exceptions with no message; onCodeError uses them so callers can tell HTTP
     * status codes apart by type.
     */
    public static class UnprocessableEntityException
            extends Exception {

    }

    public static class NotFoundException
            extends Exception {

    }

    public static class UnauthorizedException
            extends Exception {

    }

    public static class BadRequestException
            extends Exception {

    }

}
