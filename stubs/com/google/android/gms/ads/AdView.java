// Stand-in for Google Mobile Ads (AdMob, not served here): the banner View. It keeps its size
// and unit id, and shows and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // nothing to load: no ads are served here
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // no children
    }
}
