/*
 * Runs the game's banner ads end to end under Robolectric: each test starts the game from the
 * options screen, waits for the ad manager's setup, then drives slots through board clicks, looper
 * time, lifecycle calls and config files served from a local HttpServer. The provider view stubs
 * load or fail according to static answerLoaded flags, and the config URLs are static fields;
 * restore() resets both after every test so no state leaks into the next. shown() walks the area >
 * rows > row > slot layout to the displayed ad view, and waitFor() polls the main looper against a
 * wall-clock deadline.
 */
package com.minevex.libads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.SelectOptionsActivity;
import com.minevex.libads.AdSlot.Provider;
import com.minevex.libfindapp.LibMainAppActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

	/**
	 * Captured at class load so restore() can put the URLs back after serveConfigs rewrites them.
	 */
	static final String CFG_URL = TwoBannersAndInterstitialConfig.PROD_CFG_FILE_URL;
	static final String HOUSE_URL = HouseAdsConfig.PROD_CFG_FILE_URL;

	/**
	 * Runs after every test, failed ones too; a flag left true would make the next test's stubs
	 * load.
	 */
	@After
	public void restore() {
		AdLayout.answerLoaded = false;
		AdView.answerLoaded = false;
		com.facebook.ads.AdView.answerLoaded = false;
		TwoBannersAndInterstitialConfig.PROD_CFG_FILE_URL = CFG_URL;
		HouseAdsConfig.PROD_CFG_FILE_URL = HOUSE_URL;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Idles the main looper until the condition holds, at most 20 s */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// Each pass first idles the looper so queued callbacks run, then checks; the 20 ms sleep
		// gives background network work time to finish.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/* From the launcher as a user would; returns the game screen once its ad config fetch has ended */
	static ActivityController<MainAppActivity> startGame() throws Exception {
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		options.findViewById(R.id.startButton).performClick();
		Intent intent = shadowOf(options).getNextStartedActivity();
		// setup() takes the activity through create, start and resume before polling starts.
		final ActivityController<MainAppActivity> c = Robolectric.buildActivity(MainAppActivity.class, intent).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return c.get().getAdManager().isSetupComplete;
			}
		});
		return c;
	}

	/* The view a banner slot shows: area > rows > row > slot layout > ad view */
	static View shown(MainAppActivity a, int areaId, int row, int col) {
		// Child 0 of an area is the container that holds the rows.
		ViewGroup top = (ViewGroup) ((ViewGroup) a.findViewById(areaId)).getChildAt(0);
		ViewGroup slot = (ViewGroup) ((ViewGroup) top.getChildAt(row)).getChildAt(col);
		// A slot layout must hold exactly one ad view at a time.
		assertEquals(1, slot.getChildCount());
		return slot.getChildAt(0);
	}

	static void clickCell(MainAppActivity a) {
		// Clicks the first board cell; the idle lets the ad refresh that the click triggers run.
		a.findViewById(LibMainAppActivity.MIN_BUTTON_ID).performClick();
		idle();
	}

	/**
	 * At this width each area is expected to hold 2 rows of 2 slots; with no provider loading,
	 * every slot falls through to the associates banner.
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void eachAreaIsRowsOfSlotsThatFallThroughToTheAssociatesSearchBanner() throws Exception {
		MainAppActivity game = startGame().get();
		for (int area : new int[] {R.id.adviewLayout, R.id.adviewLayout2}) {
			ViewGroup top = (ViewGroup) ((ViewGroup) game.findViewById(area)).getChildAt(0);
			assertEquals(2, top.getChildCount());
			for (int row = 0; row < 2; row++) {
				assertEquals(2, ((ViewGroup) top.getChildAt(row)).getChildCount());
				for (int col = 0; col < 2; col++) {
					View v = shown(game, area, row, col);
					String[] text = ((TextView) v.findViewById(R.id.tv)).getText().toString().split("\n");
					assertTrue(Arrays.asList(AmazonAssociatesHelper.catchPhrases).contains(text[0]));
					assertTrue(Arrays.asList(AmazonAssociatesHelper.products).contains(text[1]));
				}
			}
		}
		View banner = shown(game, R.id.adviewLayout2, 1, 1);
		String product = ((TextView) banner.findViewById(R.id.tv)).getText().toString().split("\n")[1];
		banner.findViewById(R.id.searchButton).performClick();
		Intent search = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("www.amazon.com", search.getData().getHost());
		// The search intent's k parameter must begin with the product the banner showed.
		assertTrue(search.getData().getQueryParameter("k").startsWith(product));
	}

	@Test
	public void aClickOnTheGameAndTheTimerAfterItsWaitRefreshTheBanners() throws Exception {
		MainAppActivity game = startGame().get();
		assertTrue(shown(game, R.id.adviewLayout, 0, 0).findViewById(R.id.searchButton) != null);

		// With the AdLayout stub set to load, the click must put an AdLayout in the first slot of
		// both areas.
		AdLayout.answerLoaded = true;
		clickCell(game);
		assertTrue(shown(game, R.id.adviewLayout, 0, 0) instanceof AdLayout);
		assertTrue(shown(game, R.id.adviewLayout2, 0, 0) instanceof AdLayout);

		// No refresh for 21 s: the next 5 s tick refreshes (the wait is 20 s, not 20000 s)
		AdLayout.answerLoaded = false;
		AdView.answerLoaded = true;
		game.getAdManager().lastRefreshTimeInMillis = System.currentTimeMillis() - 21000;
		// idleFor advances the looper's clock, so the timer tick runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shown(game, R.id.adviewLayout, 0, 0) instanceof AdView);
	}

	/* Serves the ad config as /ads.xml and the house ads config as /houseads.xml (none: 404) on loopback */
	static HttpServer serveConfigs(final String ads, final String house) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				// Any other path, and /houseads.xml when house is null, gets a 404.
				String body = path.equals("/ads.xml") ? ads : path.equals("/houseads.xml") ? house : null;
				byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "text/xml");
				// A length of -1 means no body, used both for a 404 and for an empty 200.
				ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Static URLs are pointed at this server; restore() puts them back after the test.
		TwoBannersAndInterstitialConfig.PROD_CFG_FILE_URL = base + "/ads.xml";
		HouseAdsConfig.PROD_CFG_FILE_URL = base + "/houseads.xml";
		return server;
	}

	@Test
	public void theLoopbackConfigIsMergedAppliedAndShowsItsMessage() throws Exception {
		// The app entry gives order1, refresh, slot2 and the message; the default entry adds a
		// provider named 8 with id banner7. The assertions below expect both applied: banner7 as
		// the HOUSE_ADS id, refresh 30 as 30000 ms, and slot2 0 as a hidden second area with no
		// slots.
		HttpServer server = serveConfigs("<config><app name=\"com.minevex.findtheboardgame\" overridecode=\"1\" order1=\"8,3\""
				+ " slot2=\"0\" refresh=\"30\" stitle=\"New!\" smsg=\"Try our comic\" sfq=\"100\""
				+ " sapp=\"com.minevex.dailycomic\"/>"
				+ "<app name=\"default\" overridecode=\"1\" order1=\"1,2,3\"><provider name=\"8\" id1=\"banner7\"/></app></config>",
				"<houseads><app name=\"default\" title=\"Ours\" config=\"all\"/>"
				+ "<config name=\"all\"><useapp name=\"com.minevex.dailycomic\"/></config>"
				+ "<app name=\"com.minevex.dailycomic\" displayname=\"Daily Comic\" icon=\"http://127.0.0.1:1/i.png\"/></houseads>");
		try {
			final MainAppActivity game = startGame().get();
			TwoMultiBannersAndInterstitialGeneric m = game.getAdManager();

			BannerAdSlot slot = m.adslot1.bannerAdSlots.get(0);
			assertEquals("banner7", slot.getProviderId(Provider.HOUSE_ADS));
			assertEquals(30000, m.maxWaitForBannerRefreshInMillis);
			assertEquals(View.GONE, game.findViewById(R.id.adviewLayout2).getVisibility());
			assertEquals(0, m.adslot2.bannerAdSlots.size());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					View v = shown(game, R.id.adviewLayout, 0, 0);
					// The house banner has replaced the associates banner once the search button
					// is gone and the slot view has two children.
					return v.findViewById(R.id.searchButton) == null && ((ViewGroup) v).getChildCount() == 2;
				}
			});
			ViewGroup house = (ViewGroup) shown(game, R.id.adviewLayout, 0, 0);
			// Child 1 of the house banner holds the app's display name as its first view.
			assertEquals("Daily Comic", ((TextView) ((ViewGroup) house.getChildAt(1)).getChildAt(0)).getText().toString());

			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Try our comic", shadowOf(d).getMessage().toString());
			assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			// The positive button must open the store page for the package named in sapp.
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(Uri.parse("market://details?id=com.minevex.dailycomic"),
					shadowOf(game).getNextStartedActivity().getData());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anEntryWithoutOverrideCodeIsStillRead() {
		// No overridecode attribute: both config readers must still read the one provider in
		// order1.
		Document doc = Jsoup.parse("<config><app name=\"default\" order1=\"8\"/></config>", "", Parser.xmlParser());
		assertEquals(1, new TwoBannersAndInterstitialConfig(null, "p").getAdConfig(doc, "default").providerOrder1.length);
		assertEquals(1, new TwoBannersAndInterstitialConfigOld2(null, "p").getAdConfig(doc, "default").providerOrder1.length);
	}

	@Test
	public void aWidthChangeRebuildsTheGridWithOnlyItsNewSlots() throws Exception {
		MainAppActivity game = startGame().get();
		MultiBannerAdSlot m = game.getAdManager().adslot1;
		// Switching to landscape changes the width, so the refresh rebuilds the grid; the slot
		// list must then match the slot views exactly, with no slots from the old grid left over.
		RuntimeEnvironment.setQualifiers("+land");
		m.refreshAds();
		ViewGroup top = (ViewGroup) ((ViewGroup) game.findViewById(R.id.adviewLayout)).getChildAt(0);
		int slots = 0;
		for (int row = 0; row < top.getChildCount(); row++) {
			slots += ((ViewGroup) top.getChildAt(row)).getChildCount();
		}
		assertEquals(slots, m.bannerAdSlots.size());
	}

	@Test
	public void aHouseBannerFirstShowsABuiltInAppWithoutAHouseAdsServer() throws Exception {
		// house is null, so /houseads.xml returns 404 and the house banner must fall back to a
		// built-in app.
		HttpServer server = serveConfigs("<config><app name=\"default\" overridecode=\"1\" order1=\"8,3\" slot2=\"0\"/></config>", null);
		try {
			MainAppActivity game = startGame().get();
			BannerAdSlot slot = game.getAdManager().adslot1.bannerAdSlots.get(0);
			waitFor(() -> slot.currentlyLoadedProvider == Provider.HOUSE_ADS);
			ViewGroup text = (ViewGroup) ((ViewGroup) shown(game, R.id.adviewLayout, 0, 0)).getChildAt(1);
			String name = ((TextView) text.getChildAt(0)).getText().toString();
			// The text group holds the app name first and a RatingBar second.
			assertTrue(text.getChildAt(1) instanceof RatingBar);
			text.getChildAt(0).performClick();
			// Clicking the name must start an intent whose id parameter is the package of the
			// built-in app with that name.
			assertEquals(HouseInterstitialAd.builtInApps().stream().filter(a -> a.appName.equals(name)).findFirst().get().pkgName,
					shadowOf(game).getNextStartedActivity().getData().getQueryParameter("id"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void everyProviderFailsOnToTheNextAndABetterOneTakesTheSlotBack() throws Exception {
		final MainAppActivity game = startGame().get();
		// A slot built by hand, apart from the ad manager, so only the order set here applies.
		final BannerAdSlot slot = new BannerAdSlot(game, BannerAdSlot.BannerSize.BANNER);
		for (Provider p : Provider.values()) slot.setProviderId(p, "id-" + p);
		slot.setAdLayout(new android.widget.LinearLayout(game));
		slot.setProviderOrder(new Provider[] {Provider.FAN, Provider.FAN2, Provider.CONVERSANT, Provider.WEBADS});
		slot.setupAds();
		slot.refreshAds();
		// FAN, FAN2 and the empty ad server answer "no ad", the web banner shows
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return slot.currentlyLoadedProvider == Provider.WEBADS;
			}
		});
		assertTrue(slot.adLayout.getChildAt(0) instanceof android.webkit.WebView);
		// Each provider that answered "no ad" counts one failure before the slot moves on.
		assertEquals(Integer.valueOf(1), slot.providerFailedCountMap.get(Provider.FAN2));
		assertEquals(Integer.valueOf(1), slot.providerFailedCountMap.get(Provider.CONVERSANT));

		com.facebook.ads.AdView.answerLoaded = true;
		// FAN now loads, and a refresh must return the slot to it, first in the order, replacing
		// the web view rather than adding to it.
		slot.refreshAds();
		idle();
		assertEquals(Provider.FAN, slot.currentlyLoadedProvider);
		assertTrue(slot.adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
		assertEquals(1, slot.adLayout.getChildCount());
	}

	@Test
	public void providerCountsGoToTheTrackerEveryTwentyAndTheRestOnDestroy() throws Exception {
		ActivityController<MainAppActivity> c = startGame();
		MainAppActivity game = c.get();
		BannerAdSlot slot = game.getAdManager().adslot1.bannerAdSlots.get(0);
		// Called counts are sent to the tracker log in steps of 20, keyed by provider id.
		String called20 = "1_AdCalled / YOUR_AMAZON_APP_KEY / 20";
		assertFalse(logged(called20));
		for (int i = 0; i < 20; i++) {
			clickCell(game);
		}
		assertTrue(logged(called20));
		assertTrue(logged("2_AdFailed / YOUR_ADMOB_TOP_AD_UNIT_ID / 20"));
		// What is left since the last report of 20 must be between 1 and 19; destroy must send
		// that remainder.
		int rest = slot.providerCalledCountMap.get(Provider.AMAZON);
		assertTrue(rest > 0 && rest < 20);
		c.pause().stop().destroy();
		assertTrue(logged("1_AdCalled / YOUR_AMAZON_APP_KEY / " + rest));
	}

	static boolean logged(String end) {
		// Matches on the message end so the leading parts of the log line do not matter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			if (item.msg.endsWith(end)) return true;
		}
		return false;
	}

	@Test
	public void lifecycleReachesTheTimerAndDestroyTrimsTheCache() throws Exception {
		ActivityController<MainAppActivity> c = startGame();
		MainAppActivity game = c.get();
		// While stopped, a backdated refresh time and 30 s of looper time must not refresh the
		// banner.
		c.pause().stop();
		AdLayout.answerLoaded = true;
		game.getAdManager().lastRefreshTimeInMillis = System.currentTimeMillis() - 60000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(shown(game, R.id.adviewLayout, 0, 0) instanceof AdLayout);

		// resume goes on with the time left after the pause, though a stop cancelled in between
		c.restart().start().resume();
		// Within one 5 s tick after resume the overdue refresh must run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shown(game, R.id.adviewLayout, 0, 0) instanceof AdLayout);

		// A file in the cache dir must be deleted by destroy, which also clears the timer.
		File cached = new File(game.getCacheDir(), "ad.tmp");
		assertTrue(cached.createNewFile());
		c.pause().stop().destroy();
		assertFalse(cached.exists());
		assertNull(game.getAdManager().timer);
	}

	@Test
	public void passThroughSkipsAProviderWithoutCountingItAsCalledOrFailed() throws Exception {
		MainAppActivity game = startGame().get();
		BannerAdSlot slot = new BannerAdSlot(game, BannerAdSlot.BannerSize.BANNER);
		slot.setAdLayout(new android.widget.LinearLayout(game));
		HashMap<Provider, Integer> pt = new HashMap<Provider, Integer>();
		// AMAZON is mapped to 0 and GOOGLE to 100; the test expects AMAZON skipped with no called
		// or failed count, GOOGLE tried once and failed, and the associates banner shown.
		pt.put(Provider.AMAZON, 0);
		pt.put(Provider.GOOGLE, 100);
		slot.setProviderPassThru(pt);
		slot.setupAds();
		// The AdLayout stub would load if it were asked, so the result shows AMAZON was not
		// called.
		AdLayout.answerLoaded = true;
		slot.refreshAds();
		idle();
		assertEquals(Provider.AMAZON_ASSOC, slot.currentlyLoadedProvider);
		assertNull(slot.providerCalledCountMap.get(Provider.AMAZON));
		assertNull(slot.providerFailedCountMap.get(Provider.AMAZON));
		assertEquals(Integer.valueOf(1), slot.providerFailedCountMap.get(Provider.GOOGLE));
	}
}
