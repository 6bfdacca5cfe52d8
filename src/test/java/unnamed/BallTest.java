/*
 * Drives Ball the way the game loop does, with tile and sprite sizes set for each shipped screen
 * size, and checks that a jump reaches far enough, stays on screen and obeys the state rules.
 * configure must run before jump because Ball reads the GameResources sizes on every call. The
 * private GameScreen values come in through Emulator.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jump rules GameScreen relies on, at every screen size the game ships art for. */
public class BallTest {
    private static final int[][] SIZES = {
        {240, 320}, {240, 400}, {320, 480}, {360, 640}, {480, 640}, {480, 800}, {480, 854}};

    private static void configure(int width, int height) {
        // Sets the static sizes that every later call reads; they stay in place for the rest of
        // the run, so each test configures before it jumps.
        ScreenSize.screenWidth = width;
        ScreenSize.screenHeight = height;
        Ball.configureBall(width, height);
        GameScreen.configureForScreen(width, height);
        GameResources.configureForScreen(width, height);
        // The thief's frame is wider than a tile and about 1.6 tiles high, as in the art.
        GameResources.santaWidth = GameResources.tileWidth * 7 / 5;
        GameResources.santaHeight = GameResources.tileHeight * 8 / 5;
    }

    /**
     * Jumps from a roof of the given height in tiles the way GameScreen drives it, the press held
     * for holdUpdates, and returns {updates in the air above a roof two tiles higher, highest top}.
     */
    private static int[] jump(int roofTiles, int holdUpdates) {
        int maxSpeed = (Integer) Emulator.get(GameScreen.class, "maxSpeed");
        int roofTop = ScreenSize.screenHeight - roofTiles * GameResources.tileHeight;
        int higherRoof = roofTop - 2 * GameResources.tileHeight;
        Ball.setPosition(GameResources.tileWidth, roofTop - GameResources.santaHeight);
        // The press starts at power 20 and grows by 2 per held update up to maxSpeed. Once the
        // power is capped, setJumpPower stops boosting and gravity takes over, so boosting lasts
        // (maxSpeed - 20) / 2 updates, rounded up, however large holdUpdates is. With holdUpdates
        // 0 only the take-off speed counts.
        int power = 20;
        Ball.setJumpPower(power);
        Ball.jump();
        int updates = 0;
        int lastAbove = 0;
        int highestTop = roofTop;
        // Stops once the bottom has dropped below the take-off roof, or after 500 updates.
        while (updates < 500 && Ball.getY() <= roofTop) {
            if (updates < holdUpdates) {
                power = Math.min(power + 2, maxSpeed);
                Ball.setJumpPower(power);
            }
            Ball.update();
            updates++;
            // Records the last update whose bottom is still at or above the roof two tiles higher,
            // the height needed to pass over it.
            if (Ball.getY() <= higherRoof) {
                lastAbove = updates;
            }
            highestTop = Math.min(highestTop, Ball.getY() - GameResources.santaHeight);
        }
        return new int[] {lastAbove, highestTop};
    }

    @Test
    public void heldJumpClearsEveryGapAtEverySpeedAndStaysOnScreen() {
        for (int[] size : SIZES) {
            configure(size[0], size[1]);
            int[] held = jump(6, 100);
            // Taking off while the last roof column is still under the support point, the thief
            // must stay above the next roof until that roof reaches row 2: (gap + 1) tiles less
            // 5 px, plus one update of scroll for the discrete steps.
            int[] speeds = (int[]) Emulator.get(GameScreen.class, "speedTable");
            int baseSpeed = (Integer) Emulator.get(GameScreen.class, "baseSpeed");
            for (int speed : new int[] {baseSpeed, speeds[0], speeds[1], speeds[2]}) {
                // At 20 px tiles and speed 4, needed is 160 - 5 + 4 = 159 px, so the thief must
                // stay above the higher roof for at least 40 updates (40 * 4 = 160).
                int needed = 8 * GameResources.tileWidth - 5 + speed;
                assertTrue(size[0] + "x" + size[1] + " at speed " + speed,
                        held[0] * speed >= needed);
            }
            assertTrue("a held jump from the highest roof leaves " + size[0] + "x" + size[1],
                    jump(8, 100)[1] >= 0);
            int[] tap = jump(6, 0);
            // A tap peaks with a larger y, lower on the screen, and leaves the higher roof's level
            // sooner.
            assertTrue("a tap is lower and shorter", tap[1] > held[1] && tap[0] < held[0]);
        }
    }

    @Test
    public void landingRunsAgainAndACrashedThiefDropsOffScreenWithoutJumping() {
        configure(240, 320);
        Ball.setPosition(20, 100);
        assertEquals(1, Ball.getState());
        assertEquals(20 + GameResources.santaWidth, Ball.getX());
        assertEquals(100 + GameResources.santaHeight, Ball.getY());

        // fall leaves the thief at zero speed, so two updates of gravity make it fall.
        Ball.fall();
        assertEquals(0, Ball.getState());
        Ball.update();
        Ball.update();
        assertTrue(Ball.isFalling());
        Ball.jump();
        assertTrue("no jump from the air", Ball.isFalling());

        Ball.setPosition(20, 100);
        Ball.jump();
        assertTrue(Ball.isRising());
        Ball.fall();
        assertTrue("fall leaves a rising jump alone", Ball.isRising());

        Ball.setCanJump(false);
        // crash zeroes the speed and leaves the running state, so the jump that follows does
        // nothing and the thief is not rising.
        Ball.crash();
        Ball.jump();
        assertFalse(Ball.isRising());
        int updates = 0;
        while (Ball.getY() <= ScreenSize.screenHeight && updates < 200) {
            Ball.update();
            assertFalse("a crashed thief does not land on roofs", Ball.isFalling());
            updates++;
        }
        // The drop below the bottom of the screen must end within 200 updates.
        assertTrue(updates < 200);
    }
}
