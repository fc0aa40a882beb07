/*
 * Chooses what a commit does: with a parent commit id the action runs at once, and without one the
 * user is asked whether to continue the rebase or to create an additional commit.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ContinueRebaseAction extends AbstractChangeTask {
  final Runnable action;
  final DialogParent progress;
  final CommitFlow owner;

  ContinueRebaseAction(CommitFlow owner, FileNode repo, RepoView view, CommitFlow context, Runnable action, DialogParent progress) {
    super(repo, view, context);
    this.owner = owner;
    this.action = action;
    this.progress = progress;
  }

  @Override
  protected Result resolveAction(@Nullable CommitId parentId) {
    if (parentId != null) {
      // The fields are copied into locals so the returned lambdas capture the values rather than
      // this object.
      Runnable action = this.action;
      return (parent) -> action.run();
    }
    else {
      DialogParent progress = this.progress;
      Runnable action = this.action;
      return (parent) -> {
        ChoiceDialog dialog = new ChoiceDialog(
            "sgCommitContinueRebaseOrCreateAdditionalCommit",
            RebaseTexts.getRebaseName(),
            "Do you want to continue the rebase or create an additional commit?",
            "The repository is in 'rebasing' state. Instead of creating an additional commit as part of your rebased commits, you will usually just want continue the rebase.",
            "Continue Rebase", "Create Commit",
            true, false, parent);
        // The first choice calls continueRebase with the progress parent, and the second runs the
        // commit action.
        dialog.open(new ContinueRebaseCallback(this, progress, action));
      };
    }
  }
}
