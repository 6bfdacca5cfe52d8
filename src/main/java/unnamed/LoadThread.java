/*
 * Background task that syncs the high scores, saves them, switches the canvas to mode 2 and
 * repaints.
 */
package unnamed;

final class LoadThread extends Thread
{
  private final HighScoreCanvas owner;

  LoadThread(HighScoreCanvas owner)
  {
    this.owner = owner;
  }

  public final void run() {
    HighScoreCanvas.syncScores(this.owner);
    this.owner.saveRecords();
    HighScoreCanvas.changeMode(this.owner, 2);
    this.owner.redraw();
  }
}
