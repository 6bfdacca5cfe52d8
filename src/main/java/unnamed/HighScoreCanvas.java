/*
 * Shows a nine-row high-score table for the game, keeps it in an RMS record store, and lets the
 * player type a name and a second field with a letter wheel before sending rows to a score service
 * over HTTP. The constructor fills default rows and then loadRecords replaces them with stored
 * ones. submitNewScore inserts a local row and opens name entry. Key and pointer events switch the
 * integer mode through setMode, which starts or stops the worker thread that runs run() for
 * animation. Network calls run on SaveThread and LoadThread through the static helpers near the
 * end, and every array access goes through tableIndex.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScoreCanvas extends Canvas implements Runnable {
	/**
	 * Static so the orientation seen by the last paint carries over; paint calls hideNotify or
	 * showNotify only when this flips.
	 */
	private static boolean landscape = false;
	/**
	 * run() keeps looping only while this holds the running thread, so setting it to null or to a
	 * new thread makes the old loop return.
	 */
	private Thread workerThread = null;
	private Font font = null;
	private Vector messageLines = null;
	private ThiefDashMidlet midlet = null;
	private StringBuffer firstInput = new StringBuffer();
	private StringBuffer secondInput = new StringBuffer();
	private boolean cursorVisible = false;
	private String pendingKey = null;
	private String gameId = null;
	/**
	 * 0 selects firstInput and 1 selects secondInput; appendChar, deletion and cursor drawing all
	 * follow it.
	 */
	private int activeField = 0;
	public int tableIndex = 0;
	/**
	 * Counts the characters typed into the active field; appendChar caps it at 8.
	 */
	private int cursorPos = 0;
	public int selectedRow = 0;
	private int charOffset = 0;
	private int tableCount = 0;
	private int softKeyLeft = 0;
	private int softKeyRight = 0;
	private int boxHeight = 0;
	public int scrollOffset = 0;
	private int labelX = 0;
	public int boxY = 0;
	private int boxX = 0;
	private int boxWidth = 0;
	private int secondLabelY = 0;
	private int secondLabelX = 0;
	private int secondBoxY = 0;
	private int secondBoxX = 0;
	private int secondBoxWidth = 0;
	/**
	 * Modes: 0 name entry, 1 name plus second field, 2 table, 3/5/8 progress screens with a moving
	 * strip, 4/6/7 message screens, and -1 while a name is being saved.
	 */
	private int mode = 0;
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	/**
	 * Horizontal shift of the progress strip; run() cycles it from 0 to 2*cellSize-1.
	 */
	private int blinkPhase = 0;
	private int clipX = 0;
	private int clipY = 0;
	private int clipWidth = 0;
	private int fillColor = 0xFFFFFF;
	/**
	 * Set in the constructor to getWidth()/50*5, so a 240-pixel-wide canvas gives 4*5 = 20 pixels.
	 */
	private int cellSize = 0;
	private int marginX = 0;
	private int marginY = 0;
	private int listWidth = 0;
	private int listHeight = 0;
	/**
	 * Indices into ThiefDashMidlet.mainCanvas.softKeyLabels for the prompts and messages drawn
	 * here.
	 */
	private static int labelEnterName = 0;
	private static int labelEnterPass = 1;
	private static int labelOk = 2;
	/**
	 * pointerReleased reads a letter from here through pendingKeyIndex.
	 */
	private String[] keyboardLetters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " " };
	private static int labelPassForUser = 5;
	private static int labelVerification = 6;
	private static int labelConnectionError = 7;
	private static int labelWrongPass = 8;
	private static int labelSending = 9;
	private static int labelBack = 10;
	private static int labelSynchronizing = 12;
	private int gapStep;
	/**
	 * Y below which a tap in modes 0/1 counts as a letter-wheel tap; paint sets it under the last
	 * input box drawn.
	 */
	private static int wheelTop = 0;
	/**
	 * Default name for new scores; it is written after the rows in the stored record and read back
	 * with them.
	 */
	private static String playerName = "";
	/**
	 * -99 means no letter is waiting to be added when the pointer is released.
	 */
	private int pendingKeyIndex = -99;
	private long lastKeyTime = 0;
	private boolean leftPressed;
	private boolean rightPressed;
	private static String SCORE_SERVICE_URL = "http://scores.example/scoreservice.php?a=";
	private int gapSize;
	/**
	 * Reply prefixes compared against the service's replies; fetchUrl without readAll keeps
	 * exactly these 5 characters.
	 */
	private static String RESPONSE_OK = "ss:OK";
	private static String RESPONSE_ERROR = "ss:ER";
	/**
	 * Parallel arrays indexed [table][row] with rows 0..8 in descending score order. A rank of -1
	 * marks a row shown without a number. Saved is true for rows from submitNewScore and false for
	 * rows from syncScores.
	 */
	private int[][] entryIds = null;
	private int[][] entryRanks = null;
	private boolean[][] entrySaved = null;
	private boolean[][] entryEditable = null;
	private String[][] entryNames = null;
	private String[][] entrySecrets = null;
	private int[][] entryScores = null;
	/**
	 * -1 until saveRecords first adds a record; after that the same record id is overwritten.
	 */
	private int[] recordIds = null;

	public HighScoreCanvas(String id, ThiefDashMidlet midlet, Font font, int softLeftCode, int softRightCode, int reserved1, int reserved2, int marginY, int listWidth, int listHeight, int canvasWidth, int canvasHeight) {
		setFullScreenMode(true);
		try {
			gameId = id;
			this.midlet = midlet;
			this.font = font;
			mode = 2;
			tableCount = 1;
			marginX = 20;
			this.marginY = marginY;
			this.listWidth = listWidth;
			this.listHeight = listHeight;
			this.canvasWidth = canvasWidth;
			this.canvasHeight = canvasHeight;
			// With canvasWidth 240, gapStep is 220/10 = 22 and gapSize is 132.
			gapStep = (canvasWidth - 20) / 10;
			gapSize = gapStep * 6;
			// Only absolute values are stored, and keyPressed compares Math.abs(keyCode), so
			// negative soft-key codes match too.
			softKeyLeft = Math.abs(softLeftCode);
			softKeyRight = Math.abs(softRightCode);
			pendingKey = "";
			cellSize = getWidth() / 50 * 5;
			recordIds = new int[1];
			entryIds = new int[1][9];
			entryRanks = new int[1][9];
			entrySaved = new boolean[1][9];
			entryEditable = new boolean[1][9];
			entryNames = new String[1][9];
			entrySecrets = new String[1][9];
			entryScores = new int[1][9];

			// Defaults: ids -1, ranks 1..9, blank names, zero scores, all rows unsaved and
			// editable.
			for (int slot = 0; slot < 1; slot++) {
				recordIds[slot] = -1;
				for (int row = 0; row < 9; row++) {
					entryIds[slot][row] = -1;
					entryRanks[slot][row] = row + 1;
					entryNames[slot][row] = " ";
					entrySecrets[slot][row] = "";
					entryScores[slot][row] = 0;
					entrySaved[slot][row] = false;
					entryEditable[slot][row] = true;
				}
			}

			// Replaces the defaults with the stored table, or writes the defaults if no store can
			// be read.
			loadRecords();
			tableIndex = 0;
			TextRenderer.useImageFonts();
			boxHeight = (TextRenderer.lineHeight + 6);
			setBoxX(10);
			setScrollOffset(0);
			setSecondBoxX(10);
			setSecondBoxY(boxY + boxHeight + TextRenderer.lineHeight);
			// Centres the two input boxes vertically. With lineHeight 10, boxHeight is 16 and the
			// second box ends at 62. If marginY+listHeight is 200, centerSlot is 46, the first
			// label moves to y 46 and the second label to 46*2+16+10 = 118.
			int spaceBetween = secondBoxY + boxHeight;
			if (spaceBetween < marginY + listHeight) {
				int centerSlot = (marginY + listHeight - spaceBetween) / 3;
				setScrollOffset(centerSlot);
				setSecondBoxY(centerSlot * 2 + boxHeight + TextRenderer.lineHeight);
			}

			// Both boxes are three quarters of the width, so 180 pixels on a 240-wide canvas.
			boxWidth = canvasWidth - (canvasWidth >> 2);
			secondBoxWidth = canvasWidth - (canvasWidth >> 2);
			// The progress strip is one cell high and sits two cells above the bottom, inset by
			// one cell plus 2 pixels on each side.
			clipX = cellSize + 2;
			clipY = canvasHeight - (cellSize << 1) - 2;
			clipWidth = canvasWidth - (cellSize << 1) - 4;
			LetterWheel.initWheel(listWidth);
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces both buffers and puts the cursor at the end of the chosen field.
	 */
	private void loadInputs(String first, String second, int field) {
		firstInput = new StringBuffer(first);
		secondInput = new StringBuffer(second);
		activeField = field;
		charOffset = 0;
		if (activeField == 0) {
			cursorPos = firstInput.length();
		} else {
			cursorPos = secondInput.length();
		}
	}

	/**
	 * Inserts a row by score and makes it selected. When space is needed, it first drops the
	 * lowest unsaved row and then recomputes which rows are unranked. If the score beats no row,
	 * nothing is inserted and selectedRow is unchanged.
	 */
	private void insertEntry(int id, String name, String secret, int score, boolean saved, boolean editable) {
		int idx = insertIndex(score);
		int saveCount = countFilled();
		// Either branch means at most 4 saved rows, so at least 5 rows are unsaved and the upward
		// search below stops before leaving the array.
		if ((saved && saveCount < 4) || (!saved && saveCount <= 4)) {
			int j = 8;
			// Finds the lowest unsaved row; the loop below removes it by pulling the rows under it
			// up one place.
			while (entrySaved[tableIndex][j]) {
				j--;
			}

			for (int i = j; i < 8; i++) {
				entryIds[tableIndex][i] = entryIds[tableIndex][i + 1];
				entryRanks[tableIndex][i] = -1;
				entryNames[tableIndex][i] = entryNames[tableIndex][i + 1];
				entrySecrets[tableIndex][i] = entrySecrets[tableIndex][i + 1];
				entryScores[tableIndex][i] = entryScores[tableIndex][i + 1];
				entrySaved[tableIndex][i] = entrySaved[tableIndex][i + 1];
				entryEditable[tableIndex][i] = entryEditable[tableIndex][i + 1];
			}

			// Row 8 now duplicates row 7. Zeroing its score lets insertIndex treat it as the free
			// slot, for example for any positive score that beats nothing else.
			entryScores[tableIndex][8] = 0;
			idx = insertIndex(score);
		}

		if (idx != -1) {
			// Shifts rows idx..7 down one place; whatever was in row 8 is dropped.
			for (int i = 7; i >= idx; i--) {
				entryIds[tableIndex][i + 1] = entryIds[tableIndex][i];
				entryRanks[tableIndex][i + 1] = entryRanks[tableIndex][i];
				entryNames[tableIndex][i + 1] = entryNames[tableIndex][i];
				entrySecrets[tableIndex][i + 1] = entrySecrets[tableIndex][i];
				entryScores[tableIndex][i + 1] = entryScores[tableIndex][i];
				entrySaved[tableIndex][i + 1] = entrySaved[tableIndex][i];
				entryEditable[tableIndex][i + 1] = entryEditable[tableIndex][i];
			}

			entryIds[tableIndex][idx] = id;
			entryRanks[tableIndex][idx] = idx + 1;
			entryNames[tableIndex][idx] = name;
			entrySecrets[tableIndex][idx] = secret;
			entryScores[tableIndex][idx] = score;
			entrySaved[tableIndex][idx] = saved;
			entryEditable[tableIndex][idx] = editable;
			selectedRow = idx;
			boolean foundUnsaved = false;

			// Scanning upward, saved rows at index 5 or more that lie below every unsaved row get
			// rank -1 and the rest get i+1. With rows 7 and 8 saved and row 6 unsaved, the ranks
			// become 7, -1, -1.
			for (int i = 8; i >= 0; i--) {
				if (i >= 5 && !foundUnsaved && entrySaved[tableIndex][i]) {
					entryRanks[tableIndex][i] = -1;
				} else {
					entryRanks[tableIndex][i] = i + 1;
				}

				if (!entrySaved[tableIndex][i]) {
					foundUnsaved = true;
				}
			}
		}
	}

	/**
	 * Adds pendingKey's letter to the given field. Once 8 characters are typed, each new letter
	 * overwrites the 8th one instead.
	 */
	private void appendChar(int field, boolean append) {
		if (cursorPos < 8) {
			cursorPos++;
			charOffset = 0;
		} else {
			append = false;
		}

		switch (field) {
		case 0:
			if (append) {
				firstInput.append(pendingKey.charAt(0));
			} else

			try {
				firstInput.setCharAt(cursorPos - 1, pendingKey.charAt(0));
			} catch (Exception ex) {
				System.out.println("prepisujeme znak");
				System.out.println("activeCharIndex: " + cursorPos);
				System.out.println("charOffsetIndex: " + 0);
			}
			break;
		case 1:
			if (append) {
				secondInput.append(pendingKey.charAt(0));
			} else {
				secondInput.setCharAt(cursorPos - 1, pendingKey.charAt(0));
			}
		}
	}

	/**
	 * Table 0 uses gameId alone; table 1 would use gameId followed by "2".
	 */
	private String gameKey() {
		return gameId + (tableIndex > 0 ? String.valueOf(tableIndex + 1) : "");
	}

	/**
	 * Record layout for each of the 9 rows: int id, int rank, UTF name, UTF secret, int score,
	 * boolean saved, boolean editable. The layout ends with one UTF playerName and must match
	 * saveRecords.
	 */
	private void loadRecords() {
		RecordStore record = null;

		try {
			// Passing false makes the open throw when the store does not exist yet, which sends
			// control to the catch.
			record = RecordStore.openRecordStore("HS" + tableIndex, false);
			RecordEnumeration items = record.enumerateRecords(null, null, false);
			// Keeps the id of the first record so saveRecords overwrites that record rather than
			// adding another.
			recordIds[tableIndex] = items.nextRecordId();
			byte[] recordData = record.getRecord(recordIds[tableIndex]);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordData));

			for (int row = 0; row < 9; row++) {
				entryIds[tableIndex][row] = input.readInt();
				entryRanks[tableIndex][row] = input.readInt();
				entryNames[tableIndex][row] = input.readUTF();
				entrySecrets[tableIndex][row] = input.readUTF();
				entryScores[tableIndex][row] = input.readInt();
				entrySaved[tableIndex][row] = input.readBoolean();
				entryEditable[tableIndex][row] = input.readBoolean();
			}

			playerName = input.readUTF();
			record.closeRecordStore();
		} catch (Exception ex) {
			// no stored table yet (or unreadable): write the defaults
			saveRecords();
			return;
		} finally {
			// Errors while closing are ignored, including the case where the open failed and
			// record is still null.
			try {
				record.closeRecordStore();
			} catch (Throwable ignored) {
			}

		}
	}

	/**
	 * Modes 0, 1, 3, 5 and 8 start a new worker thread, which also makes any earlier worker exit.
	 * Every other mode clears workerThread and so stops animation. Message modes also wrap their
	 * text to the canvas width minus six scroll steps.
	 */
	private void setMode(int mode) {
		this.mode = mode;
		switch (this.mode) {
		case 0:
		case 1:
			workerThread = new Thread(this);
			workerThread.start();
			return;
		case 3:
			messageLines = wrapText(ThiefDashMidlet.mainCanvas.softKeyLabels[labelVerification], font, canvasWidth - MainCanvas.scrollStep * 6);
			workerThread = new Thread(this);
			workerThread.start();
			return;
		case 4:
			messageLines = wrapText(ThiefDashMidlet.mainCanvas.softKeyLabels[labelPassForUser], font, canvasWidth - MainCanvas.scrollStep * 6);
			break;
		case 5:
			messageLines = wrapText(ThiefDashMidlet.mainCanvas.softKeyLabels[labelSending], font, canvasWidth - MainCanvas.scrollStep * 6);
			workerThread = new Thread(this);
			workerThread.start();
			return;
		case 6:
			messageLines = wrapText(ThiefDashMidlet.mainCanvas.softKeyLabels[labelConnectionError], font, canvasWidth - MainCanvas.scrollStep * 6);
			break;
		case 7:
			messageLines = wrapText(ThiefDashMidlet.mainCanvas.softKeyLabels[labelWrongPass], font, canvasWidth - MainCanvas.scrollStep * 6);
			break;
		case 8:
			// drawMessage skips the last two elements of messageLines, so the two "0" entries
			// follow the label and only the label is drawn.
			messageLines = new Vector();
			messageLines.addElement(ThiefDashMidlet.mainCanvas.softKeyLabels[labelSynchronizing]);
			messageLines.addElement("0");
			messageLines.addElement("0");
			workerThread = new Thread(this);
			workerThread.start();
			return;
		default:
			break;
		}

		workerThread = null;
	}

	private void drawMessage(Graphics g) {
		ThiefDashMidlet.drawFrame(g);
		int spacing = TextRenderer.lineHeight;
		int yPos = (ScreenSize.screenHeight - (MainCanvas.getFontSize() << 1) - (MainCanvas.scrollStep << 2) - (MainCanvas.scrollStep << 1) - (messageLines.size() - 2) * spacing >> 1) + (MainCanvas.scrollStep << 1);
		g.setColor(ThiefDashMidlet.shadowColor);

		for (int i = 0; i < messageLines.size() - 2; i++) {
			// Shift binds after the subtraction, so each line starts at (canvasWidth - width) / 2.
			TextRenderer.drawStringAt(g, canvasWidth - TextRenderer.measureWidth((String) messageLines.elementAt(i)) >> 1, yPos, (String) messageLines.elementAt(i));
			yPos = TextRenderer.lineHeight + yPos;
		}

	}

	// Each char is XORed with the previous plain char; the first one with the length.
	private static char[] xorChain(char[] source) {
		// Works in place on the given array and returns it. For {65, 66} the key starts at 2,
		// giving {67, 66^65} = {67, 3}.
		char key = (char) source.length;
		for (int i = 0; i < source.length; i++) {
			char original = source[i];
			source[i] = (char) (key ^ source[i]);
			key = original;
		}

		return source;
	}

	/**
	 * Sends "add,name,secret,gameKey,score" for the row. Returns 0 on an OK reply, 1 on any other
	 * reply without the error prefix, and -1 on no reply or an error reply.
	 */
	private int uploadEntry(int idx) {
		String response = fetchUrl(SCORE_SERVICE_URL + toHex(xorChain(("add," + entryNames[tableIndex][idx] + "," + entrySecrets[tableIndex][idx] + "," + gameKey() + "," + String.valueOf(entryScores[tableIndex][idx])).toCharArray())), true);
		int result;

		if (response != null && !response.startsWith(RESPONSE_ERROR)) {
			if (response.startsWith(RESPONSE_OK)) {
				try {
					// The number after "ss:OK" is stored as the id of selectedRow; if it does not
					// parse, the old id stays.
					entryIds[tableIndex][selectedRow] = Integer.parseInt(response.substring(RESPONSE_OK.length()));
				} catch (Exception ex) {
				}

				result = 0;
			} else {
				result = 1;
			}
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Performs a GET and turns each byte read into one char. Returns null on any exception,
	 * otherwise the collected text, and closes the stream and connection either way.
	 */
	private static String fetchUrl(String url, boolean readAll) {
		HttpConnection http = null;
		InputStream input = null;
		StringBuffer buffer = new StringBuffer();

		try {
			http = (HttpConnection) Connector.open(url);
			http.setRequestMethod("GET");
			input = http.openInputStream();

			int ch;
			while ((ch = input.read()) != -1) {
				// without readAll only the status prefix is kept
				if (buffer.length() < 5 || readAll) {
					buffer.append((char) ch);
				}
			}

			Thread.yield();

		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}

				if (http != null) {
					http.close();
				}
			} catch (IOException ignored) {
			}

		}

		return buffer.toString();
	}

	/**
	 * Empty segments between adjacent delimiters are kept, but a trailing delimiter adds no empty
	 * element. "a||b|" gives ["a", "", "b"], and an empty text gives an empty vector.
	 */
	private static Vector splitString(String text, char delim) {
		Vector items = new Vector();
		char[] chars = text.toCharArray();
		int start = 0;

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == delim) {
				String segment = new String(chars, start, i - start);
				start = i + 1;
				items.addElement(segment);
			}
		}

		if (start < chars.length) {
			String last = new String(chars, start, chars.length - start);
			items.addElement(last);
		}

		return items;
	}

	private int indexOfId(int remoteId) {
		for (int row = 0; row < 9; row++) {
			if (entryIds[tableIndex][row] == remoteId) {
				return row;
			}
		}

		return -1;
	}

	/**
	 * The comparison is strict, so a tie lands below the existing row; -1 means the score beats no
	 * row, including a score of 0 against an all-zero table.
	 */
	private int insertIndex(int newScore) {
		for (int row = 0; row < 9; row++) {
			if (newScore > entryScores[tableIndex][row]) {
				return row;
			}
		}

		return -1;
	}

	/**
	 * Counts saved rows, that is, local scores.
	 */
	private int countFilled() {
		int count = 0;

		for (int row = 8; row >= 0; row--) {
			if (entrySaved[tableIndex][row]) {
				count++;
			}
		}

		return count;
	}

	// Hex of the low byte of each char, prefixed with "0x".
	private static String toHex(char[] data) {
		String output = "0x";

		for (int i = 0; i < data.length; i++) {
			// Masking after the shift keeps only the low byte of each char, so char 67 becomes
			// "43" and char 3 becomes "03", with uppercase A-F.
			int high = (byte) (data[i] >> 4 & 15);
			if (high < 10) {
				output = output + (char) (48 + high);
			} else {
				output = output + (char) (65 + high - 10);
			}

			int low = (byte) (data[i] & 15);
			if (low < 10) {
				output = output + (char) (48 + low);
			} else {
				output = output + (char) (65 + low - 10);
			}
		}

		return output;
	}

	// A copy, so that a paint still drawing the last message never sees the shared layout refilled.
	private static Vector wrapText(String text, Font font, int width) {
		Vector items = new Vector();
		// Sets the shared cache's flags and bold font before wrapping, so no settings from an
		// earlier caller carry over.
		MainCanvas.textCache.wrapped = true;
		MainCanvas.textCache.reset();
		MainCanvas.textCache.boldFont = font;
		Vector lines = MainCanvas.textCache.wrapText(text, width);
		for (int i = 0; i < lines.size(); i++) {
			items.addElement(lines.elementAt(i));
		}
		return items;
	}

	/**
	 * Returns to the table, which also stops any worker thread.
	 */
	public final void activate() {
		setMode(2);
		redraw();
	}

	public final void redraw() {
		// serviceRepaints blocks until the pending paint has run.
		repaint();
		serviceRepaints();
	}

	public final boolean canAddScore(int score) {
		// A score must be positive and must either beat row 8 or find fewer than 4 saved rows.
		// With row 8 at 100 and 4 saved rows, 150 is accepted and 100 is not.
		return (entryScores[tableIndex][8] < score || countFilled() < 4) && score > 0;
	}

	public final void saveRecords() {
		RecordStore record = null;

		try {
			// Passing true creates the store if needed; the byte layout must stay identical to the
			// one loadRecords reads.
			record = RecordStore.openRecordStore("HS" + tableIndex, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);

			for (int row = 0; row < 9; row++) {
				output.writeInt(entryIds[tableIndex][row]);
				output.writeInt(entryRanks[tableIndex][row]);
				output.writeUTF(entryNames[tableIndex][row]);
				output.writeUTF(entrySecrets[tableIndex][row]);
				output.writeInt(entryScores[tableIndex][row]);
				output.writeBoolean(entrySaved[tableIndex][row]);
				output.writeBoolean(entryEditable[tableIndex][row]);
			}

			output.writeUTF(playerName);
			if (recordIds[tableIndex] == -1) {
				recordIds[tableIndex] = record.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			} else {
				record.setRecord(recordIds[tableIndex], bytes.toByteArray(), 0, bytes.toByteArray().length);
			}
			record.closeRecordStore();
		} catch (Exception ex) {
			return;
		} finally {
			try {
				record.closeRecordStore();
			} catch (Throwable ignored) {
			}

		}
	}

	/**
	 * The new row is saved and not editable and carries playerName; name entry then starts with
	 * that name and the cursor after it.
	 */
	public final void submitNewScore(int score) {
		if (canAddScore(score)) {
			setMode(0);
			insertEntry(-1, playerName, "", score, true, false);
			loadInputs(entryNames[tableIndex][selectedRow], entrySecrets[tableIndex][selectedRow], 0);
		}
	}

	/**
	 * scrollOffset is the y of the first label, and the box sits one text line below it.
	 */
	public final void setScrollOffset(int y) {
		TextRenderer.useImageFonts();
		scrollOffset = y;
		boxY = scrollOffset + TextRenderer.lineHeight;
	}

	public final void setBoxX(int x) {
		boxX = x;
		labelX = boxX + 3;
	}

	public final void setSecondBoxY(int y) {
		secondLabelY = y;
		secondBoxY = secondLabelY + TextRenderer.lineHeight;
	}

	public final void setSecondBoxX(int x) {
		secondBoxX = x;
		secondLabelX = secondBoxX + 3;
	}

	protected final void hideNotify() {
		// Mode 3 keeps its worker running while the canvas is hidden; every other mode stops
		// animating.
		if (mode != 3) {
			workerThread = null;
		}

	}

	protected final void keyPressed(int keyCode) {
		rightPressed = false;
		leftPressed = false;
		switch (mode) {
		case 0:
		case 1:
			lastKeyTime = 0;
			if (lastKeyTime + 500L < System.currentTimeMillis()) {
				int action = 9999;
				// Soft keys get action 9999, so they never match a game action in the chain below.
				if (Math.abs(keyCode) != softKeyLeft && Math.abs(keyCode) != softKeyRight) {
					action = getGameAction(keyCode);
				}

				// The right soft key acts as Back when the field is empty and as
				// delete-before-cursor otherwise, matching the icon that paint picks.
				if (cursorPos == 0 && Math.abs(keyCode) == softKeyRight) {
					setMode(2);
					redraw();
				} else if (Math.abs(keyCode) == softKeyRight) {
					switch (activeField) {
					case 0:
						if (cursorPos > 0) {
							--cursorPos;
							firstInput.deleteCharAt(cursorPos);
						}
						break;
					case 1:
						if (cursorPos > 0) {
							--cursorPos;
							secondInput.deleteCharAt(cursorPos);
						}
					}
				} else if (action != RIGHT && Math.abs(keyCode) != KEY_NUM6) {
					if (action != LEFT && Math.abs(keyCode) != KEY_NUM4) {
						if (action != FIRE && Math.abs(keyCode) != KEY_NUM5) {
							if (action != DOWN && Math.abs(keyCode) != KEY_NUM8) {
								if (action != UP && Math.abs(keyCode) != KEY_NUM2) {
									if (Math.abs(keyCode) == softKeyLeft) {
										// In mode 1 the upload and checks run on SaveThread. In
										// mode 0 the typed name is kept locally only, and mode -1
										// matches no paint case while it is being saved.
										if (mode == 1) {
											playerName = entryNames[tableIndex][selectedRow];
											startSaveThread();
										} else {
											mode = -1;
											entryNames[tableIndex][selectedRow] = firstInput.toString();
											playerName = entryNames[tableIndex][selectedRow];
											saveRecords();
											setMode(2);
											redraw();
										}
									}
								} else if (mode == 1 && activeField == 1) {
									loadInputs(firstInput.toString(), secondInput.toString(), 0);
								}
							} else if (mode == 1 && activeField == 0) {
								loadInputs(firstInput.toString(), secondInput.toString(), 1);
							}
						} else {
							// Fire or 5 takes the letter currently under the wheel.
							pendingKey = LetterWheel.currentLetter();
							charOffset = 0;
							appendChar(activeField, true);
						}
					} else {
						leftPressed = true;
					}
				} else {
					rightPressed = true;
				}
			}

			redraw();
			lastKeyTime = System.currentTimeMillis();
			// The wheel stops while a key is down; keyReleased starts it again.
			LetterWheel.stopScroll();
			redraw();
			lastKeyTime = System.currentTimeMillis();
			break;
		case 2: {
			int action = 9999;
			if (Math.abs(keyCode) != softKeyLeft && Math.abs(keyCode) != softKeyRight) {
				action = getGameAction(keyCode);
			}

			// The right soft key either sends the selected local row or starts a sync. It syncs
			// when the row is editable or when it is the row shown as "...", which is the same
			// split paint uses for the icon.
			if (Math.abs(keyCode) == softKeyRight) {
				// set when the row is the last one before an unranked gap
				int beforeGap = 0;
				if (selectedRow < 8) {
					if (entryRanks[tableIndex][selectedRow] != -1) {
						if (entryRanks[tableIndex][selectedRow + 1] == -1) {
							beforeGap = 1;
						}
					}
				}

				if (!entryEditable[tableIndex][selectedRow] && beforeGap == 0) {
					if (entrySecrets[tableIndex][selectedRow].equals("")) {
						String name = entryNames[tableIndex][selectedRow];
						String secret = null;
						int row = 0;

						// reuse the secret of other saved entries with the same name, if they all agree
						while (row < 9) {
							if (!entrySaved[tableIndex][row] || !entryNames[tableIndex][row].equals(name) || entrySecrets[tableIndex][row].equals("")) {
								row++;
								continue;
							}

							if (secret != null && !secret.equals(entrySecrets[tableIndex][row])) {
								secret = null;
								break;
							}

							secret = entrySecrets[tableIndex][row];
							row++;
						}

						if (secret == null || secret.equals("")) {
							setMode(4);
							redraw();
							return;
						}

						entrySecrets[tableIndex][selectedRow] = secret;
					}

					firstInput = new StringBuffer(entryNames[tableIndex][selectedRow]);
					secondInput = new StringBuffer(entrySecrets[tableIndex][selectedRow]);
					startSaveThread();
				} else {
					setMode(8);
					(new LoadThread(this)).start();
				}
			} else if (Math.abs(keyCode) == softKeyLeft) {
				System.out.println("BEHEHEHEHEHEHEHE");
				midlet.showMenu();
			} else if (action == DOWN || keyCode == KEY_NUM8) {
				// Selection stays within rows 0..8; the table scrolls in paint.
				if (selectedRow < 8) {
					++selectedRow;
					redraw();
				}
			} else if (action == UP || keyCode == KEY_NUM2) {
				if (selectedRow > 0) {
					--selectedRow;
					redraw();
				}
			} else if (action == LEFT) {
				// Table paging stays within 0..tableCount-1.
				if (tableIndex > 0) {
					--tableIndex;
					redraw();
				}
			} else if (action == RIGHT && tableIndex < tableCount - 1) {
				++tableIndex;
				redraw();
			}
			break;
		}
		case 4:
			// From the prompt, editing opens with the second field active.
			if (Math.abs(keyCode) == softKeyRight) {
				setMode(1);
				loadInputs(entryNames[tableIndex][selectedRow], entrySecrets[tableIndex][selectedRow], 1);
				redraw();
			}
			break;
		case 6:
			if (Math.abs(keyCode) == softKeyRight) {
				setMode(2);
				redraw();
			}
			break;
		case 7:
			// From the wrong-value message, the right soft key returns to the prompt.
			if (Math.abs(keyCode) == softKeyRight) {
				setMode(4);
				redraw();
			}
			break;
		default:
			break;
		}

	}

	protected final void keyReleased(int keyCode) {
		LetterWheel.startScroll();
	}

	public final void paint(Graphics g) {
		// In landscape nothing is drawn and the worker stops; turning back to portrait restarts
		// the worker for the current mode through showNotify.
		if (getWidth() > getHeight()) {
			if (!HighScoreCanvas.landscape) {
				hideNotify();
			}

			HighScoreCanvas.landscape = true;
		} else {
			if (HighScoreCanvas.landscape) {
				showNotify();
			}

			HighScoreCanvas.landscape = false;
		}

		if (!HighScoreCanvas.landscape) {
			switch (mode) {
			case 0:
			case 1: {
				midlet.paintBackground(g);
				g.setFont(font);
				// 1 when the first field is the active one; only the active field shows the
				// blinking cursor.
				int firstActive = activeField == 0 ? 1 : 0;
				ThiefDashMidlet.drawFrame(g);
				g.setColor(0xFFFFFF);
				TextRenderer.imageFont.drawText(g, labelX, scrollOffset, ThiefDashMidlet.mainCanvas.softKeyLabels[labelEnterName]);
				midlet.drawBorder(g, boxX, boxY, boxWidth, boxHeight);
				TextRenderer.imageFont.drawText(g, boxX + 3, boxY + 3, firstInput.toString());
				if (firstActive != 0 && cursorVisible) {
					int cursorX = boxX + 3 + TextRenderer.imageFont.measureText(firstInput.toString());
					g.drawLine(cursorX, boxY + 3, cursorX, boxY + 3 + TextRenderer.imageFont.glyphHeight);
				}

				// The wheel baseline sits two glyph heights below the top of the last box drawn,
				// and taps below this y are wheel taps.
				wheelTop = boxY + 3 + (TextRenderer.imageFont.glyphHeight << 1);
				LetterWheel.setBaseline(wheelTop);
				if (mode == 1) {
					g.setFont(font);
					int secondActive = activeField == 1 ? 1 : 0;
					g.setColor(0xFFFFFF);
					TextRenderer.imageFont.drawText(g, secondLabelX, secondLabelY, ThiefDashMidlet.mainCanvas.softKeyLabels[labelEnterPass]);
					midlet.drawBorder(g, secondBoxX, secondBoxY, secondBoxWidth, boxHeight);
					TextRenderer.imageFont.drawText(g, secondBoxX + 3, secondBoxY + 3, secondInput.toString());
					if (secondActive != 0 && cursorVisible) {
						int cursorX = secondBoxX + 3 + TextRenderer.imageFont.measureText(secondInput.toString());
						g.drawLine(cursorX, secondBoxY + 3, cursorX, secondBoxY + 3 + TextRenderer.imageFont.glyphHeight);
					}

					wheelTop = secondBoxY + 3 + (TextRenderer.imageFont.glyphHeight << 1);
					LetterWheel.setBaseline(wheelTop);
				}

				midlet.drawLeftIcon(g, 10);
				// Icon 9 goes with the Back action on an empty field and icon 0 with deletion.
				midlet.drawRightIcon(g, cursorPos == 0 ? 9 : 0);
				LetterWheel.paintWheel(g);
				break;
			}
			case 2: {
				midlet.paintBackground(g);
				System.out.println("kreslim score table");
				int rowWidth = listWidth;
				int rowHeight = font.getHeight() + 6;
				int numberWidth = font.stringWidth("999");
				int textLeft = numberWidth + 3 + 3;
				int shift;
				// When the selected row would fall past the list bottom, the list scrolls up so
				// that row's bottom meets it. With rowHeight 20, listHeight 150 and row 8
				// selected, shift is 150-180 = -30.
				if ((selectedRow + 1) * rowHeight > listHeight) {
					shift = listHeight - (selectedRow + 1) * rowHeight;
				} else {
					shift = 0;
				}

				if (shift > 0) {
					System.out.println("sipkaaa");
				}

				g.translate(marginX, marginY + shift);
				g.setFont(font);
				// In translated coordinates this clip is still the list area on screen.
				g.setClip(0, -shift, listWidth, listHeight);
				int scoreRight = listWidth - 3 - 3;
				int gapShown = 0;
				boolean gapSelected = false;

				for (int row = 0; row < 9; row++) {
					int rowY = rowHeight * row;
					// A row is drawn normally when a gap was already drawn, when it is the last
					// row, or when the next row is ranked at most one higher. Otherwise the row
					// shows "...". With ranks 1,2,3,4,5,-1,-1,-1,-1, row 4 becomes "..." and rows
					// 5..8 are drawn.
					if (gapShown != 0 || row >= 8 || entryRanks[tableIndex][row + 1] != -1 && entryRanks[tableIndex][row + 1] <= entryRanks[tableIndex][row] + 1) {
						midlet.drawButton(g, 0, rowHeight * row, rowWidth, rowHeight, row == selectedRow);
						String scoreText = String.valueOf(entryScores[tableIndex][row]);
						int scoreWidth = font.stringWidth(scoreText);
						if (entryRanks[tableIndex][row] != -1) {
							g.drawString(String.valueOf(entryRanks[tableIndex][row]), textLeft - 3, rowY + 3, Graphics.TOP | Graphics.RIGHT);
						}

						String name = entryNames[tableIndex][row];
						int maxWidth = scoreRight - scoreWidth - textLeft;
						int length = name.length();
						int cut = 0;
						String shown;

						// shorten the name with "..." until it fits
						while (true) {
							if (cut >= length) {
								if (length >= 3) {
									length = 3;
								}

								shown = name.substring(0, length);
								break;
							}

							shown = name.substring(0, length - cut);
							if (cut > 0) {
								shown = shown.concat("...");
							}

							if (TextRenderer.measureWidth(shown) < maxWidth) {
								break;
							}

							cut++;
						}

						g.drawString(shown, textLeft, rowY + 3, Graphics.TOP | Graphics.LEFT);
						rowY += 3;
						g.drawString(scoreText, scoreRight, rowY, Graphics.TOP | Graphics.RIGHT);
					} else {
						midlet.drawButton(g, 0, rowY, rowWidth, rowHeight, row == selectedRow);
						g.drawString("...", textLeft, rowY + 3, Graphics.TOP | Graphics.LEFT);
						gapSelected = row == selectedRow;
						gapShown = 1;
					}
				}

				g.translate(-marginX, -marginY - shift);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				midlet.drawLeftIcon(g, 10);
				// Icon 6 is shown when the right soft key would send the row, and icon 11 when it
				// would sync.
				midlet.drawRightIcon(g, !entryEditable[tableIndex][selectedRow] && !gapSelected ? 6 : 11);
				break;
			}
			case 3:
			case 5:
			case 8: {
				midlet.paintBackground(g);
				drawMessage(g);
				g.setClip(clipX, clipY, clipWidth, cellSize);
				g.setColor(fillColor);
				boolean filled = true;

				// Every other cell is filled, offset by blinkPhase; the clip keeps the strip
				// inside its band as it moves.
				for (int cell = 0; cell <= canvasWidth / cellSize; cell++) {
					if (filled) {
						g.fillRect(cellSize * cell + blinkPhase, clipY, cellSize, cellSize);
					}

					if (!filled) {
						filled = true;
					} else {
						filled = false;
					}
				}
				break;
			}
			case 4:
			case 6:
			case 7:
				midlet.paintBackground(g);
				drawMessage(g);
				midlet.drawRightIcon(g, 10);
				break;
			default:
				break;
			}

		}
	}

	protected final void pointerPressed(int x, int y) {
		// Taps in the bottom halves act as the soft keys. In the table the upper half of the list
		// area means up and the lower half means down; the shift applies to the whole difference.
		if (GameResources.isLeftHalfBelowHorizon(x, y)) {
			keyPressed(softKeyLeft);
		} else if (GameResources.isRightHalfBelowHorizon(x, y)) {
			keyPressed(softKeyRight);
		} else {
			if (mode == 2) {
				if (y < ScreenSize.screenHeight - MainCanvas.getFontSize() - MainCanvas.scrollStep) {
					if (y < ScreenSize.screenHeight - MainCanvas.getFontSize() - MainCanvas.scrollStep >> 1) {
						keyPressed(KEY_NUM2);
					} else {
						keyPressed(KEY_NUM8);
					}
				}
			}

			// Below the wheel, the left third steers left, the right third steers right and the
			// middle selects.
			if (mode == 1 || mode == 0) {
				if (y > wheelTop) {
					if (x < ScreenSize.screenWidth / 3) {
						keyPressed(KEY_NUM4);
					} else if (x > ScreenSize.screenWidth - ScreenSize.screenWidth / 3) {
						keyPressed(KEY_NUM6);
					} else {
						keyPressed(KEY_NUM5);
					}
				}
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		// Adds the letter stored for the pointer press, then clears the sentinel so it is added
		// only once.
		if (pendingKeyIndex != -99) {
			pendingKey = keyboardLetters[pendingKeyIndex];
			charOffset = 0;
			appendChar(activeField, true);
			pendingKeyIndex = -99;
		}

		LetterWheel.startScroll();
	}

	public final void run() {
		while (true) {
			// The loop exits as soon as setMode or hideNotify replaces workerThread.
			if (workerThread == Thread.currentThread()) {
				Thread.yield();
				redraw();
				switch (mode) {
				case 0:
				case 1:
					// In modes 0/1 the cursor toggles about every 20 ms; in modes 3/5/8 the strip
					// advances one pixel every 100 ms.
					cursorVisible = !cursorVisible;
					try {
						Thread.sleep(20L);
					} catch (Exception ex) {
					}
					break;
				case 3:
				case 5:
				case 8:
					++blinkPhase;
					if (blinkPhase == cellSize << 1) {
						blinkPhase = 0;
					}

					try {
						Thread.sleep(100L);
					} catch (Exception ex) {
					}
				}

				// Keeps the wheel turning while the left or right flag from keyPressed is set.
				LetterWheel.scroll(leftPressed, rightPressed);
				continue;
			}

			return;
		}
	}

	protected final void showNotify() {
		if (mode != 3) {
			// Calling setMode with the current mode rebuilds its message and restarts its worker.
			setMode(mode);
		}

	}

	protected final void sizeChanged(int w, int h) {
		redraw();
	}

	/**
	 * Requests "synchronize,,,gameKey" and expects "ss:OK" followed by '|'-separated
	 * "id,name,score" rows. Returns -1 only when that request gets no reply and 1 in every other
	 * case. A malformed row makes parseInt or elementAt throw to the caller.
	 */
	static int syncScores(HighScoreCanvas page) {
		String text = fetchUrl(SCORE_SERVICE_URL + toHex(xorChain(("synchronize,,," + page.gameKey()).toCharArray())), true);

		if (text == null) {
			return -1;
		}

		if (text.startsWith(RESPONSE_OK)) {
			Vector remoteRows = splitString(text.substring(RESPONSE_OK.length()), '|');

			if (remoteRows.size() != 0) {
				// Keeps at most as many remote rows as there are unsaved slots, dropping rows from
				// the end.
				int freeSlots = 9 - page.countFilled();

				while (remoteRows.size() > freeSlots) {
					remoteRows.removeElementAt(remoteRows.size() - 1);
				}

				for (int i = 0; i < remoteRows.size(); i++) {
					Vector fields = splitString((String) remoteRows.elementAt(i), ',');

					int remoteId = Integer.parseInt((String) fields.elementAt(0));
					String remoteName = (String) fields.elementAt(1);
					int remoteScore = Integer.parseInt((String) fields.elementAt(2));
					int existing = page.indexOfId(remoteId);
					// Rows already present by id are skipped; new ones arrive unsaved and
					// editable, with no secret.
					if (existing == -1) {
						page.insertEntry(remoteId, remoteName, "", remoteScore, false, true);
					}
				}

				Vector needRank = new Vector();
				boolean needsRank = false;
				String positions = "getpos";

				// Collects the ids of unranked rows from the bottom up and asks for their
				// positions with "getpos,id,..."; ranks come back comma-separated in the same
				// order.
				for (int row = 8; row >= 0; row--) {
					if (page.entryRanks[page.tableIndex][row] == -1 && page.entryIds[page.tableIndex][row] != -1) {
						positions = positions + "," + page.entryIds[page.tableIndex][row];
						needRank.addElement(new Integer(row));
						needsRank = true;
					}
				}

				if (needsRank) {
					text = fetchUrl(SCORE_SERVICE_URL + toHex(xorChain(positions.toCharArray())), true);

					if (text != null && text.startsWith(RESPONSE_OK)) {
						Vector rankValues = splitString(text.substring(RESPONSE_OK.length()), ',');

						for (int i = 0; i < rankValues.size(); i++) {
							if (i < needRank.size()) {
								int rank = Integer.parseInt((String) rankValues.elementAt(i));
								// Non-positive ranks leave the row unranked, and extra values
								// beyond the requested rows are ignored.
								if (rank > 0) {
									int targetRow = ((Integer) needRank.elementAt(i)).intValue();
									page.entryRanks[page.tableIndex][targetRow] = rank;
								}
							}
						}
					}
				}

				return 1;
			}
		}

		return 1;
	}

	private void startSaveThread() {
		(new SaveThread(this)).start();
	}

	static int validateEntry(HighScoreCanvas page, String name, String secret) {
		// readAll is false, so only the first 5 characters are compared. Returns 0 when they are
		// "ss:OK", 1 for any other reply and -1 for no reply.
		String text = fetchUrl(SCORE_SERVICE_URL + toHex(xorChain(("valid," + name + "," + secret).toCharArray())), false);
		if (text == null) {
			return -1;
		} else {
			return text.equals(RESPONSE_OK) ? 0 : 1;
		}
	}

	static int addRemote(HighScoreCanvas page, int row) {
		return page.uploadEntry(row);
	}

	/**
	 * These accessors return the live buffers and arrays held by the page, not copies.
	 */
	static StringBuffer getFirstInput(HighScoreCanvas page) {
		return page.firstInput;
	}

	static StringBuffer getSecondInput(HighScoreCanvas page) {
		return page.secondInput;
	}

	static String[][] getNames(HighScoreCanvas page) {
		return page.entryNames;
	}

	static String[][] getSecrets(HighScoreCanvas page) {
		return page.entrySecrets;
	}

	static boolean[][] getEditable(HighScoreCanvas page) {
		return page.entryEditable;
	}

	static void changeMode(HighScoreCanvas page, int mode) {
		page.setMode(mode);
	}
}
