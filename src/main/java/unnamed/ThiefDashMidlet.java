/*
 * Entry point of the MIDlet, holding the single instance and the shared canvases in static fields.
 * The constructor registers the instance, loads text resources and stored settings, and loads the
 * two music tracks. startApp then shows MainCanvas, creating it on the first call only. Navigation
 * swaps the display between MainCanvas and a HighScoreCanvas built on demand, and the remaining
 * methods draw framed panels and buttons in shared colours.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ThiefDashMidlet extends MIDlet
{

   public static ThiefDashMidlet instance;
   public static MainCanvas mainCanvas = null;
   public static TextResources resources = null;
   public static HighScoreCanvas highScoreCanvas = null;
   /**
    * Parallel arrays that are passed together to SoundPlayer.load.
    */
   private static final String musicPaths[] = {"/menu.mid", "/game.mid"};
   private static final byte musicSpecs[] = {0, 0};
   private static final byte musicModes[] = {4, 0, 0, 0, 0, 0};
   public static int score = 0;
   public static int currentLevel = 1;
   public static SoundPlayer midiPlayer = null;
   public static int shadowColor = 10066329; //0x999999
   private static int whiteColor = 16777215; //0xFFFFFF

   public ThiefDashMidlet()
   {
      // Set first, because static code reaches the MIDlet only through instance.
      instance = this;
      resources = new TextResources();
      SettingsStore.loadSettings();
      midiPlayer = new SoundPlayer(1);
      midiPlayer.load(musicPaths, musicSpecs, musicModes);
   }

   static void exitGame()
   {
      // Stops the music before telling the platform the MIDlet has finished.
      instance.destroyApp(true);
      instance.notifyDestroyed();
   }

   public static void drawFrame(Graphics gfx)
   {
      // The frame is inset by twice scrollStep on each side. With scrollStep 4 and width 240, x is
      // 8 and the width is 224. The height also loses the bottom bar (groundHeight) and a further
      // 2*scrollStep at the bottom.
      MainCanvas.fillShadowRect(MainCanvas.scrollStep << 1,
            MainCanvas.scrollStep << 1,
            ScreenSize.screenWidth
                  - (MainCanvas.scrollStep << 2),
            ScreenSize.screenHeight
                  - GameResources.groundHeight
                  - (MainCanvas.scrollStep << 2)
                  - (MainCanvas.scrollStep << 1),
            shadowColor, gfx);
   }

   /**
    * Dropping the reference makes the next showHighScoreCanvas build a fresh canvas.
    */
   public static void clearHighScoreCanvas()
   {
      highScoreCanvas = null;
      System.gc();
   }

   public final void drawLeftIcon(Graphics gfx, int selectedItem)
   {
      GameResources.drawLeftIcon(10, gfx);
   }

   public final void drawBorder(Graphics gfx, int x, int y, int fullWidth,
         int fullHeight)
   {
      gfx.setColor(whiteColor);
      gfx.drawRect(x, y, fullWidth, fullHeight);
      gfx.setColor(whiteColor);
   }

   public final void drawButton(Graphics gfx, int x, int y, int fullWidth,
         int fullHeight, boolean selected)
   {
      // The fill starts at column 1 and sits 2 pixels inside the button at top and bottom. A
      // selected button uses 8421504 (0x808080) instead of shadowColor, and the colour is left at
      // 0 (black) afterwards.
      gfx.setColor(whiteColor);
      if (selected)
         MainCanvas.fillShadowRect(1, y + 2, fullWidth - 2,
               fullHeight - 4, 8421504, gfx);
      else
         MainCanvas.fillShadowRect(1, y + 2, fullWidth - 2,
               fullHeight - 4, shadowColor, gfx);
      gfx.setColor(0);
   }

   public final void showHighScoreCanvas()
   {
      // The canvas is built once and reused until clearHighScoreCanvas or showMenu drops it.
      if (highScoreCanvas == null)
      {
         // Centres vertically a block of ten rows, each the default-font height plus 6, together
         // with getFontSize() and scrollStep. With a screen height of 320, a font height of 14
         // (rows total 200), getFontSize() 16 and scrollStep 4, this gives (320 - 200 - 16 - 4) >>
         // 1 = 50.
         int topPadding = (ScreenSize.screenHeight
                           - (TextRenderer.defaultFont.getHeight() + 6) * 10
                           - MainCanvas.getFontSize() - MainCanvas.scrollStep)
                 >> 1;
         int horizontalSize = ScreenSize.screenWidth - 20;
         // Always 10, because horizontalSize is the screen width less 20, so both boxes start at x
         // 19.
         int horizontalPadding = (ScreenSize.screenWidth - horizontalSize) >> 1;
         highScoreCanvas = new HighScoreCanvas("thiefdash", this,
               TextRenderer.defaultFont,
               Math.abs(KeyMapper.leftSoftCode),
               Math.abs(KeyMapper.rightSoftCode), 1, 20,
               topPadding + 10, horizontalSize - 20,
               GameResources.horizonY - 10, ScreenSize.screenWidth,
               ScreenSize.screenHeight);
         highScoreCanvas.setBoxX(horizontalPadding + 9);
         highScoreCanvas.setScrollOffset(highScoreCanvas.scrollOffset);
         highScoreCanvas.setSecondBoxX(horizontalPadding + 9);
         highScoreCanvas.setSecondBoxY(highScoreCanvas.boxY + 6
               + TextRenderer.lineHeight + 2);
      }
      mainCanvas.repaint();
      Display.getDisplay(instance).setCurrent(highScoreCanvas);
      // activate runs after setCurrent on every show, including when a cached canvas is reused.
      highScoreCanvas.activate();
   }

   public final void paintBackground(Graphics gfx)
   {
      gfx.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
      GameResources.drawSplash(gfx);
      GameResources.drawMenuBackground(gfx);
   }

   public final void drawRightIcon(Graphics gfx, int selectedIndex)
   {
      GameResources.drawRightIcon(selectedIndex, gfx);
   }

   public final void showMenu()
   {
      Display.getDisplay(instance).setCurrent(mainCanvas);
      highScoreCanvas = null;
      System.gc();
   }

   @Override
   public void destroyApp(boolean unconditional)
   {
      // Turns the music off whether or not the exit is unconditional.
      midiPlayer.setEnabled(false);
   }

   @Override
   public void pauseApp()
   {
      try
      {
         // Any exception from pausing the screen is swallowed, so pauseApp always returns
         // normally.
         MainCanvas.screen.pause();
      }
      catch (Exception e) {}
   }

   @Override
   public void startApp()
   {
      // startApp runs again on every resume, so the canvas is built only once and reshown after
      // that.
      if (mainCanvas == null)
         mainCanvas = new MainCanvas();
      Display.getDisplay(instance).setCurrent(mainCanvas);
   }

}
