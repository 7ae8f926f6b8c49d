/*
 * Robolectric tests of the letter-grid word game, started from the options screen with default
 * options before each test. Cells are found by id as MIN_BUTTON_ID + numCols * row + col.
 * placedWords rebuilds each placed word's cells from wordpos, which maps a start position and
 * direction to an index into wordList, stepping by rStep and cStep for the direction. Tests tap
 * those cells and press the game's buttons, then check cell colours, the input and score boxes,
 * toasts and dialogs.
 */
package com.minevex.libfindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.SelectOptionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibMainAppActivityTest {

	LibMainAppActivity game;

	/** Starts the game from the launcher screen as a user would: Start with the default options. */
	@Before
	public void startGame() {
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		options.findViewById(R.id.startButton).performClick();
		Intent intent = shadowOf(options).getNextStartedActivity();
		game = Robolectric.buildActivity(MainAppActivity.class, intent).setup().visible().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Button cell(int r, int c) {
		// On the 9-column board, row 2, column 3 is id MIN_BUTTON_ID + 21.
		return (Button) game.findViewById(LibMainAppActivity.MIN_BUTTON_ID + game.numCols * r + c);
	}

	int colorOf(Button b) {
		// Assumes each cell's background is a plain colour drawable.
		return ((ColorDrawable) b.getBackground()).getColor();
	}

	String input() {
		return ((TextView) game.findViewById(R.id.userInputBox)).getText().toString();
	}

	String score() {
		return ((TextView) game.findViewById(R.id.userScoreBox)).getText().toString();
	}

	void press(int id) {
		game.findViewById(id).performClick();
		idle();
	}

	/** The placed words and their cells, read from the board's placements. */
	Map<String, List<Button>> placedWords() {
		Map<String, List<Button>> words = new HashMap<String, List<Button>>();
		for (Map.Entry<LibMainAppActivity.WordPos, Integer> e : game.wordpos.entrySet()) {
			LibMainAppActivity.WordPos wp = e.getKey();
			String word = game.wordList[e.getValue()];
			List<Button> cells = new ArrayList<Button>();
			for (int n = 0; n < word.length(); n++) {
				// The nth letter lies n steps from the start. For example, with a start at row 1,
				// column 2 and steps of 1 and 1, the cells are (1,2), (2,3), (3,4) and so on.
				cells.add(cell(wp.row + n * game.rStep[wp.dir], wp.col + n * game.cStep[wp.dir]));
			}
			// Keyed by the word, so the map has one entry per distinct word.
			words.put(word, cells);
		}
		return words;
	}

	Map.Entry<String, List<Button>> someWord() {
		// HashMap order decides which word is taken; the tests hold for any placed word.
		return placedWords().entrySet().iterator().next();
	}

	void tap(List<Button> cells) {
		for (Button b : cells) {
			b.performClick();
		}
		// One idle after all taps runs the posted work, such as toasts, before the caller reads
		// the result.
		idle();
	}

	/** An 8 x 9 board of letters holding words of the shipped list along S, E or SE. */
	@Test
	public void boardHoldsListWordsAndFillerLetters() throws Exception {
		HashSet<String> shipped = new HashSet<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				game.getResources().openRawResource(R.drawable.data)));
		// The resource holds one entry per line; the word is the field before the first tab.
		for (String line; (line = in.readLine()) != null;) {
			shipped.add(line.split("\t")[0]);
		}
		assertTrue(shipped.size() >= 100);

		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 9; c++) {
				assertTrue(cell(r, c).getText().toString().matches("[A-Z]"));
				assertEquals(Color.WHITE, colorOf(cell(r, c)));
			}
		}
		// The 8 x 9 board uses ids up to offset 71, so offset 72 must have no view.
		assertEquals(null, game.findViewById(LibMainAppActivity.MIN_BUTTON_ID + 72));
		Map<String, List<Button>> words = placedWords();
		assertTrue(words.size() >= 5);
		assertEquals(game.wordsUsed, words.keySet());
		for (Map.Entry<LibMainAppActivity.WordPos, Integer> e : game.wordpos.entrySet()) {
			// Direction indexes below 3 are the only ones used for placement.
			assertTrue(e.getKey().dir < 3);
			String word = game.wordList[e.getValue()];
			assertTrue(shipped.contains(word));
			StringBuilder onBoard = new StringBuilder();
			for (Button b : words.get(word)) {
				onBoard.append(b.getText());
			}
			assertEquals(word, onBoard.toString());
		}
		// Before any find, the score has no spaces around the slash; after a find, the format
		// changes.
		assertEquals(" 0/" + words.size() + " ", score());
	}

	/** Tapping a placed word's letters spells it, turns them yellow and hints Submit. */
	@Test
	public void tappingAWordBuildsTheSelection() {
		Map.Entry<String, List<Button>> word = someWord();
		tap(word.getValue());
		assertEquals(word.getKey(), input());
		for (Button b : word.getValue()) {
			assertEquals(Color.YELLOW, colorOf(b));
		}
		assertEquals("Please hit Submit if you think this entry is valid "
				+ "(Scroll down if you don't see the button)", ShadowToast.getTextOfLatestToast());
	}

	/** Submitting finds words (colour, score, meaning, congratulations), refuses others. */
	@Test
	public void submitScoresWordsAndRefusesOthers() {
		// Submit with nothing selected only gives the hint.
		press(R.id.submitButton);
		assertEquals("Please select by pressing on the letters", ShadowToast.getTextOfLatestToast());

		Map<String, List<Button>> words = placedWords();
		Map.Entry<String, List<Button>> first = words.entrySet().iterator().next();
		Button lone = cell(0, 0);
		lone.performClick();
		String letter = lone.getText().toString();
		press(R.id.submitButton);
		assertEquals("Sorry '" + letter + "' is not on this list.", ShadowToast.getTextOfLatestToast());
		// A refused selection turns its cells white again and clears the input.
		assertEquals(Color.WHITE, colorOf(lone));
		assertEquals("", input());

		tap(first.getValue());
		press(R.id.submitButton);
		assertEquals(first.getKey() + ": " + game.wordMeanings.get(first.getKey()),
				ShadowToast.getTextOfLatestToast());
		assertFalse(game.wordMeanings.get(first.getKey()).isEmpty());
		int colour = colorOf(first.getValue().get(0));
		HashSet<Integer> palette = new HashSet<Integer>();
		for (int id : game.allowedColors) {
			palette.add(game.getResources().getColor(id));
		}
		// A found word takes one colour from allowedColors and uses it on all its cells.
		assertTrue(palette.contains(colour));
		for (Button b : first.getValue()) {
			assertEquals(colour, colorOf(b));
		}
		assertEquals(" 1 / " + words.size() + " ", score());

		for (Map.Entry<String, List<Button>> w : words.entrySet()) {
			if (!w.getKey().equals(first.getKey())) {
				tap(w.getValue());
				press(R.id.submitButton);
			}
		}
		assertEquals(" " + words.size() + " / " + words.size() + " ", score());
		// showedToast is used because later toasts may follow the congratulations, so the latest
		// toast may differ.
		assertTrue(ShadowToast.showedToast(
				"CONGRATS !! You have discovered ALL the words. Press the \"Next\" Button for the next game"));
	}

	/** Del, Reset, Show all and Next. */
	@Test
	public void delResetShowAllAndNext() {
		Map.Entry<String, List<Button>> word = someWord();
		List<Button> cells = word.getValue();
		tap(cells.subList(0, 2));
		// Del drops the last letter and turns only that cell back to white.
		press(R.id.delButton);
		assertEquals(word.getKey().substring(0, 1), input());
		assertEquals(Color.YELLOW, colorOf(cells.get(0)));
		assertEquals(Color.WHITE, colorOf(cells.get(1)));
		press(R.id.delButton);
		assertEquals("", input());

		tap(cells);
		press(R.id.submitButton);
		// Reset clears the found colours and the score even after a word was found.
		press(R.id.resetButton);
		for (Button b : cells) {
			assertEquals(Color.WHITE, colorOf(b));
		}
		assertEquals(" 0/" + game.wordsUsed.size() + " ", score());

		press(R.id.showAllButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("WORDS USED", shadowOf(dialog).getTitle().toString());
		// The dialog lists exactly the words placed on the board.
		assertEquals(game.wordsUsed.toString(), shadowOf(dialog).getMessage().toString());

		HashSet<String> before = new HashSet<String>(game.wordsUsed);
		press(R.id.nextButton);
		assertFalse(game.wordsUsed.isEmpty());
		// Next builds a new board whose words all differ from the previous board's.
		assertEquals(game.wordsUsed, placedWords().keySet());
		for (String w : game.wordsUsed) {
			assertFalse(w, before.contains(w));
		}
		assertEquals(" 0/" + game.wordsUsed.size() + " ", score());
	}

	/** The action bar shows app_name and "apps" opens the maker's apps in the store. */
	@Test
	public void actionBarTitleAndApps() {
		assertNotNull(shadowOf(game).getOptionsMenu());
		assertEquals(game.getString(R.string.app_name), game.getActionBar().getTitle().toString());
		shadowOf(game).clickMenuItem(R.id.action_apps);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link contains a publisher query rather than a single app.
		assertTrue(store.getData().toString().contains("pub:"));
	}

	/** A selection must be a straight continuous line; refused taps leave it as it was. */
	@Test
	public void brokenLinesAreRefused() {
		// Tapping the same cell twice is refused as not continuous.
		cell(2, 2).performClick();
		cell(2, 2).performClick();
		assertEquals("Invalid Move. The Word needs to be continuous", ShadowToast.getTextOfLatestToast());
		// (4,4) is not next to (2,2), so it is refused and stays white.
		cell(4, 4).performClick();
		assertEquals("Invalid Move. The Word needs to be continuous", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, colorOf(cell(4, 4)));
		cell(3, 3).performClick();
		// (3,3) made a diagonal with (2,2); (4,3) leaves that direction and is refused.
		cell(4, 3).performClick();
		assertEquals("Invalid Move. Not in the same Direction. Press Del to remove the last letter",
				ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, colorOf(cell(4, 3)));
		cell(4, 4).performClick();
		// (4,4) continues the diagonal, so the input holds the three accepted letters.
		assertEquals(cell(2, 2).getText().toString() + cell(3, 3).getText() + cell(4, 4).getText(), input());
	}

	/** A wrong selection through a found word's cell gives that cell back the word's colour. */
	@Test
	public void wrongWordRestoresFoundColours() {
		List<Button> cells = someWord().getValue();
		tap(cells);
		press(R.id.submitButton);
		int found = colorOf(cells.get(0));
		cells.get(0).performClick();
		assertEquals(Color.YELLOW, colorOf(cells.get(0)));
		press(R.id.submitButton);
		// Submitting the single tapped letter fails, and the cell takes back its found colour, not
		// white.
		assertEquals(found, colorOf(cells.get(0)));
	}

	/** Each Next board leaves out the words of the game just before it. */
	@Test
	public void nextSkipsThePreviousGamesWords() {
		// Each board is compared only with the board just before it, across four Next presses.
		for (int game_ = 0; game_ < 4; game_++) {
			HashSet<String> before = new HashSet<String>(game.wordsUsed);
			press(R.id.nextButton);
			assertTrue(game.wordsUsed.size() >= 5);
			for (String w : game.wordsUsed) {
				assertFalse(w, before.contains(w));
			}
		}
	}
}
