/*
 * Tracks key input for the game: keyPressed and keyReleased update static boolean flags that
 * describe only the most recent key, plus a private bit mask of held directions and buttons. Soft
 * key codes differ between handsets, so the constructor probes for them once. Keys 2, 4, 6, 8 and
 * 5 count as up, left, right, down and fire, as does any key the canvas maps to the matching game
 * action, while 1, 3, 7 and 9 set two directions at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns key events into static held flags for the last key and a bit mask of directions.
 */
public final class KeyMapper {
    static boolean leftSoftDown;

    static boolean rightSoftDown;

    static boolean fireDown;

    static boolean leftDown;

    static boolean rightDown;

    static boolean upDown;

    static boolean downDown;

    /**
     * Key codes treated as the left and right soft keys, set by detectSoftKeyCodes.
     */
    static int leftSoftCode;

    static int rightSoftCode;

    /**
     * Reset to 9999 before each event and kept at that value for soft keys, so it equals none of
     * the Canvas game action constants compared here.
     */
    private static int gameAction = 9999;

    /**
     * Bit layout: 2 up, 4 left, 32 right, 64 down, 256 fire, 512 left soft, 1024 right soft.
     */
    private static int keyBits = 0; // maska aby sme vedeli ze co je stlacene

    private static boolean anyKeyHeld = false;

    private static int lastKeyCode = 0;

    private Canvas canvas;

    KeyMapper(Canvas ref) {
        canvas = ref;
        gameAction = 9999;
        keyBits = 0;
        anyKeyHeld = false;
        lastKeyCode = 0;
        detectSoftKeyCodes();
    }

    private final void detectSoftKeyCodes() {
        // Defaults, kept when none of the probes below changes them.
        leftSoftCode = -6;
        rightSoftCode = -7;
        try {
            // The presence of this vendor class selects the fixed codes -1 and -4 and ends all
            // further probing.
            Class.forName("com.siemens.mp.lcdui.Image");
            leftSoftCode = -1;
            rightSoftCode = -4;
            return;
        } catch (ClassNotFoundException ex1) {
            try {
                // If this class exists, the name of key -21 decides between codes -21/-22 and
                // 21/22, and probing stops.
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    leftSoftCode = -21;
                    rightSoftCode = -22;
                } else {
                    leftSoftCode = 21;
                    rightSoftCode = 22;
                }
                return;
            } catch (ClassNotFoundException ex2) {

            }
            try {
                // The checks run in order, so -6 and -7 win over 21 and 22 when both are labelled
                // soft; a lookup that throws leaves the earlier values.
                if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                    leftSoftCode = 21;
                    rightSoftCode = 22;
                }
                if (canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                    leftSoftCode = -6;
                    rightSoftCode = -7;
                }
            } catch (Exception ex3) {

            }
            // Scans codes -127 to 126 for names containing "SOFT", where "1" marks left and "2"
            // right, and later matches override earlier ones. A code whose name lookup throws is
            // skipped.
            for (int i = -127; i < 127; i++) {
                try {
                    if (canvas.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                        if (canvas.getKeyName(i).indexOf("1") >= 0) {
                            leftSoftCode = i;
                        }
                        if (canvas.getKeyName(i).indexOf("2") >= 0) {
                            rightSoftCode = i;
                        }
                    }
                } catch (Exception ex3) {

                }
            }
        }
    }

    private static void updateKeyFlags(int keyCode) {
        // With anyKeyHeld false every flag becomes false, so any release clears them all; while a
        // key is pressed, a flag is true only for that key.
        leftSoftDown = anyKeyHeld && leftSoftCode == keyCode;
        rightSoftDown = anyKeyHeld && rightSoftCode == keyCode;
        fireDown = anyKeyHeld && (keyCode == '5' || gameAction == Canvas.FIRE);
        leftDown = anyKeyHeld && (keyCode == '4' || gameAction == Canvas.LEFT);
        rightDown = anyKeyHeld && (keyCode == '6' || gameAction == Canvas.RIGHT);
        upDown = anyKeyHeld && (keyCode == '2' || gameAction == Canvas.UP);
        downDown = anyKeyHeld && (keyCode == '8' || gameAction == Canvas.DOWN);
    }

    public final void keyPressed(int keyCode) {
        anyKeyHeld = true;
        lastKeyCode = keyCode;
        gameAction = 9999;
        // Soft keys skip getGameAction so they cannot also register as a direction or fire.
        if (keyCode != leftSoftCode && keyCode != rightSoftCode) {
            gameAction = canvas.getGameAction(keyCode);
        }
        updateKeyFlags(keyCode);
        // diagonala nastavi dva smery a zrusi opacne
        if (keyCode == '9') {
            keyBits |= 64; // 1000000
            keyBits |= 32; // 100000
            keyBits = keyBits & 0xFFFFFFFF & 0xFFFFFFFD & 0xFFFFFFFB; // zrusime hore a dolava
        } else if (keyCode == '3') {
            keyBits |= 2; // 10
            keyBits |= 32; // 100000
            keyBits = keyBits & 0xFFFFFFFF & 0xFFFFFFFB & 0xFFFFFFBB; // zrusime dolava a dole
        } else if (keyCode == '7') {
            keyBits |= 64; // 1000000
            keyBits |= 4; //100
            keyBits = keyBits & 0xFFFFFFFF & 0xFFFFFFFD & 0xFFFFFFDD; // zrusime hore a doprava
        } else if (keyCode == '1') {
            keyBits |= 2; // 10
            keyBits |= 4; //100
            keyBits = keyBits & 0xFFFFFFFF & 0xFFFFFFBF & 0xFFFFFFDF; // zrusime dole a doprava
        } else if (keyCode == '8' || gameAction == Canvas.DOWN) {
            keyBits |= 64; // 01000000
        } else if (keyCode == '2' || gameAction == Canvas.UP) {
            keyBits |= 2; // 10
        } else if (keyCode == '4' || gameAction == Canvas.LEFT) {
            keyBits |= 4; // 100
            keyBits = keyBits & 0xFFFFFFDF; // dolava a doprava naraz nevieme, zrusujeme smer doprava
        } else if (keyCode == '6' || gameAction == Canvas.RIGHT) {
            keyBits |= 32; // 100000
            keyBits = keyBits & 0xFFFFFFFB; // dolava a doprava naraz nevieme, zrusujeme smer dolava
        } else if (keyCode == '5' || gameAction == Canvas.FIRE) {
            keyBits += 256;
        } else if (keyCode == leftSoftCode) {
            keyBits |= 512; // leftsoft press
        } else if (keyCode == rightSoftCode) {
            keyBits |= 1024; // rightsoft press
        }
    }

    public final void keyReleased(int keyCode) { // reseting bits
        gameAction = 9999;
        if (leftSoftCode != keyCode && rightSoftCode != keyCode) {
            gameAction = canvas.getGameAction(keyCode);
        }
        if (keyCode == '9') {
            // XOR of the all-ones value with the bits builds a mask that clears just those bits,
            // here down and right.
            keyBits &= 0xFFFFFFFF ^ 64 ^ 32;
        } else if (keyCode == '3') {
            keyBits &= 0xFFFFFFFF ^ 2 ^ 32;
        } else if (keyCode == '7') {
            keyBits &= 0xFFFFFFFF ^ 64 ^ 4;
        } else if (keyCode == '1') {
            keyBits &= 0xFFFFFFFF ^ 2 ^ 4;
        } else if (keyCode == '8' || gameAction == Canvas.DOWN) {
            keyBits &= 0xFFFFFFFF ^ 64;
        } else if (keyCode == '2' || gameAction == Canvas.UP) {
            keyBits &= 0xFFFFFFFF ^ 2;
        } else if (keyCode == '4' || gameAction == Canvas.LEFT) {
            keyBits &= 0xFFFFFFFF ^ 4;
        } else if (keyCode == '6' || gameAction == Canvas.RIGHT) {
            keyBits &= 0xFFFFFFFF ^ 32;
        } else if (keyCode == '5' || gameAction == Canvas.FIRE) {
            keyBits &= 0xFFFFFFFF ^ 256;
        }
        // Cleared last so that updateKeyFlags resets every flag after the bits are updated.
        anyKeyHeld = false;
        updateKeyFlags(keyCode);
    }
}
