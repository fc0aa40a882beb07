/*
 * A drop action that moves the dragged source commit onto the target commit through the owner's
 * commitMover, wrapping each commit with the repository context in a Change at construction. With
 * useRepoLabel, the title comes from commitMover.getName() and the entry is always visible;
 * otherwise it is titled "Move Commit" and shown only while moveCommitOption is on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveAction implements CommitDropAction {

  final CommitDropHandler owner;
  private final boolean interactive;
  private final boolean useRepoLabel;
  private final Change sourceSelection;
  private final Change targetSelection;

  protected MoveAction(CommitDropHandler owner, LogGraphCommit sourceCommit, LogGraphCommit targetCommit, boolean interactive, boolean useRepoLabel, @NotNull FileNode repoContext) {
    this.owner = owner;
    this.interactive = interactive;
    this.useRepoLabel = useRepoLabel;
    sourceSelection = new Change(sourceCommit, repoContext);
    targetSelection = new Change(targetCommit, repoContext);
  }

  @NotNull
  @Override
  public String getTitle() {
    return getDescription();
  }

  @NotNull
  @Override
  public String getDescription() {

    if (useRepoLabel) {
      return owner.commitMover.getName();
    } else {
      return "Move Commit";
    }
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isVisible() {
    return useRepoLabel || CommitDropHandler.moveCommitOption.getValue();
  }

  @Override
  public void execute() {
    owner.commitMover.moveAndSquash(sourceSelection, targetSelection, interactive, useRepoLabel, false, new TaskName("Move"));
  }
}
