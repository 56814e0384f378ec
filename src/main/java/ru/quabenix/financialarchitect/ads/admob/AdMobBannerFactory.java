/*
 * Builds the banner view handle: initializes the mobile ads SDK with the app id string resource,
 * then wraps a new banner view around the banner ad unit id resource.
 */
package ru.quabenix.financialarchitect.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;

public class AdMobBannerFactory extends ViewFactory {
    @Override
    public AdMobBannerView createView(Context context) {
        MobileAds.initialize(context, context.getString(R.string.const_AdMobAppId));
        return new AdMobBannerView(context, context.getString(R.string.const_bannerAdUnitId));
    }
}
