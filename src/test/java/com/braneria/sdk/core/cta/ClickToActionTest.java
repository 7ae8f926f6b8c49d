/*
 * Feeds click-through URLs of each kind to a banner's WebViewClient and checks the intent started
 * for each. Calendar and contact URLs carry pipe-separated key:value pairs inside braces, which
 * become intent extras. sms URLs move the body query into an extra, and the other schemes are
 * opened as VIEW intents unchanged. When no app can handle an intent, the page is told through an
 * error event instead.
 */
package com.braneria.sdk.core.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.braneria.sdk.AdTestSupport.RecordingListener;
import com.braneria.sdk.GSMobileBannerAdView;
import com.braneria.sdk.core.AdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickToActionTest {

    /**
     * Its shadow records every activity start, which click reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AdWebView webView;
    private WebViewClient client;

    /** Opens the URL as the ad page's link would and returns the started intent. */
    private Intent click(String url) {
        // The return value is ignored; taking the next started activity also clears it, so each
        // click sees only its own intent.
        client.shouldOverrideUrlLoading(webView, url);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachClickThroughKindStartsItsIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GSMobileBannerAdView banner = new GSMobileBannerAdView(activity, "app4");
        RecordingListener listener = new RecordingListener();
        banner.addListener(listener);
        // The banner's first child is its ad web view, whose client handles link URLs.
        webView = (AdWebView) banner.getChildAt(0);
        client = shadowOf(webView).getWebViewClient();

        // Dates are month/day/year with a 24-hour time, read in the named time zone.
        Intent calendar = click("calendar:{title:Party|startDate:07/04/2030 18:30|endDate:07/04/2030 20:00|timeZone:UTC}");
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Party", calendar.getStringExtra("title"));
        assertEquals(1909420200000L, calendar.getLongExtra("beginTime", 0)); // 2030-07-04 18:30 UTC
        assertEquals(1909425600000L, calendar.getLongExtra("endTime", 0));

        // The name joins first and last name with a space, and the postal extra joins city and
        // country with ", ".
        Intent contact = click("contact:{firstName:Ann|lastName:Lee|phone:5551234|city:Austin|country:US}");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ann Lee", contact.getStringExtra("name"));
        assertEquals("Austin, US", contact.getStringExtra("postal"));

        // The body query is moved into the sms_body extra, leaving only the number in the data.
        Intent sms = click("sms:5551234?body=Hi");
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals("Hi", sms.getStringExtra("sms_body"));

        // Each of these is opened with ACTION_VIEW and its URL unchanged, and must carry
        // FLAG_ACTIVITY_NEW_TASK.
        String[] viewed = {"tel:5551234", "mailto:ann@example.com", "facebook:{text:Hi}", "twitter:{text:Hi}",
                "http://example.com/offer"};
        for (String url : viewed) {
            Intent intent = click(url);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // One listener event per click: three structured URLs plus five viewed ones make 8.
        assertEquals(8, listener.events.size());

        // With no app to open it, the page is told through its error event.
        shadowOf(app).checkActivities(true);
        // Nothing is started, so null comes back and the page gets an error broadcast instead.
        assertNull(click("tel:5551234"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("EventHandler.broadcastEvent(\"error\""));
    }
}
