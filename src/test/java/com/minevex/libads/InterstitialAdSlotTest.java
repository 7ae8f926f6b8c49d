/*
 * Robolectric tests of the interstitial ad slot. Some tests drive the real game through its
 * options screen and buttons. Others build an InterstitialAdSlot directly, then count shown
 * dialogs or started activities and inspect the latest one. The answerLoaded flags on the SDK
 * InterstitialAd classes, the config URL fields and the AdServer singleton are static, so they are
 * shared across tests and reset after each one. Tests that serve a config run a local HttpServer
 * and stop it in a finally block, so a failed assertion does not leave the port bound.
 */
package com.minevex.libads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneria.adserver.AdServer;
import com.braneria.sdk.GSFullscreenActivity;
import com.braneria.sdk.GSFullscreenAd;
import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.AdWebView;
import com.braneria.sdk.core.jsinterface.MraidCommandInterface;
import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.SelectOptionsActivity;
import com.minevex.libads.AdSlot.Provider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.minevex.libads.BannerAdsTest.idle;
import static com.minevex.libads.BannerAdsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdSlotTest {

	/**
	 * Captured when the class loads so the after-test reset can restore the house ads URL once a
	 * test has pointed it at a loopback server.
	 */
	static final String HOUSE_URL = HouseAdsConfig.PROD_CFG_FILE_URL;

	/**
	 * Runs after every test because these fields are static and would otherwise carry into the
	 * next test in the same run. With every flag false, the SDK providers report no ad until a
	 * test turns them on.
	 */
	@After
	public void switchLoadsOff() {
		com.google.android.gms.ads.InterstitialAd.answerLoaded = false;
		com.amazon.device.ads.InterstitialAd.answerLoaded = false;
		com.facebook.ads.InterstitialAd.answerLoaded = false;
		HouseAdsConfig.PROD_CFG_FILE_URL = HOUSE_URL;
		// Puts the config URL back to BannerAdsTest's value, undoing any test that pointed it
		// elsewhere.
		TwoBannersAndInterstitialConfig.PROD_CFG_FILE_URL = BannerAdsTest.CFG_URL;
		AdServer.getInstance().clear();
	}


	/* From the launcher, as a user would: the options screen's start button opens the game */
	static MainAppActivity startGame() throws Exception {
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		options.findViewById(R.id.startButton).performClick();
		// Robolectric does not launch the activity itself; the intent the start button fired is
		// taken and used to build the game, so the game receives the options' extras.
		Intent intent = shadowOf(options).getNextStartedActivity();
		final MainAppActivity game = Robolectric.buildActivity(MainAppActivity.class, intent).setup().get();
		/* the ad config fetch fails here, and its end sets the ads up */
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled by waitFor until the ad manager marks its setup complete, because that
				// happens asynchronously after startup.
				return game.getAdManager().isSetupComplete;
			}
		});
		return game;
	}

	/**
	 * Counts every dialog shown so far, not only open ones, so tests compare against a count taken
	 * just before the action.
	 */
	static int shown() {
		return ShadowDialog.getShownDialogs().size();
	}

	/* Closes an interstitial as a user would: its close icon or cancel button, or the ad screen of an SDK */
	static void close(Dialog d) {
		// The three branches cover the dialog kinds met here: those with a cancel button, those
		// whose content view is empty, and those whose close icon is the first view three levels
		// under the content.
		View cancel = d.findViewById(R.id.cancelbutton);
		ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
		if (cancel != null) {
			cancel.performClick();
		} else if (content.getChildCount() == 0) {
			d.dismiss();
		} else {
			((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		}
		// Runs the posted work so the slot's close handling, including its reload, finishes before
		// the caller asserts.
		idle();
	}

	/**
	 * Gives ids to the four SDK providers whatever the order, so a test only chooses the order.
	 * The idle lets loads that answer at once finish, so loadedProviders can be checked on return.
	 */
	static InterstitialAdSlot setupSlot(Activity a, Provider... order) {
		InterstitialAdSlot slot = new InterstitialAdSlot(a);
		slot.setProviderId(Provider.AMAZON, "amzn");
		slot.setProviderId(Provider.GOOGLE, "goog");
		slot.setProviderId(Provider.FAN, "fan");
		slot.setProviderId(Provider.FAN2, "fan2");
		slot.setProviderOrder(order);
		slot.setupAds();
		idle();
		return slot;
	}

	static String tileText(Dialog d) {
		// Walks the dialog's view tree: the second child of the top view holds the tiles, and the
		// second child of the first tile is its text.
		ViewGroup top = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup tile = (ViewGroup) ((ViewGroup) top.getChildAt(1)).getChildAt(0);
		return ((TextView) tile.getChildAt(1)).getText().toString();
	}

	@Test
	public void secondNextPressShowsTheAssociatesSearchDialog() throws Exception {
		MainAppActivity game = startGame();
		View next = game.findViewById(R.id.nextButton);
		// The first Next press shows no dialog; only the second adds one, and its search button
		// marks it as the associates dialog.
		int before = shown();
		next.performClick();
		idle();
		assertEquals(before, shown());
		next.performClick();
		idle();
		assertEquals(before + 1, shown());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.searchButton));
	}

	@Test
	public void bonusShowsThreeInterstitialsEachAfterTheOneBeforeCloses() throws Exception {
		MainAppActivity game = startGame();
		int before = shown();
		game.findViewById(R.id.bonus).performClick();
		idle();
		assertEquals("Check out these three (3) sponsored messages and Earn a Bonus !", ShadowToast.getTextOfLatestToast());
		// Each pass expects exactly one more shown dialog, so the next interstitial appears only
		// after the previous one is closed.
		for (int i = 1; i <= 3; i++) {
			assertEquals(before + i, shown());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			close(d);
		}
		// After the third close the count stays the same, so the bonus shows no fourth
		// interstitial.
		assertEquals(before + 3, shown());
	}

	/* The full-screen ad shows (once fetched) with its page visible; the page's close closes it */
	static void closeFullscreen(Activity a) throws Exception {
		// The fetch is asynchronous, so this polls the application for the launch; the following
		// get consumes that intent, letting a later call wait for the next launch.
		waitFor(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(GSFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<GSFullscreenActivity> c = Robolectric.buildActivity(GSFullscreenActivity.class, intent).setup();
		// The ad being displayed is read from a static field on GSFullscreenAd, which is why the
		// tests null it before putting a new ad.
		AdWebView web = GSFullscreenAd.adToDisplay.getWebView();
		assertTrue(web.isShown());
		assertEquals("<html><body>Full screen ad</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		((MraidCommandInterface) shadowOf(web).getJavascriptInterface(AdModel.MRAID_BRIDGE_NAME)).close();
		idle();
		// Closing through the page's MRAID bridge must finish the activity. Pause, stop and
		// destroy then complete its lifecycle, so the slot sees the ad end before the next one is
		// expected.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void conversantFirstShowsOnNextTwoSixAndTenAndThreeInARowOnABonus() throws Exception {
		GSFullscreenAd.adToDisplay = null; /* no ad left on display by an earlier test */
		// Registers the page under the id that the served config names, so the ad server answers
		// the slot's fetch with it.
		AdServer.getInstance().putAd("conv", AdServer.Format.FULLSCREEN, "<html><body>Full screen ad</body></html>");
		HttpServer server = BannerAdsTest.serveConfigs("<config><app name=\"default\" overridecode=\"1\" orderi=\"18\">"
				+ "<provider name=\"18\" idi=\"conv\"/></app></config>", null);
		try {
			MainAppActivity game = startGame();
			InterstitialAdSlot slot = game.getAdManager().interstitialAdSlot;
			Callable<Boolean> loaded = () -> slot.loadedProviders.contains(Provider.CONVERSANT);
			// The i % 4 == 2 test picks presses 2, 6 and 10: i = 2 gives 2, i = 6 gives 2 and i =
			// 10 gives 2, while every other i from 1 to 10 gives 0, 1 or 3. Each press first waits
			// for a loaded ad, so a miss on another press cannot come from a pending fetch.
			for (int i = 1; i <= 10; i++) {
				waitFor(loaded);
				game.findViewById(R.id.nextButton).performClick();
				idle();
				if (i % 4 == 2) {
					closeFullscreen(game);
				}
			}
			game.findViewById(R.id.bonus).performClick(); /* right after the close, its fetch under way */
			for (int i = 1; i <= 3; i++) {
				closeFullscreen(game);
			}
			waitFor(loaded);
			// After the three bonus ads close and a new ad has loaded, no further activity was
			// started, so the bonus shows exactly three.
			assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aHouseOrWebDialogClosedWithBackLetsTheBonusGoOn() throws Exception {
		// The same checks run once for each provider, each time with a fresh game and a config
		// whose order names only that provider.
		for (Provider p : new Provider[] { Provider.HOUSE_ADS, Provider.WEBADS }) {
			HttpServer server = BannerAdsTest.serveConfigs("<config><app name=\"default\" overridecode=\"1\" orderi=\""
					+ AdUtils.getXmlNameForProvider(p) + "\"/></config>", null);
			try {
				MainAppActivity game = startGame();
				int before = shown();
				game.findViewById(R.id.bonus).performClick();
				idle();
				for (int i = 1; i <= 3; i++) {
					assertEquals(p.name(), before + i, shown());
					// Back must count as a close: the next bonus dialog appears only if it does.
					ShadowDialog.getLatestDialog().onBackPressed();
					idle();
				}
				assertEquals(before + 3, shown());
				// After the last back press the provider has loaded again, as after a normal
				// close.
				assertTrue(game.getAdManager().interstitialAdSlot.loadedProviders.contains(p));
			} finally {
				server.stop(0);
			}
		}
	}

	@Test
	public void everyProviderIsLoadedShownClosedAndLoadedAgain() throws Exception {
		MainAppActivity game = startGame();
		// Set after startGame so every SDK provider's load succeeds for the slots built below.
		com.google.android.gms.ads.InterstitialAd.answerLoaded = true;
		com.amazon.device.ads.InterstitialAd.answerLoaded = true;
		com.facebook.ads.InterstitialAd.answerLoaded = true;
		for (Provider p : new Provider[] { Provider.GOOGLE, Provider.AMAZON, Provider.FAN, Provider.FAN2,
				Provider.AMAZON_ASSOC, Provider.HOUSE_ADS, Provider.WEBADS, Provider.MULTIBANNER_INTERSTITIAL }) {
			InterstitialAdSlot slot = setupSlot(game, p);
			// A slot with a one-provider order must load that provider and nothing else.
			assertEquals(p.name(), new HashSet<Provider>(Arrays.asList(p)), slot.loadedProviders);
			int before = shown();
			slot.refreshAds();
			idle();
			assertEquals(p.name(), before + 1, shown());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(p.name(), d.isShowing());
			if (p == Provider.AMAZON_ASSOC) {
				/* its search opens a search page through the associates link service */
				d.findViewById(R.id.searchButton).performClick();
				Intent search = shadowOf(game.getApplication()).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, search.getAction());
			} else if (p == Provider.HOUSE_ADS) {
				/* tiles of the built-in list */
				assertTrue(Arrays.asList("The Odd News App", "Daily Comic", "The Gossip App", "Football: Learn n Earn")
						.contains(tileText(d)));
			}
			close(d);
			assertFalse(p.name(), d.isShowing());
			// Closing a dialog makes the slot load the same provider again.
			assertTrue(p.name() + " loaded again", slot.loadedProviders.contains(p));
		}

		/* CONVERSANT: the full-screen ad from the braneria ad server, shown in GSFullscreenActivity */
		GSFullscreenAd.adToDisplay = null; /* no ad left on display by an earlier test */
		AdServer.getInstance().putAd("conv", AdServer.Format.FULLSCREEN, "<html><body>Full screen ad</body></html>");
		final InterstitialAdSlot slot = new InterstitialAdSlot(game);
		slot.setProviderId(Provider.CONVERSANT, "conv");
		slot.setProviderOrder(new Provider[] { Provider.CONVERSANT });
		slot.setupAds();
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				return slot.loadedProviders.contains(Provider.CONVERSANT);
			}
		};
		waitFor(loaded);
		slot.refreshAds();
		// Showing the conversant ad starts GSFullscreenActivity at once, with no idle needed.
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(GSFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		// The shown ad is no longer counted as loaded until a new fetch ends.
		assertFalse(loaded.call());
		/* the user leaves the ad screen: it closes and the slot fetches the next ad */
		Robolectric.buildActivity(GSFullscreenActivity.class, intent).setup().pause().stop();
		// Pausing and stopping the ad screen is enough for the slot to treat it as closed and
		// fetch again.
		waitFor(loaded);
	}

	@Test
	public void houseDialogTakesItsAppsFromTheLoopbackConfig() throws Exception {
		MainAppActivity game = startGame();
		// Port 0 lets the system pick a free port; the chosen port is read back when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ("<apps><app name=\"default\" title=\"Loopback Picks\" config=\"c1\"></app>"
						+ "<config name=\"c1\"><useapp name=\"com.loop.app\"></useapp></config>"
						+ "<app name=\"com.loop.app\" displayname=\"Loop App\" icon=\"http://127.0.0.1:1/i.png\"></app></apps>")
						.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/xml");
				// The length passed here must match the bytes written, or the response is cut
				// short or left open.
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		try {
			// The URL is set before setupSlot, so the house interstitial fetches its config from
			// this server and not from the production one.
			HouseAdsConfig.PROD_CFG_FILE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/houseads.xml";
			final InterstitialAdSlot slot = setupSlot(game, Provider.HOUSE_ADS);
			// The house config loads asynchronously, so this waits until its title has arrived and
			// the dialog reports ready.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "Loopback Picks".equals(slot.houseinterstitial.title) && slot.houseinterstitial.isReady();
				}
			});
			slot.refreshAds();
			idle();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("Loopback Picks", shadowOf(d).getTitle().toString());
			// The dialog's title and its first tile both come from the served XML, the tile
			// showing the app's display name.
			assertEquals("Loop App", tileText(d));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theOlderAssociatesDialogShowsWithoutAnEarlierShow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the associates ad with no listener and calls showAdOld directly, with no earlier
		// show, on a bare activity.
		assertTrue(new AmazonAssociatesInterstitialAd(a, "amzn", null).showAdOld());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aWidthChangeShowsTheRebuiltMultiBannerDialogWithOnlyItsSlots() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MultiBannerInterstitialAd ad = new MultiBannerInterstitialAd(a, null);
		ad.setupAds();
		int slots = ad.bannerAdSlots.size();
		// Switching to landscape changes the screen width before show, so show rebuilds the
		// dialog.
		RuntimeEnvironment.setQualifiers("+land");
		ad.show();
		assertTrue(ad.parentDialog.isShowing());
		// The rebuilt dialog holds as many banner slots as before, none added or lost.
		assertEquals(slots, ad.bannerAdSlots.size());
	}

	@Test
	public void chainFallsThroughPassThruSkipsAndTheBestLoadedShows() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		/* the SDK stand-ins answer "no ad": the load falls through to the house ads */
		InterstitialAdSlot slot = setupSlot(a, Provider.AMAZON, Provider.GOOGLE, Provider.HOUSE_ADS);
		// Trace with every flag false: AMAZON and GOOGLE fail in turn and HOUSE_ADS, last in the
		// order, loads.
		assertEquals(new HashSet<Provider>(Arrays.asList(Provider.HOUSE_ADS)), slot.loadedProviders);
		/* the refresh shows the house ads and loads again from the head: GOOGLE now loads */
		com.google.android.gms.ads.InterstitialAd.answerLoaded = true;
		slot.refreshAds();
		idle();
		assertEquals(Provider.HOUSE_ADS, slot.showingProvider);
		// The refresh shows HOUSE_ADS and reloads from the head: AMAZON still fails and GOOGLE,
		// now answering, loads, so only GOOGLE is loaded while the house dialog is open.
		assertEquals(new HashSet<Provider>(Arrays.asList(Provider.GOOGLE)), slot.loadedProviders);
		close(ShadowDialog.getLatestDialog());
		// Closing the house dialog reloads it too, so both providers are loaded.
		assertEquals(new HashSet<Provider>(Arrays.asList(Provider.GOOGLE, Provider.HOUSE_ADS)), slot.loadedProviders);
		slot.refreshAds();
		// With both loaded, the refresh shows GOOGLE, the one earlier in the order.
		assertEquals(Provider.GOOGLE, slot.showingProvider);

		/* GOOGLE serving 0 % of its requests is passed through */
		InterstitialAdSlot skipping = new InterstitialAdSlot(a);
		HashMap<Provider, Integer> passThru = new HashMap<Provider, Integer>();
		passThru.put(Provider.GOOGLE, 0);
		// A pass-through of 0 for GOOGLE makes the slot skip it, so AMAZON_ASSOC, next in the
		// order, is the only one loaded.
		skipping.setProviderPassThru(passThru);
		skipping.setProviderOrder(new Provider[] { Provider.GOOGLE, Provider.AMAZON_ASSOC });
		skipping.setupAds();
		idle();
		assertEquals(new HashSet<Provider>(Arrays.asList(Provider.AMAZON_ASSOC)), skipping.loadedProviders);

		/* no order from the config: the default order; the amazon key serves the associates too */
		InterstitialAdSlot byDefault = new InterstitialAdSlot(a);
		// An empty order makes the slot fall back to defaultProviderOrder.
		byDefault.setProviderOrder(new Provider[0]);
		byDefault.setProviderId(Provider.AMAZON, "amzn");
		assertEquals(Arrays.asList(InterstitialAdSlot.defaultProviderOrder), byDefault.providers);
		// The id set for AMAZON is also stored under AMAZON_ASSOC.
		assertEquals("amzn", byDefault.providerIdMap.get(Provider.AMAZON_ASSOC));
	}

	@Test
	public void autoShowCountsThoseAlreadyShownAndWaitsForALoad() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAdSlot slot = setupSlot(a, Provider.GOOGLE, Provider.AMAZON_ASSOC);
		int before = shown();
		// With GOOGLE failing and AMAZON_ASSOC loaded, a count of 2 shows one dialog at once.
		// Closing it shows none more.
		slot.startAutoShow(2);
		assertEquals(before + 1, shown());
		close(ShadowDialog.getLatestDialog());
		assertEquals(before + 1, shown());

		/* nothing loaded when it starts: the first load shows */
		com.facebook.ads.InterstitialAd.answerLoaded = true;
		InterstitialAdSlot waiting = new InterstitialAdSlot(a);
		waiting.setProviderId(Provider.FAN, "fan");
		waiting.setProviderOrder(new Provider[] { Provider.FAN });
		waiting.setupAds();
		// setupAds ran without an idle, so FAN has not answered yet and the start shows nothing.
		waiting.startAutoShow(1);
		assertEquals(before + 1, shown());
		idle();
		// The idle lets FAN's load answer, and the waiting auto show displays it.
		assertEquals(before + 2, shown());
		close(ShadowDialog.getLatestDialog());
		assertEquals(before + 3, shown());
		close(ShadowDialog.getLatestDialog());
		// With a count of 1, the first close brings one more dialog; closing that one brings none.
		assertEquals(before + 3, shown());
	}
}
