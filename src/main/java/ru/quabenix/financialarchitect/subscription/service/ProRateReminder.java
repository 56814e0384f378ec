/*
 * Opens the pro recommendation screen at most once per 30 days, using the first subscription value
 * and a due time kept in PreferenceStore. The first due time is one day after
 * clock.getMinCreateTime. The key is shared with LiteRateReminder, which reads it to avoid showing
 * both screens close together.
 */
package ru.quabenix.financialarchitect.subscription.service;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.livedata.SingleLiveData;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class ProRateReminder {
    private static final String NEXT_PRO_RECOMMEND_PREF = "pro_recommend_rate_remind";

    private final PreferenceStore preferences;
    private final SubscriptionService subscriptionService;
    private final AnalyticalService clock;

    public ProRateReminder(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        this.preferences = preferences;
        this.subscriptionService = subscriptionService;
        this.clock = clock;
    }


    public void showRateReminder(Fragment fragment) {
        SingleLiveData.create(subscriptionService
                .getSubscriptionObservable()
                .firstOrError()
        ).observe(fragment, subscription -> {
            // Enabled or Pending subscriptions return without touching preferences.
            if (subscription.getState() == SubscriptionState.Enabled
                    || subscription.getState() == SubscriptionState.Pending
            ) {
                return;
            }

            long now = System.currentTimeMillis();

            long nextRemind = preferences.getLong(
                    NEXT_PRO_RECOMMEND_PREF,
                    0
            );

            // Zero means unset; the seeded value is committed so later calls keep the same start,
            // e.g. a create time T gives a due time of T + 86,400,000 ms.
            if (nextRemind == 0) {
                // запускаем показ pro рекомендации через 1 день
                nextRemind = clock.getMinCreateTime() + 86400000;
                preferences.putLong2(NEXT_PRO_RECOMMEND_PREF, nextRemind);
                preferences.commit();
            }

            if (nextRemind >= now) {
                return;
            }

            // 1000 * 60 * 60 * 24 * 30
            preferences.putLong2(NEXT_PRO_RECOMMEND_PREF, now + 2_592_000_000L);
            // The next due time, now + 30 days, is committed before navigating, so repeated calls
            // within that window stop at the nextRemind check.
            preferences.commit();


            Navigator.openRecommendPro(fragment);
        });
    }

}
