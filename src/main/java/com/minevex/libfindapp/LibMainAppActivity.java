/*
 * Runs a word-search game on an Android screen. A tab-separated word list is loaded and indexed by
 * length and by letter-at-position. setUpBoardData then places random words along straight lines
 * on a grid, letting a new word cross an old one only where the letters match, and setUpBoard
 * turns that grid into a table of buttons. Every tap goes through one shared listener into
 * onClickHandler, which builds a selection path checked by validMove, compares the spelled string
 * with the placed words and recolors cells. The indexes, per-game sets and direction step arrays
 * are shared fields, so onCreateMain reads the options, builds the directions and loads the list
 * before the first game is set up.
 */
package com.minevex.libfindapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.libadsactivity.LibAdsActivity;
import com.minevex.utils.Utils;
import com.obvefen.api.PortalButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Game screen built on LibAdsActivity; it overrides onCreateSetContentView, onCreateMain and
 * setupAdLayouts and keeps all game state in fields of the activity.
 */
public class LibMainAppActivity extends LibAdsActivity {

	/**
	 * Each board button gets an id from MIN_BUTTON_ID upward, one per cell, so onClickHandler can
	 * tell cell taps from layout buttons by range; the 10001 ids up to MAX_BUTTON_ID bound the
	 * board size.
	 */
	public static final int MIN_BUTTON_ID = 10000;
	public static final int MAX_BUTTON_ID = 20000;

	TextView userViewBox;
	TextView userScoreBox;
	Button boardButtons[][];
	/**
	 * Colour each cell shows when not highlighted, used to restore it after a failed submit or a
	 * Del press.
	 */
	int boardButtonColors[][];
	/**
	 * Holds NOT_USED, USED or DISCOVERED per cell, indexed [row][col] like the other grids.
	 */
	byte buttonStatus[][];
	/**
	 * Letter grid; 0 marks a cell that no word filled and that got no filler letter.
	 */
	char boardData[][];

	OnClickListener clickListener;

	/**
	 * A single instance is attached to every cell button and forwards each tap to onClickHandler.
	 */
	public class OnClickListener implements View.OnClickListener {
		private LibMainAppActivity ctxt;

		OnClickListener(LibMainAppActivity cntxt) {
			ctxt = cntxt;
		}

		@Override
		public void onClick(View v) {
			ctxt.onClickHandler(v);
		}
	}

	@Override
	protected void onCreateSetContentView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_main);
	}

	@Override
	public void onCreateMain() {

		Intent intent = getIntent();
		// Each default applies when the launching intent lacks that extra.
		numRows = intent.getIntExtra("numRows", 7);
		numCols = intent.getIntExtra("numCols", 7);
		// Number of direction indices, counted from 0, that placement may pick; with the default 3
		// only SOUTH, EAST and SOUTHEAST are used.
		directionsAllowed = intent.getIntExtra("diffLevel", 3);
		// overlap mode 1 means words may not share letters
		if (intent.getIntExtra("overlapMode", LibSelectOptionsActivity.OVERLAP_ALLOWED) == LibSelectOptionsActivity.OVERLAP_NOT_ALLOWED) {
			// With zero allowed constraints, setUpBoardData rejects any path that crosses an
			// already filled cell.
			maxConstraintsAllowed = 0;
		}
		MIN_WORD_SIZE = intent.getIntExtra("minWordlen", 4);
		fillerLettersAllowed = intent.getIntExtra("fillerMode",
				FILLERS_ALLOWED);

		// Target word count is cells divided by minimum length, by integer division: a 7 by 7
		// board with minimum 4 gives 49 / 4 = 12.
		NUM_VALID_WORDS = numRows * numCols / MIN_WORD_SIZE;

		clickListener = new OnClickListener(this);
		userViewBox = (TextView) findViewById(R.id.userInputBox);
		userScoreBox = (TextView) findViewById(R.id.userScoreBox);

		// Created once here rather than per game, so each new game skips the words of the game
		// before it.
		previousGameWords = new HashSet<String>();
		// Directions must exist before setupNewGame, whose placement reads rStep and cStep.
		initializeDirections();
		populateWordList();
		setupNewGame();
	}

	@Override
	public void scheduleNotificationMessages() {
		return;
	}

	/**
	 * When true, a correct submission also shows the word's meaning from wordMeanings.
	 */
	boolean showToastAfterWord = false;

	protected void showToastAfterWord(boolean status) {
		showToastAfterWord = status;
	}

	/**
	 * Reads the raw resource one line at a time. Each line is split on tabs: the first field,
	 * upper-cased in the default locale, becomes the word, and the second field, or an empty
	 * string, becomes its meaning. Lines with an empty first field are skipped, and an exception
	 * on one line is caught so the loop goes on to the next read.
	 */
	public void setupWordList() {
		ArrayList<String> wordListArray = new ArrayList<String>();
		String emptyStr = new String("");
		InputStream is = getResources().openRawResource(R.drawable.data);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		if (is != null) {

			String str;
			String word;
			String[] wordField;
			int lineno = 0;
			while (true) {
				lineno++;
				try {
					str = reader.readLine();
					if (str == null) {
						break;
					}
					wordField = str.split("\t");

					if (wordField != null && wordField.length >= 1) {
						word = (wordField[0]);
						if (word != null && !word.equals(emptyStr)) {
							// Upper-casing matters because submitted text is built from board
							// letters, which come straight from these words.
							word = word.toUpperCase(Locale.getDefault());
							String meaning = new String("");
							if (wordField.length > 1) {
								meaning = wordField[1];
							}
							if (meaning != null) {
								wordListArray.add(word);
								// A word listed twice keeps the meaning from its last line.
								wordMeanings.put(word, meaning);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error Occured while closing File");
			}
		}

		// toArray takes wordList as the target type; when the list has more entries than that
		// array, a new array of exactly the list's size is returned.
		wordList = wordListArray.toArray(wordList);

	}

	/**
	 * Builds three lookup indexes over wordList: wordHash by string, sizeHash from length to word
	 * indices, and charpos from (letter, offset) to word indices. For example, "CAT" at index 5
	 * adds 5 to sizeHash[3] and to charpos (C,0), (A,1) and (T,2).
	 */
	public void populateWordList() {
		// Must be created before setupWordList, which fills it.
		wordMeanings = new HashMap<String, String>();
		setupWordList();
		charpos = new HashMap<CharPos, HashSet<Integer>>();
		wordCount = wordList.length;

		wordHash = new HashSet<String>();
		sizeHash = new HashMap<Integer, HashSet<Integer>>();
		for (int idx = 0; idx < wordCount; ++idx) {
			String word = wordList[idx];
			int len = word.length();

			wordHash.add(wordList[idx]);

			Integer wordLen = new Integer(len);
			HashSet<Integer> hs = sizeHash.get(wordLen);
			if (hs == null) {
				hs = new HashSet<Integer>();
				sizeHash.put(wordLen, hs);
			}
			hs.add(idx);

			for (int p = 0; p < wordLen.intValue(); ++p) {
				char c = word.charAt(p);
				CharPos cp = new CharPos(c, p);
				HashSet<Integer> hcp = charpos.get(cp);
				if (hcp == null) {
					hcp = new HashSet<Integer>();
					charpos.put(cp, hcp);
				}
				hcp.add(idx);
			}

		}
	}

	public void setupNewGame() {
		setUpBoardData();
		setUpBoard();
	}

	/**
	 * Picks an unused word index of length len that agrees with every (letter, offset) constraint,
	 * or returns -1. Candidates start as all words of that length and are intersected with each
	 * constraint's index set, so (A,0) and (E,4) with len 5 keep only five-letter words starting
	 * with A and ending with E.
	 */
	public int getCPConstrainedWord(int r, int c, int len,
			HashSet<CharPos> constraints) {
		HashSet<Integer> hsz = sizeHash.get(len);
		if (hsz == null || hsz.size() == 0) {
			return (-1);
		}

		// With no constraints this aliases the shared index set, which is only read below.
		HashSet<Integer> s = hsz;

		if (constraints.size() != 0) {
			// Copied because retainAll would otherwise shrink the shared sizeHash entry for every
			// later game.
			s = new HashSet<Integer>();
			s.addAll(hsz);

			Iterator<CharPos> it = constraints.iterator();
			while (it.hasNext()) {
				CharPos cp = it.next();
				HashSet<Integer> hcp = charpos.get(cp);
				if (hcp == null) {
					return (-1);
				}
				// An empty intersection means no word fits, so the method stops early.
				s.retainAll(hcp);
				if (s.size() == 0) {
					return (-1);
				}
			}
		}

		// if we get here, the candidate set is not empty

		int attempts = 10;
		// Up to 10 random draws; a draw landing on a word already placed is wasted, so -1 can come
		// back even when unused candidates remain.
		while (attempts-- > 0) {
			int skip = rand.nextInt(s.size());
			int i = 0;
			Iterator<Integer> it;
			// Walks the iterator skip steps forward, because a HashSet has no indexed access.
			for (it = s.iterator(); (i < skip && it.hasNext()); ++i)
				it.next();
			if (i == skip) {
				Integer idx = it.next();
				if (wordsIndexUsed.contains(idx) == false)
					return (idx);
			}
		}

		return (-1);
	}

	/**
	 * Clears the grid and the per-game sets, then makes random placement tries until
	 * NUM_VALID_WORDS words fit or the try budget runs out. Each try picks a start cell, a
	 * direction and a length that stays on the board, gathers the letters already lying on that
	 * path as constraints and asks getCPConstrainedWord for a matching word.
	 */
	public void setUpBoardData() {
		int dims[] = { numRows, numCols };
		boardData = (char[][]) Array.newInstance(char.class, dims);
		int r, c;
		for (r = 0; r < numRows; ++r) {
			for (c = 0; c < numCols; ++c) {
				boardData[r][c] = 0;
			}
		}

		wordpos = new HashMap<WordPos, Integer>();
		wordsIndexUsed = new HashSet<Integer>();
		wordsUsed = new HashSet<String>();
		wordsDiscovered = new HashSet<String>();
		posClicked = new ArrayList<Pos>();

		int wordsFilled = 0;
		// With 12 target words this allows 12 * 30 = 360 tries.
		int attempts = NUM_VALID_WORDS * 30;

		while ((wordsFilled < NUM_VALID_WORDS) && (attempts-- > 0)) {
			r = rand.nextInt(numRows);
			c = rand.nextInt(numCols);
			int d = rand.nextInt(directionsAllowed);
			int maxRSize;
			int maxCSize;

			int size;
			int dr, dc;
			int n, nr, nc;

			char constraints[];
			HashSet<CharPos> cpConstraints;

			// Room along the row axis: going up from row r leaves r + 1 cells, going down leaves
			// numRows - r. A horizontal step sets numCols, so the column limit decides through the
			// min below.
			switch (rStep[d]) {
			case -1:
				maxRSize = r + 1;
				break;
			case 0:
				maxRSize = numCols;
				break;
			case 1:
				maxRSize = numRows - r;
				break;
			default:
				maxRSize = 0;
				break;
			}

			// Same rule on the column axis; a vertical step sets numRows so the row limit decides.
			switch (cStep[d]) {
			case -1:
				maxCSize = c + 1;
				break;
			case 0:
				maxCSize = numRows;
				break;
			case 1:
				maxCSize = numCols - c;
				break;
			default:
				maxCSize = 0;
				break;
			}
			// Example on a 7 by 7 board at row 2, column 5: SOUTH gives min(5, 7) = 5, while
			// SOUTHEAST gives min(5, 2) = 2, which is too short and skipped.
			int maxSize = Math.min(maxRSize, maxCSize);

			if (maxSize < MIN_WORD_SIZE) {
				continue;
			}

			// Uniform length from MIN_WORD_SIZE to maxSize inclusive, such as 4 or 5 when maxSize
			// is 5 and the minimum is 4.
			size = rand.nextInt(maxSize - MIN_WORD_SIZE + 1) + MIN_WORD_SIZE;

			constraints = new char[size];

			dr = rStep[d];
			dc = cStep[d];
			cpConstraints = new HashSet<CharPos>();
			// Every filled cell on the path becomes a (letter, offset) requirement, so a new word
			// may only cross an old one where the letters agree.
			for (n = 0, nr = r, nc = c; n < size; ++n, nr += dr, nc += dc) {
				constraints[n] = boardData[nr][nc];
				if (boardData[nr][nc] == 0) {
					continue;
				}
				CharPos cp = new CharPos(boardData[nr][nc], n);
				cpConstraints.add(cp);
			}

			if (cpConstraints.size() > maxConstraintsAllowed) {
				continue;
			}

			int wordIdx = getCPConstrainedWord(r, c, size, cpConstraints);

			if (wordIdx >= 0) {
				String word = wordList[wordIdx];
				if (previousGameWords.contains(word)) {
					continue;
				}
				// The same string can sit at several indices when the list repeats a word, so the
				// string is checked as well as the index.
				if (wordsUsed.contains(word)) {
					continue;
				}

				assert (word.length() == size);

				// Overwriting crossed cells is harmless because the constraints forced the same
				// letter there.
				for (n = 0, nr = r, nc = c; n < size; ++n, nr += rStep[d], nc += cStep[d]) {
					boardData[nr][nc] = word.charAt(n);
				}

				wordsFilled++;
				WordPos wp = new WordPos(r, c, d);
				// Records start cell and direction against the word index.
				wordpos.put(wp, wordIdx);
				wordsIndexUsed.add(wordIdx);
				wordsUsed.add(word);

			}

		}

		// The next call makes a fresh wordsUsed before this reference is replaced, so this set
		// stays as the exclusion list.
		previousGameWords = wordsUsed;

	}

	/**
	 * Rebuilds the button table from boardData, replacing the previous game's views and resetting
	 * all cell statuses and the score line.
	 */
	public void setUpBoard() {
		int r, c;
		LinearLayout layout = (LinearLayout) findViewById(R.id.gameLayout);
		assert layout != null;
		layout.removeAllViews();

		userViewBox.setText("");
		userScoreBox.setText(" " + wordsDiscovered.size() + "/"
				+ wordsUsed.size() + " ");

		int dims[] = { numRows, numCols };
		buttonStatus = (byte[][]) Array.newInstance(byte.class, dims);
		for (r = 0; r < numRows; ++r) {
			for (c = 0; c < numCols; ++c) {
				buttonStatus[r][c] = NOT_USED;
			}
		}

		int dims1[] = { numRows, numCols };
		boardButtons = (Button[][]) Array.newInstance(Button.class, dims1);
		int dims2[] = { numRows, numCols };
		boardButtonColors = (int[][]) Array.newInstance(int.class, dims2);
		TableLayout tab = new TableLayout(this);
		tab.setShrinkAllColumns(true);
		tab.setGravity(Gravity.CENTER);

		for (r = 0; r < numRows; ++r) {
			TableRow row = new TableRow(this);
			TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
			row.setLayoutParams(tlp);
			row.setGravity(Gravity.CENTER);
			for (c = 0; c < numCols; ++c) {
				Button b = new Button(this);
				// Row-major id: with 7 columns, row 2, column 3 gets 10000 + 14 + 3 = 10017, which
				// onClickHandler decodes back.
				int id = numCols * r + MIN_BUTTON_ID + c;
				b.setId(id);
				boardButtons[r][c] = b;

				char ch = boardData[r][c];
				String str = new String(" ");
				// Cells filled by a word are USED. An empty cell gets a random A to Z letter only
				// when fillers are on; that letter is stored in boardData so it can be tapped, but
				// its status stays NOT_USED.
				if (ch != 0) {
					buttonStatus[r][c] = USED;
				} else if (fillerLettersAllowed == FILLERS_ALLOWED) {
					ch = (char) ('A' + (char) rand.nextInt(26));
					boardData[r][c] = ch;
				}
				// Without fillers an empty cell shows character 0 and stays 0 in boardData, so
				// taps on it are ignored.
				str = new String("" + ch);
				b.setText(str);
				int color = getButtonColorFromStatus(buttonStatus[r][c]);
				b.setBackgroundColor(color);
				boardButtonColors[r][c] = color;
				b.setOnClickListener(clickListener);
				row.addView(b);
			}
			tab.addView(row);
		}
		assert tab != null;
		layout.addView(tab);
	}

	/**
	 * Single dispatcher for every tap, whether on layout buttons or board cells, chosen by view
	 * id. Cell taps add to posClicked and the input box, Submit checks the spelled word against
	 * wordsUsed, and Del undoes the last cell.
	 */
	public void onClickHandler(View v) {

		refreshAds();
		if(vpm != null){
			vpm.rewardUserActivity();
		}
		
		int viewid = v.getId();
		if (viewid == R.id.nextButton) {
			gameNo++;
			// Game count paces extras: on every fourth game an interstitial refresh, and one game
			// later an even random number triggers an achievement.
			switch (gameNo % 4) {
			case 2:
				refreshIntersitialAd();
				break;
			case 3:
				// nextInt() may be negative, but an even value of either sign gives remainder 0,
				// so this holds about half the time.
				if((rand.nextInt() % 2) == 0){
					presentObveFenAchv("PLAYER");
				}
				break;
			}

			setupNewGame();
		} else if (viewid == R.id.submitButton) {

			boolean success = false;
			String word = userViewBox.getText().toString();
			// Exact string match against this game's placed words, which are upper-case.
			if (wordsUsed.contains(word)) {
				success = true;
				if (showToastAfterWord) {
					Utils.showToastMessageAtCenter(this, word + ": "
							+ wordMeanings.get(word));
				}
				// add returns false when the word was already found, so a repeat submit updates
				// colours but gives no reward.
				boolean firstFind = wordsDiscovered.add(word);
				userScoreBox.setText(" " + wordsDiscovered.size() + " / "
						+ wordsUsed.size() + " ");

				if (wordsDiscovered.size() == wordsUsed.size()) {

					showToastMessage(
							"CONGRATS !! You have discovered ALL the words. Press the \"Next\" Button for the next game",
							Toast.LENGTH_LONG);
				}
				
				// A word found before in this game earns no second reward.
				if(firstFind && (rand.nextInt() % 2) == 0){
					presentObveFenAchv("WINNER");
				}
				else if (firstFind) {
					presentPerkEvent(LibConstants.PERKEVENT_WINNER);
				}
			} else {
				String msg;
				if (word.length() != 0) {
					msg = new String("Sorry '" + word
							+ "' is not on this list.");
				} else {
					msg = new String("Please select by pressing on the letters");
				}
				showToastMessage(msg, Toast.LENGTH_SHORT);
			}
			userViewBox.setText("");
			// One random colour from allowedColors marks all cells of this found word.
			int idx = rand.nextInt(allowedColors.length);
			int successColor = getResources().getColor(allowedColors[idx]);

			Iterator<Pos> it = posClicked.iterator();
			while (it.hasNext()) {
				Pos p = it.next();
				Button b = boardButtons[p.row][p.col];
				if (success) {
					buttonStatus[p.row][p.col] = DISCOVERED;
					b.setBackgroundColor(successColor);
					boardButtonColors[p.row][p.col] = successColor;
				} else {
					// A failed submit puts each selected cell back to its stored colour.
					b.setBackgroundColor(boardButtonColors[p.row][p.col]);
				}

			}
			// The selection always ends after Submit, right or wrong.
			posClicked.clear();
		} else if (viewid == R.id.delButton) {
			if (posClicked.size() != 0) {
				String str = userViewBox.getText().toString();
				// Text length and posClicked size stay equal, since each accepted cell tap appends
				// one letter and one position.
				userViewBox.setText(str.substring(0, str.length() - 1));
				Pos pos = posClicked.get(posClicked.size() - 1);
				posClicked.remove(posClicked.size() - 1);
				int rowid = pos.row;
				int colid = pos.col;
				Button b = boardButtons[rowid][colid];
				b.setBackgroundColor(boardButtonColors[rowid][colid]);
			}

		} else if (viewid == R.id.resetButton) {
			clearBoard();
		} else if (viewid == R.id.showAllButton) {
			showDialogBoxMsg("WORDS USED", wordsUsed.toString());
		} else if (viewid == R.id.bonus){
    		Utils.showToastMessage(localAdsActivity, "Check out these three (3) sponsored messages and Earn a Bonus !");
    		// Shows the sponsored messages and then the bonus achievement.
    		showAutoInterstitials(0);
    		presentObveFenAchv("BONUS");	
    	}
		else if (viewid >= MIN_BUTTON_ID && viewid <= MAX_BUTTON_ID) {
			// Reverses the id formula, e.g. (10017 - 10000) / 7 = 2 and % 7 = 3.
			int rowid = (viewid - MIN_BUTTON_ID) / numCols;
			int colid = (viewid - MIN_BUTTON_ID) % numCols;
			if (boardData[rowid][colid] != 0)

			{

				// validMove records the cell itself when the move is accepted, so nothing is added
				// here on rejection.
				if (validMove(rowid, colid) == false)
					return;

				Button b = boardButtons[rowid][colid];

				b.setBackgroundColor(Color.YELLOW);

				userViewBox.setText(userViewBox.getText().toString()
						+ boardData[rowid][colid]);
				String w = userViewBox.getText().toString();
				// The hint appears while the counter is 0 to 5, which is six times in all.
				if (submitHintGiven <= 5 && wordsUsed.contains(w)) {
					showToastMessage(
							"Please hit Submit if you think this entry is valid "
									+ "(Scroll down if you don't see the button)",
							Toast.LENGTH_SHORT);
					submitHintGiven++;
				}

			}

		}

	}

	/**
	 * Maps a status to a background; NOT_USED cells are black without fillers, which marks empty
	 * cells, and white with fillers, so they look like word cells.
	 */
	public int getButtonColorFromStatus(byte status) {
		int color = Color.BLACK;
		switch (status) {
		case NOT_USED:
			if (fillerLettersAllowed == FILLERS_ALLOWED) {
				color = Color.WHITE;
			}
			break;
		case USED:
			color = Color.WHITE;
			break;
		case DISCOVERED:
			color = Color.GREEN;
			break;
		default:
			color = Color.BLACK;
			break;
		}
		return (color);
	}

	/**
	 * Accepts any first cell. The second must be one of the eight neighbours of the first and not
	 * the same cell. Each later cell must repeat the step between the last two, which keeps the
	 * path a straight line. All eight directions are accepted here, whatever directionsAllowed
	 * limited placement to.
	 */
	public boolean validMove(int row, int col) {
		boolean valid = true;
		int size = posClicked.size();

		if (size == 0) {
			posClicked.add(new Pos(row, col));
		} else if (size == 1) {
			Pos pPos = posClicked.get(size - 1);
			// For example, from (2,2) the cells (3,3) or (2,1) pass, while (4,2) fails because the
			// rows differ by 2.
			if ((pPos.row == row) && (pPos.col == col)
					|| (Math.abs(pPos.row - row) > 1)
					|| (Math.abs(pPos.col - col) > 1)) {
				showToastMessage("Invalid Move. The Word needs to be continuous",
						Toast.LENGTH_SHORT);
				valid = false;
			} else {
				posClicked.add(new Pos(row, col));
			}
		} else {
			Pos pPos = posClicked.get(size - 1);
			Pos ppPos = posClicked.get(size - 2);
			// After (2,2) and (3,3) the step is (+1,+1), so only (4,4) passes: 2 - 3 equals 3 - 4
			// in both coordinates.
			if ((((ppPos.row - pPos.row) == (pPos.row - row)) && ((ppPos.col - pPos.col) == (pPos.col - col)))) {
				posClicked.add(new Pos(row, col));
			} else {
				showToastMessage("Invalid Move. Not in the same Direction. Press Del to remove the last letter",
						Toast.LENGTH_SHORT);
				valid = false;
			}
		}
		return (valid);
	}

	/**
	 * Undoes the player's progress but not the board: found cells go back to USED colours, and the
	 * found set and selection are cleared while letters and wordsUsed stay.
	 */
	public void clearBoard() {
		for (int r = 0; r < numRows; ++r) {
			for (int c = 0; c < numCols; ++c) {

				if (buttonStatus[r][c] == DISCOVERED) {
					buttonStatus[r][c] = USED;
				}
				Button b = boardButtons[r][c];
				int color = getButtonColorFromStatus(buttonStatus[r][c]);
				b.setBackgroundColor(color);
				boardButtonColors[r][c] = color;
			}
		}
		userViewBox.setText("");
		wordsDiscovered.clear();
		userScoreBox.setText(" " + wordsDiscovered.size() + "/"
				+ wordsUsed.size() + " ");
		posClicked.clear();
	}

	/**
	 * The dialog can only be closed with OK, whose handler does nothing beyond the dismissal the
	 * dialog does by default.
	 */
	public void showDialogBoxMsg(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void showToastMessage(String s, int duration) {
		Toast t = Toast.makeText(this, s, duration);
		t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		t.show();
	}

	/**
	 * Fills the per-direction row and column steps; each diagonal is the sum of two straight
	 * steps, e.g. NORTHWEST = (-1 + 0, 0 + -1) = (-1, -1).
	 */
	public void initializeDirections() {
		rStep = new int[NUM_DIRECTIONS];
		cStep = new int[NUM_DIRECTIONS];

		rStep[NORTH] = -1;
		cStep[NORTH] = 0;
		rStep[SOUTH] = 1;
		cStep[SOUTH] = 0;

		rStep[EAST] = 0;
		cStep[EAST] = 1;
		rStep[WEST] = 0;
		cStep[WEST] = -1;

		rStep[NORTHWEST] = rStep[NORTH] + rStep[WEST];
		cStep[NORTHWEST] = cStep[NORTH] + cStep[WEST];
		rStep[SOUTHWEST] = rStep[SOUTH] + rStep[WEST];
		cStep[SOUTHWEST] = cStep[SOUTH] + cStep[WEST];

		rStep[NORTHEAST] = rStep[NORTH] + rStep[EAST];
		cStep[NORTHEAST] = cStep[NORTH] + cStep[EAST];
		rStep[SOUTHEAST] = rStep[SOUTH] + rStep[EAST];
		cStep[SOUTHEAST] = cStep[SOUTH] + cStep[EAST];

	}

	@Override
	protected void setupAdLayouts() {
		adLayout = (LinearLayout) findViewById(R.id.adviewLayout);
		adLayout2 = (LinearLayout) findViewById(R.id.adviewLayout2);
	}

	/**
	 * Both defaults are replaced in onCreateMain.
	 */
	int MIN_WORD_SIZE = 4;

	int NUM_VALID_WORDS = 12;
	public static final byte NOT_USED = 0;
	public static final byte USED = 1;
	public static final byte DISCOVERED = 2;

	/**
	 * Key is a (letter, offset) pair; the value holds indices into wordList of words having that
	 * letter there.
	 */
	HashMap<CharPos, HashSet<Integer>> charpos;
	HashMap<WordPos, Integer> wordpos;
	HashSet<String> wordHash;
	HashMap<String, String> wordMeanings;
	/**
	 * Word length mapped to the indices of words of that length.
	 */
	HashMap<Integer, HashSet<Integer>> sizeHash;
	/**
	 * Cells of the current selection in tap order; validMove reads its last two entries.
	 */
	ArrayList<Pos> posClicked;
	HashSet<Integer> wordsIndexUsed;
	HashSet<String> wordsUsed;
	HashSet<String> wordsDiscovered;
	HashSet<String> previousGameWords;

	/**
	 * The order matters: directionsAllowed takes the first N indices, so the three forward
	 * directions come first.
	 */
	int SOUTH = 0;
	int EAST = 1;
	int SOUTHEAST = 2;
	int NORTH = 3;
	int WEST = 4;
	int SOUTHWEST = 5;
	int NORTHWEST = 6;
	int NORTHEAST = 7;
	int NUM_DIRECTIONS = 8;

	/**
	 * setupWordList uses this array only as the target for toArray.
	 */
	String wordList[] = { "arbit", "initialization" };

	int wordCount = 0;

	int rStep[];
	int cStep[];

	int numRows = 7;
	int numCols = 7;

	/**
	 * Equality and hash include the enclosing activity, so keys from different activity instances
	 * never match.
	 */
	class Pos {
		public int row, col;

		Pos(int r, int c) {
			row = r;
			col = c;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Pos other = (Pos) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (col != other.col)
				return false;
			if (row != other.row)
				return false;
			return true;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}

	}

	/**
	 * Start cell and direction of a placed word, used as the key in wordpos.
	 */
	class WordPos {
		public int row, col, dir;

		WordPos(int r, int c, int d) {
			row = r;
			col = c;
			dir = d;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + col;
			result = prime * result + dir;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WordPos other = (WordPos) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (col != other.col)
				return false;
			if (dir != other.dir)
				return false;
			if (row != other.row)
				return false;
			return true;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}

	}

	/**
	 * A letter at an offset within a word; the key type of charpos and of placement constraints.
	 */
	public class CharPos {
		char c;
		int p;

		public CharPos(char ch, int position) {
			c = ch;
			p = position;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + c;
			result = prime * result + p;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CharPos other = (CharPos) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (c != other.c)
				return false;
			if (p != other.p)
				return false;
			return true;
		}

		private LibMainAppActivity getOuterType() {
			return LibMainAppActivity.this;
		}

	}

	Random rand = new Random();

	/**
	 * Colour resource ids; they are resolved to colour values only when a word is found.
	 */
	int[] allowedColors = {
			R.color.mistyrose, R.color.bisque, R.color.moccasin, R.color.gold,
			R.color.pink, R.color.lightpink, R.color.orange,
			R.color.lightsalmon, R.color.darkorange, R.color.coral,
			R.color.hotpink, R.color.tomato, R.color.orangered,
			R.color.deeppink, R.color.fuchsia, R.color.magenta, R.color.red,
			R.color.linen, R.color.sandybrown, R.color.azure,
			R.color.aliceblue, R.color.khaki, R.color.palegoldenrod,
			R.color.violet, R.color.darksalmon, R.color.lavender,
			R.color.burlywood, R.color.plum, R.color.gainsboro,
			R.color.crimson, R.color.palevioletred, R.color.goldenrod,
			R.color.orchid, R.color.thistle, R.color.tan, R.color.chocolate,
			R.color.peru, R.color.indianred, R.color.mediumvioletred,
			R.color.darkkhaki, R.color.rosybrown, R.color.mediumorchid,
			R.color.darkgoldenrod, R.color.firebrick, R.color.powderblue,
			R.color.paleturquoise, R.color.greenyellow, R.color.brown,
			R.color.sienna, R.color.yellowgreen, R.color.darkorchid,
			R.color.palegreen, R.color.darkviolet, R.color.mediumpurple,
			R.color.darkseagreen, R.color.saddlebrown, R.color.darkmagenta,
			R.color.darkred, R.color.blueviolet, R.color.skyblue, R.color.gray,
			R.color.olive, R.color.purple, R.color.maroon, R.color.aquamarine,
			R.color.chartreuse, R.color.lawngreen, R.color.mediumslateblue,
			R.color.olivedrab, R.color.slateblue, R.color.mediumaquamarine,
			R.color.cornflowerblue, R.color.cadetblue, R.color.darkolivegreen,
			R.color.indigo, R.color.mediumturquoise, R.color.darkslateblue,
			R.color.steelblue, R.color.royalblue, R.color.turquoise,
			R.color.mediumseagreen, R.color.limegreen, R.color.darkslategray,
			R.color.seagreen, R.color.forestgreen, R.color.dodgerblue,
			R.color.midnightblue, R.color.aqua, R.color.cyan,
			R.color.springgreen, R.color.lime, R.color.mediumspringgreen,
			R.color.darkturquoise, R.color.deepskyblue, R.color.darkcyan,
			R.color.teal, R.color.green, R.color.darkgreen, R.color.blue,
			R.color.mediumblue

	};

	int directionsAllowed = 3;
	int maxConstraintsAllowed = 7;
	/**
	 * Stays 0, neither mode, until onCreateMain reads the intent.
	 */
	int fillerLettersAllowed = 0;
	int FILLERS_NOT_ALLOWED = 1;
	int FILLERS_ALLOWED = 2;
	int gameNo = 0;
	int submitHintGiven = 0;

    /**
     * Hides the portal item when that feature is off, otherwise gives it a custom action view and
     * icon, and wires the points item to open the portal when vpm exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        
        ActionBar bar = getActionBar();
        bar.setTitle(getResources().getString(R.string.app_name));
        
        MenuItem portal = menu.findItem(R.id.action_mpoints);
        if(LibConstants.OBVEFEN_ENABLED == false){
        	portal.setVisible(false);
        }
        else {
        	portal.setActionView(R.layout.portal);
        	portal.expandActionView();
            PortalButton pb = (PortalButton) portal.getActionView().findViewById(R.id.portalButton);
            pb.setResourceId(R.drawable.mrewardsicon);
        }
        
        MenuItem vpointsPortal = menu.findItem(R.id.action_vpoints);
        View vpointsPortalIconView = vpointsPortal.getActionView();
        vPointsNotifCountTextView = (TextView) vpointsPortalIconView.findViewById(R.id.vpoints_notifcount);
        // Starts the badge count at zero.
        updateVPointsNotifCount(0);
        
        vpointsPortalIconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vpm != null){
					vpm.showPortal();
				}
				
			}
		});
        
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The apps item opens the app listing, and the points item opens the portal.
		if (itemId == R.id.action_apps) {
			Utils.showApps(LibConstants.AMAZON_BUILD, this);
		} else if (itemId == R.id.action_vpoints) {
			vpm.showPortal();
		}
		return super.onOptionsItemSelected(item);
	}

}
