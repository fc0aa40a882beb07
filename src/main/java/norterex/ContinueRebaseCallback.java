/*
 * Handles the two-button rebase dialog: the first choice asks the owning action to continue the
 * rebase, and the second runs the stored commit action.
 */
package norterex;

class ContinueRebaseCallback extends ChoiceCallback {
  final DialogParent progress;
  final Runnable action;
  final ContinueRebaseAction owner;

  @Override
  protected void onFirstChoice() {
    owner.continueRebase(progress);
  }

  @Override
  protected void onSecondChoice() {
    action.run();
  }

  ContinueRebaseCallback(ContinueRebaseAction owner, DialogParent progress, Runnable action) {
    super();
    this.owner = owner;
    this.progress = progress;
    this.action = action;
  }
}
