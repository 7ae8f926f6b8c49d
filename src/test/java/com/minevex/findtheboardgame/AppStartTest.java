/*
 * Starts the game the way the launcher does, through the options screen's start button, and checks
 * that the game screen fills an 8 × 9 board with single capital letters.
 */
package com.minevex.findtheboardgame;

import android.content.Intent;
import android.widget.Button;

import com.minevex.libfindapp.LibMainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsAnEightByNineBoardFullOfLetters() {
		SelectOptionsActivity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		options.findViewById(R.id.startButton).performClick();
		// Robolectric records the started intent instead of launching it, so the game activity is
		// built from that intent.
		Intent game = shadowOf(options).getNextStartedActivity();
		assertEquals(MainAppActivity.class.getName(), game.getComponent().getClassName());

		MainAppActivity board = Robolectric.buildActivity(MainAppActivity.class, game).setup().get();
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 9; c++) {
				// Cell ids run row by row from MIN_BUTTON_ID, 9 per row: row 2, column 3 is
				// MIN_BUTTON_ID + 21.
				Button cell = (Button) board.findViewById(LibMainAppActivity.MIN_BUTTON_ID + 9 * r + c);
				assertTrue("cell " + r + "," + c, cell.getText().toString().matches("[A-Z]"));
			}
		}
	}
}
