/*
 * The game's full-screen canvas, which routes everything to one active Screen stored in the static
 * field screen. Its own thread runs a loop that calls screen.update about every 30 ms. Key,
 * pointer and paint events from the platform are passed to the same screen, and screens swap
 * themselves by assigning screen. The constructor loads soft-key labels, configures sizes for the
 * detected resolution, prepares text rendering and icon sprites, and starts on the intro screen.
 * The first paint only reconfigures sizes from the real canvas dimensions.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class MainCanvas extends GameCanvas
  implements Runnable
{
  static Screen screen;
  static IntroScreen introScreen;
  static GameMenu menuScreen;
  static GameScreen gameScreen;
  private static Thread gameThread;
  private static KeyMapper keyHandler;
  public static RichTextLayout textCache = null;
  public static String resourcePath = "";
  static boolean paused = false;
  private static int screenWidth = 0;
  private static int screenHeight = 0;
  private static int initState = 0;
  public static int scrollStep = 5;
  private long frameCount;
  /**
   * Localised labels for the 13 SC_* keys, looked up by index 0 to 12.
   */
  public String[] softKeyLabels = new String[13];
  private long lastFrameTime;
  private int frameDelay;

  public static int getFontSize()
  {
    return TextRenderer.lineHeight;
  }

  public MainCanvas()
  {
    // The false argument keeps key events going to keyPressed and keyReleased instead of
    // suppressing them.
    super(false);

    setFullScreenMode(true);
    // The loop runs only while this thread is the one stored in gameThread. Starting a new one
    // makes the old loop exit.
    gameThread = new Thread(this);
    gameThread.start();
    this.lastFrameTime = 0L;
    this.frameDelay = 30;

    this.softKeyLabels[0] = ThiefDashMidlet.resources.getString("SC_ENTER_NAME");
    this.softKeyLabels[1] = ThiefDashMidlet.resources.getString("SC_ENTER_PASS");
    this.softKeyLabels[2] = ThiefDashMidlet.resources.getString("SC_OK");
    this.softKeyLabels[3] = ThiefDashMidlet.resources.getString("SC_CLEAR");
    this.softKeyLabels[4] = ThiefDashMidlet.resources.getString("SC_SEND");
    this.softKeyLabels[5] = ThiefDashMidlet.resources.getString("SC_PASS_FOR_USER");
    this.softKeyLabels[6] = ThiefDashMidlet.resources.getString("SC_VERIFICATION");
    this.softKeyLabels[7] = ThiefDashMidlet.resources.getString("SC_CONNECTION_ERR");
    this.softKeyLabels[8] = ThiefDashMidlet.resources.getString("SC_WRONG_PASS");
    this.softKeyLabels[9] = ThiefDashMidlet.resources.getString("SC_SENDING");
    this.softKeyLabels[10] = ThiefDashMidlet.resources.getString("SC_BACK");
    this.softKeyLabels[11] = ThiefDashMidlet.resources.getString("SC_SYNCH");
    this.softKeyLabels[12] = ThiefDashMidlet.resources.getString("SC_SYNCRONIZING");

    textCache = new RichTextLayout();
    screenWidth = getWidth();
    screenHeight = getHeight();
    setScreenSize(screenWidth, screenHeight);
    initState = 0;
    TextRenderer.init();
    TextRenderer.useImageFonts();
    new RichTextLayout();
    GameResources.loadIconSprites();
    keyHandler = new KeyMapper(this);
    screen = introScreen = new IntroScreen(this);
  }

  /**
   * Picks a supported layout from the width and a height limit, then configures Ball, GameScreen
   * and GameResources for it, and sets resourcePath for most layouts. For example, 240x300 uses
   * the 240x320 layout and 240x400 uses /240x400. A size that matches no branch only sets
   * ScreenSize.
   */
  private static void setScreenSize(int width, int height) {
    ScreenSize.screenWidth = width;
    ScreenSize.screenHeight = height;
    if ((width == 128) && (height <= 128)) {
      Ball.configureBall(128, 128);
      GameScreen.configureForScreen(128, 128);
      GameResources.configureForScreen(128, 128);
    } else if ((screenWidth == 128) && (height <= 160)) {
      Ball.configureBall(128, 160);
      GameScreen.configureForScreen(128, 160);
      GameResources.configureForScreen(128, 160);
    } else if ((width == 176) && (height <= 210)) {
      Ball.configureBall(176, 208);
      GameScreen.configureForScreen(176, 208);
      GameResources.configureForScreen(176, 208);
    } else if ((width == 176) && (height == 220)) {
      Ball.configureBall(176, 220);
      GameScreen.configureForScreen(176, 220);
      GameResources.configureForScreen(176, 220);
    } else if ((width == 240) && (height <= 340)) {
      // Every 240-wide screen up to 340 tall is treated as exactly 240x320.
      ScreenSize.screenWidth = 240;
      ScreenSize.screenHeight = 320;
      resourcePath = "/240x320";
      Ball.configureBall(240, 320);
      GameScreen.configureForScreen(240, 320);
      GameResources.configureForScreen(240, 320);
    } else if ((width == 240) && (height <= 435)) {
      resourcePath = "/240x400";
      Ball.configureBall(240, 400);
      GameScreen.configureForScreen(240, 400);
      GameResources.configureForScreen(240, 400);
    } else if ((width == 320) && (height == 480)) {
      resourcePath = "/320x480";
      Ball.configureBall(320, 480);
      GameScreen.configureForScreen(320, 480);
      GameResources.configureForScreen(320, 480);
    } else if ((width == 360) && (height <= 640)) {
      resourcePath = "/360x640";
      Ball.configureBall(360, 640);
      GameScreen.configureForScreen(360, 640);
      GameResources.configureForScreen(360, 640);
    } else if ((width == 480) && (height <= 640)) {
      resourcePath = "/480x640";
      Ball.configureBall(480, 640);
      GameScreen.configureForScreen(480, 640);
      GameResources.configureForScreen(480, 640);
    } else if ((width == 480) && (height <= 696)) {
      Ball.configureBall(480, 696);
      GameScreen.configureForScreen(480, 696);
      GameResources.configureForScreen(480, 696);
    } else if ((width == 480) && (height == 800)) {
      resourcePath = "/480x800";
      Ball.configureBall(480, 800);
      GameScreen.configureForScreen(480, 800);
      GameResources.configureForScreen(480, 800);
    } else if ((width == 480) && (height <= 854)) {
      System.out.println("sme tu ");
      resourcePath = "/480x854";
      Ball.configureBall(480, 854);
      GameScreen.configureForScreen(480, 854);
      GameResources.configureForScreen(480, 854);
    }
  }

  /**
   * Draws a black copy offset by 1 px right and down first, so a one-pixel shadow shows below and
   * to the right of the coloured rectangle.
   */
  public static void fillShadowRect(int x, int y, int width, int height, int color, Graphics g) {
    g.setColor(0);
    g.fillRect(x + 1, y + 1, width, height);
    g.setColor(color);
    g.fillRect(x, y, width, height);
  }

  static void vibrate() {
    // Vibration is gated by vibrationEnabled. Any Throwable from vibrate is ignored.
    if (SettingsStore.vibrationEnabled)
      try {
        // Vibrates for 75 ms.
        Display.getDisplay(ThiefDashMidlet.instance).vibrate(75);
      }
      catch (Throwable localThrowable)
      {
      }
  }

  /**
   * When the canvas is hidden, music stops and the screen pauses. Any exception is swallowed,
   * including the NullPointerException that a null screen would cause.
   */
  protected final void hideNotify()
  {
    try
    {
      ThiefDashMidlet.midiPlayer.stopAll();
      screen.pause();
    } catch (Exception localException) {
    }
  }

  /**
   * KeyMapper records the key before the screen reacts, so onKeyPressed sees the flags for this
   * key.
   */
  protected final void keyPressed(int keyCode) {
    keyHandler.keyPressed(keyCode);
    if (screen != null)
      screen.onKeyPressed();
  }

  /**
   * The order is the reverse of keyPressed: the screen is told about the release before keyHandler
   * processes it.
   */
  protected final void keyReleased(int keyCode)
  {
    if (screen != null) {
      screen.onKeyReleased();
    }
    keyHandler.keyReleased(keyCode);
  }

  public final void paint(Graphics g) {
    // The first paint after construction draws nothing. It re-reads the canvas size and
    // reconfigures, because the size at construction time may not be final.
    if (initState == 0) {
      screenWidth = getWidth();
      screenHeight = getHeight();
      setScreenSize(screenWidth, screenHeight);
      initState += 1;
    }
    else if (screen != null) {
      screen.paint(g);
    }
  }

  protected final void pointerPressed(int x, int y) {
    if (screen != null)
      screen.pointerPressed(x, y);
  }

  protected final void pointerReleased(int x, int y)
  {
    if (screen != null)
      screen.pointerReleased(x);
  }

  public final void run() {
    long timeSpent = 0L;
    while (Thread.currentThread() == gameThread)
    {
      timeSpent = System.currentTimeMillis() - this.lastFrameTime;

      // An update runs only when at least frameDelay ms have passed since the last frame. update
      // always receives frameDelay, not the time that actually passed.
      if (timeSpent >= this.frameDelay) {
        Thread.yield();
        if (screen != null) {
          screen.update(this.frameDelay);
        }

        this.frameCount += 1L;

        this.lastFrameTime = System.currentTimeMillis();
        try
        {
          // Pauses 25 ms after each frame. lastFrameTime was stamped before the sleep.
          Thread.sleep(25L);
        } catch (Exception localException) {
        }
      }
    }
  }

  protected final void showNotify() {
    // Menu music resumes only if the menu is the current screen and musicEnabled is on.
    if ((screen == menuScreen) && 
      (SettingsStore.musicEnabled))
      ThiefDashMidlet.midiPlayer.play(0, -1);
  }

  protected final void sizeChanged(int w, int h)
  {
  }
}
