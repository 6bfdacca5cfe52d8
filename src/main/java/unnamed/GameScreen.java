/*
 * Runs one play session of a side-scrolling runner. update drives a four-state machine (0 loading,
 * 1 playing, 2 result dialog, 3 paused), and paint draws the view for the current state. The world
 * is a Vector of one-tile-wide RowItem columns; whenever cameraX reaches tileWidth, the leftmost
 * column is dropped, every item array shifts left one tile, and a new column is appended by a
 * generator that alternates gap runs and building runs. Along the way the generator places
 * windows, lamps, chimneys, collectibles, a roof bonus, a bottom feature or an icicle. Nearly all
 * fields are static and persist across instances, so the constructor and the restart branch of
 * onKeyPressed reset them by hand, and configureForScreen must have chosen a speedTable before
 * play reaches a speed change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Screen {
    /**
     * Vertical offset added to every world y when drawing. It starts at gapX, rises by 2 per
     * update while the ball's vertical velocity is negative, and sinks back by 2 per update until
     * it is clamped at gapX again.
     */
    private static int scrollY;
    /**
     * Set by the constructor and on restart to five tiles plus topMargin above the screen bottom.
     */
    private static int startY;
    /**
     * Scratch reference for the column being built, both in initLevel and when update appends a
     * new column after each tile shift.
     */
    private static RowItem currentRow;
    /**
     * 0 loads resources on the next update, 1 is active play, 2 shows the score dialog after a
     * crash or finish, and 3 shows the pause dialog.
     */
    private int state;
    private Canvas canvas;

    /**
     * Background image x offset, always half of scrollCounter, so the backdrop scrolls at half a
     * pixel per play update.
     */
    private static int bgScrollX = 0;
    private static int scrollCounter = 0;

    /**
     * Sub-tile horizontal scroll in pixels, kept below tileWidth because each tile shift sets it
     * back to 0. Screen x of any item is its stored x minus cameraX, and stored x values stay
     * relative to the current first column because every shift subtracts tileWidth from them.
     */
    private static int cameraX = 0;

    /**
     * One RowItem per tile column, index 0 at the left edge. Columns 2 and 3 are the ones under
     * and just ahead of the ball, and update reads them for falling, landing and wall tests.
     */
    private static Vector rows = new Vector();

    /**
     * Ten slots of {kind, x, y}; kind -9999 marks a free slot. Kinds 0 to 3 come from gap runs and
     * initLevel/segment code uses 10 to 39, where the tens digit picks the window sprite and the
     * ones digit its frame.
     */
    private static int[][] obstacles = new int[10][3];

    /**
     * Five slots of {kind, x, y}; kind 3 or 4 picks the drawn chimney image, -9999 marks a free
     * slot.
     */
    private static int[][] chimneys = new int[5][3];

    /**
     * Counts chimney hits since the last tile shift. Only a hit while it is 0 lowers the speed,
     * and every shift clears it.
     */
    private static int chimneyHit = 0;

    /**
     * Reused holder for the column currently being drawn in drawWorld.
     */
    private static RowItem tmpRow = new RowItem();

    /**
     * Reused holder for the column that update is testing against the ball.
     */
    private static RowItem probeRow = new RowItem();

    /**
     * True when the current segment has run out of columns, so the next tile shift toggles
     * spawnPhase and rolls a fresh segment.
     */
    private static boolean spawnPending = true;

    /**
     * Gap subtracted from startY.
     */
    private static int topMargin = 20;

    /**
     * 1 while building a run of raised columns, 0 while building a gap run of height 0; passed to
     * RowItem.init for every appended column and toggled once per segment.
     */
    private static int spawnPhase = 1;

    /**
     * Set once the ball hits a wall face or drops into a gap; stops horizontal scrolling, and the
     * run ends when the ball falls below the screen.
     */
    private static boolean crashed = false;

    /**
     * Set by the bottom feature or an icicle hit; the run ends on the same update.
     */
    private static boolean finished = false;

    /**
     * Base tile index of the current segment: 0, 3 or 9 when rolled, and a 0 may be replaced by 6
     * after placement. New columns use base+0 for the first column, base+1 for the middle ones and
     * base+2 for the last one.
     */
    private static int spawnType = 0;

    /**
     * Counts held-jump updates; reset as soon as it reaches 1, so jump power grows on every held
     * update.
     */
    private static int frameCounter = 0;

    /**
     * Current jump strength passed to Ball; onKeyPressed sets it to 20 on each grounded press and
     * update raises it while the jump input is held.
     */
    private static int jumpPower = 20;

    /**
     * Tiles passed while Ball.getState() returns 1; every comboLimit-th such tile raises the
     * speed, and a chimney hit resets it to 0.
     */
    private static int comboCount = 0;

    /**
     * Highest lastScore seen; not reset by the constructor or restart, so it carries across runs
     * and across new GameScreen instances.
     */
    private static int bestScore = 0;

    /**
     * Five slots of {flag, x, y} for the burst drawn when a collectible is taken; -9999 in field 0
     * marks a free slot.
     */
    private static int[][] particles = new int[5][3];

    /**
     * World x of the roof bonus, computed as its column index times tileHeight.
     */
    private static int bonusX = 0;

    /**
     * Screen-space y of the roof bonus top, three tiles above its segment's height.
     */
    private static int bonusY = 0;

    /**
     * Roof length in tiles, the segment length minus 8.
     */
    private static int bonusWidth = 0;

    /**
     * Columns still to be raised under the roof; set to bonusWidth when the roof is committed and
     * counted down once bonusCounter reaches 0.
     */
    private static int bonusLevel = 0;

    /**
     * Columns to append before the raised section starts; counted down by one for each appended
     * column.
     */
    private static int bonusCounter = 0;

    /**
     * Extra tiles by which new columns are raised, either 0 or 3.
     */
    private static int bonusOffset = 0;

    /**
     * Ball vertical velocity captured just before a jump, restored while rising past a column top.
     */
    private static int lastInput = 0;

    /**
     * Segment type of the roof bonus; 0 and 9 choose different tile frames when drawing it.
     */
    private static int bonusType = 0;

    /**
     * True while the roof bonus is on screen or pending; spawnRowFeatures will not create another
     * roof while it is set.
     */
    private static boolean bonusActive = false;

    /**
     * True between creating a roof and the next append step, which then copies bonusWidth into
     * bonusLevel.
     */
    private static boolean bonusPending = false;

    /**
     * World x of the bottom feature, one column past the end of rows when created.
     */
    private static int bottomX = 0;

    /**
     * Screen y of the bottom feature, the top of its segment.
     */
    private static int bottomY = 0;

    /**
     * Segment type of the bottom feature; 0 and 9 choose different tile frames.
     */
    private static int bottomType = 0;

    /**
     * True while the bottom feature is in play; only one exists at a time.
     */
    private static boolean bottomActive = false;

    /**
     * Upper cap for jumpPower.
     */
    private static int maxSpeed = 40;

    /**
     * Pixels the icicle is nudged down on the update it first reaches the floor.
     */
    private static int jumpStep = 3;

    /**
     * Scroll speed in pixels per update at the start of a run and after enough chimney hits.
     */
    private static int baseSpeed = 1;

    /**
     * Pixels the icicle falls per update.
     */
    private static int speedStep = 10;

    /**
     * Pixels added to cameraX per play update; also widens the chimney and icicle hit tests.
     */
    private static int currentSpeed = 0;

    /**
     * Three-step speed table chosen by configureForScreen; stays null for screen sizes it does not
     * list.
     */
    private static int[] speedTable = null;

    /**
     * Speed steps for 128-pixel-wide screens.
     */
    private static int[] speedTable4 = {4, 5, 6};

    /**
     * Speed steps for 176x208.
     */
    private static int[] speedTable5 = {5, 6, 8};

    /**
     * Speed steps for the mid-sized screens from 176x220 to 320x480.
     */
    private static int[] speedTable6 = {5, 7, 8};

    /**
     * Speed steps for 360x640.
     */
    private static int[] speedTable8 = {8, 10, 15};

    /**
     * Speed steps for the 480-wide screens.
     */
    private static int[] speedTable10 = {10, 14, 16};

    /**
     * Next speedTable entry to use, kept between 0 and 2.
     */
    private static int speedIndex = 0;

    /**
     * Reused buffer holding the distance readout, the score followed by "m", rebuilt on every tile
     * shift.
     */
    private static StringBuffer scoreText = new StringBuffer();

    /**
     * Gains 1 per tile shift and 10 per collectible taken.
     */
    private static int score = 0;
    /**
     * Score copied when the run ends, shown in the result dialog.
     */
    private static int lastScore;

    /**
     * Tiles per speed step; reset to 30 on each new run.
     */
    private static int comboLimit = 30;

    /**
     * Decorative bird: visible flag, position and animation frame, drawn behind the world and
     * never tested for hits.
     */
    private static boolean birdVisible = false;

    private static int birdX = 30;

    private static int birdY = 40;
    private static int birdFrame;

    /**
     * True when no icicle is in play; spawnIcicle only starts a new drop while it holds.
     */
    private static boolean landed = true;

    /**
     * Icicle column in tiles when spawned, decremented on every tile shift.
     */
    private static int dropTimer = 0;

    /**
     * 0 while falling, 2 once stuck in the floor; 1 is only passed through within one update.
     */
    private static int icicleFrame = 0;

    /**
     * Icicle world x; starts off screen to the left.
     */
    private static int icicleX = -20;

    /**
     * Icicle y; starts above the screen.
     */
    private static int icicleY = -20;

    /**
     * Y the icicle's bottom must reach to stop falling.
     */
    private static int floorY = 0;

    /**
     * Minimum length of a building segment: 10 normally, 15 once speedIndex reaches 2, and back to
     * 10 after a chimney hit or restart.
     */
    private static int pushAmount = 10;

    /**
     * Counts play updates between explicit System.gc calls.
     */
    private static int gcCounter = 0;
    /**
     * Columns left to append in the current segment; also its total length when first rolled.
     */
    private int spawnCount = 0;
    /**
     * Height in tiles of the current segment's columns; 0 for gap runs.
     */
    private int spawnLength = 0;
    /**
     * True while the jump key or touch is held; read by update to raise jumpPower.
     */
    private boolean jumpHeld = false;
    /**
     * Icicle hit box, recomputed each update: icicle screen position and the ball's left, right
     * and bottom edges.
     */
    private static int targetX = 1000;
    private static int targetY = 1000;
    private static int hitLeft;
    private static int hitRight;
    private static int hitBottom;

    /**
     * Three slots of {type, x, y, tileX, tileY}; type -9999 marks a free slot. Types below 3 use
     * giftSprite frames, 3 and 4 use lootSprite frames 0 and 1.
     */
    private static int[][] collectibles = new int[3][5];

    /**
     * Vertical bob applied to collectibles, stepped by bobDir on every drawWorld call.
     */
    private static int bobOffset = 0;

    private static int bobDir = 1;

    /**
     * Extra pixels added to type-3 window y; set to 20 only on screens 360x640 and larger,
     * otherwise left at 0.
     */
    private static int extraHeight;

    /**
     * Chimney threshold: a chimney replaces other features when the roll exceeds it. Starts at 8
     * and falls by 1 every 300 play updates, never below 1.
     */
    private static int difficulty = 8;

    /**
     * Play updates since the last difficulty drop.
     */
    private static int difficultyTimer = 0;

    /**
     * Whether the roof bonus shows the tag image.
     */
    private static boolean bonusSide = false;

    /**
     * Height of the last building segment, used to place collectibles in the following gap; 7
     * after a reset, matching the starting columns.
     */
    private static int nextRowCount = 0;

    /**
     * Start an icicle drop over a long enough row segment when none is active.
     *
     * @param x         world x position of the segment start
     * @param rowLength segment length in tiles
     * @param floorTop  y position the icicle stops at
     */
    private static void spawnIcicle(int x, int rowLength, int floorTop) {
        // Ignored while an icicle is already in play or when the segment is shorter than 13 tiles.
        if (landed && rowLength >= 13) {
            icicleFrame = 0;
            floorY = floorTop;
            icicleY = -20;
            // Aims near the middle of the segment with a random tile offset; for example rowLength
            // 14, an offset of 1, tileWidth 16 and x 320 give (7 + 1) * 16 + 320 = 448.
            icicleX = ((rowLength >> 1) + GameUtils.randomModThree(3)) * GameResources.tileWidth + x;
            dropTimer = icicleX / GameResources.tileWidth;
            // Clearing landed lets update drop the icicle and test it against the ball.
            landed = false;
        }
    }

    /**
     * Place a collectible in the first free slot.
     *
     * @param pixelX world x position
     * @param pixelY world y position
     * @param type   sprite frame index
     * @param tileX  extra value 1 (tile x)
     * @param tileY  extra value 2 (tile y)
     */
    private static void addCollectible(int pixelX, int pixelY, int type, int tileX, int tileY) {
        // Scans the three slots in order and fills the first free one; when all are taken the item
        // is dropped without effect.
        int slot = 0;
        while (true) {
            if (slot >= 3) {
                break;
            } else if (collectibles[slot][0] != -9999) {
                slot++;
            } else {
                collectibles[slot][0] = type;
                collectibles[slot][1] = pixelX;
                collectibles[slot][2] = pixelY;
                collectibles[slot][3] = tileX;
                collectibles[slot][4] = tileY;
                break;
            }
        }
    }

    /**
     * Draw the digit-based score readout at a given y using the red font.
     */
    private static void drawRightAlignedNumber(String str, int y, Graphics graphics) {
        // Draws nothing until the third digit image is loaded.
        if (GameResources.digitImage3 != null) {
            GameResources.selectDigitSet(2);
            // Ends the number lineHeight pixels inside the dialog's right edge; for example
            // dialogX 20, dialogWidth 200, lineHeight 10, digitWidth 8 and "150" give a start x of
            // 20 - 24 - 10 + 200 = 186.
            int startX = (GameResources.dialogX - (GameResources.digitWidth * str.length())) - GameResources.lineHeight;
            int xOffset = startX + GameResources.dialogWidth;
            graphics.setColor(16711680);
            GameResources.drawDigits(str, xOffset, y, 0, graphics);
        }
    }

    /**
     * Pick speed and jump settings for the given screen size.
     */
    static void configureForScreen(int width, int height) {
        // Only exact width and height pairs match. Any other size keeps the current values, which
        // on first use are the field defaults: baseSpeed 1, speedStep 10, jumpStep 3, maxSpeed 40
        // and speedTable null.
        if (width == 128 && height == 128) {
            baseSpeed = 3;
            speedTable = speedTable4;
            speedStep = 10;
            jumpStep = 3;
            maxSpeed = 40;
        }
        if (width == 128 && height == 160) {
            baseSpeed = 3;
            speedTable = speedTable4;
            speedStep = 10;
            jumpStep = 3;
            maxSpeed = 40;
        }
        if (width == 176 && height == 208) {
            baseSpeed = 4;
            speedTable = speedTable5;
            speedStep = 10;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 176 && height == 220) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 10;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 240 && height == 300) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 10;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 240 && height == 320) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 240 && height == 348) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 240 && height == 400) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 240 && height == 432) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 320 && height == 240) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 320 && height == 480) {
            baseSpeed = 4;
            speedTable = speedTable6;
            speedStep = 25;
            jumpStep = 3;
            maxSpeed = 50;
        }
        if (width == 360 && height == 640) {
            baseSpeed = 6;
            speedTable = speedTable8;
            speedStep = 40;
            jumpStep = 3;
            maxSpeed = 50;
            // extraHeight is set only for this and the larger sizes below.
            extraHeight = 20;
        }
        if (width == 480 && height == 640) {
            baseSpeed = 10;
            speedTable = speedTable10;
            speedStep = 60;
            jumpStep = 7;
            maxSpeed = 50;
            extraHeight = 20;
        }
        if (width == 480 && height == 696) {
            baseSpeed = 10;
            speedTable = speedTable10;
            speedStep = 60;
            jumpStep = 7;
            maxSpeed = 50;
            extraHeight = 20;
        }
        if (width == 480 && height == 800) {
            baseSpeed = 10;
            speedTable = speedTable10;
            speedStep = 60;
            jumpStep = 7;
            maxSpeed = 50;
            extraHeight = 20;
        }
        if (width == 480 && height == 854) {
            baseSpeed = 10;
            speedTable = speedTable10;
            speedStep = 60;
            jumpStep = 7;
            maxSpeed = 50;
            extraHeight = 20;
        }
        // Restarts the scroll at the chosen base speed.
        currentSpeed = baseSpeed;
    }

    /**
     * Place a roof bonus, a bottom section or a chimney for a new row segment.
     *
     * @param type      spawn type
     * @param rowLength width in tiles
     * @param rowIndex  row height in tiles
     */
    private static void spawnRowFeatures(int type, int rowLength, int rowIndex) {
        // placeChimney holds when a roll beats difficulty. A chimney is then placed instead of a
        // roof or bottom feature, so chimneys grow more frequent as difficulty falls.
        boolean placeChimney = false;
        if (GameUtils.randomBelow(10) > difficulty) {
            placeChimney = true;
        }
        // Chimney column offset into the segment, at least 2 tiles from its start.
        int centerPos = GameUtils.randomBelow(rowLength - 4) + 2;
        // Type 3 segments never get a roof or bottom feature, and segments of 12 tiles or fewer
        // get neither.
        if (!placeChimney && type != 3) {
            if (rowLength > 12) {
                // Within this branch rowLength already exceeds 12, so the inner length test below
                // always holds and this coin flip alone picks roof or bottom.
                if (GameUtils.randomBelow(2) == 0) {
                    // The roof starts 3 or 4 columns past the current end of rows, inside the
                    // segment being generated.
                    int bonusRow = rows.size() + 3 + GameUtils.randomBelow(2);
                    int pixelY = ScreenSize.screenHeight - (rowIndex + 3) * GameResources.tileHeight;
                    int length = rowLength - 8;
                    // Only one roof exists at a time; a roof rolled while another is active is
                    // discarded.
                    if (!bonusActive) {
                        bonusType = type;
                        // Columns to append before the raised stretch begins, the same 3 or 4 as
                        // the offset above.
                        bonusCounter = bonusRow - rows.size();
                        bonusX = bonusRow * GameResources.tileHeight;
                        bonusY = pixelY;
                        bonusWidth = length;
                        bonusSide = false;
                        if (GameUtils.randomBelow(4) < 2) {
                            bonusSide = true;
                            // Centers the tag over the roof; for example length 6, tileWidth 16
                            // and tagWidth 40 give ((5 * 16) - 40) >> 1 = 20.
                            GameResources.topOffset = (((length - 1) * GameResources.tileWidth) - GameResources.tagWidth) >> 1;
                        }
                        bonusPending = true;
                        bonusActive = true;
                    }
                } else if (rowLength > 6) {
                    // The bottom feature sits one column past the current end of rows.
                    int bx = (rows.size() + 1) * GameResources.tileWidth;
                    int by = ScreenSize.screenHeight - (GameResources.tileHeight * rowIndex);
                    // A second bottom feature is not created while one is active.
                    if (!bottomActive) {
                        bottomType = type;
                        bottomX = bx;
                        bottomY = by;
                        bottomActive = true;
                        System.out.println(new StringBuffer().append("iBottomTileType: ").append(bottomType).toString());
                    }
                }
            }
        } else if (placeChimney) {
            // Takes the first free chimney slot; with all five in use nothing is placed.
            for (int slot = 0; slot < 5; slot++) {
                if (chimneys[slot][0] == -9999) {
                    if (type == 0) {
                        chimneys[slot][0] = 4;
                        chimneys[slot][1] = (rows.size() + centerPos) * GameResources.tileWidth;
                        // Type-0 chimneys sit on the column top one tile above rowIndex, raised 3
                        // more pixels; type-3 chimneys use the same top without the 3 pixels.
                        chimneys[slot][2] = (ScreenSize.screenHeight - (GameResources.tileHeight * (rowIndex + 1))) - 3;
                    }
                    if (type == 3) {
                        chimneys[slot][0] = 3;
                        chimneys[slot][1] = (centerPos + rows.size()) * GameResources.tileWidth;
                        chimneys[slot][2] = ScreenSize.screenHeight - (GameResources.tileHeight * (rowIndex + 1));
                    }
                    // Puts a random collectible three tiles above the chimney, recording its tile
                    // coordinates so the pickup test can find it.
                    addCollectible(chimneys[slot][1], chimneys[slot][2] - (GameResources.tileHeight * 3), GameUtils.randomBelow(5), chimneys[slot][1] / GameResources.tileWidth, chimneys[slot][2] / GameResources.tileHeight);
                    return;
                }
            }
        }
    }

    /**
     * Draw the scrolling world, its items and the distance readout.
     */
    private void drawWorld(Graphics graphics) {
        // backBuffer holds the tiled sky built by drawBackground.
        if (GameResources.backBuffer != null) {
            graphics.drawImage(GameResources.backBuffer, 0, 0, 0);
        }
        graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        graphics.setColor(6696337);
        // Fills the lower half of the screen before the scrolling backdrop and columns cover it.
        graphics.fillRect(0, ScreenSize.screenHeight >> 1, ScreenSize.screenWidth, ScreenSize.screenHeight >> 1);
        if (GameResources.backImage != null) {
            // Two copies sit side by side so the backdrop wraps; update keeps bgScrollX within
            // backWidth.
            graphics.drawImage(GameResources.backImage, -bgScrollX, GameResources.backY, 0);
            graphics.drawImage(GameResources.backImage, GameResources.backWidth - bgScrollX, GameResources.backY, 0);
        }
        if (birdVisible && GameResources.birdSprite != null) {
            // Clips to one bird frame so the sprite sheet does not bleed.
            graphics.setClip(birdX, birdY, GameResources.birdWidth, GameResources.birdHeight);
            GameResources.birdSprite.setFrame(birdFrame);
            GameResources.birdSprite.setPosition(birdX, birdY);
            GameResources.birdSprite.paint(graphics);
        }
        graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        // Bob runs 0, 1, 2, 3, then reverses at 3 and at -3, so it stays within -3 to 3; it
        // advances per paint, not per update.
        bobOffset += bobDir;
        if (Math.abs(bobOffset) == 3) {
            bobDir = -bobDir;
        }
        for (int collectibleIndex = 0; collectibleIndex < 3; collectibleIndex++) {
            if (collectibles[collectibleIndex][0] != -9999) {
                // Types 0 to 2 map straight to gift frames; types 3 and 4 map to loot frames 0 and
                // 1.
                if (collectibles[collectibleIndex][0] < 3) {
                    GameResources.giftSprite.setFrame(collectibles[collectibleIndex][0]);
                    GameResources.giftSprite.setPosition(collectibles[collectibleIndex][1] - cameraX, collectibles[collectibleIndex][2] + bobOffset + scrollY);
                    GameResources.giftSprite.paint(graphics);
                } else {
                    GameResources.lootSprite.setFrame(collectibles[collectibleIndex][0] - 3);
                    GameResources.lootSprite.setPosition(collectibles[collectibleIndex][1] - cameraX, collectibles[collectibleIndex][2] + bobOffset + scrollY);
                    GameResources.lootSprite.paint(graphics);
                }
            }
        }
        for (int particleIndex = 0; particleIndex < 5; particleIndex++) {
            if (particles[particleIndex][0] != -9999) {
                // A random frame on every paint makes the burst flicker.
                GameResources.particleSprite.setFrame(GameUtils.randomBelow(2));
                GameResources.particleSprite.setPosition(particles[particleIndex][1] - cameraX, particles[particleIndex][2] + scrollY);
                GameResources.particleSprite.paint(graphics);
            }
        }
        // Draws the first columnCount columns and stops at the first whose wall tile is not
        // loaded; rows must hold at least columnCount entries.
        for (int columnIndex = 0; columnIndex < GameResources.columnCount; columnIndex++) {
            tmpRow = (RowItem) rows.elementAt(columnIndex);
            if (GameResources.wallTiles[tmpRow.getTileIndex()] == null) {
                break;
            }
            if (tmpRow.getSolid() != 0) {
                // Each column is clipped to one tile wide and half a screen tall from its top,
                // then its wall image is drawn there.
                graphics.setClip(GameResources.tileWidth * columnIndex - cameraX, (ScreenSize.screenHeight - (tmpRow.getHeight() * GameResources.tileHeight)) + scrollY, GameResources.tileWidth, ScreenSize.screenHeight >> 1);
                graphics.drawImage(GameResources.wallTiles[tmpRow.getTileIndex()], (GameResources.tileWidth * columnIndex) - cameraX, (ScreenSize.screenHeight - (tmpRow.getHeight() * GameResources.tileHeight)) + scrollY, 0);
            }
        }
        // The ball is drawn after the columns and before roofs, windows and chimneys, so those
        // cover it.
        Ball.draw(scrollY, graphics);
        // Screen position of the roof; the same sprite frame is used for every tile under it.
        int bonusScreenX = bonusX - cameraX;
        int bonusScreenY = bonusY + scrollY;
        int bonusLength = bonusWidth;
        if (bonusActive) {
            // Types other than 0 and 9 keep whatever frame tileSprite last had.
            if (bonusType == 0) {
                GameResources.tileSprite.setFrame(28);
            }
            if (bonusType == 9) {
                GameResources.tileSprite.setFrame(36);
            }
            // The roof is a left cap at column 0, middle tiles at columns 1 to bonusMiddle, and a
            // right cap at column bonusMiddle; for bonusWidth 6 that is caps at 0 and 4 with
            // middles at 1 to 4.
            int bonusMiddle = bonusLength - 2;
            // Each roof tile is clipped four tiles tall, and a tile sprite is drawn three tiles
            // below its top.
            int bonusHeight = GameResources.tileHeight << 2;
            if (GameResources.roofTiles[0] != null) {
                graphics.setClip(bonusScreenX, bonusScreenY, GameResources.tileWidth, bonusHeight);
                graphics.drawImage(GameResources.roofTiles[0], bonusScreenX, bonusScreenY, 0);
                GameResources.tileSprite.setPosition(bonusScreenX, bonusScreenY + (GameResources.tileHeight * 3));
                GameResources.tileSprite.paint(graphics);
                for (int middleIndex = 0; middleIndex < bonusMiddle; middleIndex++) {
                    graphics.setClip(((middleIndex + 1) * GameResources.tileWidth) + bonusScreenX, bonusScreenY, GameResources.tileWidth, bonusHeight);
                    graphics.drawImage(GameResources.roofTiles[1], ((middleIndex + 1) * GameResources.tileWidth) + bonusScreenX, bonusScreenY, 0);
                    GameResources.tileSprite.setPosition(((middleIndex + 1) * GameResources.tileWidth) + bonusScreenX, bonusScreenY + (GameResources.tileHeight * 3));
                    GameResources.tileSprite.paint(graphics);
                }
                graphics.setClip((GameResources.tileWidth * bonusMiddle) + bonusScreenX, bonusScreenY, GameResources.tileWidth * bonusMiddle, bonusHeight);
                graphics.drawImage(GameResources.roofTiles[2], (bonusMiddle * GameResources.tileWidth) + bonusScreenX, bonusScreenY, 0);
                if (bonusSide && GameResources.tagImage != null) {
                    graphics.setClip(GameResources.topOffset + bonusScreenX, GameResources.tagY + bonusScreenY, GameResources.tagWidth, GameResources.tagHeight);
                    graphics.drawImage(GameResources.tagImage, bonusScreenX + GameResources.topOffset, bonusScreenY + GameResources.tagY, 0);
                }
            }
        }
        if (bottomActive) {
            // Bottom type 0 uses frame 1, type 9 frame 36; others keep the previous frame.
            if (bottomType == 0) {
                GameResources.tileSprite.setFrame(1);
            }
            if (bottomType == 9) {
                GameResources.tileSprite.setFrame(36);
            }
            int bottomScreenX2 = bottomX - cameraX;
            int bottomScreenY2 = scrollY + bottomY;
            if (GameResources.groundTiles[0] != null) {
                // The whole six-tile feature shares one clip, full screen height.
                graphics.setClip(bottomScreenX2, 0, GameResources.tileWidth * 6, ScreenSize.screenHeight);
                for (int groundIndex = 0; groundIndex < 6; groundIndex++) {
                    // Ground tiles hang above the pillars by seven tile widths, with a tile sprite
                    // on the feature's base line under each.
                    graphics.drawImage(GameResources.groundTiles[groundIndex], (GameResources.tileWidth * groundIndex) + bottomScreenX2, (bottomScreenY2 - GameResources.pillarHeight) - (GameResources.tileWidth * 7), 0);
                    GameResources.tileSprite.setPosition((GameResources.tileWidth * groundIndex) + bottomScreenX2, bottomScreenY2);
                    GameResources.tileSprite.paint(graphics);
                }
                // Two pillars, each inset 4 pixels from an end of the six-tile span.
                graphics.drawImage(GameResources.pillarImage, bottomScreenX2 + 4, bottomScreenY2 - GameResources.pillarHeight, 0);
                graphics.drawImage(GameResources.pillarImage, (bottomScreenX2 + (GameResources.tileWidth * 6)) - GameResources.pillarWidth - 4, bottomScreenY2 - GameResources.pillarHeight, 0);
            }
        }
        // Windows and lamps are clipped to the lower half of the screen, shifted with scrollY.
        graphics.setClip(0, scrollY + (ScreenSize.screenHeight >> 1), ScreenSize.screenWidth, ScreenSize.screenHeight >> 1);
        for (int obstacleIndex = 0; obstacleIndex < 10; obstacleIndex++) {
            if (obstacles[obstacleIndex][0] != -9999) {
                if (obstacles[obstacleIndex][0] == 0 && GameResources.lampImage1 != null) {
                    graphics.drawImage(GameResources.lampImage1, obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY, 0);
                }
                if (obstacles[obstacleIndex][0] == 1 && GameResources.lampImage2 != null) {
                    graphics.drawImage(GameResources.lampImage2, obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY, 0);
                }
                // Kind 2 draws the bird image 12 pixels right and 3 up, then the lamp over it.
                if (obstacles[obstacleIndex][0] == 2 && GameResources.birdImage != null) {
                    graphics.drawImage(GameResources.birdImage, (obstacles[obstacleIndex][1] - cameraX) + 12, (obstacles[obstacleIndex][2] - 3) + scrollY, 0);
                }
                if (obstacles[obstacleIndex][0] == 2 && GameResources.lampImage1 != null) {
                    graphics.drawImage(GameResources.lampImage1, obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY, 0);
                }
                // Kinds 10 to 39 pick a window sprite by tens and a frame by ones, for example 21
                // is windowSprite2 frame 1.
                if (obstacles[obstacleIndex][0] > 9 && obstacles[obstacleIndex][0] < 20 && GameResources.windowSprite1 != null) {
                    GameResources.windowSprite1.setFrame(obstacles[obstacleIndex][0] - 10);
                    GameResources.windowSprite1.setPosition(obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY);
                    GameResources.windowSprite1.paint(graphics);
                }
                if (obstacles[obstacleIndex][0] > 19 && obstacles[obstacleIndex][0] < 30 && GameResources.windowSprite2 != null) {
                    GameResources.windowSprite2.setFrame(obstacles[obstacleIndex][0] - 20);
                    GameResources.windowSprite2.setPosition(obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY);
                    GameResources.windowSprite2.paint(graphics);
                }
                if (obstacles[obstacleIndex][0] > 29 && obstacles[obstacleIndex][0] < 40 && GameResources.windowSprite3 != null) {
                    GameResources.windowSprite3.setFrame(obstacles[obstacleIndex][0] - 30);
                    GameResources.windowSprite3.setPosition(obstacles[obstacleIndex][1] - cameraX, obstacles[obstacleIndex][2] + scrollY);
                    GameResources.windowSprite3.paint(graphics);
                }
            }
        }
        // Both chimney images must be loaded before any chimney is drawn.
        if (GameResources.chimneySprite1 != null && GameResources.chimneyImage2 != null) {
            for (int chimneyIndex = 0; chimneyIndex < 5; chimneyIndex++) {
                // Slots left of the right screen edge pass this test even when free, but a free
                // slot's kind of -9999 matches neither drawing branch.
                if (chimneys[chimneyIndex][1] - cameraX <= ScreenSize.screenWidth) {
                    graphics.setClip(chimneys[chimneyIndex][1] - cameraX, chimneys[chimneyIndex][2] + scrollY, GameResources.itemHeight, GameResources.itemSpacing);
                    if (chimneys[chimneyIndex][0] == 3) {
                        graphics.setClip(chimneys[chimneyIndex][1] - cameraX, chimneys[chimneyIndex][2] + scrollY, GameResources.chimneyWidth1, GameResources.chimneyHeight1);
                        GameResources.chimneySprite1.setFrame(0);
                        GameResources.chimneySprite1.setPosition(chimneys[chimneyIndex][1] - cameraX, chimneys[chimneyIndex][2] + scrollY);
                        GameResources.chimneySprite1.paint(graphics);
                    }
                    if (chimneys[chimneyIndex][0] == 4) {
                        graphics.setClip(chimneys[chimneyIndex][1] - cameraX, chimneys[chimneyIndex][2] + scrollY, GameResources.chimneyWidth2, GameResources.chimneyHeight2);
                        graphics.drawImage(GameResources.chimneyImage2, chimneys[chimneyIndex][1] - cameraX, chimneys[chimneyIndex][2] + scrollY, 0);
                    }
                }
            }
        }
        // The icicle is drawn on every paint; when not falling it stays at its last position.
        if (GameResources.icicleSprite != null) {
            graphics.setClip(icicleX - cameraX, icicleY + scrollY, GameResources.icicleWidth, GameResources.icicleHeight);
            GameResources.icicleSprite.setFrame(icicleFrame);
            GameResources.icicleSprite.setPosition(icicleX - cameraX, scrollY + icicleY);
            GameResources.icicleSprite.paint(graphics);
        }
        if (GameResources.digitImage1 != null) {
            GameResources.selectDigitSet(0);
            String scoreString = scoreText.toString();
            // The distance readout is right-aligned 10 pixels from the right edge, 10 pixels from
            // the top.
            GameResources.drawDigits(scoreString, (ScreenSize.screenWidth - 10) - (scoreString.length() * GameResources.digitWidth), 10, 0, graphics);
        }
    }

    /**
     * Clears the roof; bonusType, bonusCounter and bonusSide are left as they are.
     */
    private static void resetBonus() {
        bonusActive = false;
        bonusPending = false;
        bonusLevel = 0;
        bonusOffset = 0;
        bonusX = 0;
        bonusY = 0;
        bonusWidth = 0;
    }

    /**
     * Clears the bottom feature; bottomType keeps its last value.
     */
    private static void resetBottom() {
        bottomActive = false;
        bottomX = 0;
        bottomY = 0;
    }

    /**
     * Clear all active collectibles.
     */
    private static void resetCollectibles() {
        // Restores the starting column height so the first gap places collectibles as if after a
        // seven-tile building.
        nextRowCount = 7;
        for (int collectibleIndex = 0; collectibleIndex < 3; collectibleIndex++) {
            collectibles[collectibleIndex][0] = -9999;
            collectibles[collectibleIndex][1] = -9999;
            collectibles[collectibleIndex][2] = -9999;
            collectibles[collectibleIndex][3] = -9999;
            collectibles[collectibleIndex][4] = -9999;
        }
    }

    /**
     * Build the static background tile grid and scatter random decoration tiles.
     */
    private static void drawBackground() {
        // backBuffer must already exist, since its Graphics is taken without a null check.
        Graphics bufferGraphics = GameResources.backBuffer.getGraphics();
        // One extra column covers a partly visible tile at the right edge.
        int columnCount = ScreenSize.screenWidth / GameResources.tileWidth + 1;
        for (int col = 0; col < columnCount; col++) {
            // Fills a 12-row grid with frame 21.
            for (int row = 0; row < 12; row++) {
                GameResources.tileSprite.setFrame(21);
                GameResources.tileSprite.setPosition(GameResources.tileWidth * col, GameResources.tileHeight * row);
                GameResources.tileSprite.paint(bufferGraphics);
            }
        }
        // Scatters 15 plus randomBelow(10) decoration tiles on the same 12 by 12 grid, using
        // frames from 20 upward.
        int snowCount = GameUtils.randomBelow(10) + 15;
        while (snowCount > 0) {
            GameResources.tileSprite.setFrame(GameUtils.randomBelow(4) + 20);
            GameResources.tileSprite.setPosition(GameResources.tileWidth * GameUtils.randomBelow(12), GameResources.tileHeight * GameUtils.randomBelow(12));
            GameResources.tileSprite.paint(bufferGraphics);
            snowCount--;
        }
    }

    /**
     * Reset the world, generate initial rows, and place starting obstacles.
     */
    private static void initLevel() {
        // This empties rows and frees every obstacle and chimney slot, then builds columnCount
        // flat rows 7 tiles high. The first row uses tile index 0 and the last 2.
        rows.setSize(0);
        for (int slotIndex = 0; slotIndex < 10; slotIndex++) {
            obstacles[slotIndex][0] = -9999;
            if (slotIndex < 5) {
                chimneys[slotIndex][0] = -9999;
            }
        }
        int columnIndex = 0;
        while (true) {
            if (columnIndex >= GameResources.columnCount) {
                break;
            }
            currentRow = new RowItem();
            if (columnIndex == 0) {
                currentRow.init(7, 1, ScreenSize.screenHeight - (GameResources.tileHeight * 7), 0);
            } else if (columnIndex == GameResources.columnCount - 1) {
                currentRow.init(7, 1, ScreenSize.screenHeight - (GameResources.tileHeight * 7), 2);
            } else {
                currentRow.init(7, 1, ScreenSize.screenHeight - (GameResources.tileHeight * 7), 1);
            }
            rows.addElement(currentRow);
            columnIndex++;
        }
        // Three starting windows on the first screen, at columns 9, 5 and 1, five tiles above the
        // bottom.
        obstacles[0][0] = 10;
        obstacles[0][1] = GameResources.tileWidth * 9;
        obstacles[0][2] = ScreenSize.screenHeight - (GameResources.tileHeight * 5);
        obstacles[1][0] = 10;
        obstacles[1][1] = GameResources.tileWidth * 5;
        obstacles[1][2] = ScreenSize.screenHeight - (GameResources.tileHeight * 5);
        obstacles[2][0] = 11;
        obstacles[2][1] = GameResources.tileWidth * 1;
        obstacles[2][2] = ScreenSize.screenHeight - (GameResources.tileHeight * 5);
        // Puts the ball at column 1 on top of the seven-tile starting columns, raised by
        // santaHeight.
        Ball.setPosition(GameResources.tileWidth, ScreenSize.screenHeight - (GameResources.tileHeight * 7) - GameResources.santaHeight);
    }

    /**
     * Transition to the pause screen and stop music.
     */
    @Override
    public final void pause() {
        // Stops music and switches to the pause dialog; repaint plus serviceRepaints draws it
        // before returning.
        this.state = 3;
        ThiefDashMidlet.midiPlayer.stopAll();
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }

    /**
     * Render the current game state based on FSM mode.
     */
    @Override
    public final void paint(Graphics graphics) {
        // State 0 shows a black screen with a clock while resources load; 1 draws the world with
        // the pause button; 2 draws the world under the score dialog; 3 draws it under the pause
        // dialog.
        switch (this.state) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                GameResources.drawClock(graphics);
                return;
            case 1:
                drawWorld(graphics);
                GameResources.drawPause(graphics);
                return;
            case 2:
                drawWorld(graphics);
                GameResources.drawDialog(graphics);
                // Two dialog icons are placed at the bottom-left and bottom-right corners, inset
                // by paddingX and twice paddingY.
                GameResources.drawIcon(7, GameResources.dialogX + GameResources.paddingX, GameResources.dialogY + GameResources.dialogHeight + (-GameResources.iconHeight) - (GameResources.paddingY << 1), graphics);
                GameResources.drawIcon(11, ((GameResources.dialogX - GameResources.paddingX) + GameResources.dialogWidth) - GameResources.iconWidth, GameResources.dialogY + GameResources.dialogHeight + (-GameResources.iconHeight) - (GameResources.paddingY << 1), graphics);
                graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                // Last run's score and the best score are right-aligned on two rows, each beside a
                // goIconSprite frame.
                String scoreString = "" + lastScore;
                drawRightAlignedNumber(scoreString, GameResources.dialogY + GameResources.rowHeight + 5, graphics);
                String bestScoreString = "" + bestScore;
                drawRightAlignedNumber(bestScoreString, GameResources.dialogY + GameResources.rowHeight + GameResources.goIconHeight + 5 + GameResources.paddingTop, graphics);
                graphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
                GameResources.goIconSprite.setFrame(0);
                GameResources.goIconSprite.setPosition(GameResources.dialogX + GameResources.lineHeight, GameResources.dialogY + GameResources.rowHeight);
                GameResources.goIconSprite.paint(graphics);
                GameResources.goIconSprite.setFrame(1);
                GameResources.goIconSprite.setPosition(GameResources.dialogX + GameResources.lineHeight, GameResources.dialogY + GameResources.goIconHeight + GameResources.rowHeight + GameResources.paddingTop);
                GameResources.goIconSprite.paint(graphics);
                // Runs a collection on every paint while the score dialog is shown.
                System.gc();
                return;
            case 3:
                drawWorld(graphics);
                GameResources.drawDialog(graphics);
                GameResources.drawIcon(5, GameResources.dialogX + GameResources.paddingX, GameResources.dialogY + GameResources.dialogHeight + (-GameResources.iconHeight) - (GameResources.paddingY << 1), graphics);
                GameResources.drawIcon(7, ((GameResources.dialogX - GameResources.paddingX) + GameResources.dialogWidth) - GameResources.iconWidth, GameResources.dialogY + GameResources.dialogHeight + (-GameResources.iconHeight) - (GameResources.paddingY << 1), graphics);
                // The pause dialog also shows a third icon centered on the screen.
                GameResources.drawIcon(3, (ScreenSize.screenWidth - GameResources.iconWidth) >> 1, (ScreenSize.screenHeight - GameResources.iconHeight) >> 1, graphics);
                return;
            default:
                return;
        }
    }

    GameScreen(Canvas canvas, int i) {
        // Resets the static state a previous session may have left, then builds the starting
        // level; bestScore is not reset, and state 0 defers resource loading to the first update.
        Logger.enterBlock("> ScreenGame.ScreenGame()");
        this.canvas = canvas;
        spawnPending = true;
        crashed = false;
        finished = false;
        spawnPhase = 1;
        score = 0;
        cameraX = 0;
        icicleY = -40;
        icicleX = -20;
        finished = false;
        landed = true;
        comboLimit = 30;
        comboCount = 0;
        speedIndex = 0;
        currentSpeed = baseSpeed;
        // The view starts at the gapX offset that scrollY returns to when the ball is not rising.
        scrollY = GameResources.gapX;
        startY = ScreenSize.screenHeight - (GameResources.tileHeight * 5) - topMargin;
        bgScrollX = 0;
        scrollCounter = 0;
        difficulty = 8;
        difficultyTimer = 0;
        resetCollectibles();
        resetBottom();
        resetBonus();
        // initLevel runs after the item resets so the starting windows it places are not cleared.
        initLevel();
        this.state = 0;
        Logger.exitBlock("< ScreenGame.ScreenGame()");
    }

    /**
     * Update per-frame game logic based on FSM mode.
     */
    @Override
    public final void update(long elapsed) {
        // Each case ends in repaint plus serviceRepaints, so one update always draws one frame in
        // states 1 to 3.
        switch (this.state) {
            case 0:
                // Menu icons are released before game images are loaded, then music restarts for
                // the current level if enabled.
                GameResources.releaseMenuIcons();
                GameResources.loadGameResources();
                ThiefDashMidlet.midiPlayer.stopAll();
                ThiefDashMidlet.midiPlayer.setEnabled(true);
                if (SettingsStore.musicEnabled) {
                    ThiefDashMidlet.midiPlayer.stopAll();
                    ThiefDashMidlet.midiPlayer.play(ThiefDashMidlet.currentLevel, -1);
                }
                Ball.setPosition(GameResources.tileWidth, ScreenSize.screenHeight - (GameResources.tileHeight * 7) - GameResources.santaHeight);
                // The backdrop is built only after loadGameResources, since it paints with
                // tileSprite into backBuffer.
                drawBackground();
                this.state = 1;
            // Case 0 has no return, so after switching to play it also runs this repaint; case 2
            // itself only redraws the result dialog.
            case 2:
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                return;
            case 1:
                if (!crashed) {
                    // The backdrop scrolls only while not crashed. When bgScrollX passes
                    // backWidth, the counter restarts from the overshoot; for example backWidth
                    // 100 and counter 202 give bgScrollX 101, so the counter becomes 1.
                    scrollCounter++;
                    bgScrollX = scrollCounter >> 1;
                    if (GameResources.backWidth - bgScrollX < 0) {
                        scrollCounter = Math.abs(GameResources.backWidth - bgScrollX);
                    }
                }
                if (jumpHeld) {
                    // While the jump input is held, frameCounter resets on the same update
                    // it reaches 1, so jump power rises 2 per update from the 20 set at the press,
                    // capped at maxSpeed. For example, 20 to 50 takes 15 updates.
                    frameCounter++;
                    if (frameCounter == 1) {
                        frameCounter = 0;
                        jumpPower += 2;
                        if (jumpPower > maxSpeed) {
                            jumpPower = maxSpeed;
                        }
                    }
                    Ball.setJumpPower(jumpPower);
                }
                // Column 3 being solid with the ball's y below its top means the ball has run into
                // its face, which crashes it.
                probeRow = (RowItem) rows.elementAt(3);
                if (probeRow.getSolid() != 0) {
                    int ballLeft = Ball.getX();
                    int ballTop = Ball.getY();
                    if (ballLeft > GameResources.tileStackHeight - cameraX && ballTop > ScreenSize.screenHeight - (probeRow.getHeight() * GameResources.tileHeight)) {
                        Ball.setCanJump(false);
                        Ball.crash();
                        crashed = true;
                    }
                }
                Ball.update();
                // Up to 4 pixels into a tile the ball still stands on column 2, past that on
                // column 3; a gap there makes the ball fall.
                if (cameraX > 4 ? ((RowItem) rows.elementAt(3)).getSolid() == 0 : ((RowItem) rows.elementAt(2)).getSolid() == 0) {
                    Ball.fall();
                }
                // A column top lower on screen than the ball's y also starts a fall.
                if ((((RowItem) rows.elementAt(3)).getTopY() > Ball.getY()) || (((RowItem) rows.elementAt(2)).getTopY() > Ball.getY())) {
                    Ball.fall();
                }
                // While rising past a column whose top is above the ball, the velocity saved at
                // the jump is restored.
                if (Ball.isRising()) {
                    if ((((RowItem) rows.elementAt(3)).getTopY() < Ball.getY()) || (((RowItem) rows.elementAt(2)).getTopY() < Ball.getY())) {
                        Ball.setVelocityY(lastInput);
                    }
                }
                // The run finishes when the feature is on screen, the ball is within its first
                // five tiles horizontally, the ball's top is above the feature's top, and
                // Ball.getState() is 0.
                if (bottomActive) {
                    int ballLeft2 = Ball.getX();
                    int ballBottom = Ball.getY() - GameResources.santaHeight;
                    int bottomLeft = bottomX - cameraX;
                    int bottomTop = (bottomY + scrollY - GameResources.pillarHeight) - (GameResources.tileHeight << 1);
                    if (bottomLeft < ScreenSize.screenWidth && bottomLeft > 0 && ballLeft2 >= bottomLeft && ballLeft2 <= (bottomLeft + (GameResources.tileWidth * 5)) && ballBottom < bottomTop && Ball.getState() == 0) {
                        finished = true;
                    }
                }
                int ballAbsX = Ball.getX();
                int ballAbsY = Ball.getY();
                for (int chimneyIndex = 0; chimneyIndex < 5; chimneyIndex++) {
                    // A hit needs the ball x plus half the current speed inside the chimney's
                    // first tile and the ball's y below the chimney top.
                    if (chimneys[chimneyIndex][0] != -9999 && ((chimneys[chimneyIndex][0] == 3 || chimneys[chimneyIndex][0] == 4) && (ballAbsX + (currentSpeed >> 1)) >= chimneys[chimneyIndex][1] && (ballAbsX + (currentSpeed >> 1)) <= chimneys[chimneyIndex][1] + GameResources.tileWidth && ballAbsY > chimneys[chimneyIndex][2])) {
                        comboCount = 0;
                        // A chimney hit resets the combo and steps the speed back one table entry,
                        // or to baseSpeed below entry 0. chimneyHit limits this to once per tile,
                        // since every tile shift clears it.
                        if (chimneyHit == 0) {
                            speedIndex--;
                            if (speedIndex < 0) {
                                speedIndex = 0;
                                currentSpeed = baseSpeed;
                            } else {
                                currentSpeed = speedTable[speedIndex];
                            }
                            chimneyHit++;
                        }
                        // Any chimney hit also shortens future building segments back to 10 tiles.
                        pushAmount = 10;
                    }
                }
                // A crash ends the run only after the ball drops below the screen, while a finish
                // ends it at once; both record lastScore and raise bestScore if beaten.
                if (crashed && Ball.getY() > ScreenSize.screenHeight) {
                    lastScore = score;
                    if (lastScore > bestScore) {
                        bestScore = lastScore;
                    }
                    this.state = 2;
                }
                if (finished) {
                    lastScore = score;
                    if (lastScore > bestScore) {
                        bestScore = lastScore;
                    }
                    this.state = 2;
                }
                // The bird appears at a random height from the right edge only when the roll lands
                // on exactly 50.
                if (!birdVisible && GameUtils.randomBelow(200) == 50) {
                    birdX = ScreenSize.screenWidth;
                    birdY = GameUtils.randomBelow(60);
                    birdVisible = true;
                }
                if (birdVisible) {
                    // Frames cycle 0 to 8, and the bird moves 6 pixels left per update until it is
                    // a tile past the left edge.
                    birdFrame++;
                    if (birdFrame > 8) {
                        birdFrame = 0;
                    }
                    birdX -= 6;
                    if (birdX < -GameResources.tileWidth) {
                        birdVisible = false;
                    }
                }
                // The icicle falls speedStep pixels per update, but only while icicleX is below
                // screenWidth. It is released once it passes the bottom of the screen.
                if (icicleX < ScreenSize.screenWidth) {
                    icicleY += speedStep;
                    if (icicleY > ScreenSize.screenHeight) {
                        landed = true;
                    }
                    // On reaching floorY the fall step is undone. When icicleFrame is 0, both
                    // branches below run in this same update: the icicle ends 3 px into the floor
                    // at frame 2 with a single vibration. Later updates add and remove speedStep,
                    // so it stays put.
                    if (icicleY + GameResources.icicleHeight >= floorY) {
                        icicleY -= speedStep;
                        if (icicleFrame == 0) {
                            icicleY += jumpStep;
                            icicleFrame = 1;
                        }
                        if (icicleFrame == 1) {
                            icicleY = (floorY - GameResources.icicleHeight) + 3;
                            icicleFrame = 2;
                            MainCanvas.vibrate();
                        }
                    }
                }
                // The icicle ends the run when the ball's box, shifted left by currentSpeed,
                // overlaps it horizontally and the ball's bottom is at or below its top. For
                // example santaWidth 20 and Ball.getX() 40 give hitLeft 26 and hitRight 36, tested
                // as 22 to 32 at speed 4.
                if (icicleX <= ScreenSize.screenWidth && !landed) {
                    targetX = (icicleX - cameraX) - currentSpeed;
                    targetY = icicleY + scrollY;
                    hitLeft = (Ball.getX() - GameResources.santaWidth) + (GameResources.santaWidth >> 1) - 4;
                    hitRight = Ball.getX() - 4;
                    hitBottom = Ball.getY();
                    if (hitRight - currentSpeed > targetX && hitLeft - currentSpeed < (targetX + GameResources.icicleWidth) - 2 && hitBottom >= targetY) {
                        finished = true;
                        MainCanvas.vibrate();
                    }
                }
                for (int collectibleIndex = 0; collectibleIndex < 3; collectibleIndex++) {
                    // Only collectibles whose tile x (field 3) is 1 to 3 are tested. Field 3 drops
                    // by one per tile shift, which keeps the test to the columns near the ball.
                    if (collectibles[collectibleIndex][0] != -9999 && collectibles[collectibleIndex][3] > 0 && collectibles[collectibleIndex][3] < 4) {
                        // The ball's box spans santaWidth left of Ball.getX() and santaHeight above
                        // Ball.getY().
                        int playerLeft = Ball.getX() - GameResources.santaWidth;
                        int playerTop = Ball.getY() - GameResources.santaHeight;
                        int playerRight = Ball.getX();
                        int playerBottom = Ball.getY();
                        int collectibleLeft = collectibles[collectibleIndex][1];
                        int collectibleRight = collectibles[collectibleIndex][1] + GameResources.windowWidth1;
                        int collectibleTop = collectibles[collectibleIndex][2];
                        int collectibleBottom = collectibles[collectibleIndex][2] + GameResources.windowWidth2;
                        // A hit needs either collectible x edge strictly inside the ball's x span
                        // and either y edge strictly inside its y span. Only edges are tested.
                        if (((collectibleLeft < playerRight && collectibleLeft > playerLeft) || (collectibleRight < playerRight && collectibleRight > playerLeft)) && ((collectibleTop < playerBottom && collectibleTop > playerTop) || (collectibleBottom < playerBottom && collectibleBottom > playerTop))) {
                            // Five particles burst around the pickup with small random offsets,
                            // reusing all five slots even if some were active.
                            int startX = collectibles[collectibleIndex][1];
                            int startY = collectibles[collectibleIndex][2];
                            for (int burstIndex = 0; burstIndex < 5; burstIndex++) {
                                particles[burstIndex][0] = 1;
                                particles[burstIndex][1] = (GameUtils.randomModThree(3) * 5) + startX;
                                particles[burstIndex][2] = (GameUtils.randomModThree(3) * 3) + startY;
                            }
                            // Each pickup is worth 10, compared with 1 per tile travelled.
                            score += 10;
                            collectibles[collectibleIndex][0] = -9999;
                            collectibles[collectibleIndex][1] = -9999;
                            collectibles[collectibleIndex][2] = -9999;
                            collectibles[collectibleIndex][3] = -9999;
                            collectibles[collectibleIndex][4] = -9999;
                        }
                    }
                }
                // The view lifts 2 pixels per update while the ball moves up and settles back by 2
                // until it returns to gapX.
                if (Ball.getVelocityY() < 0) {
                    scrollY += 2;
                } else if (scrollY > GameResources.gapX) {
                    scrollY += -2;
                } else {
                    scrollY = GameResources.gapX;
                }
                // Difficulty drops one step per 300 updates, so going from 8 to the floor of 1
                // takes 2100 play updates.
                difficultyTimer++;
                if (difficultyTimer >= 300) {
                    difficultyTimer = 0;
                    difficulty -= 1;
                    if (difficulty < 1) {
                        difficulty = 1;
                    }
                }
                probeRow = (RowItem) rows.elementAt(2);
                int rowSolid = probeRow.getSolid();
                if (Ball.isFalling()) {
                    // While falling, a solid row 2 whose top is within reach snaps the ball onto
                    // it. Only tile indices 0–2 show the thief's shadow.
                    if (rowSolid != 0 && probeRow.getTopY() <= (Ball.getY() + GameResources.santaHeight) - GameResources.tileHeight) {
                        Ball.setPosition(GameResources.tileWidth, probeRow.getTopY() - GameResources.santaHeight);
                        if (probeRow.getTileIndex() > 2) {
                            Ball.setCanJump(false);
                        } else {
                            Ball.setCanJump(true);
                        }
                    }
                    // A gap under the ball with its feet past the gap's top crashes the ball.
                    if (rowSolid == 0 && probeRow.getTopY() < (Ball.getY() + GameResources.santaHeight)) {
                        Ball.crash();
                        crashed = true;
                    }
                }
                // Scrolling stops once crashed; the rest of this block is the tile shift and
                // column generator.
                if (!crashed) {
                    cameraX += currentSpeed;
                    // A shift drops any overshoot; for example tileWidth 16, cameraX 14 and speed
                    // 4 give 18, so cameraX becomes 0 and 2 pixels are lost.
                    if (cameraX >= GameResources.tileWidth) {
                        cameraX = 0;
                        // Removing the leftmost column moves every column down one index, which is
                        // why all stored x values below also drop by one tile.
                        rows.removeElementAt(0);
                        score++;
                        scoreText.setLength(0);
                        scoreText.append(Integer.toString(score));
                        scoreText.append("m");
                        // Only tiles passed while Ball.getState() is 1 count. On every
                        // comboLimit-th such tile the speed takes the current table entry and the
                        // index advances, capped at 2; for a 128x160 screen that is 4, then 5,
                        // then 6 from then on.
                        if (Ball.getState() == 1) {
                            comboCount++;
                            if (comboCount % comboLimit == 0) {
                                System.out.println("update");
                                currentSpeed = speedTable[speedIndex];
                                speedIndex++;
                                if (speedIndex > 2) {
                                    speedIndex = 2;
                                }
                                // Once the index reaches 2, building segments grow to at least 15
                                // tiles.
                                if (speedIndex >= 2) {
                                    pushAmount = 15;
                                }
                            }
                        }
                        // Collectibles move left one tile and their tile x drops by one;
                        // off-screen ones are freed by marking their type, leaving fields 3 and 4
                        // as they were.
                        for (int collectibleIndex = 0; collectibleIndex < 3; collectibleIndex++) {
                            if (collectibles[collectibleIndex][0] != -9999) {
                                collectibles[collectibleIndex][1] -= GameResources.tileWidth;
                                collectibles[collectibleIndex][3] = collectibles[collectibleIndex][3] - 1;
                                if (collectibles[collectibleIndex][1] < -GameResources.tileWidth) {
                                    collectibles[collectibleIndex][0] = -9999;
                                    collectibles[collectibleIndex][1] = -9999;
                                    collectibles[collectibleIndex][2] = -9999;
                                }
                            }
                        }
                        // Particles are freed once their x goes below 0.
                        for (int particleIndex = 0; particleIndex < 5; particleIndex++) {
                            if (particles[particleIndex][0] != -9999) {
                                particles[particleIndex][1] = particles[particleIndex][1] - GameResources.tileWidth;
                                if (particles[particleIndex][1] < 0) {
                                    particles[particleIndex][0] = -9999;
                                    particles[particleIndex][1] = -9999;
                                    particles[particleIndex][2] = -9999;
                                }
                            }
                        }
                        // The roof goes inactive after its x falls to minus its length times
                        // tileHeight.
                        if (bonusActive) {
                            bonusX -= GameResources.tileWidth;
                            if (bonusX <= (-bonusWidth) * GameResources.tileHeight) {
                                bonusActive = false;
                            }
                        }
                        if (bottomActive) {
                            bottomX -= GameResources.tileWidth;
                            // The bottom feature goes inactive six tiles past the left edge.
                            if (bottomX < GameResources.tileWidth * -6) {
                                bottomActive = false;
                            }
                        }
                        // The icicle shifts with the world and is released once a tile past the
                        // left edge.
                        icicleX -= GameResources.tileWidth;
                        dropTimer += -1;
                        if (icicleX < -GameResources.tileWidth) {
                            landed = true;
                        }
                        // Obstacles and chimneys shift left and are freed two tiles past the left
                        // edge; the chimney hit gate reopens on every shift.
                        for (int slotIndex = 0; slotIndex < 10; slotIndex++) {
                            obstacles[slotIndex][1] = obstacles[slotIndex][1] - GameResources.tileWidth;
                            if (obstacles[slotIndex][1] < -(GameResources.tileWidth << 1)) {
                                obstacles[slotIndex][0] = -9999;
                            }
                            if (slotIndex < 5) {
                                chimneys[slotIndex][1] = chimneys[slotIndex][1] - GameResources.tileWidth;
                                if (chimneys[slotIndex][1] < -(GameResources.tileWidth << 1)) {
                                    chimneys[slotIndex][0] = -9999;
                                }
                                chimneyHit = 0;
                            }
                        }
                        // Stays true for columns that continue a segment; a shift that starts a
                        // new segment clears it, which gives that first column tile base+0.
                        boolean alternateRow = true;
                        if (spawnPending) {
                            // Phases alternate, so segments go gap, building, gap, building.
                            if (spawnPhase == 0) {
                                spawnPhase = 1;
                            } else {
                                spawnPhase = 0;
                            }
                            if (spawnPhase == 0) {
                                // A gap run is 4 plus randomBelow(4) columns with height 0.
                                spawnCount = GameUtils.randomBelow(4) + 4;
                                spawnLength = 0;
                            }
                            if (spawnPhase == 1) {
                                // A building run is pushAmount plus randomBelow(5) columns, each 6
                                // plus randomBelow(3) tiles tall.
                                spawnCount = pushAmount + GameUtils.randomBelow(5);
                                spawnLength = GameUtils.randomBelow(3) + 6;
                                // Rolls 0 and 3 both give type 0, so type 0 comes up twice as
                                // often as 3 or 9.
                                int typeRoll = GameUtils.randomBelow(4);
                                if (typeRoll == 0) {
                                    spawnType = 0;
                                }
                                if (typeRoll == 1) {
                                    spawnType = 3;
                                }
                                if (typeRoll == 2) {
                                    spawnType = 9;
                                }
                                if (typeRoll == 3) {
                                    spawnType = 0;
                                }
                                nextRowCount = spawnLength;
                                // Types 0 and 9 get an icicle or features on a coin flip; type 3
                                // always gets features.
                                if (spawnType == 0) {
                                    int placement = GameUtils.randomBelow(2);
                                    if (placement == 0) {
                                        // The icicle spans from the column about to be appended,
                                        // with the segment top as its floor.
                                        spawnIcicle(rows.size() * GameResources.tileWidth, spawnCount, ScreenSize.screenHeight - (GameResources.tileHeight * spawnLength));
                                    }
                                    if (placement == 1) {
                                        spawnRowFeatures(spawnType, spawnCount, spawnLength);
                                    }
                                }
                                if (spawnType == 3) {
                                    spawnRowFeatures(spawnType, spawnCount, spawnLength);
                                }
                                if (spawnType == 9) {
                                    int placement = GameUtils.randomBelow(2);
                                    if (placement == 0) {
                                        spawnIcicle(rows.size() * GameResources.tileWidth, spawnCount, ScreenSize.screenHeight - (GameResources.tileHeight * spawnLength));
                                    }
                                    if (placement == 1) {
                                        spawnRowFeatures(spawnType, spawnCount, spawnLength);
                                    }
                                }
                                int segmentType = spawnType;
                                int segmentLength = spawnCount;
                                int segmentHeight = spawnLength;
                                int obstacleIndex = 0;
                                // Two windows per building segment, or three when type 0 is longer
                                // than 14 or types 3 and 9 are longer than 10.
                                int remaining = 2;
                                if (segmentType == 0 && segmentLength > 14) {
                                    remaining = 3;
                                }
                                if (segmentType == 3 && segmentLength > 10) {
                                    remaining = 3;
                                }
                                if (segmentType == 9 && segmentLength > 10) {
                                    remaining = 3;
                                }
                                if (segmentType == 0) {
                                    // Each pass fills at most one free slot, largest remaining
                                    // count first: with three, the middle window comes first, then
                                    // the one two tiles from the start, then the one near the end.
                                    // Occupied slots are skipped, and windows left over when slots
                                    // run out are not placed.
                                    while (remaining != 0 && obstacleIndex < 10) {
                                        if (obstacles[obstacleIndex][0] == -9999) {
                                            if (remaining == 1) {
                                                obstacles[obstacleIndex][0] = 10 + GameUtils.randomBelow(3);
                                                obstacles[obstacleIndex][1] = (((rows.size() + segmentLength) - 2) * GameResources.tileWidth) - GameResources.windowWidth1;
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 2) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 2) {
                                                obstacles[obstacleIndex][0] = 10 + GameUtils.randomBelow(3);
                                                obstacles[obstacleIndex][1] = (rows.size() + 2) * GameResources.tileWidth;
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 2) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 3) {
                                                obstacles[obstacleIndex][0] = 10 + GameUtils.randomBelow(3);
                                                // Centers the window over the segment; for example
                                                // rows.size() 10, tileWidth 16, segmentLength 12 and
                                                // windowWidth1 24 give 160 + ((192 - 24) >> 1) =
                                                // 244.
                                                obstacles[obstacleIndex][1] = (rows.size() * GameResources.tileWidth) + (((GameResources.tileWidth * segmentLength) - GameResources.windowWidth1) >> 1);
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 2) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                        } else {
                                            obstacleIndex++;
                                        }
                                    }
                                }
                                if (segmentType == 3) {
                                    while (remaining != 0 && obstacleIndex < 10) {
                                        if (obstacles[obstacleIndex][0] == -9999) {
                                            if (remaining == 1) {
                                                obstacles[obstacleIndex][0] = 20 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = (((rows.size() + segmentLength) - 1) * GameResources.tileWidth) - GameResources.windowWidth1 - 5;
                                                // Type-3 windows sit four tiles below the segment
                                                // top, then 30 more pixels plus extraHeight.
                                                obstacles[obstacleIndex][2] = (ScreenSize.screenHeight - ((segmentHeight - 4) * GameResources.tileHeight)) + 30 + extraHeight;
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 2) {
                                                obstacles[obstacleIndex][0] = 20 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = (rows.size() + 1) * GameResources.tileWidth + 5;
                                                obstacles[obstacleIndex][2] = (ScreenSize.screenHeight - ((segmentHeight - 4) * GameResources.tileHeight)) + 30 + extraHeight;
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 3) {
                                                obstacles[obstacleIndex][0] = 20 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = ((rows.size() * GameResources.tileWidth) - 5) + ((GameResources.tileWidth * segmentLength) - GameResources.windowWidth2 >> 1);
                                                obstacles[obstacleIndex][2] = (ScreenSize.screenHeight - ((segmentHeight - 4) * GameResources.tileHeight)) + 30 + extraHeight;
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                        } else {
                                            obstacleIndex++;
                                        }
                                    }
                                }
                                if (segmentType == 9) {
                                    while (remaining != 0 && obstacleIndex < 10) {
                                        if (obstacles[obstacleIndex][0] == -9999) {
                                            if (remaining == 1) {
                                                obstacles[obstacleIndex][0] = 30 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = (((rows.size() + segmentLength) - 1) * GameResources.tileWidth) - GameResources.windowWidth3;
                                                // Type-9 windows sit three tiles below the segment
                                                // top.
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 3) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 2) {
                                                obstacles[obstacleIndex][0] = 30 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = (rows.size() + 1) * GameResources.tileWidth;
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 3) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                            if (remaining == 3) {
                                                obstacles[obstacleIndex][0] = 30 + GameUtils.randomBelow(2);
                                                obstacles[obstacleIndex][1] = (rows.size() * GameResources.tileWidth) + (((GameResources.tileWidth * segmentLength) - GameResources.windowWidth3) >> 1);
                                                obstacles[obstacleIndex][2] = ScreenSize.screenHeight - ((segmentHeight - 3) * GameResources.tileHeight);
                                                remaining--;
                                                obstacleIndex++;
                                            }
                                        } else {
                                            obstacleIndex++;
                                        }
                                    }
                                }
                            }
                            // After every new segment, building or gap, a type of 0 is re-rolled
                            // to 0 or 6; this happens after features are placed, so it only
                            // changes the tile base of the columns.
                            if (spawnType == 0) {
                                spawnType = GameUtils.randomBelow(2) == 0 ? 0 : 6;
                            }
                            spawnPending = false;
                            alternateRow = false;
                        }
                        // Only on the first column of a gap run: maybe one collectible, then one
                        // lamp obstacle.
                        if (spawnPhase == 0 && !alternateRow) {
                            if (GameUtils.randomBelow(2) == 0) {
                                // Collectible row counts up from the last building height; for
                                // example rowCount 12 and nextRowCount 7 give row 2, then
                                // randomBelow(4) rows higher.
                                int itemRow = (GameResources.rowCount - nextRowCount) - 3;
                                // The collectible's x falls somewhere within the gap run's
                                // columns.
                                int itemX = (rows.size() * GameResources.tileWidth) + (GameUtils.randomBelow(spawnCount) * GameResources.tileWidth);
                                int itemY = (itemRow - GameUtils.randomBelow(4)) * GameResources.tileHeight;
                                addCollectible(itemX, itemY, GameUtils.randomBelow(5), itemX / GameResources.tileWidth, itemY / GameResources.tileHeight);
                            }
                            int gapLength = spawnCount;
                            for (int obstacleIndex = 0; obstacleIndex < 10; obstacleIndex++) {
                                if (obstacles[obstacleIndex][0] == -9999) {
                                    // Kinds 0 to 2 are centered over the gap using the matching
                                    // lamp width; no x is assigned for other kinds. All take y
                                    // from maxWidth, and only the first free slot is used.
                                    obstacles[obstacleIndex][0] = GameUtils.randomBelow(4);
                                    if (obstacles[obstacleIndex][0] == 0) {
                                        obstacles[obstacleIndex][1] = rows.size() * GameResources.tileWidth + (((gapLength * GameResources.tileWidth) - GameResources.lampWidth1) >> 1);
                                    }
                                    if (obstacles[obstacleIndex][0] == 1) {
                                        obstacles[obstacleIndex][1] = rows.size() * GameResources.tileWidth + (((gapLength * GameResources.tileWidth) - GameResources.lampWidth2) >> 1);
                                    }
                                    if (obstacles[obstacleIndex][0] == 2) {
                                        obstacles[obstacleIndex][1] = (((gapLength * GameResources.tileWidth) - GameResources.lampWidth1) >> 1) + (rows.size() * GameResources.tileWidth);
                                    }
                                    obstacles[obstacleIndex][2] = GameResources.maxWidth;
                                    break;
                                }
                            }
                        }
                        // A roof created during this shift commits its length here, so the raised
                        // stretch lasts bonusWidth columns.
                        if (bonusPending) {
                            bonusLevel = bonusWidth;
                            bonusOffset = 0;
                            bonusPending = false;
                        }
                        currentRow = new RowItem();
                        if (!alternateRow) {
                            // Column top is the segment height above the bottom, raised by
                            // bonusOffset tiles; for example screen 320, height 7 and tileHeight
                            // 16 give 208, or 160 under a roof.
                            currentRow.init(spawnLength, spawnPhase, (ScreenSize.screenHeight - (spawnLength * GameResources.tileHeight)) - (bonusOffset * GameResources.tileHeight), spawnType + 0);
                        }
                        // The segment's last column, where one column remains, gets tile base+2.
                        if (spawnCount == 1) {
                            currentRow.init(spawnLength, spawnPhase, (ScreenSize.screenHeight - (spawnLength * GameResources.tileHeight)) - (bonusOffset * GameResources.tileHeight), spawnType + 2);
                        }
                        if (spawnCount != 1 && alternateRow) {
                            currentRow.init(spawnLength, spawnPhase, (ScreenSize.screenHeight - (spawnLength * GameResources.tileHeight)) - (bonusOffset * GameResources.tileHeight), spawnType + 1);
                        }
                        rows.addElement(currentRow);
                        // After each append, bonusCounter counts down to 0, then bonusLevel counts
                        // down and bonusOffset is set to 3 until bonusLevel runs out. The new
                        // offset applies from the next appended column. With no roof pending,
                        // bonusCounter stays at 0 and bonusLevel keeps falling, so bonusOffset
                        // stays 0.
                        spawnCount += -1;
                        bonusCounter += -1;
                        if (bonusCounter <= 0) {
                            bonusLevel += -1;
                        }
                        if (bonusCounter <= 0) {
                            bonusOffset = 3;
                            bonusCounter = 0;
                        }
                        if (bonusLevel <= 0) {
                            bonusOffset = 0;
                        }
                        // When the segment is exhausted, the next shift starts a new one in the
                        // other phase.
                        if (spawnCount == 0) {
                            spawnPending = true;
                        }
                    }
                }
                gcCounter++;
                // Runs a collection once every 21 play updates.
                if (gcCounter > 20) {
                    System.gc();
                    gcCounter = 0;
                }
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                return;
            case 3:
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                return;
            default:
                return;
        }
    }

    /**
     * Release the fire button when pointer is released.
     */
    @Override
    public final void pointerReleased(int x) {
        // Release clears the held jump only during play.
        if (this.state == 1) {
            this.jumpHeld = false;
            KeyMapper.fireDown = false;
        }
    }

    /**
     * Handle pointer presses for pause overlay and touch controls.
     */
    @Override
    public final void pointerPressed(int x, int y) {
        if (this.state == 2 || this.state == 3) {
            // In either dialog, a touch on a soft-key area raises that key's flag just for one
            // onKeyPressed call, reusing the key logic.
            if (GameResources.isOverDialogLeft(x, y)) {
                KeyMapper.leftSoftDown = true;
                onKeyPressed();
                KeyMapper.leftSoftDown = false;
            }
            if (GameResources.isOverDialogRight(x, y)) {
                KeyMapper.rightSoftDown = true;
                onKeyPressed();
                KeyMapper.rightSoftDown = false;
            }
        }
        if (this.state == 1) {
            // A touch in the bottom-right corner, twice the pause icon's size, pauses; any other
            // touch jumps only when Ball.getState() is 1.
            if (y > ScreenSize.screenHeight - (GameResources.pauseHeight << 1) && x > ScreenSize.screenWidth - (GameResources.pauseWidth << 1)) {
                pause();
            } else if (Ball.getState() == 1) {
                KeyMapper.fireDown = true;
                this.jumpHeld = true;
                onKeyPressed();
            }
        }
    }

    /**
     * Reset fire state when a key is released.
     */
    @Override
    public final void onKeyReleased() {
        // Releasing a key stops jump power from growing; fireDown itself is left to the key
        // mapping.
        switch (this.state) {
            case 1:
                this.jumpHeld = false;
                return;
            default:
                return;
        }
    }

    /**
     * Handle key input for gameplay and dialogs.
     */
    @Override
    public final void onKeyPressed() {
        switch (this.state) {
            case 1:
                // A press while Ball.getState() is 1 restarts jump power at 20 and marks it held
                // so update can grow it.
                if (Ball.getState() == 1) {
                    this.jumpHeld = true;
                    jumpPower = 20;
                    Ball.setJumpPower(20);
                }
                if (KeyMapper.fireDown) {
                    // The velocity before the jump is saved so update can restore it while rising
                    // past a column top.
                    lastInput = Ball.getVelocityY();
                    Ball.jump();
                }
                if (KeyMapper.rightSoftDown) {
                    pause();
                    return;
                }
                return;
            case 2:
                // Restart repeats the constructor's resets, plus clearing particles and
                // pushAmount. initLevel runs before drawBackground and resetCollectibles, and
                // bestScore is kept.
                if (KeyMapper.fireDown || KeyMapper.rightSoftDown) {
                    for (int obstacleIndex = 0; obstacleIndex < 10; obstacleIndex++) {
                        obstacles[obstacleIndex][0] = -9999;
                        if (obstacleIndex < 5) {
                            chimneys[obstacleIndex][0] = -9999;
                        }
                    }
                    initLevel();
                    drawBackground();
                    resetCollectibles();
                    for (int particleIndex = 0; particleIndex < 5; particleIndex++) {
                        particles[particleIndex][0] = -9999;
                        particles[particleIndex][1] = -9999;
                        particles[particleIndex][2] = -9999;
                    }
                    resetBonus();
                    resetBottom();
                    difficulty = 8;
                    difficultyTimer = 0;
                    icicleX = -20;
                    icicleY = -40;
                    finished = false;
                    landed = true;
                    spawnPending = true;
                    crashed = false;
                    spawnPhase = 1;
                    score = 0;
                    cameraX = 0;
                    pushAmount = 10;
                    comboLimit = 30;
                    comboCount = 0;
                    speedIndex = 0;
                    currentSpeed = baseSpeed;
                    startY = (ScreenSize.screenHeight - (GameResources.tileHeight * 5)) - topMargin;
                    bgScrollX = 0;
                    scrollCounter = 0;
                    this.state = 1;
                }
                // Leaving from the result dialog frees game images, returns to a new menu, and
                // offers bestScore to the high-score screen if it qualifies, otherwise clears it.
                if (KeyMapper.leftSoftDown) {
                    GameResources.releaseGameResources();
                    System.gc();
                    GameResources.splashImage = GameUtils.loadImage("/s.png");
                    MainCanvas.screen = MainCanvas.menuScreen = new GameMenu(this.canvas);
                    MainCanvas.gameScreen = null;
                    ThiefDashMidlet.midiPlayer.stopAll();
                    ThiefDashMidlet.instance.showHighScoreCanvas();
                    if (ThiefDashMidlet.highScoreCanvas.canAddScore(bestScore)) {
                        ThiefDashMidlet.highScoreCanvas.submitNewScore(bestScore);
                    } else {
                        ThiefDashMidlet.clearHighScoreCanvas();
                    }
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    return;
                }
                return;
            case 3:
                // Resume restarts level music when enabled and returns to play.
                if (KeyMapper.leftSoftDown) {
                    if (SettingsStore.musicEnabled) {
                        ThiefDashMidlet.midiPlayer.play(ThiefDashMidlet.currentLevel, -1);
                    }
                    this.state = 1;
                }
                // Quit from pause frees game images and returns to a new menu without a high-score
                // check.
                if (KeyMapper.rightSoftDown) {
                    GameResources.releaseGameResources();
                    GameResources.splashImage = GameUtils.loadImage("/s.png");
                    MainCanvas.screen = MainCanvas.menuScreen = new GameMenu(this.canvas);
                    MainCanvas.gameScreen = null;
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
