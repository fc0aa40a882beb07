/*
 * Applies a stored stash commit to a repository as a background task. It can also drop the stash
 * and try to restore the index. If the first attempt fails while restoring the index on a dirty
 * work tree, it asks the user. On consent it retries once without restoring the index. On success,
 * listeners are told that everything in the source changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashApplyTask extends RepositoryTask {
  private final CommitId stash;
  private final boolean restoreIndex;
  private final boolean dropStash;
  private final DialogParent owner;

  public StashApplyTask(RootedRepository repository, @NotNull CommitId stash, boolean restoreIndex, boolean dropStash, DialogParent owner) {
    super(repository);

    this.stash = stash;
    this.restoreIndex = restoreIndex;
    this.dropStash = dropStash;
    this.owner = owner;
  }

  @Nullable
  @Override
  protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment client, @NotNull Output statusSource, @NotNull OperationChangeListener pathHandler, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    LOG.debug("Stash apply " + source + ": " + stash + " (restoreIndex=" + restoreIndex + ";dropStash=" + dropStash + ")");

    final String text = "Applying stash to " + source.getName();
    options.setText(Messages.translate(text));
    try {
      // The mode of the status output is passed as the command listener for the apply.
      client.newStashCommand().applyStash(stash, restoreIndex, dropStash, statusSource.getMode());
    } catch (OperationFailedException gx) {
      // The failure is rethrown unless restoring the index was requested and the work tree is not
      // clean. For example, restoreIndex=false rethrows at once, and restoreIndex=true with a
      // clean tree also rethrows.
      if (!restoreIndex || client.newGitStatusCommand().isWorkTreeClean(false, SubmoduleIgnore.DIRTY)) {
        throw gx;
      }

      if (Dialogs.confirm(DialogBase.QUESTION, "sgStashApplyWithoutRestoringIndex", "Apply Stash", "Should the stash been applied without restoring the index?",
          "Restoring the index failed while applying the patch.", "Try Without Restoring Index", true, owner)) {
        // The retry passes false for restoreIndex and keeps the original drop choice. If it fails
        // too, that exception propagates without a further prompt.
        client.newStashCommand().applyStash(stash, false, dropStash, statusSource.getMode());
      } else {
        throw gx;
      }
    }

    // Reached only when one of the apply calls succeeded, since every failure path throws.
    pathHandler.notifyChanged(source, ChangeKind.ALL, false);
    return null;
  }
}
