/*
 * Holds the screen size parsed once from the fixed text 240x320, giving width 240 and height 320;
 * if parsing failed, both would stay 0.
 */
package unnamed;

public final class ScreenSize {
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    static {
        try {
            screenWidth = Integer.valueOf("240x320".substring(0, "240x320".indexOf("x"))).intValue();
            screenHeight = Integer.valueOf("240x320".substring("240x320".indexOf("x") + 1)).intValue();
        } catch (Exception _ex) {
        }
    }
}
