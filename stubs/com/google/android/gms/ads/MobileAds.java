// Stand-in for Google Mobile Ads (AdMob, not served here): SDK start-up. It starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // nothing to start: no ads are served here
    }
}
