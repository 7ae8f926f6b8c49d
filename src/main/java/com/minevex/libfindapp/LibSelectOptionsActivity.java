package com.minevex.libfindapp;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.minevex.libadsactivity.LibAdsActivity;

/**
 * Options screen of the game: the user picks the directions words may run in, whether words may
 * share letters and the shortest word length, then Start opens the game activity that the app
 * names with setMainAppActivityDetails. The app sets the board size and filler mode after
 * super.onCreate; they go to the game as extras when the user presses Start.
 */
public class LibSelectOptionsActivity extends LibAdsActivity {

	// Values of the extras that LibMainAppActivity reads.
	static final int OVERLAP_ALLOWED = 2;
	static final int OVERLAP_NOT_ALLOWED = 1;
	static final int FILLERS_NOT_ALLOWED = 1;
	static final int FILLERS_ALLOWED = 2;
	/**
	 * 1-based like the spinner entries. The position is the value less one, so 3 selects the third
	 * entry.
	 */
	static final int DEFAULT_DIFF_LEVEL = 3;
	static final int DEFAULT_MIN_WORDLEN = 4;

	Class<?> mainAppActivityClass;
	String mainAppActivityName;

	/**
	 * Defaults when the app calls no setters. They are read only when Start is pressed, so the
	 * setters may run any time before.
	 */
	int numRows = 7;
	int numCols = 7;
	boolean fillerMode = true;

	Spinner diffLevelSpinner;
	CheckBox overlapCheckBox;
	Spinner minWordlenSpinner;

	/**
	 * Must be set before the user presses Start, because startGame builds the Intent from
	 * activityClass.
	 */
	protected void setMainAppActivityDetails(Class<?> activityClass, String activityName) {
		mainAppActivityClass = activityClass;
		mainAppActivityName = activityName;
	}

	protected void setNumRows(int rows) {
		numRows = rows;
	}

	protected void setNumCols(int cols) {
		numCols = cols;
	}

	protected void setFillerMode(boolean fillers) {
		fillerMode = fillers;
	}

	@Override
	protected void onCreateSetContentView() {
		setContentView(R.layout.layout_select_options);
	}

	@Override
	protected void setupAdLayouts() {
		// Both ids come from layout_select_options. A layout without one leaves the field null,
		// which turns that banner slot off.
		adLayout = (LinearLayout) findViewById(R.id.adviewLayout);
		adLayout2 = (LinearLayout) findViewById(R.id.adviewLayout2);
	}

	@Override
	public void onCreateMain() {
		diffLevelSpinner = (Spinner) findViewById(R.id.diffLevelSpinner);
		overlapCheckBox = (CheckBox) findViewById(R.id.overlapCheckBox);
		minWordlenSpinner = (Spinner) findViewById(R.id.minWordlenSpinner);
		// Spinner entries are the values 1, 2, 3 ... in order.
		diffLevelSpinner.setSelection(DEFAULT_DIFF_LEVEL - 1);
		minWordlenSpinner.setSelection(DEFAULT_MIN_WORDLEN - 1);

		Button startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame();
			}
		});
	}

	void startGame() {
		Intent intent = new Intent(this, mainAppActivityClass);
		intent.putExtra("numRows", numRows);
		intent.putExtra("numCols", numCols);
		// Position 0 maps to 1, so diffLevel and minWordlen match the shown value only while the
		// entries stay 1, 2, 3 ... in order.
		intent.putExtra("diffLevel", diffLevelSpinner.getSelectedItemPosition() + 1);
		intent.putExtra("overlapMode", overlapCheckBox.isChecked() ? OVERLAP_ALLOWED : OVERLAP_NOT_ALLOWED);
		intent.putExtra("minWordlen", minWordlenSpinner.getSelectedItemPosition() + 1);
		intent.putExtra("fillerMode", fillerMode ? FILLERS_ALLOWED : FILLERS_NOT_ALLOWED);
		startActivity(intent);
	}
}
