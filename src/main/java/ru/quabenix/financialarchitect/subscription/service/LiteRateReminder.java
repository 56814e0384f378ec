/*
 * Decides whether to open the lite recommendation screen, using the first subscription value and
 * two due times kept in PreferenceStore. The lite due time starts three days after
 * clock.getMinCreateTime and moves 30 days ahead each time the screen opens. The pro due time
 * written by ProRateReminder holds it back when the pro screen opened recently.
 */
package ru.quabenix.financialarchitect.subscription.service;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.livedata.SingleLiveData;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class LiteRateReminder {
    private static final String NEXT_LITE_RECOMMEND_PREF = "lite_recommend_rate_remind";
    /**
     * Same key that ProRateReminder writes; this class only reads it.
     */
    private static final String NEXT_PRO_RECOMMEND_PREF = "pro_recommend_rate_remind";

    private final PreferenceStore preferences;
    private final SubscriptionService subscriptionService;
    private final AnalyticalService clock;


    public LiteRateReminder(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        this.preferences = preferences;
        this.subscriptionService = subscriptionService;
        this.clock = clock;
    }


    public void showRateReminder(Fragment fragment) {
        SingleLiveData.create(
                subscriptionService.getSubscriptionObservable()
                        .firstOrError()
        ).observe(fragment, subscription -> {
            // Enabled and Pending subscriptions never get the reminder and leave preferences
            // untouched.
            if (subscription.getState() == SubscriptionState.Enabled
                    || subscription.getState() == SubscriptionState.Pending
            ) {
                return;
            }

            long now = System.currentTimeMillis();

            long nextRemind = preferences.getLong(
                    NEXT_LITE_RECOMMEND_PREF,
                    0
            );
            // Zero means no due time is stored yet; the seeded value is committed once, so later
            // calls reuse the same start.
            if (nextRemind == 0) {
                // запускаем показ простого предложения через 3 дня
                // 1000 * 60 * 60 * 24 * 3
                nextRemind = clock.getMinCreateTime() + 259_200_000;
                preferences.putLong2(NEXT_LITE_RECOMMEND_PREF, nextRemind);
                preferences.commit();
            }
            if (nextRemind >= now) {
                return;
            }


            // пропускаем, если pro рекомендация показывалась недавно
            long nextProRemind = preferences.getLong(
                    NEXT_PRO_RECOMMEND_PREF,
                    0
            );
            // 1000 * 60 * 60 * 24 * 30
            if (nextProRemind >= now + 2_592_000_000L - 259_200_000 + 86_400_000) {
                // Reached when the pro due time is at least now + 28 days (30 - 3 + 1). Since
                // ProRateReminder stores now + 30 days on showing, this means the pro screen
                // opened within the last two days, e.g. one day ago gives now + 29 days.
                return;
            }

            // 1000 * 60 * 60 * 24 * 30
            preferences.putLong2(NEXT_LITE_RECOMMEND_PREF, now + 2_592_000_000L);
            // The new due time is committed before navigating, so calls in the next 30 days stop
            // at the nextRemind check.
            preferences.commit();


            Navigator.openRecommendLite(fragment);
        });
    }
}
