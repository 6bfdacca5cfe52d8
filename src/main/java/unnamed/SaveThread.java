/*
 * Background task that submits the two entered inputs: it shows mode 3, then validates them. If
 * validation returns 0, it shows mode 5, stores both inputs in the selected row, sends the row
 * remotely, marks the row editable only when that returns 0, and saves locally in either case. The
 * last result decides the final mode: 0 gives 2, a positive result gives 7 and a negative result
 * gives 6. Then it repaints.
 */
package unnamed;

final class SaveThread extends Thread
{
  private final HighScoreCanvas owner;

  SaveThread(HighScoreCanvas owner)
  {
    this.owner = owner;
  }

  public final void run() {
    HighScoreCanvas.changeMode(this.owner, 3);
    int result = HighScoreCanvas.validateEntry(this.owner, HighScoreCanvas.getFirstInput(this.owner).toString(), HighScoreCanvas.getSecondInput(this.owner).toString());

    if (result == 0) {
      HighScoreCanvas.changeMode(this.owner, 5);
      HighScoreCanvas.getNames(this.owner)[this.owner.tableIndex][this.owner.selectedRow] = HighScoreCanvas.getFirstInput(this.owner).toString();
      HighScoreCanvas.getSecrets(this.owner)[this.owner.tableIndex][this.owner.selectedRow] = HighScoreCanvas.getSecondInput(this.owner).toString();
      result = HighScoreCanvas.addRemote(this.owner, this.owner.selectedRow);
      if (result == 0) {
        HighScoreCanvas.getEditable(this.owner)[this.owner.tableIndex][this.owner.selectedRow] = true;
      }
      this.owner.saveRecords();

      if (result == 0) {
        HighScoreCanvas.changeMode(this.owner, 2);
      }
    }

    if (result > 0)
      HighScoreCanvas.changeMode(this.owner, 7);
    else if (result < 0) {
      HighScoreCanvas.changeMode(this.owner, 6);
    }
    this.owner.redraw();
  }
}
