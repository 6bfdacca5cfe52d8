/*
 * Holds the game's images, sprites and screen-dependent layout numbers in static fields that other
 * classes read directly. It loads and releases them, draws the menu bar, dialog, digits and icons,
 * and hit-tests touch points against those areas. configureForScreen must run first, because its
 * tile size and paddings size the pre-rendered tile columns and the dialog's text area.
 * loadIconSprites must come before loadMenuResources, which centres icons using iconHeight.
 * loadMenuResources sets the dialog box and line capacity that loadMenuText and drawMenuText rely
 * on, and selectDigitSet needs the digit strips that loadGameResources loads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class GameResources {

	/**
	 * Sheet holding every wall, roof and ground frame; the frame tables below index into it, and
	 * their largest index is 69.
	 */
	public static Sprite tileSprite;

	public static Image birdImage;
	/**
	 * Screen-sized mutable image, created in loadGameResources from the ScreenSize dimensions
	 * current at that moment.
	 */
	public static Image backBuffer;
	public static Image lampImage1;
	public static Image lampImage2;

	public static int lampWidth1;
	public static int lampWidth2;

	public static Image splashImage;
	public static Image backImage;

	public static int backWidth;

	public static Sprite santaSprite;

	public static int santaWidth;
	public static int santaHeight;
	public static Sprite tienSprite;
	public static int tienWidth;
	public static int tienHeight;
	public static Sprite chimneySprite1;
	public static int chimneyHeight1;
	public static int chimneyWidth1;
	public static Image chimneyImage2;
	public static int chimneyHeight2;
	public static int chimneyWidth2;

	public static Sprite particleSprite;

	public static Sprite windowSprite1;
	public static Sprite windowSprite2;
	public static Sprite windowSprite3;

	public static int windowWidth1;
	public static int windowWidth2;
	public static int windowWidth3;
	public static Sprite giftSprite;
	public static int giftWidth;
	public static int giftHeight;
	public static Sprite lootSprite;

	public static int pauseWidth;
	public static int pauseHeight;

	public static int dialogWidth;
	public static int dialogHeight;
	public static int dialogX;
	public static int dialogY;

	public static Sprite iconSprite;
	public static int iconWidth;
	public static int iconHeight;

	public static Sprite birdSprite;

	public static int birdWidth;
	public static int birdHeight;

	public static Sprite menuIconSprite;
	public static int menuIconWidth;
	public static int menuIconHeight;

	public static Sprite icicleSprite;
	public static int icicleWidth;
	public static int icicleHeight;
	public static Sprite goIconSprite;
	public static int goIconHeight;

	public static int tileStackHeight;
	public static Image tagImage;
	public static int tagWidth;
	public static int tagHeight;

	/**
	 * Second digit strip; it is private, so it can only be drawn by choosing it through
	 * selectDigitSet(1).
	 */
	private static Image digitImage2;
	/**
	 * Strip currently used by drawDigits, chosen by selectDigitSet; it stays null until that
	 * method has picked a set.
	 */
	private static Image digitImage;
	/**
	 * Glyph order within the current strip: a character's position in this string is its cell
	 * number in the strip.
	 */
	private static String digitChars;

	/**
	 * Number of glyph cells across the current strip, used to turn a cell number into a column and
	 * row.
	 */
	private static int digitsPerRow;
	private static int digitHeight;
	private static int backHeight;
	private static Image pauseImage;

	private static Image dialogImage;
	private static Sprite menuBackSprite;
	private static int menuBackWidth;
	private static int menuBackHeight;
	private static Sprite clockSprite;
	private static int clockWidth;
	private static int clockHeight;
	/**
	 * Index of the first text line drawn by drawMenuText; loadMenuText resets it to 0, and
	 * maxScroll is its upper bound.
	 */
	public static int scrollOffset;
	
	public static Image digitImage1;
	public static Image digitImage3;

	public static int digitWidth;
	
	public static Image pillarImage;
	public static int pillarWidth;
	public static int pillarHeight;

	static int topMargin = 0;
	static int buttonHeight = 0;
	static int lineHeight = 0;
	static int rowHeight = 0;
	static int paddingTop = 0;
	static int paddingX = 0;
	static int paddingY = 0;
	static int horizonY = 0;
	static int edgeWidth = 0;
	/**
	 * These four start at 1 rather than 0, so the divisions in configureForScreen stay defined
	 * when no listed resolution matches.
	 */
	static int tileWidth = 1;
	static int tileHeight = 1;
	static int itemHeight = 1;
	static int itemSpacing = 1;
	static int gapX = 0;
	static int maxWidth = 0;

	/**
	 * Result of wrapText: the last two elements are not drawn as text lines, and the very last one
	 * holds the per-line markup widths that drawMenuText parses.
	 */
	private static Vector textLines = null;
	/**
	 * Highest useful scrollOffset; loadMenuText clamps it to at least 0.
	 */
	public static int maxScroll = 0;
	/**
	 * Twelve pre-rendered wall columns, each one tile wide and eight tiles tall, built in
	 * loadGameResources.
	 */
	public static Image[] wallTiles = new Image[12];
	
	/**
	 * 96 sheet frame indices, eight per wall column in top-to-bottom order; column i, row j reads
	 * entry (i << 3) + j.
	 */
	private static int[] wallFrames = new int[]{ 0, 4, 4, 4, 4, 4, 4, 4, 1, 7, 7, 7, 7, 7, 7, 7, 2, 3, 3, 3, 3, 3, 3, 3, 10, 9, 9, 9, 13, 16, 16, 16, 11, 9, 9, 9, 14, 17, 18, 18, 12, 9, 9, 9, 15, 19, 19, 19, 27, 26, 26, 26, 26, 26, 26, 26, 28, 32, 32, 32, 32, 32, 32, 32, 29, 25, 25, 25, 25, 25, 25, 25, 35, 43, 38, 38, 38, 38, 38, 38, 36, 44, 39, 39, 39, 39, 39, 39, 37, 45, 40, 40, 40, 40, 40, 40 };

	public static Image[] roofTiles = new Image[3];
	
	/**
	 * Nine frame indices, three per roof column; column i, row j reads entry i * 3 + j.
	 */
	private static int[] roofFrames = new int[]{ 46, 49, 53, 47, 50, 54, 48, 51, 55 };

	public static Image[] groundTiles = new Image[6];
	/**
	 * 42 frame indices, seven per ground column; column i, row j reads entry i * 7 + j.
	 */
	private static int[] groundFrames = new int[]{ 62, 62, 62, 62, 62, 62, 56, 63, 63, 63, 63, 63, 63, 57, 64, 64, 64, 64, 64, 64, 58, 65, 65, 65, 65, 65, 65, 59, 69, 69, 69, 69, 68, 66, 60, 67, 67, 67, 67, 67, 67, 61 };

	public static int backY = 0;

	private static int menuIconOffsetY = 0;
	private static int iconOffsetY = 0;
	private static int visibleLines = 0;
	/**
	 * True when the wrapped text has more lines than the dialog can show at once.
	 */
	public static boolean hasMoreLines = false;
	/**
	 * Tiles needed to cover the screen width plus two extra, set in configureForScreen.
	 */
	public static int columnCount = 0;
	/**
	 * Number of menu bar tiles that follow the first one; drawMenuBackground draws tileCount + 1
	 * tiles starting at tileStartX.
	 */
	private static int tileCount = 0;
	private static int tileStartX = 0;
	
	public static int tagY = 0;
	public static int topOffset = 0;
	public static int rowCount = 0;
	public static int groundHeight = 0;

	/**
	 * Must run before loadMenuResources, which uses iconHeight to centre icons in the menu bar,
	 * and before any icon is drawn.
	 */
	public static void loadIconSprites() {
		iconSprite = GameUtils.loadSprite("/icons.png", 14, 1);
		iconWidth = iconSprite.getWidth();
		iconHeight = iconSprite.getHeight();
		clockSprite = GameUtils.loadSprite("/hodiny.png", 2, 1);
		clockWidth = clockSprite.getWidth();
		clockHeight = clockSprite.getHeight();
	}

	/**
	 * Any value other than 0, 1 or 2 keeps the previous strip. The cell size is still recomputed,
	 * and it throws if no strip was ever selected, because digitImage is then null. Example: a
	 * strip 220 pixels wide with 11 glyphs gives digitWidth 20.
	 */
	final static void selectDigitSet(int set) {
		if (set == 0) {
			digitImage = digitImage1;
			digitChars = "0123456789m";
			digitsPerRow = 11;
		}
		if (set == 1) {
			digitImage = digitImage2;
			digitChars = "0123456789x";
			digitsPerRow = 11;
		}
		if (set == 2) {
			digitImage = digitImage3;
			digitChars = "0123456789mx";
			digitsPerRow = 12;
		}
		digitWidth = digitImage.getWidth() / digitsPerRow;
		digitHeight = digitImage.getHeight();
	}

	/**
	 * The clip set here stays in effect after the call, so later drawing on g is confined to this
	 * icon's rectangle until the caller resets it.
	 */
	public static void drawIcon(int iconIndex, int iconX, int iconY, javax.microedition.lcdui.Graphics g) {
		g.setClip(iconX, iconY, iconWidth, iconHeight);
		iconSprite.setFrame(iconIndex);
		iconSprite.setPosition(iconX, iconY);
		iconSprite.paint(g);
	}

	/**
	 * The bar's top edge is horizonY - menuIconOffsetY, as in drawMenuBackground, and iconOffsetY
	 * centres the icon inside the bar. Example: bar 40 high, menu icon 30 and icon 20 give offsets
	 * 5 and 10, so with horizonY 280 the icon's top is at 285.
	 */
	public static void drawLeftIcon(int iconIndex, javax.microedition.lcdui.Graphics g) {
		g.setClip(edgeWidth, horizonY - menuIconOffsetY + iconOffsetY, iconWidth, iconHeight);
		iconSprite.setFrame(iconIndex);
		iconSprite.setPosition(edgeWidth, horizonY - menuIconOffsetY + iconOffsetY);
		iconSprite.paint(g);
	}

	/**
	 * Needs loadMenuResources first, for dialogWidth and visibleLines. It wraps the text to the
	 * dialog's inner width (the width less paddingX on both sides) and resets scrolling. Example:
	 * 12 elements give 10 lines; with visibleLines 6, maxScroll is 4 and hasMoreLines is true.
	 */
	public static void loadMenuText(String text) {
		// The text cache is shared with drawMenuText, so it is cleared before re-wrapping.
		MainCanvas.textCache.reset();
		textLines = null;
		textLines = MainCanvas.textCache.wrapText(text, dialogWidth - (paddingX << 1));
		scrollOffset = 0;
		maxScroll = textLines.size() - 2 - visibleLines;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		if (visibleLines < textLines.size() - 2) {
			hasMoreLines = true;
		} else {
			hasMoreLines = false;
		}
	}

	/**
	 * Needs selectDigitSet first, for digitChars and the cell size. Each glyph is shown by
	 * clipping to one cell at digitX and drawing the whole strip shifted left and up, so the
	 * wanted cell lands in the clip. The clip is left set after the call.
	 */
	public static void drawDigits(String digits, int digitX, int digitY, int fontIndex, Graphics g) {
		int digitCount = digits.length();
		int i = 0;
		while (i < digitCount) {
			char digitChar = digits.charAt(i);
			// A character not in digitChars gives -1, so charX is -1 and charY is 0. The strip is
			// then drawn one cell to the right of the clip, the cell stays blank, and digitX still
			// advances.
			int charIndex = digitChars.indexOf(digitChar);
			// Example: '7' in set 0 is index 7, so column 7, row 0, and the strip is drawn at
			// digitX - 7 * digitWidth.
			int charX = charIndex % digitsPerRow;
			int charY = charIndex / digitsPerRow;
			g.setClip(digitX, digitY, digitWidth, digitHeight);
			g.drawImage(digitImage, digitX - charX * digitWidth, digitY - charY * digitHeight, Graphics.LEFT | Graphics.TOP);
			digitX += digitWidth;
			i++;
		}
	}

	/**
	 * Fills the whole screen with black; the splash is centred on top only when splashImage has
	 * been set.
	 */
	public static void drawSplash(Graphics g) {
		g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		if (splashImage != null) {
			int splashX = (ScreenSize.screenWidth - splashImage.getWidth()) / 2;
			int splashY = (ScreenSize.screenHeight - splashImage.getHeight()) / 2;
			g.drawImage(splashImage, splashX, splashY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * All bounds are strict: the point must lie below horizonY and left of edgeWidth + iconWidth.
	 * This covers the area around drawLeftIcon's icon.
	 */
	public static boolean isOverLeftIcon(int x, int y) {
		return y < ScreenSize.screenHeight && y > horizonY && x < edgeWidth + iconWidth && x > 0;
	}

	/**
	 * Needs configureForScreen (paddingY) and loadIconSprites (iconHeight) first.
	 * TextRenderer.lineHeight must be non-zero, since visibleLines divides by it.
	 */
	public static void loadMenuResources() {
		menuIconSprite = GameUtils.loadSprite("/menu_icons.png", 5, 1);
		menuIconWidth = menuIconSprite.getWidth();
		menuIconHeight = menuIconSprite.getHeight();
		dialogImage = GameUtils.loadImage("/okno.png");
		dialogWidth = dialogImage.getWidth();
		dialogHeight = dialogImage.getHeight();
		// Shift binds more loosely than minus, so this is (screenWidth - dialogWidth) / 2.
		// Example: width 240 and dialog 200 give dialogX 20.
		dialogX = ScreenSize.screenWidth - dialogWidth >> 1;
		dialogY = ScreenSize.screenHeight - dialogHeight >> 1;
		visibleLines = (dialogHeight - (paddingY << 1)) / TextRenderer.lineHeight;
		menuBackSprite = GameUtils.loadSprite("/menu_bck.png", 3, 1);
		menuBackWidth = menuBackSprite.getWidth();
		menuBackHeight = menuBackSprite.getHeight();
		menuIconOffsetY = menuBackHeight - menuIconHeight >> 1;
		iconOffsetY = menuBackHeight - iconHeight >> 1;
		// tileCount + 1 whole bar tiles fit the screen, and tileStartX centres them. Example:
		// width 176 with 40-pixel tiles gives tileCount 3, four tiles spanning 160, and tileStartX
		// 8.
		tileCount = (ScreenSize.screenWidth - menuBackWidth) / menuBackWidth;
		tileStartX = ScreenSize.screenWidth - (tileCount + 1) * menuBackWidth >> 1;
	}

	/**
	 * This mirrors drawLeftIcon: the icon sits edgeWidth in from the right edge, at the same
	 * height.
	 */
	public static void drawRightIcon(int iconIndex, javax.microedition.lcdui.Graphics g) {
		g.setClip(ScreenSize.screenWidth - iconWidth - edgeWidth, horizonY - menuIconOffsetY + iconOffsetY, iconWidth, iconHeight);
		iconSprite.setFrame(iconIndex);
		iconSprite.setPosition(ScreenSize.screenWidth - iconWidth - edgeWidth, horizonY - menuIconOffsetY + iconOffsetY);
		iconSprite.paint(g);
	}

	/**
	 * Sets no clip, so the clock's centred first frame is limited by whatever clip g already has.
	 */
	public static void drawClock(javax.microedition.lcdui.Graphics g) {
		clockSprite.setFrame(0);
		clockSprite.setPosition(ScreenSize.screenWidth - clockWidth >> 1, ScreenSize.screenHeight - clockHeight >> 1);
		clockSprite.paint(g);
	}

	/**
	 * This mirrors isOverLeftIcon for the strip between screenWidth - edgeWidth - iconWidth and
	 * the right edge.
	 */
	public static boolean isOverRightIcon(int x, int y) {
		return y < ScreenSize.screenHeight && y > horizonY && x < ScreenSize.screenWidth && x > ScreenSize.screenWidth - edgeWidth - iconWidth;
	}

	/**
	 * Only the menu icon sheet is dropped; dialog, menu bar and icon sprites stay loaded, and
	 * System.gc merely requests a collection.
	 */
	public static void releaseMenuIcons() {
		menuIconSprite = null;
		System.gc();
	}

	/**
	 * Anchored at the bottom-right corner; anchor 0 is treated as TOP | LEFT by MIDP Graphics.
	 */
	public static void drawPause(javax.microedition.lcdui.Graphics g) {
		if (pauseImage != null) {
			g.setClip(ScreenSize.screenWidth - pauseWidth, ScreenSize.screenHeight - pauseHeight, pauseWidth, pauseHeight);
			g.drawImage(pauseImage, ScreenSize.screenWidth - pauseWidth, ScreenSize.screenHeight - pauseHeight, 0);
		}
	}

	/**
	 * The strip below horizonY between the two icon areas, with exclusive bounds on both sides.
	 */
	public static boolean isOverMiddleArea(int x, int y) {
		return y < ScreenSize.screenHeight && y > horizonY && x < ScreenSize.screenWidth - edgeWidth - iconWidth && x > edgeWidth + iconWidth;
	}

	/**
	 * Needs configureForScreen first: tileWidth and tileHeight size every pre-rendered column, and
	 * the default of 1 would give one-pixel-wide tiles.
	 */
	public static void loadGameResources() {
		Logger.enterBlock("> Resources.loadGameResources()");
		digitImage1 = GameUtils.loadImage("/num1.png");
		digitImage2 = GameUtils.loadImage("/num2.png");
		digitImage3 = GameUtils.loadImage("/num3.png");
		tileSprite = GameUtils.loadSprite("/tiles.png", 10, 7);
		backBuffer = Image.createImage(ScreenSize.screenWidth, ScreenSize.screenHeight);
		backImage = GameUtils.loadImage("/back.png");
		backWidth = backImage.getWidth();
		backHeight = backImage.getHeight();
		// Places the background so its bottom edge meets the screen's vertical middle. Example:
		// screen 320 high and image 100 high give backY 60.
		backY = (ScreenSize.screenHeight >> 1) - backHeight;
		windowSprite1 = GameUtils.loadSprite("/win1.png", 3, 1);
		windowSprite2 = GameUtils.loadSprite("/win2.png", 2, 1);
		windowSprite3 = GameUtils.loadSprite("/win3.png", 2, 1);
		windowWidth1 = windowSprite1.getWidth();
		windowWidth2 = windowSprite2.getWidth();
		windowWidth3 = windowSprite3.getWidth();
		santaSprite = GameUtils.loadSprite("/santa.png", 3, 1);
		santaWidth = santaSprite.getWidth();
		santaHeight = santaSprite.getHeight();
		tienSprite = GameUtils.loadSprite("/tien.png", 3, 1);
		tienWidth = tienSprite.getWidth();
		tienHeight = tienSprite.getHeight();
		lampImage1 = GameUtils.loadImage("/lamp1.png");
		lampImage2 = GameUtils.loadImage("/lamp2.png");
		birdImage = GameUtils.loadImage("/vtak.png");
		lampWidth1 = lampImage1.getWidth();
		lampWidth2 = lampImage2.getWidth();
		chimneySprite1 = GameUtils.loadSprite("/komin1.png", 3, 1);
		chimneyHeight1 = chimneySprite1.getHeight();
		chimneyWidth1 = chimneySprite1.getWidth();
		chimneyImage2 = GameUtils.loadImage("/komin2.png");
		chimneyHeight2 = chimneyImage2.getHeight();
		chimneyWidth2 = chimneyImage2.getWidth();
		giftSprite = GameUtils.loadSprite("/darceky.png", 3, 1);
		giftWidth = giftSprite.getWidth();
		giftHeight = giftSprite.getHeight();
		lootSprite = GameUtils.loadSprite("/loot.png", 2, 1);
		
		pauseImage = GameUtils.loadImage("/pause.png");
		pauseWidth = pauseImage.getWidth();
		pauseHeight = pauseImage.getHeight();
		birdSprite = GameUtils.loadSprite("/birdFlight.png", 9, 1);
		birdWidth = birdSprite.getWidth();
		birdHeight = birdSprite.getHeight();
		icicleSprite = GameUtils.loadSprite("/icicle_small.png", 3, 1);
		icicleWidth = icicleSprite.getWidth();
		icicleHeight = icicleSprite.getHeight();
		goIconSprite = GameUtils.loadSprite("/goIco.png", 2, 1);
		goIconHeight = goIconSprite.getHeight();
		particleSprite = GameUtils.loadSprite("/partikle.png", 2, 1);
		// Three tile widths, computed from tileWidth even though it is used as a height elsewhere;
		// the two are equal in every listed resolution.
		tileStackHeight = tileWidth * 3;
		
		// Recreated here because releaseGameResources sets these two arrays to null. wallTiles is
		// not released, so its array is reused and refilled.
		groundTiles = new Image[6];
		roofTiles = new Image[3];
		
		// Pre-render the tile columns from the tile sheet
		for (int i = 0; i < 12; i++) {
			// Each column is filled with a solid colour first so transparent pixels in the frames
			// show that colour. Then eight frames are stacked, one per tileHeight step. Example:
			// column 1, row 0 uses wallFrames[8], which is 1.
			wallTiles[i] = Image.createImage(tileWidth, tileHeight << 3);
			javax.microedition.lcdui.Graphics g = wallTiles[i].getGraphics();
			g.setColor(0x662D91);
			g.fillRect(0, 0, tileWidth, tileHeight << 3);
			for (int j = 0; j < 8; j++) {
				tileSprite.setFrame(wallFrames[(i << 3) + j]);
				tileSprite.setPosition(0, tileHeight * j);
				tileSprite.paint(g);
			}
		}
		// Same scheme for roofs: three columns of three stacked frames.
		for (int i = 0; i < 3; i++) {
			roofTiles[i] = Image.createImage(tileWidth, tileHeight * 3);
			javax.microedition.lcdui.Graphics g = roofTiles[i].getGraphics();
			g.setColor(0x662D91);
			g.fillRect(0, 0, tileWidth, tileHeight * 3);
			for (int j = 0; j < 3; j++) {
				tileSprite.setFrame(roofFrames[i * 3 + j]);
				tileSprite.setPosition(0, tileHeight * j);
				tileSprite.paint(g);
			}
		}
		// Same scheme for ground: six columns of seven frames, over a different fill colour.
		for (int i = 0; i < 6; i++) {
			groundTiles[i] = Image.createImage(tileWidth, tileHeight * 7);
			javax.microedition.lcdui.Graphics g = groundTiles[i].getGraphics();
			g.setColor(0x81469E);
			g.fillRect(0, 0, tileWidth, tileHeight * 7);
			for (int j = 0; j < 7; j++) {
				tileSprite.setFrame(groundFrames[i * 7 + j]);
				tileSprite.setPosition(0, tileHeight * j);
				tileSprite.paint(g);
			}
		}
		pillarImage = GameUtils.loadImage("/pillar.png");
		pillarWidth = pillarImage.getWidth();
		pillarHeight = pillarImage.getHeight();
		tagImage = GameUtils.loadImage("/tag.png");
		// The tag is optional: when it is absent, tagWidth, tagHeight and tagY keep their earlier
		// values.
		if (tagImage != null) {
			tagWidth = tagImage.getWidth();
			tagHeight = tagImage.getHeight();
			// Centres the tag vertically in a band three tiles high. Example: tileHeight 20 and a
			// tag 20 high give tagY 20.
			tagY = tileHeight * 3 - tagHeight >> 1;
		}
		Logger.exitBlock("< Resources.loadGameResources()");
	}

	public static void drawDialog(javax.microedition.lcdui.Graphics g) {
		if (dialogImage != null) {
			g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
			g.drawImage(dialogImage, dialogX, dialogY, 0);
		}
	}

	/**
	 * Hit band for the left half of the screen, one icon high and sitting 2 * paddingY above the
	 * dialog's bottom edge. Example: dialogY 40, height 240, icon 20 and paddingY 15 give dlgY
	 * 230, so y from 231 to 249 matches.
	 */
	public static boolean isOverDialogLeft(int x, int y) {
		int dlgY = dialogY + dialogHeight - iconHeight - (paddingY << 1);
		return y > dlgY && y < dlgY + iconHeight && x > 0 && x < ScreenSize.screenWidth >> 1;
	}

	/**
	 * Drops references so the images can be collected; anything drawn from them afterwards needs
	 * loadGameResources again. References not listed here, such as wallTiles, windowSprite3,
	 * lootSprite and pillarImage, stay set.
	 */
	public static void releaseGameResources() {
		Logger.enterBlock("> Resources.loadGameResources()");
		digitImage1 = null;
		digitImage2 = null;
		digitImage3 = null;
		backBuffer = null;
		splashImage = null;
		lampImage1 = null;
		lampImage2 = null;
		birdImage = null;
		pauseImage = null;
		windowSprite1 = null;
		windowSprite2 = null;
		santaSprite = null;
		tienSprite = null;
		tileSprite = null;
		chimneySprite1 = null;
		chimneyImage2 = null;
		giftSprite = null;
		birdSprite = null;
		icicleSprite = null;
		groundTiles = null;
		roofTiles = null;
		System.gc();
	}

	public static void clipDialog(javax.microedition.lcdui.Graphics g) {
		g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
	}

	/**
	 * Same band as isOverDialogLeft, but for the right half of the screen.
	 */
	public static boolean isOverDialogRight(int x, int y) {
		int dlgY = dialogY + dialogHeight - iconHeight - (paddingY << 1);
		return y > dlgY && y < dlgY + iconHeight && x > ScreenSize.screenWidth >> 1 && x < ScreenSize.screenWidth;
	}

	/**
	 * Needs loadMenuText first, for textLines. The shared layout's wrapped flag is turned on for
	 * this call and off again at the end.
	 */
	public static void drawMenuText(javax.microedition.lcdui.Graphics g) {
		MainCanvas.textCache.wrapped = true;
		RichTextLayout textLayout = MainCanvas.textCache;
		Vector lines = textLines;
		int scroll = scrollOffset;
		int originX = dialogX + paddingX;
		int originY = dialogY + paddingY;
		int clipWidth = dialogWidth - (paddingX << 1);
		int clipHeight = dialogHeight - (paddingY << 1);
		// Glyph height of the image font; this local hides the class field lineHeight of the same
		// name.
		int lineHeight = TextRenderer.imageFont.glyphHeight;
		// How many lines fit in the padded dialog area; this sets the layout's lineIndex, which
		// bounds the first loop.
		textLayout.lineIndex = clipHeight / lineHeight;
		int lineCount = lines.size() - 2;
		// The last element lists each line's markup width
		String markupWidths = lines.elementAt(lines.size() - 1).toString();
		int startX;
		// With at least a screenful of lines, drawing starts at scrollOffset and stops after
		// lineIndex lines or at the last line, whichever comes first; otherwise every line is
		// drawn. The y position advances in each for header, and i advances at the end of the
		// body.
		if (lineCount >= textLayout.lineIndex) {
			for (int i = 0; i < textLayout.lineIndex && i + scroll < lineCount; originY += lineHeight) {
				startX = 0;
				if (textLayout.wrapped) {
					String line = lines.elementAt(scroll + i).toString();
					// Centres the line: the free width plus its parsed markup width is halved onto
					// originX. Example: inner width 180, text measuring 120 and markup 0 give
					// startX 60, so the line starts 30 pixels in.
					startX = clipWidth - TextRenderer.imageFont.measureText(line) + RichTextLayout.parseFieldInt(markupWidths, scroll + i);
				}

				if (textLayout.enabled) {
					textLayout.drawMarkupText(lines.elementAt(scroll + i).toString(), originX + startX / 2, originY, i - scroll, i, scroll, g);
				} else if (!textLayout.enabled) {
					RichTextLayout.drawText(lines.elementAt(scroll + i).toString(), originX + startX / 2, originY, g);
				}
				++i;
			}
		} else {

			for (int i = 0; i < lineCount; originY += lineHeight) {
				startX = 0;
				if (textLayout.wrapped) {
					String line = lines.elementAt(i).toString();
					startX = clipWidth - TextRenderer.imageFont.measureText(line) + RichTextLayout.parseFieldInt(markupWidths, i);
				}

				if (textLayout.enabled) {
					textLayout.drawMarkupText(lines.elementAt(scroll + i).toString(), originX + startX / 2, originY, i - scroll, i, scroll, g);
				} else if (!textLayout.enabled) {
					RichTextLayout.drawText(lines.elementAt(scroll + i).toString(), originX + startX / 2, originY, g);
				}
				++i;
			}
		}
		MainCanvas.textCache.wrapped = false;
	}

	/**
	 * Half-screen test below horizonY; a point exactly at the middle column matches neither this
	 * nor isRightHalfBelowHorizon.
	 */
	public static boolean isLeftHalfBelowHorizon(int x, int y) {
		return x < ScreenSize.screenWidth >> 1 && y > horizonY;
	}

	/**
	 * Draws icon frame 13 horizontally centred at the dialog's top edge, and leaves the clip set
	 * to it.
	 */
	public static void drawTopIcon(javax.microedition.lcdui.Graphics g) {
		g.setClip(ScreenSize.screenWidth - iconWidth >> 1, dialogY, iconWidth, iconHeight);
		iconSprite.setFrame(13);
		iconSprite.setPosition(ScreenSize.screenWidth - iconWidth >> 1, dialogY);
		iconSprite.paint(g);
	}

	public static boolean isRightHalfBelowHorizon(int x, int y) {
		return x > ScreenSize.screenWidth >> 1 && y > horizonY;
	}

	/**
	 * Draws icon frame 12 horizontally centred on the dialog's bottom edge, and leaves the clip
	 * set to it.
	 */
	public static void drawBottomIcon(javax.microedition.lcdui.Graphics g) {
		g.setClip(ScreenSize.screenWidth - iconWidth >> 1, dialogY + dialogHeight - iconHeight, iconWidth, iconHeight);
		iconSprite.setFrame(12);
		iconSprite.setPosition(ScreenSize.screenWidth - iconWidth >> 1, dialogY + dialogHeight - iconHeight);
		iconSprite.paint(g);
	}

	/**
	 * Sets the layout metrics for the supported screen resolutions.
	 */
	public static void configureForScreen(int screenWidth, int screenHeight) {
		// Only exact matches apply, and at most one block can match; any other size keeps the
		// previous values, or the field defaults on a first call.
		if ((screenWidth == 128) && (screenHeight == 128)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 20;
			rowHeight = 20;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 105;
			edgeWidth = 10;
			tileWidth = 10;
			tileHeight = 10;
			itemHeight = 14;
			itemSpacing = 14;
			gapX = 20;
			maxWidth = 80;
		}

		if ((screenWidth == 128) && (screenHeight == 160)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 20;
			rowHeight = 20;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 140;
			edgeWidth = 10;
			tileWidth = 10;
			tileHeight = 10;
			itemHeight = 14;
			itemSpacing = 14;
			gapX = 10;
			maxWidth = 110;
		}

		if ((screenWidth == 176) && (screenHeight == 208)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 20;
			rowHeight = 20;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 183;
			edgeWidth = 10;
			tileWidth = 15;
			tileHeight = 15;
			itemHeight = 14;
			itemSpacing = 14;
			gapX = 15;
			maxWidth = 150;
		}

		if ((screenWidth == 176) && (screenHeight == 220)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 20;
			rowHeight = 20;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 185;
			edgeWidth = 10;
			tileWidth = 15;
			tileHeight = 15;
			itemHeight = 14;
			itemSpacing = 14;
			gapX = 15;
			maxWidth = 150;
		}

		if ((screenWidth == 240) && (screenHeight == 300)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 260;
			edgeWidth = 10;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 230;
		}

		if ((screenWidth == 240) && (screenHeight == 320)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 15;
			horizonY = 280;
			edgeWidth = 20;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 230;
		}

		if ((screenWidth == 240) && (screenHeight == 348)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 15;
			horizonY = 290;
			edgeWidth = 10;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 270;
		}

		if ((screenWidth == 240) && (screenHeight == 400)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 15;
			horizonY = 350;
			edgeWidth = 20;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 330;
		}

		if ((screenWidth == 240) && (screenHeight == 432)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 15;
			horizonY = 370;
			edgeWidth = 10;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 350;
		}

		if ((screenWidth == 320) && (screenHeight == 240)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 200;
			edgeWidth = 10;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 40;
			maxWidth = 150;
		}

		if ((screenWidth == 320) && (screenHeight == 480)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 15;
			horizonY = 440;
			edgeWidth = 20;
			tileWidth = 20;
			tileHeight = 20;
			itemHeight = 40;
			itemSpacing = 40;
			gapX = 20;
			maxWidth = 400;
		}

		if ((screenWidth == 360) && (screenHeight == 640)) {
			topMargin = 30;
			buttonHeight = 36;
			lineHeight = 40;
			rowHeight = 30;
			paddingTop = 0;
			paddingX = 10;
			paddingY = 10;
			horizonY = 550;
			edgeWidth = 20;
			tileWidth = 30;
			tileHeight = 30;
			itemHeight = 60;
			itemSpacing = 60;
			gapX = 0;
			maxWidth = 500;
		}

		if ((screenWidth == 480) && (screenHeight == 640)) {
			topMargin = 40;
			buttonHeight = 80;
			lineHeight = 80;
			rowHeight = 60;
			paddingTop = 20;
			paddingX = 30;
			paddingY = 30;
			horizonY = 560;
			edgeWidth = 20;
			tileWidth = 40;
			tileHeight = 40;
			itemHeight = 80;
			itemSpacing = 80;
			gapX = 0;
			maxWidth = 500;
		}

		if ((screenWidth == 480) && (screenHeight == 696)) {
			topMargin = 40;
			buttonHeight = 80;
			lineHeight = 80;
			rowHeight = 60;
			paddingTop = 20;
			paddingX = 30;
			paddingY = 30;
			horizonY = 600;
			edgeWidth = 10;
			tileWidth = 40;
			tileHeight = 40;
			itemHeight = 80;
			itemSpacing = 80;
			gapX = 0;
			maxWidth = 500;
		}

		if ((screenWidth == 480) && (screenHeight == 800)) {
			topMargin = 40;
			buttonHeight = 80;
			lineHeight = 80;
			rowHeight = 60;
			paddingTop = 20;
			paddingX = 30;
			paddingY = 30;
			horizonY = 690;
			edgeWidth = 30;
			tileWidth = 40;
			tileHeight = 40;
			itemHeight = 80;
			itemSpacing = 80;
			gapX = 0;
			maxWidth = 650;
		}

		if ((screenWidth == 480) && (screenHeight == 854)) {
			topMargin = 40;
			buttonHeight = 80;
			lineHeight = 80;
			rowHeight = 60;
			paddingTop = 20;
			paddingX = 30;
			paddingY = 30;
			horizonY = 750;
			edgeWidth = 30;
			tileWidth = 40;
			tileHeight = 40;
			itemHeight = 80;
			itemSpacing = 80;
			gapX = 0;
			maxWidth = 700;
		}

		// These use ScreenSize rather than the parameters, so ScreenSize must already hold the
		// same size. For example, 240x320 gives groundHeight 40, rowCount 16 and columnCount 14.
		groundHeight = ScreenSize.screenHeight - horizonY;
		rowCount = ScreenSize.screenHeight / tileHeight;
		columnCount = ScreenSize.screenWidth / tileWidth + 2;
	}

	/**
	 * Draws the left end cap (frame 0), tileCount - 1 middle tiles (frame 1) and the right end cap
	 * (frame 2), all with their top at horizonY - menuIconOffsetY. Example: tileCount 3 puts tiles
	 * at tileStartX plus 0, 1, 2 and 3 tile widths. With tileCount 0 the right cap is drawn over
	 * the left one.
	 */
	public static void drawMenuBackground(javax.microedition.lcdui.Graphics g) {
		g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		menuBackSprite.setFrame(0);
		menuBackSprite.setPosition(tileStartX, horizonY - menuIconOffsetY);
		menuBackSprite.paint(g);
		for (int i = 0; i < tileCount - 1; i++) {
			menuBackSprite.setFrame(1);
			menuBackSprite.setPosition(tileStartX + menuBackWidth + menuBackWidth * i, horizonY - menuIconOffsetY);
			menuBackSprite.paint(g);
		}
		menuBackSprite.setFrame(2);
		menuBackSprite.setPosition(tileStartX + tileCount * menuBackWidth, horizonY - menuIconOffsetY);
		menuBackSprite.paint(g);
		// Restores the full-screen clip, so callers are not left with a narrowed clip.
		g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
	}

}
