/*
 * Moves a branch or tag ref to a given commit. It refuses when the ref equals the repository's
 * current branch. A tag is re-created at the commit, keeping its message when an existing tag
 * loads; any other ref goes through a ref update that logs the application name. Afterwards it
 * reports a refs change to the listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class UpdateRefCommand extends GitOperation {
   private final GitRef ref;
   private final CommitId newCommit;


   public UpdateRefCommand(@NotNull GitRef ref, @NotNull CommitId newCommit, @NotNull RootedRepository repository) {
      super(repository);

      this.ref = ref;
      this.newCommit = newCommit;
   }


   @Override
   protected Result execute(@NotNull DataSource dataSource,
                             @NotNull RepositoryClientEnvironment rce,
                             @NotNull Output commandOutput,
                             @NotNull OperationChangeListener changeListener,
                             @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor toplevelMonitor) throws OperationFailedException {
      logger.debug("Update ref " + this.ref + " to " + this.newCommit + ".");

      // Equal to the current branch means the HEAD would move, which this command refuses in
      // favour of Check Out or Reset.
      if (this.ref.equals(rce.getRepositoryHandle().getCurrentBranch())) {
         throw new OperationFailedException("Can't update HEAD ref.", "Use Check Out or Reset to alter the HEAD.");
      }

      if (this.ref.isTag()) {
         TagInfo tag = RefDatabase.loadTag(this.ref, rce.getRepositoryHandle().getGitRepo());
         // If the tag loads, its message is carried over to the new tag; otherwise the message
         // passed is null.
         rce.newTagCommand().createTag(this.ref.getBranchName(), new CommitIdView(this.newCommit), true, false, tag != null ? tag.getMessage() : null, commandOutput.getMode());
      }
      else {
         rce.newRefUpdateCommand().updateRef(this.ref, this.newCommit, "Ref changed by " + RepositoryLabels.getApplicationName(), commandOutput.getMode());
      }

      // Listeners are told only that refs changed, so they can reload them.
      changeListener.notifyChanged(dataSource, ChangeKind.REFS, false);

      // The null result is returned both for tags and for other refs.
      return null;
   }
}
