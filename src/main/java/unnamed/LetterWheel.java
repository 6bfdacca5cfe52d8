/*
 * Draws a horizontal wheel of the letters A to Z and scrolls it for letter entry. All state is
 * static, so one wheel is shared by the whole program. initWheel must run before the wheel is
 * painted, scrolled or read, because it sizes the cells and fills letterOrder. scroll shifts the
 * pixel offset, and each time a full cell has passed it rotates every entry of letterOrder by one,
 * wrapping 25 and 0. paintWheel then draws the slots, the arrow icons at both ends and a frame
 * around the centre cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LetterWheel
{
  /**
   * Letter index for each slot. Entries stay consecutive modulo 26 because scroll rotates all of
   * them together.
   */
  private static int[] letterOrder;
  private static int visibleCount;
  private static int verticalOffset;
  private static int viewWidth;
  private static int letterIndex = 0;
  private static char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

  private static int baselineY = 0;
  private static int scrollOffset = 0;
  private static int leftX = 0;
  private static int cellWidth = 30;
  private static int cellHeight = 30;
  private static int startX = 0;
  private static boolean scrolling = false;
  private static boolean snapPending = false;
  private static StringBuffer textBuffer = new StringBuffer();

  /**
   * Returns the letter one before the middle slot's entry, wrapping -1 to 25. For example, a
   * middle entry of 0 gives index 25, which is 'Z'.
   */
  public static String currentLetter() {
    textBuffer.setLength(0);
    int index = letterOrder[(visibleCount >> 1)] - 1;
    if (index < 0) {
      index = 25;
    }
    return textBuffer.append(letters[index]).toString();
  }

  public static void initWheel(int width)
  {
    cellWidth = TextRenderer.lineHeight << 1;
    cellHeight = TextRenderer.lineHeight << 1;
    viewWidth = width;
    // Four spare slots beyond those that fit in the width cover cells that are partly off-view
    // during a scroll.
    visibleCount = width / cellWidth + 4;
    letterOrder = new int[visibleCount];

    // Number of whole cells from the view's left edge to its centre. It is used to line slot
    // positions up on the screen centre.
    int headOffset = (width >> 1) / cellWidth;

    startX = (ScreenSize.screenWidth >> 1) - headOffset * cellWidth;

    verticalOffset = (cellHeight - TextRenderer.lineHeight >> 1);

    for (int i = 0; i < visibleCount; i++) {
      letterOrder[i] = i;
    }
    leftX = ScreenSize.screenWidth - viewWidth >> 1;
  }

  public static void paintWheel(Graphics g)
  {
    // Slot i is drawn at (i-1)*cellWidth, shifted by scrollOffset. Which slots are drawn depends
    // on the scroll direction: 1..visibleCount-5 when moving right, 2..visibleCount-4 when moving
    // left, and 1..visibleCount-4 at rest.
    if (scrollOffset > 0) {
      for (int i = 1; i < visibleCount - 4; i++) {
        TextRenderer.drawString(letters[letterOrder[i]] + "", (i - 1) * cellWidth + scrollOffset + startX, baselineY, g);
      }
    }

    if (scrollOffset < 0) {
      for (int i = 2; i < visibleCount - 3; i++) {
        TextRenderer.drawString(letters[letterOrder[i]] + "", (i - 1) * cellWidth + scrollOffset + startX, baselineY, g);
      }
    }

    if (scrollOffset == 0) {
      for (int i = 1; i < visibleCount - 3; i++) {
        TextRenderer.drawString(letters[letterOrder[i]] + "", (i - 1) * cellWidth + scrollOffset + startX, baselineY, g);
      }
    }
    // Resets the clip to the full screen so the end icons and the centre frame are not cut off by
    // any clip set earlier.
    g.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
    g.setColor(10066329);
    g.fillRect(leftX, baselineY, GameResources.iconWidth, GameResources.iconHeight);
    GameResources.iconSprite.setFrame(0);
    GameResources.iconSprite.setPosition(leftX, baselineY);
    GameResources.iconSprite.paint(g);
    g.fillRect(leftX + viewWidth - GameResources.iconWidth, baselineY, GameResources.iconWidth, GameResources.iconHeight);
    GameResources.iconSprite.setFrame(1);
    GameResources.iconSprite.setPosition(leftX + viewWidth - GameResources.iconWidth, baselineY);
    GameResources.iconSprite.paint(g);
    g.setColor(0);
    g.drawRect(leftX + (viewWidth >> 1) - (cellWidth - 1 >> 1), baselineY - verticalOffset, cellWidth, cellHeight);
  }

  public static void scroll(boolean isRight, boolean isLeft)
  {
    // Each call moves the wheel 5 px. With cellWidth 30, the sixth call reaches 30 ≥ 29 and
    // rotates. Once a rotation happens while scrolling is on, snapPending blocks further movement
    // until stopScroll.
    if (!snapPending) {
      if (isRight) {
        scrollOffset += 5;
      }
      if (isLeft) {
        scrollOffset -= 5;
      }
      // A full cell has been scrolled: rotate the letters and reset the offset
      if (Math.abs(scrollOffset) >= cellWidth - 1) {
        // Moving left adds 1 to every entry and moving right subtracts 1, wrapping 25 to 0 and 0
        // to 25.
        if (scrollOffset < 0) {
          for (int i = 0; i < visibleCount; i++) {
            letterOrder[i] = (letterOrder[i] + 1 > 25 ? 0 : letterOrder[i] + 1);
          }
        }

        if (scrollOffset > 0) {
          for (int i = 0; i < visibleCount; i++) {
            letterOrder[i] = (letterOrder[i] - 1 < 0 ? 25 : letterOrder[i] - 1);
          }
        }
        scrollOffset = 0;
        if (scrolling)
          snapPending = true;
      }
    }
  }

  public static void startScroll()
  {
    scrolling = true;
  }

  public static void setBaseline(int yPos) {
    baselineY = yPos;
  }

  public static void stopScroll() {
    scrolling = false;
    snapPending = false;
  }
}
