/*
 * Starts the MIDlet in MicroEmulator's headless mode inside the test JVM and lets tests act on it:
 * boot and bootToMenu start a run, key, press, release and tap send input through the display, and
 * settle waits after each input until the event thread is idle. get and set reach private fields
 * by reflection. Everything the emulator prints on System.err is collected, so assertNoErrors can
 * fail a test for an exception the emulator caught.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game in MicroEmulator's headless emulator, in this JVM, and drives it the way the
 * emulator does: keys and taps go through the display's event dispatcher.
 */
final class Emulator {
    /**
     * Key codes passed unchanged to the display's keyPressed and keyReleased.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** What the emulator prints on System.err, where it reports exceptions thrown in paint. */
    private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    static {
        // Set in the static initializer, before boot starts the emulator, so AWT runs without a
        // display.
        System.setProperty("java.awt.headless", "true");
        final PrintStream original = System.err;
        // Every byte still reaches the real System.err and is copied into the buffer under its
        // lock, since emulator threads write while tests read.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (errors) {
                    errors.write(b);
                }
            }
        }, true));
    }

    private Emulator() {
    }

    /** Starts a fresh MIDlet, with an empty record store, on a W x H screen. */
    static void boot(int width, int height) {
        if (ThiefDashMidlet.highScoreCanvas != null) {
            // Ends the last MIDlet's score table thread, which repaints while it types.
            set(ThiefDashMidlet.highScoreCanvas, "workerThread", null);
            // The 100 ms pause gives that thread time to stop before a new MIDlet starts.
            sleep(100);
        }
        // Clears the static references from the previous boot, so the waits below cannot be met by
        // the old MIDlet's screen.
        ThiefDashMidlet.mainCanvas = null;
        ThiefDashMidlet.highScoreCanvas = null;
        MainCanvas.screen = null;
        synchronized (errors) {
            // Drops the output of earlier boots, so assertNoErrors only sees this run.
            errors.reset();
        }
        Headless.main(new String[] {"--resizableDevice", "" + width, "" + height,
                "--appclassloader", "system", "unnamed.ThiefDashMidlet"});
        waitFor("the intro", () -> MainCanvas.screen instanceof IntroScreen);
    }

    /** Boots and answers the sound question with yes, then skips the splashes with fire. */
    static GameMenu bootToMenu(int width, int height) {
        boot(width, height);
        key(LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            key(FIRE);
        }
        waitFor("the menu carousel", () -> MainCanvas.screen instanceof GameMenu
                && (Integer) get(MainCanvas.screen, "state") == 1);
        return (GameMenu) MainCanvas.screen;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        display().keyPressed(code);
        settle();
    }

    static void release(int code) {
        display().keyReleased(code);
        settle();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Lets a few game updates run, then waits until the event dispatcher has handled what was queued. */
    static void settle() {
        // The sleep lets the game loop run a few updates. callSerially then queues the count-down
        // behind the events already queued, so it runs only after they are handled. The wait is
        // capped at 15 s.
        sleep(120);
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        try {
            handled.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 2 ms and fails after 15 s.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            sleep(2);
        }
    }

    /** Fails on any exception the emulator caught and printed, in paint or elsewhere. */
    static void assertNoErrors() {
        String printed;
        synchronized (errors) {
            printed = errors.toString();
        }
        // Any printed text containing Exception or Error counts, including stack traces the
        // emulator caught and printed.
        if (printed.contains("Exception") || printed.contains("Error")) {
            fail("the emulator reported:\n" + printed);
        }
    }

    static byte[] record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            // Reads whichever record the unfiltered, unordered enumeration returns first, which is
            // the only one in a single-record store. The store must already exist, because
            // openRecordStore is told not to create it.
            return records.getRecord(records.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            records.closeRecordStore();
        }
    }

    /** Reads a field, static when target is a Class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible lets private fields be read and written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
