package com.minevex.findtheboardgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as the launcher would: the options screen, its start button, then
 * the game screen. Saves each screen as a PNG under target/ and prints the texts on it.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Activity options = Robolectric.buildActivity(SelectOptionsActivity.class).setup().get();
		show(options, "start-options");
		options.findViewById(R.id.startButton).performClick();
		Intent game = shadowOf(options).getNextStartedActivity();
		Activity board = Robolectric.buildActivity(MainAppActivity.class, game).setup().get();
		show(board, "start-game");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// 720 × 1280 px is the 360 × 640 dp of @Config at xhdpi, which is 2 px per dp.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// Real pixels come only from NATIVE graphics mode.
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws if target/ does not exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + name + ".png)");
		printTexts(root);
	}

	/** Prints each text on screen; a row of texts (a board row, say) on one line. */
	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			StringBuilder row = new StringBuilder();
			// A group with a single child is never printed as a row; the code goes into that child
			// instead.
			boolean allTexts = group.getChildCount() > 1;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Once this turns false it stays false. A Button with more than one character,
				// such as a labelled button, ends the row, while one-letter board cells still join
				// it. Then every child is printed on its own.
				allTexts &= child instanceof TextView && !(child instanceof android.widget.Button && ((TextView) child).length() > 1);
				if (allTexts) {
					row.append(((TextView) child).getText()).append(' ');
				}
			}
			if (allTexts) {
				System.out.println(row.toString().trim());
			} else {
				for (int i = 0; i < group.getChildCount(); i++) {
					printTexts(group.getChildAt(i));
				}
			}
		}
	}
}
