/*
 * Maps a fixed set of permission names to boolean streams built from the signed-in account and the
 * subscription. The constructor fills the map once. getPermissionStream looks up a name and calls
 * its supplier, so each request builds a new stream. hasPermission reduces that stream to one
 * answer. Both services sit behind dagger.Lazy, so neither is obtained until a permission stream
 * is first built.
 */
package ru.quabenix.financialarchitect.services;

import android.util.Log;

import androidx.core.util.Supplier;

import dagger.Lazy;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.subscription.model.Role;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

public class AccessControlService {
    private final Lazy<AuthService> sessionProvider;
    private final Lazy<SubscriptionService> accessRightsProvider;

    /**
     * Keyed by permission name and filled only from the constructor; registering a name twice
     * would keep the later supplier.
     */
    private final Map<String, Supplier<Observable<Boolean>>> permissionProviders = new HashMap<>();

    public AccessControlService(Lazy<AuthService> sessionProvider, Lazy<SubscriptionService> accessRightsProvider) {
        this.sessionProvider = sessionProvider;
        this.accessRightsProvider = accessRightsProvider;

        registerPermissions();
        Log.d("AccessControlS-log", "created");
    }

    private void registerPermission(String permission, Supplier<Observable<Boolean>> provider) {
        permissionProviders.put(permission, provider);
    }

    private Observable<Boolean> adminEnabledRule() {
        return evaluateRule(subscription ->
            subscription.getState() == SubscriptionState.Enabled && subscription.getRole() == Role.Admin
        );
    }

    private Observable<Boolean> enabledRule() {
        return evaluateRule(subscription -> subscription.getState() == SubscriptionState.Enabled);
    }

    private void registerPermissions() {
        registerPermission("view-account", () -> isAccountLinked());
        // Ads are the inverse of an enabled subscription: Enabled emits false, any other state
        // emits true.
        registerPermission("see-ads", () -> enabledRule().map(enabled -> !enabled));
        registerPermission("sync-data", () -> enabledRule());
        registerPermission("parse-message", () -> enabledRule());
        registerPermission("view-message-list", () -> enabledRule());
        registerPermission("view-debt-list", () -> enabledRule());
        registerPermission("view-partner-list", () -> enabledRule());
        // Partner edits need both an Enabled state and the Admin role, so an enabled non-admin
        // gets false.
        registerPermission("add-partner", () -> adminEnabledRule());
        registerPermission("delete-partner", () -> adminEnabledRule());
    }

    private Observable<Boolean> isAccountLinked() {
        // True while the account stream carries a non-null value; unlike the subscription rules,
        // repeated values are not filtered.
        return sessionProvider.get().getAccountStream().map(accountResult -> accountResult.getValue() != null);
    }

    private Observable<Boolean> evaluateRule(androidx.arch.core.util.Function<Subscription, Boolean> rule) {
        // Maps each subscription emission through the rule and drops consecutive repeats, so two
        // updates that both stay Enabled emit true once.
        return accessRightsProvider.get().getSubscriptionObservable().map(rule::apply).distinctUntilChanged();
    }

    public boolean hasPermission(String permission) {
        Log.d("AccessControlS-log", "check permission #" + permission);
        // Hands the stream to BlockingHelper.firstWithRetry with 3 as its retry argument and
        // returns that boolean.
        return BlockingHelper.<Boolean>firstWithRetry(getPermissionStream(permission), 3);
    }

    public Observable<Boolean> getPermissionStream(String permission) {
        Log.d("AccessControlS-log", "get permission #" + permission);
        Supplier<Observable<Boolean>> provider = permissionProviders.get(permission);
        // Unknown names get null rather than a stream, so callers must handle a null return.
        if (provider == null)
            return null;
        return provider.get();
    }
}
