/*
 * Simulates the single player figure as static state: setPosition places it on a roof in the
 * running state, jump, fall and crash switch it into the air, update advances one frame, and draw
 * paints it with the shadow sprite under it. Vertical position and speed are fixed point with 8
 * fraction bits, while the horizontal position stays in whole pixels and update never changes it.
 * Callers feed the held press through setJumpPower before each update, because that call decides
 * whether the next airborne update skips gravity.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The thief. Positions and velocity are kept in 1/256 px so the low gravity of a long jump stays
 * exact. getX() is the right edge and getY() the bottom, the edges GameScreen tests against walls,
 * roofs and hazards.
 */
final class Ball {
    /**
     * 8 fraction bits: 1 px is 256 units, so y >> FIXED_SHIFT gives whole pixels.
     */
    private static final int FIXED_SHIFT = 8;

    private static int x;
    private static int y;
    private static int velocityY;
    /** 1 while running on a roof, 0 in the air. */
    private static int state;
    private static boolean crashed;
    private static boolean shadowVisible = true;
    private static int jumpPower;
    /** Set while a held press keeps raising the jump power: that update skips gravity. */
    private static boolean boosting;
    private static int frameCounter;

    /**
     * The speeds follow GameResources.tileHeight, which GameResources.configureForScreen sets for
     * the same size right after this call, so nothing is kept here.
     */
    static void configureBall(int width, int height) {
    }

    /** Take-off speed in 1/256 px: a tap rises 3 px per update at 20 px tiles. */
    private static int jumpSpeed() {
        // Scales with tile height: at 32 px tiles, 768 * 32 / 20 = 1228 units, about 4.8 px per
        // update.
        return (3 << FIXED_SHIFT) * GameResources.tileHeight / 20;
    }

    /** Gravity per update in 1/256 px: 0.2 px at 20 px tiles; a held press keeps the take-off speed. */
    private static int gravity() {
        // Integer division truncates: at 32 px tiles, 8192 / 100 = 81 units per update, and at 20
        // px tiles it is 51.
        return (GameResources.tileHeight << FIXED_SHIFT) / 100;
    }

    static void setPosition(int left, int top) {
        x = left;
        y = top << FIXED_SHIFT;
        velocityY = 0;
        state = 1;
        crashed = false;
        shadowVisible = true;
    }

    static int getX() {
        return x + GameResources.santaWidth;
    }

    static int getY() {
        return (y >> FIXED_SHIFT) + GameResources.santaHeight;
    }

    static int getState() {
        return state;
    }

    static boolean isRising() {
        return velocityY < 0;
    }

    static boolean isFalling() {
        return velocityY > 0;
    }

    static int getVelocityY() {
        return velocityY;
    }

    static void setVelocityY(int velocity) {
        velocityY = velocity;
    }

    static void setJumpPower(int power) {
        // Only a thief in the air and still rising, with a larger power than the last call,
        // boosts. An unchanged or capped power therefore lets gravity act again, and update clears
        // the flag after every airborne step.
        if (state == 0 && velocityY < 0 && power > jumpPower) {
            boosting = true;
        }
        jumpPower = power;
    }

    /** Shows the shadow under the running thief; GameScreen sets it for the roof it lands on. */
    static void setCanJump(boolean flag) {
        shadowVisible = flag;
    }

    static void jump() {
        if (state == 1) {
            state = 0;
            velocityY = -jumpSpeed();
        }
    }

    static void fall() {
        if (state == 1) {
            state = 0;
            velocityY = 0;
        }
    }

    /** The crashed thief drops straight down, through any roof, until it is off the screen. */
    static void crash() {
        state = 0;
        velocityY = 0;
        crashed = true;
    }

    static void update() {
        if (crashed) {
            // A crashed thief moves down twice the take-off speed per update without touching
            // velocityY, so isFalling stays false for the whole drop.
            y += jumpSpeed() << 1;
        } else if (state == 0) {
            y += velocityY;
            if (!boosting) {
                velocityY += gravity();
            }
            boosting = false;
        } else {
            // Only running advances the animation counter, so an airborne thief keeps its last
            // frame.
            frameCounter++;
        }
    }

    static void draw(int scrollY, Graphics g) {
        int top = (y >> FIXED_SHIFT) + scrollY;
        // Changes frame every 3 updates and cycles through 3 frames: counter 7 gives 7 / 3 = 2,
        // then 2 % 3 = 2.
        int frame = frameCounter / 3 % 3;
        g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        if (shadowVisible && state == 1) {
            GameResources.tienSprite.setFrame(frame);
            // Bottom-aligns the shadow with the thief: its top is the thief's bottom less the
            // shadow height.
            GameResources.tienSprite.setPosition(x, top + GameResources.santaHeight - GameResources.tienHeight);
            GameResources.tienSprite.paint(g);
        }
        GameResources.santaSprite.setFrame(frame);
        GameResources.santaSprite.setPosition(x, top);
        GameResources.santaSprite.paint(g);
    }
}
