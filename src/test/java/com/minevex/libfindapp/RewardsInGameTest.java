/*
 * Drives the word game through Robolectric and checks what its rewards hooks send out: actions
 * counted by the RewardsServer singleton, events recorded by PerkManager, the intents and dialogs
 * opened from the two reward menu items, and the vPoints badge and counter. Each test starts from
 * a fresh game built by startGame, which resets the server and turns the static rewards switch on
 * before any screen is created. Tests that depend on which reward channel a found word takes
 * replace the game's rand with coin before calling findAWord, which plays the first placed word
 * through real button clicks.
 */
package com.minevex.libfindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.SelectOptionsActivity;
import com.obvefen.api.PortalButton;
import com.obvefen.core.Session;
import com.obvefen.server.RewardsServer;
import com.perk.PerkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;

import java.util.Map;
import java.util.Random;

/** The game's rewards: achievements, the mPoints portal button, vPoints and Perk events. */
@RunWith(RobolectricTestRunner.class)
public class RewardsInGameTest {

	/**
	 * The game screen under test; startGame builds a new one before every test, so anything set on
	 * it, such as rand, never carries over.
	 */
	LibMainAppActivity game;

	@Before
	public void startGame() {
		// RewardsServer is reached through getInstance and so outlives a test; its counts are
		// cleared before any screen can report to it.
		RewardsServer.reset();
		// A static switch that outlives each test; it is set before the screens are built so the
		// game always starts with rewards on, whatever an earlier test left behind.
		LibConstants.OBVEFEN_ENABLED = true;
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		options.findViewById(R.id.startButton).performClick();
		// Robolectric records the start request instead of launching it, so the game is built from
		// that same intent and keeps whatever extras the options screen put on it.
		Intent intent = shadowOf(options).getNextStartedActivity();
		game = Robolectric.buildActivity(MainAppActivity.class, intent).setup().visible().get();
		// Runs the tasks queued on the main thread during start-up, so they have finished before a
		// test reads the board.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A rand whose coin (nextInt() % 2) always lands on 0, or always on 1. */
	static Random coin(final int side) {
		// Only the no-argument nextInt is overridden; nextInt(bound), nextBoolean and the rest
		// still come from the normal seeded generator, so only a flip written as nextInt() % 2 is
		// pinned: side 0 gives 0 % 2 = 0, side 1 gives 1 % 2 = 1.
		return new Random() {
			@Override
			public int nextInt() {
				return side;
			}
		};
	}

	/**
	 * Plays one placed word by clicking its letters in order and then Submit. wordpos maps each
	 * placement (start row, column, direction) to an index into wordList, and the letter buttons
	 * have ids laid out row by row from MIN_BUTTON_ID, so cell (r, c) is MIN_BUTTON_ID + numCols *
	 * r + c.
	 */
	void findAWord() {
		// Any placement will do, so the first one the iterator yields is taken; the map must hold
		// at least one word or next() throws.
		Map.Entry<LibMainAppActivity.WordPos, Integer> placed = game.wordpos.entrySet().iterator().next();
		LibMainAppActivity.WordPos wp = placed.getKey();
		for (int n = 0; n < game.wordList[placed.getValue()].length(); n++) {
			// Letter n lies n steps from the start along the direction: with rStep[dir] = 0 and
			// cStep[dir] = 1, a four-letter word at (1, 2) covers (1, 2) to (1, 5), and with
			// numCols 8 its first button is MIN_BUTTON_ID + 10.
			int r = wp.row + n * game.rStep[wp.dir];
			int c = wp.col + n * game.cStep[wp.dir];
			game.findViewById(LibMainAppActivity.MIN_BUTTON_ID + game.numCols * r + c).performClick();
		}
		game.findViewById(R.id.submitButton).performClick();
	}

	@Test
	public void achievementsReachTheRewardsServer() {
		// With the coin on 0 the found word is reported to RewardsServer as WINNER;
		// perkEventForAFoundWord shows that side 1 sends it to PerkManager instead.
		game.rand = coin(0);
		findAWord();
		// Three Next presses are what this test relies on to produce exactly one PLAYER action.
		for (int i = 0; i < 3; i++) {
			game.findViewById(R.id.nextButton).performClick();
		}
		game.findViewById(R.id.bonus).performClick();
		RewardsServer server = RewardsServer.getInstance();
		assertEquals(1, server.getActionCount("WINNER"));
		assertEquals(1, server.getActionCount("PLAYER"));
		assertEquals(1, server.getActionCount("BONUS"));

		// With the switch off, a second bonus press must leave the BONUS count at 1; the static
		// switch is set back on afterwards.
		LibConstants.OBVEFEN_ENABLED = false;
		game.findViewById(R.id.bonus).performClick();
		assertEquals(1, server.getActionCount("BONUS"));
		LibConstants.OBVEFEN_ENABLED = true;
	}

	@Test
	public void perkEventForAFoundWord() {
		// PerkManager keeps its tracked events across tests, so the list is emptied first to make
		// get(0) the event of this word.
		PerkManager.getTrackedEvents().clear();
		game.rand = coin(1);
		findAWord();
		assertEquals(LibConstants.PERKEVENT_WINNER, PerkManager.getTrackedEvents().get(0));
		// With the coin on 1 the same word reaches no server action.
		assertEquals(0, RewardsServer.getInstance().getActionCount("WINNER"));
	}

	@Test
	public void mPointsButtonShowsItsImageAndOpensThePortal() {
		// Both reward entries are menu items with custom action views; the button and the badge
		// are found inside those views by id.
		Menu menu = shadowOf(game).getOptionsMenu();
		PortalButton button = (PortalButton) menu.findItem(R.id.action_mpoints).getActionView()
				.findViewById(R.id.portalButton);
		// ShadowDrawable records which resource the drawable was loaded from, so the icon is
		// compared by resource id rather than by pixels.
		assertEquals(R.drawable.mrewardsicon, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		Intent portal = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals(Session.PORTAL_URL, portal.getDataString());
	}

	@Test
	public void vPointsBadgeAndPortal() {
		Menu menu = shadowOf(game).getOptionsMenu();
		TextView badge = (TextView) menu.findItem(R.id.action_vpoints).getActionView()
				.findViewById(R.id.vpoints_notifcount);
		// The badge starts at 0 and then shows exactly the number given to
		// updateVPointsNotifCount.
		assertEquals("0", badge.getText().toString());
		game.updateVPointsNotifCount(5);
		assertEquals("5", badge.getText().toString());

		// The counter is static, so the test works from its current value rather than from zero.
		int before = com.vpoints.VPointsManager.getRewardedActivities();
		// Deleting counts as one rewarded activity: it raises the counter by 1, and the dialog
		// opened from the vPoints item reports the new total after ': ', so with before = 3 the
		// message must end in ': 4'.
		game.findViewById(R.id.delButton).performClick();
		menu.findItem(R.id.action_vpoints).getActionView().performClick();
		AlertDialog portal = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(portal);
		assertTrue(shadowOf(portal).getMessage().toString().endsWith(": " + (before + 1)));

		// Once vPoints is off the delete is no longer counted, so the counter stays at before + 1.
		game.setVPointsEnabled(false);
		game.findViewById(R.id.delButton).performClick();
		assertEquals(before + 1, com.vpoints.VPointsManager.getRewardedActivities());
	}
}
