/*
 * Cherry-picks a list of commits, one after another, into the working tree of one repository,
 * first checking out branchToCheckout when one is given. When commitAfterPick is set, no SVN
 * repository is present and the SHA prefix property is unset, useMergeCommit goes to the
 * cherry-pick command and the operation skips its own message and commit steps. Otherwise it
 * writes the merge message itself and, with commitAfterPick, commits each pick with the original
 * commit's author. After each pick the index is checked, and a conflict stops the loop and returns
 * an optional warning dialog. PendingSvnCherryPick carries SVN merge info from recordCherryPicks
 * to the commit, which clears it. The working tree is reported as changed however the run ends.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CherryPickCommitsOperation extends GitOperation {
   /**
    * A null value leaves useMergeCommit possible and writeCommitMessage uses the origin line; any
    * value turns useMergeCommit off and appends "(prefix id)" to each message.
    */
   private static final StringProperty SHA_PREFIX_PROP = new @QPropDescS(key = "cherryPick.shaPrefix", needsRestart = false, alternates = "cherry-pick.sha-prefix", desc = "By default, NorteRex will invoke `git cherry-pick -x` to tell Git to automatically" +
         " append a `cherry picked from commit ...` message to the created commits. You can use this system property to specify an" +
         " alternate prefix (using a custom prefix was the default behavior of older NorteRex versions).") CherryPickShaPrefixProp();

   /**
    * Holds CommitId elements in pick order; the loop casts each one.
    */
   private final List commitIds;
   private final boolean commitAfterPick;
   private final GitRef branchToCheckout;
   private final StashHolder checkoutContext;
   private final boolean recordOrigin;
   @NotNull private final RepoPath options;
   private final RepoContext progress;
   private final BranchStore conflictWarningAction;
   private final DialogParent dialogParent;
   private final ChangeEntryListener refreshHandler;


   public CherryPickCommitsOperation(@NotNull RootedRepository repository,
                             @NotNull List commitIds,
                             boolean commitAfterPick,
                             boolean recordOrigin,
                             @NotNull RepoPath options,
                             @Nullable GitRef branchToCheckout,
                             @Nullable StashHolder checkoutContext,
                             @NotNull RepoContext progress,
                             @NotNull ChangeEntryListener refreshHandler,
                             @Nullable BranchStore conflictWarningAction,
                             @Nullable DialogParent dialogParent) {
      super(repository);

      // A checkout needs both a stash context and a dialog parent, so giving only branchToCheckout
      // fails here.
      Assertions.assertTrue(branchToCheckout == null || (checkoutContext != null && dialogParent != null));

      this.commitIds = commitIds;
      this.commitAfterPick = commitAfterPick;
      this.recordOrigin = recordOrigin;
      this.options = options;
      this.branchToCheckout = branchToCheckout;
      this.checkoutContext = checkoutContext;
      this.progress = progress;
      this.refreshHandler = refreshHandler;
      this.conflictWarningAction = conflictWarningAction;
      this.dialogParent = dialogParent;
   }


   @Override
   @Nullable
   protected Result execute(@NotNull DataSource dataSource,
                                     @NotNull RepositoryClientEnvironment rce,
                                     @NotNull Output commandOutput,
                                     @NotNull OperationChangeListener changeListener,
                                     @NotNull ProgressDisplay options,
                                     @NotNull ProgressMonitor toplevelMonitor) throws OperationFailedException {
      logger.debug("Cherry-picking " + dataSource + " (commitIds=" + this.commitIds + ";commit=" + this.commitAfterPick + ";branchToCheckout=" + this.branchToCheckout + ")");

      if (this.branchToCheckout != null) {
         // Checks the branch out as it is, with no branch creation and no detach, before any pick.
         CheckoutTargetCommand.performCheckout(this.branchToCheckout, false, null, false, dataSource, rce, commandOutput, changeListener, "Check Out", this.checkoutContext, this.progress.getChooserContext(), ProgressDisplay.DEFAULT, toplevelMonitor, this.dialogParent);
      }

      LocalGitRepository repository = rce.getRepositoryHandle();
      // Committing each pick needs a clean index and working tree, or the pending changes would be
      // mixed into the first commit.
      if (this.commitAfterPick) {
         StatusCollector statusCollector = StatusCollector.create(repository, ProgressReporter.NEVER_CANCELLED);
         if (statusCollector.hasChanges()) {
            throw new OperationFailedException("Can't cherry-pick & commit if index or working tree are modified.");
         }
      }

      RootedRepository repo = rce.getRepository();
      PendingSvnCherryPick pendingSvn = PendingSvnCherryPick.open(repo);
      int totalCommits = this.commitIds.size();
      int currentCommitIndex = 0;

      String prefix = SHA_PREFIX_PROP.getValue();
      // For example, commitAfterPick=true with no SVN and no prefix gives true; setting the prefix
      // property gives false even without SVN.
      boolean useMergeCommit = this.commitAfterPick && (!rce.hasSvnRepository() && prefix == null);

      try {
         CommandListener listener = commandOutput.getMode();

         Iterator iterator = new ProgressIterator(this.commitIds, options);
         while (iterator.hasNext()) {
            try {
               CommitId commitId = (CommitId)iterator.next();
               GitCommitInfo commit = repository.getCommit(commitId);

               SubmoduleUpdater submoduleUpdater = SubmoduleUpdater.create(dataSource.getRepositoryRoot(), false, null, ClientProvider.of(rce), this.progress);
               try {
                  // A commit with two or more parents is picked with mainline 1, which names its
                  // first parent; a single-parent commit passes null.
                  boolean mainline = commit.getParents().size() >= 2;
                  // recordOrigin reaches the command only in useMergeCommit mode; in the other
                  // mode it shapes the message in writeCommitMessage.
                  rce.newCherryPickCommand().cherryPick(commitId, mainline ? 1 : null, useMergeCommit, true, useMergeCommit && this.recordOrigin, this.options, listener);
                  if (!useMergeCommit) {
                     if (!this.commitAfterPick) {
                        this.refreshHandler.onEntry(repo);
                     }

                     // Puts the message in place before any commit, so the later commit step can
                     // read it back as the merge message.
                     this.writeCommitMessage(commitId, commit, prefix, this.recordOrigin, repository);
                  }
                  MessageTemplate.applyTo(repository);
               }
               catch (ExecutionException ex) {
                  logger.warn(ex.getMessage());
               }

               // Runs after each pick, also after a logged failure.
               SubmoduleUpdater.updateSubmodules(submoduleUpdater, null, true, FetchMode.on, commandOutput.getMode(), changeListener, options, toplevelMonitor);

               IndexState cherryPickIndexState = Assertions.assertNotNull(repository.getIndexState());
               if (cherryPickIndexState.hasChanges()) {
                  this.refreshHandler.onEntry(repo);

                  // hasNext is true while commits remain, so the text tells whether later commits
                  // were left unpicked.
                  String result = iterator.hasNext() ? "Not all selected commits could be cherry-picked because of conflicts." : "Cherry-picking failed because of conflicts.";
                  commandOutput.writeError(result);

                  if (this.conflictWarningAction != null) {
                     // The warning is returned as the result instead of shown here, and only when
                     // a conflictWarningAction was given.
                     return parent -> Dialogs.showOptionalWarning(
                        SWT.ICON_WARNING, "sgCherryPickFailedBecauseOfConflicts",
                        "Cherry Pick", result, "You may need to resolve the conflicts before proceeding.",
                        this.conflictWarningAction, "cherryPick.showConflictWarning", parent);
                  }
                  return null;
               }

               if (!useMergeCommit) {
                  // Records SVN merge info before the empty check, since an empty pick clears it
                  // again.
                  recordCherryPicks(this.commitIds, rce, pendingSvn);

                  boolean emptyCherryPick = this.isNothingToCherryPick(rce, toplevelMonitor);
                  if (emptyCherryPick) {
                     commandOutput.writeLine("There was nothing to cherry-pick.");
                     pendingSvn.clear();
                  }
                  else if (this.commitAfterPick) {
                     MergeInfo pendingChange = pendingSvn.getPendingChange();
                     String mergeMessage = repository.getMergeMessage();
                     StringBuilder stringBuilder = new StringBuilder();
                     // Pending SVN merge info annotates the merge message; with no merge message
                     // the builder stays empty.
                     if (pendingChange != null && mergeMessage != null) {
                        stringBuilder.append(CherryPickInfoProvider.annotateMessage(pendingChange, mergeMessage));
                     }
                     else if (mergeMessage != null) {
                        stringBuilder.append(mergeMessage);
                     }

                     // "<no message>" is used exactly when the repository has no merge message;
                     // the commit carries the picked commit's author.
                     rce.newCommitCommand().commit(mergeMessage == null && stringBuilder.length() == 0 ? "<no message>" : stringBuilder.toString(), false, false, false, false, false, commit.getAuthor(), listener, ProgressDisplay.DEFAULT);
                     pendingSvn.clear();
                  }
               }
            }
            finally {
               // Post-increment reports the count before this commit, so three commits report 0, 1
               // and 2 of 3, also when a pick returns early or throws.
               options.setProgress(currentCommitIndex++, totalCommits);
            }
         }
      }
      finally {
         // Runs on every exit, including the conflict returns and exceptions, so the working tree
         // is always refreshed.
         changeListener.notifyChanged(dataSource, ChangeKind.WORKING_TREE, false);
      }

      return null;
   }

   /**
    * Builds the message from the picked commit's text; for example "Fix bug" with prefix "P" and
    * id "abc" becomes "Fix bug\n(P abc)\n".
    */
   private void writeCommitMessage(CommitId commitId, GitCommitInfo commit, @Nullable String shaPrefix, boolean recordOrigin, @NotNull LocalGitRepository repo) throws OperationFailedException {
      StringBuilder commitMessage = new StringBuilder();
      commitMessage.append(commit.getMessage());
      if (shaPrefix != null) {
         commitMessage.append("\n(").append(shaPrefix).append(" ").append(commitId.getId()).append(")\n");
      }
      else if (recordOrigin) {
         // Pads with newlines until the text ends in a blank line, so "Fix bug" becomes "Fix
         // bug\n\n" before the origin line.
         while (!commitMessage.toString().endsWith("\n\n")) {
            commitMessage.append("\n");
         }

         commitMessage.append("(cherry picked from commit ").append(commitId.toString()).append(")");
      }
      else {
         // With no prefix and no origin recording, the merge message is not changed.
         return;
      }

      repo.setMergeMessage(commitMessage.toString());
   }

   private boolean isNothingToCherryPick(RepositoryClientEnvironment rce, ProgressMonitor toplevelMonitor) throws OperationFailedException {
      LocalGitRepository repository = rce.getRepositoryHandle();
      // Unlike the pre-check in execute, this status scan stops if the top-level monitor is
      // cancelled.
      StatusCollector collector = StatusCollector.create(repository, toplevelMonitor::isCancelled);
      return !collector.hasChanges();
   }

   /**
    * Stores SVN merge info for every id in the list, but only when the working tree has changes
    * and an SVN repository is available.
    */
   private static void recordCherryPicks(List commitIds, RepositoryClientEnvironment rce, PendingSvnCherryPick pendingSvn) throws OperationFailedException {
      StatusCollector statusCollector = StatusCollector.create(rce.getRepositoryHandle(), ProgressReporter.NEVER_CANCELLED);
      if (!statusCollector.hasChanges()) {
         return;
      }

      GitSvnRepository svnRepo = rce.getSvnRepositoryIfAvailable();
      if (svnRepo == null) {
         return;
      }

      List ids = new ArrayList();

      try {
         for (CommitId commitId : (List<CommitId>)commitIds) {
            ids.add(GitObjectId.fromString(commitId.getId()));
         }

         MergeInfo newInfo = svnRepo.buildMergeInfo(ids);
         // Merge info without content leaves the pending change as it was.
         if (newInfo.getMergeInfo() == null) {
            return;
         }

         pendingSvn.setPendingChange(newInfo);
      }
      catch (CommitWalkException ex) {
         // Walk errors surface as OperationFailedException, like all other failures of this operation.
         throw ErrorTranslator.translate(ex);
      }
   }
}
