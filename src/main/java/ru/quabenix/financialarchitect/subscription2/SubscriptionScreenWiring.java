/*
 * Static setters for SubscriptionSettingsFragment whose names do not match the fields they write,
 * so each one is listed with its target field.
 */
package ru.quabenix.financialarchitect.subscription2;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;

public final class SubscriptionScreenWiring {
  /**
   * Writes the AuthService into the field billing.
   */
  public static void setSessionManager(SubscriptionSettingsFragment target, AuthService value) {
    target.billing = value;
  }

  /**
   * Writes the DeviceInfo into the field retryAction.
   */
  public static void setStateSource(SubscriptionSettingsFragment target, DeviceInfo value) {
    target.retryAction = value;
  }

  /**
   * Writes the InteractionService into the field purchaseRepository.
   */
  public static void setPurchaseManager(SubscriptionSettingsFragment target, InteractionService value) {
    target.purchaseRepository = value;
  }

  public static void setSubscriptionRepository(SubscriptionSettingsFragment target,
      SubscriptionRepository value) {
    target.repository = value;
  }

  /**
   * Writes the SubscriptionService into the field subscriptionProvider.
   */
  public static void setTransactionSource(SubscriptionSettingsFragment target, SubscriptionService value) {
    target.subscriptionProvider = value;
  }

  /**
   * Writes the SyncService into the field statusRepository.
   */
  public static void setPaymentSource(SubscriptionSettingsFragment target, SyncService value) {
    target.statusRepository = value;
  }

  /**
   * Writes the SyncSettingsBanner.Factory into the field billingBuilder.
   */
  public static void setStateListener(SubscriptionSettingsFragment target,
      SyncSettingsBanner.Factory value) {
    target.billingBuilder = value;
  }
}
