/*
 * Runs a rebase through RebaseCommand after deciding whether merges need preserving. That check
 * uses hasMergeCommits, which scans the commits collected by listCommitsToRebase for one with two
 * or more parents. The other methods warn about a rebase already in progress and read the amend
 * commit and the message from the rebase-merge state directory.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseSupport {

  /**
   * Read once when the class is initialized; later changes to the setting do not reach already
   * loaded code.
   */
  private static final boolean DISABLE_REBASE_MERGES = new RebaseMergesProperty().getValue();

  public static void rebase(
      @Nullable GitRevision newBase,
      @Nullable CommitId oldBase,
      @NotNull GitRevision branch,
      boolean preserveMerges,
      boolean interactive,
      @NotNull CommandListener listener,
      @NotNull RepositoryClientEnvironment context, 
      @NotNull ProgressDisplay commitOptions,
      @NotNull ProgressMonitor monitor) throws OperationFailedException {

    // The global setting overrides the caller's request.
    if (DISABLE_REBASE_MERGES) {
      preserveMerges = false;
    }

    // The graph walk runs only while preservation is still requested; finding no merge commits
    // turns preservation off.
    if (preserveMerges) {
      if (!hasMergeCommits(newBase, oldBase, branch, context, monitor)) {
        preserveMerges = false;
      }
    }

    new RebaseCommand(context).rebase(newBase, oldBase, branch, preserveMerges, interactive, false, listener, commitOptions);
  }

  /**
   * Tells the user if the repository is rebasing.
   *
   * @return true if a rebase is in progress, so the operation must not start
   */
  public static boolean startRebase(@NotNull RepositoryRoot root, @NotNull ActionHost host) {
    // Only the REBASING state triggers the warning, and the caller must not start its operation
    // when this returns true.
    if (root.getState() != RepositoryState.REBASING) {
      return false;
    }
    Dialogs.showWarning("sgRebaseInProgress", RebaseTexts.getRebaseTitle(), "A rebase is in progress.",
        "Please continue or abort the rebase first.", false, host.getDialogParent());
    return true;
  }

  public static boolean hasMergeCommits(
      @Nullable GitRevision newBase,
      @Nullable CommitId oldBase,
      @NotNull GitRevision branch, 
      @NotNull RepositoryClientEnvironment context,
      @NotNull ProgressMonitor monitor) throws OperationFailedException {
    List<GitCommitInfo> commits = listCommitsToRebase(newBase, oldBase, branch, context, monitor);

    for (GitCommitInfo commit : commits) {
      // Two or more parents mark a merge commit, and the first one found ends the scan.
      if (commit.getParents().size() >= 2) {
        return true;
      }
    }
    
    return false;
  }

  @org.jetbrains.annotations.Nullable
  public static CommitId getRebaseMergeCommit(LocalGitRepository repository) throws OperationFailedException {
    return getAmendCommit(repository, "rebase-merge");
  }

  @Nullable
  public static String getRebaseMergeMessage(LocalGitRepository repository) throws OperationFailedException {
    // Returns the trimmed text of rebase-merge/message inside the git directory, or whatever
    // readTrimmed yields when it cannot read it.
    String message = RebaseState.readTrimmed(repository.getGitRepo().getDirectoryPath().resolve("rebase-merge/message"));

    return message;
  }

  @Nullable
  private static CommitId getAmendCommit(final LocalGitRepository repository, String dir) throws OperationFailedException {
    // Builds the path from the given state directory, e.g. "rebase-merge" becomes
    // "rebase-merge/amend".
    return LocalGitRepository.readHeadCommit(repository.getGitRepo().getDirectoryPath().resolve(dir + "/amend"), repository.getGitRepo());
  }
  
  /**
   * Uses the new base as the walk target, or HEAD when newBase is null, and the branch commit as
   * the source. It then loads each collected commit.
   */
  private static List listCommitsToRebase(
      @Nullable GitRevision newBase,
      @Nullable CommitId oldBase, 
      @NotNull GitRevision branch, 
      @NotNull RepositoryClientEnvironment context,
      ProgressMonitor monitor) throws OperationFailedException {
    LocalGitRepository repository = context.getRepositoryHandle();
    final RevisionGraphWalker walker = RevisionGraphWalker.forContext(repository);
    if (newBase != null) {
      walker.addTarget(repository.resolveCommit(newBase));
    } else {
      walker.addTarget(repository.requireHead());
    }
    
    walker.addSource(repository.resolveCommit(branch));
    List<CommitId> commits = new ArrayList<CommitId>();
    walker.collect(null, commits, null, monitor);
    List<GitCommitInfo> result = new ArrayList<GitCommitInfo>();
    for (CommitId id : commits) {
      // Stops at oldBase and leaves it out. When oldBase is null or never met, every collected
      // commit is kept.
      if (Objects.equals(oldBase, id)) {
        break;
      } else {
        result.add(repository.getCommit(id));
      }
    }
    
    // Reverses the collected order before returning; hasMergeCommits only checks membership, so
    // the order does not matter there.
    Collections.reverse(result);
    
    return result;
  }
}
