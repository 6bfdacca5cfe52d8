/*
 * Each test boots a fresh MIDlet through Emulator, drives it with keys and taps, and checks
 * private state read by reflection, the saved record stores and the screen on display. The helpers
 * build on each other: menuAt slides the carousel from the menu, startGame picks frame 0 and waits
 * for a running game, and row reads the game's static column list. After every test, noErrors
 * fails it if the emulator printed an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of the MIDlet, driven through MicroEmulator at 240x320. */
public class GameJobsTest {

    @After
    public void noErrors() {
        assertNoErrors();
    }

    private static int state(Object screen) {
        return (Integer) get(screen, "state");
    }

    /** Slides the carousel one step with the given key and waits for the slide to end. */
    private static void slide(GameMenu menu, int key, int expectedFrame) {
        // The carousel animates, so the frame is checked only once slideSpeed is back to 0.
        key(key);
        waitFor("frame " + expectedFrame, () -> (Integer) get(menu, "slideSpeed") == 0);
        assertEquals(expectedFrame, get(menu, "currentFrame"));
    }

    private static GameMenu menuAt(int frame) {
        GameMenu menu = bootToMenu(240, 320);
        // Each LEFT moves one frame forward, so frame n takes n slides from frame 0.
        for (int i = 1; i <= frame; i++) {
            slide(menu, LEFT, i);
        }
        return menu;
    }

    private static GameScreen startGame() {
        menuAt(0);
        key(FIRE);
        // State 1 of the game screen is a running game; the other tests use 2 for game over and 3
        // for paused.
        waitFor("the game", () -> MainCanvas.screen instanceof GameScreen && state(MainCanvas.screen) == 1);
        return (GameScreen) MainCanvas.screen;
    }

    private static RowItem row(int index) {
        return (RowItem) ((Vector) get(GameScreen.class, "rows")).elementAt(index);
    }

    @Test
    public void startAsksForSoundAndSavesTheChoice() throws Exception {
        boot(240, 320);
        // RIGHT_SOFT answers no to the sound question. That moves the intro to its first splash
        // stage, turns music off and saves 0 as the first byte of the settings record.
        key(RIGHT_SOFT);
        waitFor("the first splash", () -> (Integer) get(MainCanvas.screen, "stage") == 1);
        assertFalse(SettingsStore.musicEnabled);
        assertEquals(0, record("settings")[0]);
    }

    @Test
    public void splashesLeadToTheMenuWithItsMusic() {
        GameMenu menu = bootToMenu(240, 320);
        assertEquals(0, get(menu, "currentFrame"));
        // Track 0 in the first active slot is the menu music.
        assertEquals(0, ((int[]) get(ThiefDashMidlet.midiPlayer, "activeTrackIds"))[0]);
        // Loading the MIDlet's music again replaces the players, and the menu track plays again.
        ThiefDashMidlet.midiPlayer.load((String[]) get(ThiefDashMidlet.class, "musicPaths"),
                (byte[]) get(ThiefDashMidlet.class, "musicSpecs"), (byte[]) get(ThiefDashMidlet.class, "musicModes"));
        // play(0, 0) must report success on the freshly loaded players, with track 0 active again.
        assertTrue(ThiefDashMidlet.midiPlayer.play(0, 0));
        assertEquals(0, ((int[]) get(ThiefDashMidlet.midiPlayer, "activeTrackIds"))[0]);
    }

    @Test
    public void carouselSlidesThroughFiveItemsBothWays() {
        // Frame 4 takes four LEFT slides; one more LEFT wraps to 0 and RIGHT wraps back to 4, so
        // the five items form a ring.
        GameMenu menu = menuAt(4);
        slide(menu, LEFT, 0);
        slide(menu, RIGHT, 4);
        slide(menu, RIGHT, 3);
    }

    @Test
    public void settingsSaveOrDropTheirChanges() throws Exception {
        GameMenu menu = menuAt(1);
        set(GameMenu.class, "cursor", 0);
        key(FIRE);
        // State 4 is the settings list.
        assertEquals(4, state(menu));
        // FIRE toggles the sound row, DOWN moves to vibration and FIRE toggles it, then RIGHT_SOFT
        // saves and returns to the carousel.
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(RIGHT_SOFT);
        assertEquals(1, state(menu));
        byte[] saved = record("settings");
        // Sound was turned on at boot, so its toggle stores 0 at byte 0; vibration ends at 0 in
        // byte 4.
        assertEquals("sound", 0, saved[0]);
        assertEquals("vibration", 0, saved[4]);

        // On reopening, the cursor is still on vibration, so FIRE turns it on; LEFT_SOFT then
        // leaves without saving and the stored off value comes back.
        key(FIRE);
        key(FIRE);
        assertTrue(SettingsStore.vibrationEnabled);
        key(LEFT_SOFT);
        assertEquals(1, state(menu));
        assertFalse(SettingsStore.vibrationEnabled);
    }

    @Test
    public void instructionsScrollAndClose() {
        GameMenu menu = menuAt(2);
        key(FIRE);
        // State 5 is the instructions page; hasMoreLines says the text is longer than the screen.
        assertEquals(5, state(menu));
        assertTrue(GameResources.hasMoreLines);
        key(DOWN);
        key(DOWN);
        // Each DOWN scrolls one line down and UP scrolls one back.
        assertEquals(2, GameResources.scrollOffset);
        key(UP);
        tap(120, 60);
        key(UP);
        assertEquals(0, GameResources.scrollOffset);
        // A tap in the lower part of the screen scrolls down one line, as DOWN does.
        tap(120, 250);
        assertEquals(1, GameResources.scrollOffset);
        key(LEFT_SOFT);
        assertEquals(1, state(menu));
    }

    @Test
    public void heldJumpCarriesTheThiefOverTheFirstGapOntoTheNextRoof() {
        GameScreen game = startGame();
        // Waits until column 4 is a gap while column 3 is still roof, the moment to take off for
        // the first gap.
        waitFor("the first gap", () -> row(4).getSolid() == 0 && row(3).getSolid() != 0);
        int scoreAtTakeoff = (Integer) get(GameScreen.class, "score");
        // Holding FIRE for 600 ms keeps raising the jump power, for a longer jump than a tap.
        press(FIRE);
        sleep(600);
        release(FIRE);
        // Stops waiting on either outcome, so a missed landing fails the assertion below instead
        // of timing out.
        waitFor("the landing", () -> Ball.getState() == 1 || state(game) != 1);
        assertEquals("still running", 1, state(game));
        assertEquals(1, row(2).getSolid());
        // At least 4 points are scored during the jump, and the score text ends in an m suffix.
        assertTrue((Integer) get(GameScreen.class, "score") >= scoreAtTakeoff + 4);
        assertTrue(get(GameScreen.class, "scoreText").toString().endsWith("m"));
    }

    @Test
    public void pauseByKeyAndResume() {
        GameScreen game = startGame();
        key(RIGHT_SOFT);
        // RIGHT_SOFT pauses (state 3); over the next 300 ms neither the camera nor the score
        // moves.
        assertEquals(3, state(game));
        int cameraX = (Integer) get(GameScreen.class, "cameraX");
        int score = (Integer) get(GameScreen.class, "score");
        sleep(300);
        assertEquals(cameraX, get(GameScreen.class, "cameraX"));
        assertEquals(score, get(GameScreen.class, "score"));
        key(LEFT_SOFT);
        assertEquals(1, state(game));
        // The first RIGHT_SOFT pauses again and the second leaves the paused game for the menu.
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        waitFor("the menu", () -> MainCanvas.screen instanceof GameMenu && state(MainCanvas.screen) == 1);
    }

    @Test
    public void gameOverRestartsWithFire() {
        GameScreen game = startGame();
        // Without input, the thief runs into the first gap and the game ends (state 2) with a
        // positive lastScore.
        waitFor("a fall into the first gap", () -> state(game) == 2);
        assertTrue((Integer) get(GameScreen.class, "lastScore") > 0);
        key(FIRE);
        assertEquals(1, state(game));
        // After the restart the new score is still below the last one, which shows it was reset.
        assertTrue("the score starts again",
                (Integer) get(GameScreen.class, "score") < (Integer) get(GameScreen.class, "lastScore"));
        waitFor("the second fall", () -> state(game) == 2);
    }

    @Test
    public void scoreTableShowsTheStoredRowsAndReturnsToTheMenu() throws Exception {
        boot(240, 320);
        // Builds an HS0 record of 9 rows, each an int -1, the rank, a name, an empty string, a
        // score and two flags, followed by a trailing name; only the first row holds ANNA with
        // 120.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int row = 0; row < 9; row++) {
            out.writeInt(-1);
            out.writeInt(row + 1);
            out.writeUTF(row == 0 ? "ANNA" : " ");
            out.writeUTF("");
            out.writeInt(row == 0 ? 120 : 0);
            out.writeBoolean(row == 0);
            out.writeBoolean(true);
        }
        out.writeUTF("ANNA");
        RecordStore store = RecordStore.openRecordStore("HS0", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        // LEFT_SOFT answers yes to sound and three FIRE keys skip the splashes, as bootToMenu
        // does.
        key(LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            key(FIRE);
        }
        waitFor("the menu", () -> MainCanvas.screen instanceof GameMenu && state(MainCanvas.screen) == 1);
        for (int i = 1; i <= 3; i++) {
            slide((GameMenu) MainCanvas.screen, LEFT, i);
        }
        // Frame 3 is the score table; FIRE puts the table on the display in place of the main
        // canvas.
        key(FIRE);
        HighScoreCanvas table = (HighScoreCanvas) display().getCurrent();
        // Mode 2 shows the stored table, with the name read back from the record.
        assertEquals(2, get(table, "mode"));
        assertEquals("ANNA", ((String[][]) get(table, "entryNames"))[0][0]);
        key(DOWN);
        key(DOWN);
        key(UP);
        // Two DOWN presses and one UP leave row 1 selected.
        assertEquals(1, table.selectedRow);
        key(LEFT_SOFT);
        // LEFT_SOFT shows the main canvas again and drops the table reference.
        assertSame(ThiefDashMidlet.mainCanvas, display().getCurrent());
        assertNull(ThiefDashMidlet.highScoreCanvas);
    }

    @Test
    public void nameEntryAfterAGameTypesFromTheWheelAndSavesTheName() throws Exception {
        GameScreen game = startGame();
        waitFor("a fall into the first gap", () -> state(game) == 2);
        // LEFT_SOFT on game over returns the game screen to the menu and opens the table in mode
        // 0, name entry, starting from its current firstInput text.
        key(LEFT_SOFT);
        assertTrue(MainCanvas.screen instanceof GameMenu);
        HighScoreCanvas table = (HighScoreCanvas) display().getCurrent();
        assertEquals("name entry", 0, get(table, "mode"));
        String name = get(table, "firstInput").toString();
        String first = LetterWheel.currentLetter();
        // FIRE adds the wheel's letter; RIGHT turns the wheel, and the sleep lets the turn finish
        // so the second letter differs.
        key(FIRE);
        key(RIGHT);
        sleep(500);
        String second = LetterWheel.currentLetter();
        assertNotEquals(first, second);
        key(FIRE);
        key(FIRE);
        key(RIGHT_SOFT);
        name += first + second;
        // The keys leave the starting text plus the two letters. LEFT_SOFT stores it, switching to
        // mode 2 with the name in the selected row.
        assertEquals(name, get(table, "firstInput").toString());
        key(LEFT_SOFT);
        assertEquals(2, get(table, "mode"));
        assertEquals(name, ((String[][]) get(table, "entryNames"))[0][table.selectedRow]);
        // ISO-8859-1 maps each byte to one char, so a name of single-byte characters written with
        // writeUTF shows up unchanged in the record text.
        assertTrue(new String(record("HS0"), "ISO-8859-1").contains(name));
    }

    @Test
    public void exitEndsTheMidlet() {
        GameMenu menu = bootToMenu(240, 320);
        // RIGHT from frame 0 wraps to frame 4, the exit item.
        slide(menu, RIGHT, 4);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        key(FIRE);
        // Exiting disables the MIDI player, and the emulator no longer holds the same MIDlet.
        assertFalse((Boolean) get(ThiefDashMidlet.midiPlayer, "enabled"));
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void tapsActAsSoftKeysArrowsAndFire() {
        boot(240, 320);
        // A tap on the left of the sound question acts as the left soft key and answers yes; taps
        // in the centre act as FIRE.
        tap(50, 100);
        assertTrue(SettingsStore.musicEnabled);
        for (int i = 0; i < 3; i++) {
            tap(120, 100);
        }
        waitFor("the menu", () -> MainCanvas.screen instanceof GameMenu && state(MainCanvas.screen) == 1);
        GameMenu menu = (GameMenu) MainCanvas.screen;
        // Taps along the bottom act as RIGHT on the right, LEFT on the left and FIRE in the
        // centre.
        tap(215, 300);
        waitFor("the slide right", () -> (Integer) get(menu, "slideSpeed") == 0);
        assertEquals(4, get(menu, "currentFrame"));
        tap(25, 300);
        waitFor("the slide left", () -> (Integer) get(menu, "slideSpeed") == 0);
        assertEquals(0, get(menu, "currentFrame"));
        tap(120, 300);
        waitFor("the game", () -> MainCanvas.screen instanceof GameScreen && state(MainCanvas.screen) == 1);
        GameScreen game = (GameScreen) MainCanvas.screen;
        tap(120, 100);
        // A tap in the play area jumps, which leaves the running state 1.
        assertEquals("a tap jumps", 0, Ball.getState());
        tap(230, 310);
        assertEquals("the pause icon pauses", 3, state(game));
        // On the pause screen, the play button lies at this spot and resumes the game.
        tap(40, 205);
        assertEquals("the play button resumes", 1, state(game));
    }

    @Test
    public void everyScreenSizeReachesTheMenuAndAGameWithItsOwnArt() {
        int[][] sizes = {{240, 320}, {240, 400}, {320, 480}, {360, 640}, {480, 640}, {480, 800}, {480, 854}};
        for (int[] size : sizes) {
            bootToMenu(size[0], size[1]);
            // Each size boots its own MIDlet and loads art from its /WxH folder, and the ground
            // fills the screen below the horizon.
            assertEquals("/" + size[0] + "x" + size[1], MainCanvas.resourcePath);
            assertEquals(size[1] - GameResources.horizonY, GameResources.groundHeight);
            key(FIRE);
            waitFor("a game at " + size[0] + "x" + size[1],
                    () -> MainCanvas.screen instanceof GameScreen && state(MainCanvas.screen) == 1);
            waitFor("the run", () -> (Integer) get(GameScreen.class, "score") > 2);
            // Checked once per size, since the next boot clears the collected output.
            assertNoErrors();
        }
    }
}
