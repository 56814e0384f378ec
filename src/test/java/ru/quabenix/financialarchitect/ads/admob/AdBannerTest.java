/*
 * Checks the main screen's ad slot against a local ApiServer, started fresh for each test and
 * reached through the api.baseUrl system property. shownAd rebuilds the slot with a provider that
 * reports billing as available and calls showAds. It then answers "ad" only when the slot's first
 * child is a visible AdView. An unpaid launch must show the banner, and a Pro user signed in
 * through ProHost must not.
 */
package ru.quabenix.financialarchitect.ads.admob;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.monetization.ViewSlot;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;
import ru.quabenix.financialarchitect.subscription2.ProHost;
import ru.quabenix.financialarchitect.ui.MainActivity;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private ApiServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port. baseUrl() reports the one chosen.
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared before stopping, so later tests in the same JVM do not reach the
        // stopped server.
        System.clearProperty("api.baseUrl");
        server.stop();
    }

    /** Play Services is absent on this host: the slot is set up as on a device that has it. */
    private static String shownAd(MainActivity main) {
        BillingViewProvider provider = new BillingViewProvider(main, null, AdMobBannerFactory::new) {
            @Override
            public boolean isBillingAvailable() {
                return true;
            }
        };
        // Replaces the activity's private viewHandle with a slot attached to R.id.ad_container, so
        // showAds works on this provider.
        ReflectionHelpers.setField(main, "viewHandle", new ViewSlot(provider).attach(main.findViewById(R.id.ad_container)));
        main.showAds();
        ViewGroup slot = main.findViewById(R.id.ad_container);
        // An empty slot counts as "none".
        View ad = slot.getChildCount() == 0 ? null : slot.getChildAt(0);
        return ad instanceof AdView && ad.getVisibility() == View.VISIBLE ? "ad" : "none";
    }

    /** The ad slot shows the banner to an unpaid user and nothing to a Pro user. */
    @Test
    public void bannerOnlyForUnpaidUsers() {
        assertEquals("ad", shownAd((MainActivity) AndroidHost.launch()));
        String pro = ProHost.user(server, "enabled", "admin", 30 * ProHost.DAY);
        assertEquals("none", shownAd(ProHost.signIn(pro, R.id.home)));
    }
}
