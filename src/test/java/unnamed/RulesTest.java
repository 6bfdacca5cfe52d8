/*
 * Checks game rules on the game's own classes inside one idle emulator, with no game loop running.
 * It covers GameScreen's spawner, scoring, pickups and chimney hits, the score table's order and
 * entry limit, the settings defaults, font measuring and wrapping, and KeyMapper's key bits. Tests
 * read and write private static fields through Emulator's get and set, and they call update or the
 * input methods by hand. Those statics persist across tests, so each test sets the fields it
 * relies on first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the game's own classes inside a booted, idle emulator. */
public class RulesTest {

    @BeforeClass
    public static void bootIdle() {
        boot(240, 320);
        // No screen: the game loop idles, and the tests call the classes themselves. The menu's
        // art is loaded as the menu does before any of them shows.
        MainCanvas.screen = null;
        GameResources.loadMenuResources();
    }

    @After
    public void noErrors() {
        assertNoErrors();
    }

    /**
     * The unboxing cast fails if the named static holds something other than an Integer.
     */
    private static int intField(String name) {
        return (Integer) get(GameScreen.class, name);
    }

    @Test
    public void spawnerAlternatesGapsAndBuildingsAndScoringCountsMetresAndPickups() {
        GameScreen game = new GameScreen(ThiefDashMidlet.mainCanvas, 0);
        set(GameScreen.class, "pushAmount", 10);
        game.update(30);
        assertEquals(1, get(game, "state"));
        // rows is a static Vector, so a new last element marks a row spawned in that update.
        Vector<?> rows = (Vector<?>) get(GameScreen.class, "rows");
        List<RowItem> spawned = new ArrayList<RowItem>();
        int tile = GameResources.tileWidth;
        for (int i = 0; i < 2000; i++) {
            // Keep the thief out of reach so that nothing ends the run.
            Ball.setPosition(tile, -1000);
            Object last = rows.lastElement();
            // Comparing by identity records at most one spawned row per update. Afterwards, state,
            // finished and crashed are put back so that nothing ends the run.
            game.update(30);
            set(game, "state", 1);
            set(GameScreen.class, "finished", false);
            set(GameScreen.class, "crashed", false);
            if (rows.lastElement() != last) {
                spawned.add((RowItem) rows.lastElement());
            }
        }
        // Old rows leave as new ones arrive, so the count stays at columnCount.
        assertEquals(GameResources.columnCount, rows.size());
        // The score rises by one for each spawned row.
        assertEquals("a metre a tile", spawned.size(), intField("score"));
        assertTrue(get(GameScreen.class, "scoreText").toString().endsWith("m"));

        int start = 0;
        int segments = 0;
        while (start < spawned.size()) {
            RowItem first = spawned.get(start);
            int end = start;
            // A run continues while solid stays the same. A building run also stops at a row that
            // repeats its first tile index, which is where the next building starts.
            while (end + 1 < spawned.size() && spawned.get(end + 1).getSolid() == first.getSolid()
                    && (first.getSolid() == 0 || spawned.get(end + 1).getTileIndex() != first.getTileIndex())) {
                end++;
            }
            int length = end - start + 1;
            // The last run is skipped because it may still be growing when the loop stops.
            if (end + 1 < spawned.size()) {
                if (first.getSolid() == 0) {
                    assertTrue("gap of " + length, length >= 4 && length <= 7);
                    assertEquals(0, first.getHeight());
                    assertEquals(ScreenSize.screenHeight, first.getTopY());
                } else {
                    // A building's tile indices start at a multiple of 3 and end two above it, so
                    // a start of 6 ends at 8.
                    assertTrue("building of " + length, length >= 10 && length <= 14);
                    assertTrue(first.getHeight() >= 6 && first.getHeight() <= 8);
                    assertEquals(0, first.getTileIndex() % 3);
                    assertEquals(first.getTileIndex() + 2, spawned.get(end).getTileIndex());
                    for (int i = start; i <= end; i++) {
                        assertEquals(first.getHeight(), spawned.get(i).getHeight());
                    }
                }
                segments++;
            }
            start = end + 1;
        }
        assertTrue(segments > 10);

        // A gift on the thief scores 10 (and a metre may pass in the same update).
        Ball.setPosition(tile, 100);
        int[][] collectibles = (int[][]) get(GameScreen.class, "collectibles");
        // The gift is placed santaWidth - 2 to the left of the thief and santaHeight - 2 above it,
        // so its right and lower edges reach 2 pixels into the thief.
        collectibles[0] = new int[] {1, Ball.getX() - GameResources.santaWidth + 2, Ball.getY() - GameResources.santaHeight + 2, 2, 0};
        int score = intField("score");
        game.update(30);
        // The gain is 10 for the gift, or 11 if a metre also passes.
        assertTrue(intField("score") - score >= 10 && intField("score") - score <= 11);
        assertEquals(-9999, collectibles[0][0]);
        // So does one whose lower edge is inside the thief and whose upper edge is above it.
        Ball.setPosition(tile, 100);
        collectibles[0] = new int[] {1, Ball.getX() - GameResources.santaWidth + 2, Ball.getY() - GameResources.santaHeight - GameResources.windowWidth2 + 2, 2, 0};
        score = intField("score");
        game.update(30);
        assertTrue(intField("score") - score >= 10 && intField("score") - score <= 11);
        assertEquals(-9999, collectibles[0][0]);

        // A chimney in the thief's path steps the speed back.
        Ball.setPosition(tile, 100);
        set(GameScreen.class, "speedIndex", 2);
        set(GameScreen.class, "currentSpeed", 8);
        // The chimney sits at the thief's x, 10 above its y. chimneyHit and cameraX are zeroed so
        // that values left by the loop above don't carry into this update.
        int[][] chimneys = (int[][]) get(GameScreen.class, "chimneys");
        chimneys[0] = new int[] {3, Ball.getX(), Ball.getY() - 10};
        set(GameScreen.class, "chimneyHit", 0);
        set(GameScreen.class, "cameraX", 0);
        game.update(30);
        // One hit lowers speedIndex from 2 to 1 and takes currentSpeed from speedTable[1].
        assertEquals(1, intField("speedIndex"));
        assertEquals(((int[]) get(GameScreen.class, "speedTable"))[1], intField("currentSpeed"));
    }

    @Test
    public void scoreTableKeepsScoresInOrderWithRanksAndOnlyQualifyingScoresEnter() {
        ThiefDashMidlet.instance.showHighScoreCanvas();
        HighScoreCanvas table = ThiefDashMidlet.highScoreCanvas;
        assertFalse("nothing for no score", table.canAddScore(0));
        int[] scores = {30, 80, 50, 10, 90, 20, 70, 40, 60};
        // Scores arrive in mixed order, and selectedRow must point at the row where each one
        // landed after sorting.
        for (int score : scores) {
            assertTrue(table.canAddScore(score));
            table.submitNewScore(score);
            assertEquals(score, ((int[][]) get(table, "entryScores"))[0][table.selectedRow]);
        }
        assertArrayEquals(new int[] {90, 80, 70, 60, 50, 40, 30, 20, 10}, ((int[][]) get(table, "entryScores"))[0]);
        // Only the first five rows get ranks 1 to 5; the rest hold -1.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, -1, -1, -1, -1}, ((int[][]) get(table, "entryRanks"))[0]);
        // Nine scores fill the table, so a score below the lowest (10) is refused.
        assertFalse("below a full table", table.canAddScore(5));
        assertTrue(table.canAddScore(15));
        table.submitNewScore(15);
        // 15 sorts last, into row 8, and pushes 10 out.
        assertEquals(8, table.selectedRow);
        assertEquals(15, ((int[][]) get(table, "entryScores"))[0][8]);
    }

    @Test
    public void settingsFallBackToDefaultsWhenTheRecordIsMissingOrShort() throws Exception {
        // With no store, loadSettings turns both flags on and writes the default five-byte record.
        RecordStore.deleteRecordStore("settings");
        SettingsStore.musicEnabled = false;
        SettingsStore.vibrationEnabled = false;
        SettingsStore.loadSettings();
        assertTrue(SettingsStore.musicEnabled);
        assertTrue(SettingsStore.vibrationEnabled);
        assertArrayEquals(new byte[] {1, 100, 1, 100, 1}, record("settings"));

        RecordStore store = RecordStore.openRecordStore("settings", false);
        store.setRecord(1, new byte[] {0, 50}, 0, 2);
        store.closeRecordStore();
        SettingsStore.musicEnabled = false;
        // A two-byte record leaves the flags at their defaults and is not rewritten.
        SettingsStore.loadSettings();
        assertTrue(SettingsStore.musicEnabled);
        assertArrayEquals("an unreadable record is kept", new byte[] {0, 50}, record("settings"));
    }

    @Test
    public void bitmapFontMeasuresGlyphsAndWrappingKeepsLinesInsideTheWidth() {
        FontRenderer font = TextRenderer.imageFont;
        // The widths fit each glyph adding its width plus one, minus one overall: "AW" gives
        // 7+1+11+1-1 = 19 and "" gives -1. An unknown character adds not even the one.
        assertEquals(-1, font.measureText(""));
        assertEquals(7 + 1 + 11, font.measureText("AW"));
        assertEquals("a backslash skips itself and the next character", 7 + 1 + 7, font.measureText("A\\WC"));
        assertEquals("unknown characters add nothing", 7, font.measureText("A\u4e00"));

        RichTextLayout layout = new RichTextLayout();
        String text = "Run over the rooftops as far as you can, and jump\nover every gap between them.";
        Vector<?> lines = layout.wrapText(text, 80);
        // wrapText returns the text lines followed by two more elements, so count is the number of
        // text lines.
        int count = lines.size() - 2;
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String line = lines.elementAt(i).toString().trim();
            assertTrue("'" + line + "' is too wide", font.measureText(line) <= 80);
            words.append(line).append(' ');
            // The result is unused; the call only has to succeed for every line index.
            RichTextLayout.parseFieldInt(lines.elementAt(count).toString(), i);
        }
        // Rejoining the lines gives back every word in order, with the newline as a space, so
        // wrapping drops or splits nothing.
        assertEquals(text.replace('\n', ' '), words.toString().trim().replaceAll(" +", " "));
        // A line holding just "jump" shows that the newline ended it rather than letting "over"
        // join.
        assertTrue("the newline ends a line", lines.contains("jump"));

        Vector<?> newlineLast = new RichTextLayout().wrapText("over the gap\n", 200);
        assertEquals("a final newline adds no second copy", 3, newlineLast.size());
        assertEquals("over the gap", newlineLast.elementAt(0));
        Vector<?> longWord = new RichTextLayout().wrapText("WWWWWWWWWW\nrun", 40);
        // A word wider than 40 still leaves "run" as the last text line, the one before the two
        // extra elements.
        assertEquals("run", longWord.elementAt(longWord.size() - 3));
    }

    @Test
    public void keyMapperTracksHeldKeysAndDirectionBits() {
        // A device with its soft keys at other codes, whose name lookup throws for codes it lacks.
        new KeyMapper(new Canvas() {
            protected void paint(Graphics g) {
            }

            public String getKeyName(int keyCode) {
                // Throwing for high codes checks that the constructor survives a failing name
                // lookup while it finds the soft keys.
                if (keyCode > 100) {
                    throw new IllegalArgumentException();
                }
                return keyCode == -21 ? "SOFT1" : keyCode == -22 ? "SOFT2" : "KEY";
            }
        });
        assertEquals(-21, KeyMapper.leftSoftCode);
        assertEquals(-22, KeyMapper.rightSoftCode);

        KeyMapper keys = new KeyMapper(ThiefDashMidlet.mainCanvas);
        keys.keyPressed('9');
        assertEquals(64 | 32, get(KeyMapper.class, "keyBits"));
        keys.keyPressed('4');
        // '4' sets bit 4 and clears the right bit 32, keeping 64.
        assertEquals("left cancels right", 64 | 4, get(KeyMapper.class, "keyBits"));
        assertTrue(KeyMapper.leftDown);
        // Releasing '9' clears its bit 64 and the leftDown flag, while bit 4 stays set.
        keys.keyReleased('9');
        assertEquals(4, get(KeyMapper.class, "keyBits"));
        assertFalse("a release clears every flag", KeyMapper.leftDown);

        keys.keyPressed(FIRE);
        assertTrue(KeyMapper.fireDown);
        // FIRE adds 256, and its release removes only that bit.
        assertEquals(4 | 256, get(KeyMapper.class, "keyBits"));
        keys.keyReleased(FIRE);
        assertEquals(4, get(KeyMapper.class, "keyBits"));

        keys.keyPressed(LEFT_SOFT);
        assertTrue(KeyMapper.leftSoftDown);
        assertFalse(KeyMapper.fireDown);
        assertEquals(4 | 512, get(KeyMapper.class, "keyBits"));
    }
}
