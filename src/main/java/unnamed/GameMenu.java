/*
 * Runs the main menu as a small state machine: state 0 loads menu resources and starts music,
 * state 1 shows a sliding carousel of five menu icons, state 4 is a two-row settings dialog for
 * music and vibration, and state 5 shows scrollable instruction text. Keys and taps both go
 * through onKeyPressed: pointerPressed sets KeyMapper flags, calls onKeyPressed and clears them
 * again. update advances the carousel slide once per tick. paint draws the current state from the
 * frame and offset fields that those two methods change. Choosing frame 0 hands MainCanvas.screen
 * over to a new GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMenu
  implements Screen
{
  /**
   * Selected settings row: 0 is music and 1 is vibration. Because the field is static, its value
   * carries over to a new GameMenu instance.
   */
  private static int cursor = 0;
  /**
   * Carousel frame (0..4) that slides in and becomes currentFrame when the slide ends.
   */
  private int targetFrame;
  /**
   * -8 for a left slide, +8 for a right slide, 0 when idle. While it is non-zero, onKeyPressed
   * ignores keys in state 1.
   */
  private int slideSpeed = 0;
  private int slideOffset = 0;
  private int currentFrame = 0;
  /**
   * Row chosen by the last tap in the settings dialog. It starts at -1, so the first tap on a row
   * only selects it and a second tap on the same row toggles it.
   */
  private int lastCursor = -1;
  private boolean sliding = false;
  private Canvas canvas;
  /**
   * 0 is loading, 1 the carousel, 4 settings and 5 the instruction text. States 2 and 3 draw and
   * do nothing.
   */
  private int state;

  GameMenu(Canvas canvas)
  {
    this.canvas = canvas;
    this.state = 0;
  }

  @Override
  public final void pause() {
  }

  @Override
  public final void pointerReleased(int x) {
  }

  @Override
  public final void pointerPressed(int x, int y)
  {
    // Clears these flags so that only the flag for the tapped area is set when onKeyPressed runs.
    KeyMapper.fireDown = false;
    KeyMapper.leftDown = false;
    KeyMapper.rightDown = false;

    // In the carousel the side icons act as left and right arrow keys and return at once. In other
    // states they act as soft keys.
    if (GameResources.isOverLeftIcon(x, y)) {
      if (this.state == 1) {
        KeyMapper.leftDown = true;
        onKeyPressed();
        KeyMapper.leftDown = false;
        return;
      } else {
        // There is no return in this branch, so the same tap still goes through the right-icon and
        // middle-area checks below.
        KeyMapper.leftSoftDown = true;
        onKeyPressed();
        KeyMapper.leftSoftDown = false;
      }
    }

    if (GameResources.isOverRightIcon(x, y)) {
      if (this.state == 1) {
        KeyMapper.rightDown = true;
        onKeyPressed();
        KeyMapper.rightDown = false;
        return;
      } else {
        KeyMapper.rightSoftDown = true;
        onKeyPressed();
        KeyMapper.rightSoftDown = false;
      }
    }
    if (GameResources.isOverMiddleArea(x, y)) {
      KeyMapper.fireDown = true;
      onKeyPressed();
      KeyMapper.fireDown = false;
    }

    // Taps above the screen's midline scroll the text up one line and taps below it scroll down
    // one line, clamped to 0..maxScroll. A tap exactly on the midline does nothing.
    if (this.state == 5) {
      if (y < ScreenSize.screenHeight >> 1)
      {
        GameResources.scrollOffset--;
        if (GameResources.scrollOffset < 0) {
          GameResources.scrollOffset = 0;
        }
      }
      if (y > ScreenSize.screenHeight >> 1)
      {
        GameResources.scrollOffset++;
        if (GameResources.scrollOffset > GameResources.maxScroll) {
          GameResources.scrollOffset = GameResources.maxScroll;
        }
      }

    }

    // Only taps at or above horizonY count. The upper half selects row 0 and the lower half row 1,
    // and tapping the row that is already selected fires it.
    if ((this.state == 4) && (y <= GameResources.horizonY))
    {
      if (y < ScreenSize.screenHeight >> 1) {
        cursor = 0;
        if (this.lastCursor == cursor) {
          KeyMapper.fireDown = true;
          onKeyPressed();
          KeyMapper.fireDown = false;
        } else {
          this.lastCursor = cursor;
        }
      }
      if (y > ScreenSize.screenHeight >> 1) {
        cursor = 1;
        if (this.lastCursor == cursor) {
          KeyMapper.fireDown = true;
          onKeyPressed();
          KeyMapper.fireDown = false;
        } else
          this.lastCursor = cursor;
      }
    }
  }

  @Override
  public final void update(long elapsed)
  {
    // State 0 lasts a single tick: it loads resources, restarts track 0 if music is on, and
    // switches to the carousel.
    switch (this.state) {
    case 0:
      GameResources.loadMenuResources();
      if (SettingsStore.musicEnabled) {
        ThiefDashMidlet.midiPlayer.stopAll();
        ThiefDashMidlet.midiPlayer.play(0, -1);
      }
      this.state = 1;
      break;
    case 1:
      if (this.sliding) {
        this.slideOffset += this.slideSpeed;
        // The slide ends once the offset passes the threshold W - iconWidth - edgeWidth, measured
        // from half the screen width. For example, with W 240 and iconWidth+edgeWidth 30 the
        // threshold is 210, so either direction stops after 12 steps of 8 (offset ±96), and
        // targetFrame becomes current.
        if ((this.slideSpeed < 0) && (Math.abs(this.slideOffset - (ScreenSize.screenWidth >> 1)) > ScreenSize.screenWidth - GameResources.iconWidth - GameResources.edgeWidth))
        {
          this.slideOffset = 0;
          this.slideSpeed = 0;
          this.sliding = false;
          this.currentFrame = this.targetFrame;
        }if ((this.slideSpeed > 0) && (this.slideOffset + (ScreenSize.screenWidth >> 1) > ScreenSize.screenWidth - GameResources.iconWidth - GameResources.edgeWidth))
        {
          this.slideOffset = 0;
          this.slideSpeed = 0;
          this.sliding = false;
          this.currentFrame = this.targetFrame;
        }
      }
      break;
    }

    // Every tick forces a synchronous paint, so the screen follows state changes within one frame.
    this.canvas.repaint();
    this.canvas.serviceRepaints();
  }

  @Override
  public final void paint(Graphics g) {
    switch (this.state) {
    case 0:
      GameResources.drawSplash(g);
      break;
    case 1:
      GameResources.drawSplash(g);
      GameResources.drawMenuBackground(g);
      // The centre slot is one menu icon wide, centred horizontally at horizonY. Both sliding
      // icons are clipped to it.
      int slotWidth = GameResources.menuIconWidth;
      int slotX = ScreenSize.screenWidth - slotWidth >> 1;
      int slotHeight = GameResources.menuIconHeight;
      int slotY = GameResources.horizonY;
      GameResources.drawLeftIcon(0, g);
      GameResources.drawRightIcon(1, g);
      g.setClip(slotX, slotY, slotWidth, slotHeight);
      GameResources.menuIconSprite.setFrame(this.currentFrame);
      // The current icon moves away from the centre by slideOffset.
      GameResources.menuIconSprite.setPosition((ScreenSize.screenWidth - GameResources.menuIconWidth >> 1) + this.slideOffset, GameResources.horizonY);

      GameResources.menuIconSprite.paint(g);

      // On a left slide the target icon starts at the right edge and moves in as slideOffset goes
      // negative. On a right slide it starts at edgeWidth and moves in from the left.
      if (this.slideSpeed < 0) {
        GameResources.menuIconSprite.setFrame(this.targetFrame);
        GameResources.menuIconSprite.setPosition(ScreenSize.screenWidth - GameResources.menuIconWidth - GameResources.edgeWidth + this.slideOffset, GameResources.horizonY);

        GameResources.menuIconSprite.paint(g);
      }
      if (this.slideSpeed > 0) {
        GameResources.menuIconSprite.setFrame(this.targetFrame);
        GameResources.menuIconSprite.setPosition(GameResources.edgeWidth + this.slideOffset, GameResources.horizonY);
        GameResources.menuIconSprite.paint(g);
      }

      break;
    case 4:
      GameResources.drawSplash(g);
      GameResources.drawDialog(g);
      GameResources.drawMenuBackground(g);
      GameResources.drawLeftIcon(7, g);
      GameResources.drawRightIcon(10, g);

      // Row 0 (music) sits near the dialog top and row 1 (vibration) near the bottom. Each row's
      // right-hand icon is 10 or 7, depending on its setting.
      GameResources.drawIcon(2, GameResources.dialogX + GameResources.topMargin, GameResources.dialogY + GameResources.buttonHeight, g);
      if (SettingsStore.musicEnabled)
        GameResources.drawIcon(10, GameResources.dialogX + GameResources.dialogWidth - GameResources.iconWidth - GameResources.topMargin, GameResources.dialogY + GameResources.buttonHeight, g);
      if (!SettingsStore.musicEnabled)
        GameResources.drawIcon(7, GameResources.dialogX + GameResources.dialogWidth - GameResources.iconWidth - GameResources.topMargin, GameResources.dialogY + GameResources.buttonHeight, g);
      GameResources.drawIcon(8, GameResources.dialogX + GameResources.topMargin, GameResources.dialogY + GameResources.dialogHeight - GameResources.iconHeight - GameResources.buttonHeight, g);

      if (SettingsStore.vibrationEnabled)
        GameResources.drawIcon(10, GameResources.dialogX + GameResources.dialogWidth - GameResources.iconWidth - GameResources.topMargin, GameResources.dialogY + GameResources.dialogHeight - GameResources.iconHeight - GameResources.buttonHeight, g);
      if (!SettingsStore.vibrationEnabled)
        GameResources.drawIcon(7, GameResources.dialogX + GameResources.dialogWidth - GameResources.iconWidth - GameResources.topMargin, GameResources.dialogY + GameResources.dialogHeight - GameResources.iconHeight - GameResources.buttonHeight, g);
      GameResources.clipDialog(g);

      // The highlight Y is a quarter button height above the selected row's icons. Any cursor
      // value other than 0 or 1 leaves it at 0.
      int cursorY = 0;
      if (cursor == 0)
        cursorY = GameResources.dialogY + GameResources.buttonHeight - (GameResources.buttonHeight >> 2);
      if (cursor == 1) {
        cursorY = GameResources.dialogY + GameResources.dialogHeight - GameResources.iconHeight - GameResources.buttonHeight - (GameResources.buttonHeight >> 2);
      }
      g.setColor(0);
      g.drawRoundRect(GameResources.dialogX + (GameResources.topMargin >> 1), cursorY, GameResources.dialogWidth - GameResources.topMargin, (GameResources.buttonHeight >> 1) + GameResources.iconHeight, 10, 10);

      // A second rectangle, 1 px larger on every side, thickens the highlight outline.
      g.drawRoundRect(GameResources.dialogX + (GameResources.topMargin >> 1) - 1, cursorY - 1, GameResources.dialogWidth - GameResources.topMargin + 2, GameResources.iconHeight + (GameResources.buttonHeight >> 1) + 2, 12, 12);

      break;
    case 5:
      GameResources.drawSplash(g);
      GameResources.drawDialog(g);
      GameResources.drawMenuBackground(g);
      GameResources.drawRightIcon(7, g);
      GameResources.drawMenuText(g);
      if (GameResources.hasMoreLines) {
        if (GameResources.scrollOffset != 0) {
          GameResources.drawTopIcon(g);
        }
        if (GameResources.scrollOffset != GameResources.maxScroll)
          GameResources.drawBottomIcon(g);
      }
      break;
    case 2:
    case 3:
    }
  }

  @Override
  public final void onKeyReleased() {
  }

  @Override
  public final void onKeyPressed() {
    switch (this.state) {
    case 1:
      // A new slide starts only from rest, so key presses during a slide cannot change targetFrame
      // halfway.
      if (this.slideSpeed == 0) {
        if (KeyMapper.leftDown) {
          this.sliding = true;
          this.slideSpeed = -8;
          this.slideOffset = 0;
          // Left moves forward and wraps 4 to 0. Right moves back and wraps 0 to 4. For example,
          // currentFrame 4 with leftDown gives targetFrame 0.
          if (this.currentFrame + 1 > 4)
            this.targetFrame = 0;
          else
            this.targetFrame = (this.currentFrame + 1);
        }
        if (KeyMapper.rightDown) {
          this.sliding = true;
          this.slideSpeed = 8;
          this.slideOffset = 0;
          if (this.currentFrame - 1 < 0)
            this.targetFrame = 4;
          else
            this.targetFrame = (this.currentFrame - 1);
        }
        // Frame 0 starts the game, 1 opens settings, 2 opens instructions, 3 calls showHighScoreCanvas
        // and 4 exits. Frame 0 does not return, so the repaint below still runs.
        if (KeyMapper.fireDown) {
          if (this.currentFrame == 0)
          {
            GameResources.releaseMenuIcons();
            MainCanvas.screen = MainCanvas.gameScreen = new GameScreen(this.canvas, 0);
            MainCanvas.menuScreen = null;
          }
          if (this.currentFrame == 4) {
            ThiefDashMidlet.exitGame();
            return;
          }if (this.currentFrame == 2) {
            GameResources.loadMenuText(ThiefDashMidlet.resources.getString("INSTRUCTION_TEXT"));
            this.state = 5;
            return;
          }if (this.currentFrame == 1) {
            this.state = 4;
            return;
          }if (this.currentFrame == 3) {
            ThiefDashMidlet.instance.showHighScoreCanvas();
            return;
          }
        }
        break;
      }
      // A slide is still running: ignore the key and skip the repaint
      return;
    case 4:
      // The left soft key reloads the stored settings, discarding toggles made here. The right
      // soft key saves them. Both return to the carousel.
      if (KeyMapper.leftSoftDown) {
        SettingsStore.loadSettings();
        this.state = 1;
      }
      if (KeyMapper.rightSoftDown) {
        SettingsStore.saveSettings();
        this.state = 1;
      }

      // Up and down wrap the cursor between the two rows: 0 with up becomes 1, and 1 with down
      // becomes 0.
      if ((KeyMapper.upDown) && 
        (--cursor < 0)) {
        cursor = 1;
      }
      if ((KeyMapper.downDown) && 
        (++cursor > 1)) {
        cursor = 0;
      }
      if (KeyMapper.fireDown) {
        if (cursor == 0) {
          // Turning music on stops any track, enables the player and starts track 0. Turning it
          // off disables the player, then stops it.
          SettingsStore.musicEnabled = !SettingsStore.musicEnabled;
          if (SettingsStore.musicEnabled) {
            ThiefDashMidlet.midiPlayer.stopAll();
            ThiefDashMidlet.midiPlayer.setEnabled(true);
            ThiefDashMidlet.midiPlayer.play(0, -1);
          } else {
            ThiefDashMidlet.midiPlayer.setEnabled(false);
            ThiefDashMidlet.midiPlayer.stopAll();
          }
        }
        if (cursor == 1) {
          SettingsStore.vibrationEnabled = !SettingsStore.vibrationEnabled;
        }
      }
      break;
    case 5:
      // Either soft key closes the text page. Up and down keys scroll by one line within
      // 0..maxScroll.
      if ((KeyMapper.leftSoftDown) || (KeyMapper.rightSoftDown)) {
        this.state = 1;
      }

      if ((KeyMapper.upDown) && 
        (--GameResources.scrollOffset < 0)) {
        GameResources.scrollOffset = 0;
      }

      if ((KeyMapper.downDown) && 
        (++GameResources.scrollOffset > GameResources.maxScroll)) {
        GameResources.scrollOffset = GameResources.maxScroll;
      }
      break;
    case 0:
    case 2:
    default:
    case 3:
    }

    this.canvas.repaint();
    this.canvas.serviceRepaints();
  }
}
