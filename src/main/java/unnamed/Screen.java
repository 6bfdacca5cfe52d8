/*
 * Contract for each game screen: MainCanvas forwards lifecycle, pointer, key, update and paint
 * calls to the current one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen
{
  public abstract void pause();

  public abstract void pointerReleased(int x);

  public abstract void pointerPressed(int x, int y);

  public abstract void update(long elapsed);

  public abstract void paint(Graphics g);

  public abstract void onKeyReleased();

  public abstract void onKeyPressed();
}
