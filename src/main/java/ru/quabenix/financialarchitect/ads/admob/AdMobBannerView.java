/*
 * Wraps one banner ad view that is created on first request and reused after that; it starts
 * hidden, onDetach shows it and requests an ad, and onAttach hides it again.
 */
package ru.quabenix.financialarchitect.ads.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ru.quabenix.financialarchitect.core.monetization.view.ViewHandle;

public class AdMobBannerView extends ViewHandle {
    private final Context context;
    private AdView adView = null;
    private final String adUnitId;

    public AdMobBannerView(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    private AdView createAdView() {
        if (adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitId);
            adView.setVisibility(View.GONE);
        }

        return adView;
    }

    @Override
    public View getView() {
        return createAdView();
    }

    @Override
    public void onAttach() {
        // Only hides a view that already exists, so an attach before any getView call creates
        // nothing.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Creates the view if getView was never called, so the ad request always has a view to
        // load into.
        AdView adView = createAdView();
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
