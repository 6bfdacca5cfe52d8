/*
 * Checks the score table's online path against a local score service. Before each test a fresh
 * service starts on a free port, and the JVM's HTTP proxy is pointed at it so that the table's
 * requests land there. typeNameAndPassword uses key presses to drive the emulator to a typed
 * password. send() talks to the service directly, using the table's own private encoding, to seed
 * entries or read them back. Results are checked in the table's private arrays and mode and in the
 * saved HS0 record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import scoreservice.ScoreService;

/** Submitting and synchronizing scores with the score service stand-in, from the score table. */
public class OnlineScoresTest {
    private ScoreService service;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the service take any free port, and getPort reads it back for the proxy
        // setting.
        service = new ScoreService(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + service.getPort());
    }

    @After
    public void stopService() {
        // Stopping first means the service is down even when assertNoErrors throws.
        service.stop();
        assertNoErrors();
    }

    /** Sends a command to the service the way HighScoreCanvas encodes it, and returns the reply. */
    private static String send(String command) throws Exception {
        Method xor = HighScoreCanvas.class.getDeclaredMethod("xorChain", char[].class);
        Method hex = HighScoreCanvas.class.getDeclaredMethod("toHex", char[].class);
        Method fetch = HighScoreCanvas.class.getDeclaredMethod("fetchUrl", String.class, boolean.class);
        xor.setAccessible(true);
        hex.setAccessible(true);
        fetch.setAccessible(true);
        // The command goes through xorChain and then toHex, and the result is appended to the
        // table's SCORE_SERVICE_URL constant.
        String query = (String) hex.invoke(null, xor.invoke(null, (Object) command.toCharArray()));
        return (String) fetch.invoke(null, get(HighScoreCanvas.class, "SCORE_SERVICE_URL") + query, true);
    }

    /**
     * Mode values as the tests name them: 1 is name and password entry, 2 the table, 4 the
     * password question, 6 a connection error and 7 a wrong password.
     */
    private static int mode(HighScoreCanvas table) {
        return (Integer) get(table, "mode");
    }

    /**
     * Adds a score the way a finished game does, names it with one letter from the wheel and asks
     * to send it: returns the table at the password entry, with a one-letter password typed.
     */
    private static HighScoreCanvas typeNameAndPassword(int score) {
        set(HighScoreCanvas.class, "playerName", "");
        bootToMenu(240, 320);
        // Each LEFT starts a menu slide, so the test waits for slideSpeed to reach 0 before the
        // next key is pressed.
        for (int i = 1; i <= 3; i++) {
            key(LEFT);
            waitFor("the slide", () -> (Integer) get(MainCanvas.screen, "slideSpeed") == 0);
        }
        key(FIRE);
        HighScoreCanvas table = (HighScoreCanvas) display().getCurrent();
        table.submitNewScore(score);
        key(FIRE);
        key(LEFT_SOFT);
        assertEquals(2, mode(table));
        key(RIGHT_SOFT);
        assertEquals("asks for the password", 4, mode(table));
        key(RIGHT_SOFT);
        assertEquals("name and password entry", 1, mode(table));
        key(FIRE);
        return table;
    }

    private static String name(HighScoreCanvas table) {
        return ((String[][]) get(table, "entryNames"))[0][table.selectedRow];
    }

    @Test
    public void submittedScoreGetsTheServiceIdAndIsSaved() throws Exception {
        HighScoreCanvas table = typeNameAndPassword(70);
        key(LEFT_SOFT);
        waitFor("the sent score", () -> mode(table) == 2);
        // Ids start at 1 in the service, so a positive id means the add was answered.
        int id = ((int[][]) get(table, "entryIds"))[0][table.selectedRow];
        assertTrue(id > 0);
        assertTrue("online", ((boolean[][]) get(table, "entryEditable"))[0][table.selectedRow]);
        // With an empty name and secret, synchronize still lists every entry of the game, and only
        // this test's entry exists.
        assertEquals("ss:OK" + id + "," + name(table) + ",70", send("synchronize,,,thiefdash"));
        // ISO-8859-1 maps each byte to one char, so the record's bytes can be searched as text.
        assertTrue(new String(record("HS0"), "ISO-8859-1").contains(get(table, "secondInput").toString()));
    }

    @Test
    public void wrongPasswordAndConnectionErrorsShowTheirMessages() throws Exception {
        HighScoreCanvas table = typeNameAndPassword(70);
        // The service keeps the first secret given for a name, so the table's own send is then
        // refused with mode 7.
        assertEquals("ss:OK", send("valid," + name(table) + ",SOMEONE ELSE"));
        key(LEFT_SOFT);
        waitFor("the wrong password message", () -> mode(table) == 7);
        key(RIGHT_SOFT);
        assertEquals(4, mode(table));

        service.stop();
        // RIGHT_SOFT reopens the entry and LEFT_SOFT sends again, now to a stopped service.
        key(RIGHT_SOFT);
        key(LEFT_SOFT);
        waitFor("the connection error message", () -> mode(table) == 6);
    }

    @Test
    public void synchronizeMergesTheServiceTableWithRanks() throws Exception {
        // Nine entries scoring 999 down to 991, each under its own name, rank ahead of the 70 sent
        // below.
        for (int i = 1; i <= 9; i++) {
            send("add,PLAYER" + i + ",PW,thiefdash," + (1000 - i));
        }
        HighScoreCanvas table = typeNameAndPassword(70);
        key(LEFT_SOFT);
        waitFor("the sent score", () -> mode(table) == 2);
        int id = ((int[][]) get(table, "entryIds"))[0][table.selectedRow];

        key(RIGHT_SOFT);
        // PLAYER1 holds the best score, so seeing it in row 0 shows that the merged table has
        // arrived.
        waitFor("the synchronized table", () -> mode(table) == 2
                && "PLAYER1".equals(((String[][]) get(table, "entryNames"))[0][0]));
        int[] ids = ((int[][]) get(table, "entryIds"))[0];
        int[] ranks = ((int[][]) get(table, "entryRanks"))[0];
        int row = 0;
        while (ids[row] != id) {
            row++;
        }
        // Nine higher scores put the sent 70 tenth.
        assertEquals("rank from the service", 10, ranks[row]);
        assertTrue(new String(record("HS0"), "ISO-8859-1").contains("PLAYER8"));
    }
}
