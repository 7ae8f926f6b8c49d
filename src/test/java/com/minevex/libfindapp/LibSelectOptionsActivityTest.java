/*
 * Tests that the options chosen on the launcher screen reach the game through the intent extras
 * and shape the board it builds.
 */
package com.minevex.libfindapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.minevex.findtheboardgame.MainAppActivity;
import com.minevex.findtheboardgame.SelectOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibSelectOptionsActivityTest {

	/** The options the user picks reach the game, which builds its board by them. */
	@Test
	public void pickedOptionsStartTheGameWithThem() {
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		Spinner diff = (Spinner) options.findViewById(R.id.diffLevelSpinner);
		Spinner minLen = (Spinner) options.findViewById(R.id.minWordlenSpinner);
		// A spinner value is its zero-based position plus one, so the defaults are difficulty 3
		// and minimum length 4.
		assertEquals(3, diff.getSelectedItemPosition() + 1);
		assertEquals(4, minLen.getSelectedItemPosition() + 1);
		// Position 7 gives difficulty 8 and position 5 gives minimum length 6, matching the extras
		// checked below.
		diff.setSelection(7);
		minLen.setSelection(5);
		((CheckBox) options.findViewById(R.id.overlapCheckBox)).setChecked(false);
		options.findViewById(R.id.startButton).performClick();

		Intent intent = shadowOf(options).getNextStartedActivity();
		assertEquals(MainAppActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8, intent.getIntExtra("numRows", 0));
		assertEquals(9, intent.getIntExtra("numCols", 0));
		assertEquals(8, intent.getIntExtra("diffLevel", 0));
		// Unchecking overlap sends overlapMode 1.
		assertEquals(1, intent.getIntExtra("overlapMode", 0));
		assertEquals(6, intent.getIntExtra("minWordlen", 0));
		assertEquals(2, intent.getIntExtra("fillerMode", 0));

		LibMainAppActivity game = Robolectric.buildActivity(MainAppActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.wordsUsed.isEmpty());
		// Every placed word is at least 6 long, and no two words share a cell.
		HashSet<Integer> cells = new HashSet<Integer>();
		int total = 0;
		for (Map.Entry<LibMainAppActivity.WordPos, Integer> e : game.wordpos.entrySet()) {
			LibMainAppActivity.WordPos wp = e.getKey();
			String word = game.wordList[e.getValue()];
			assertTrue(word, word.length() >= 6);
			for (int n = 0; n < word.length(); n++) {
				// row * 9 + col is unique per cell on the 9-column board; for example, (2,3) gives
				// 21.
				cells.add((wp.row + n * game.rStep[wp.dir]) * 9 + wp.col + n * game.cStep[wp.dir]);
				total++;
			}
		}
		// Equal counts mean no cell was added twice, so no two placed words share a cell.
		assertEquals(total, cells.size());
	}
}
