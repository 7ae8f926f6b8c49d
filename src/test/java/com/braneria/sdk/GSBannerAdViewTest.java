/*
 * Runs banner and medium-rectangle views under Robolectric against the AdServer singleton, which
 * each test fills per app ID and format. One test goes through a waterfall BannerAdSlot and checks
 * that the served page reaches the web view. The other checks that a missing ad tells the slot its
 * provider failed, and that a null app ID fails with its own error code.
 */
package com.braneria.sdk;

import static com.braneria.sdk.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.AdTestSupport.RecordingListener;
import com.braneria.sdk.core.AdWebView;
import com.minevex.libads.AdSlot;
import com.minevex.libads.BannerAdSlot;
import com.minevex.libads.ConversantAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GSBannerAdViewTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Empties the shared AdServer so that ads stored by an earlier test cannot be served here.
        AdServer.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void conversantBannerInTheWaterfallShowsTheServedPage() throws Exception {
        String page = "<html><body>Ad for app1</body></html>";
        AdServer.getInstance().putAd("app1", AdServer.Format.MOBILE_BANNER, page);
        LinearLayout layout = new LinearLayout(activity);
        BannerAdSlot slot = new BannerAdSlot(activity, BannerAdSlot.BannerSize.BANNER);
        slot.setAdLayout(layout);
        slot.setProviderId(AdSlot.Provider.CONVERSANT, "app1");
        slot.setProviderOrder(new AdSlot.Provider[] {AdSlot.Provider.CONVERSANT});
        // setupAds is expected to put a GSMobileBannerAdView first in the layout, and the cast
        // below depends on that.
        slot.setupAds();
        GSMobileBannerAdView view = (GSMobileBannerAdView) layout.getChildAt(0);
        final RecordingListener listener = new RecordingListener();
        // The listener is added before refreshAds, so the fetch result is recorded.
        view.addListener(listener);

        slot.refreshAds();
        // The fetch completes asynchronously, so the main looper is driven until the first event
        // arrives.
        waitFor(() -> !listener.events.isEmpty());

        assertEquals("[fetched]", listener.events.toString());
        AdWebView webView = (AdWebView) view.getChildAt(0);
        // The shadow records the last loadDataWithBaseURL call, and the page must arrive
        // unchanged.
        assertEquals(page, shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noAdOrNoAppIdMovesTheWaterfallOn() throws Exception {
        final List<AdSlot.Provider> failed = new ArrayList<AdSlot.Provider>();
        // Only the failure callback matters here; it collects the providers the ad view reports as
        // failed.
        AdSlot slot = new AdSlot() {
            @Override public void onAdLoadedForProvider(Provider provider) { }
            @Override public void OnAdFailedToLoadForProvider(Provider provider) { failed.add(provider); }
            @Override public void onAdDismissedForProvider(Provider provider) { }
        };
        // The page is held for banners only, not for the medium rectangle.
        AdServer.getInstance().putAd("app1", AdServer.Format.MOBILE_BANNER, "<html></html>");
        // app1 has a page for banners only, so this medium rectangle is expected to get
        // NO_INVENTORY.
        GSMediumRectangleAdView mrec = new GSMediumRectangleAdView(activity, "app1");
        // ConversantAdListener turns the view's fetch failure into the slot's per-provider failure
        // callback.
        mrec.addListener(new ConversantAdListener(slot));
        final RecordingListener listener = new RecordingListener();
        mrec.addListener(listener);
        mrec.refresh();
        waitFor(() -> !failed.isEmpty());
        assertEquals(AdSlot.Provider.CONVERSANT, failed.get(0));
        assertEquals(GSAdErrorCode.NO_INVENTORY, listener.errorCode);

        // A null app ID is expected to fail with INVALID_APP_ID.
        GSMobileBannerAdView noId = new GSMobileBannerAdView(activity, null);
        noId.addListener(listener);
        noId.refresh();
        // The wait is on the error code because the shared listener's events are already non-empty
        // from the first failure.
        waitFor(() -> listener.errorCode == GSAdErrorCode.INVALID_APP_ID);
        // The same listener heard both views, so each failure appears once.
        assertEquals("[failed, failed]", listener.events.toString());
    }
}
