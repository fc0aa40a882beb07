/*
 * Closes a branch by committing a close marker on it, using the session's updater and commit
 * command. If the repository's current branch equals the target, the close commit is made in
 * place. Otherwise the working copy is switched to the branch, the close commit is made, and the
 * working copy is switched back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CloseBranchOperation extends RepositorySetOperation {

  private final CommitId branch;

  public CloseBranchOperation(@NotNull RootedRepository repository, @NotNull CommitId branch) {
    super(repository);
    if (repository == null) { reject(0); }
    if (branch == null) { reject(1); }
    this.branch = branch;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    if (dataSource == null) { reject(2); }
    if (access == null) { reject(3); }
    if (output == null) { reject(4); }
    if (changeListener == null) { reject(5); }
    if (options == null) { reject(6); }
    if (monitor == null) { reject(7); }
    BookmarkRequest current = access.getRepository().getBookmark();
    BookmarkRequest other = access.getRepository().getBranch();

    CommandListener listener = output.getMode();
    // When the branch being closed is already checked out, no switch is needed before or after the
    // commit.
    if (other != null && other.equals(branch)) {
      access.commitCommand().commitCloseBranch("<closed>", listener, options, monitor);
    } else {
      // commitCloseBranch takes no branch argument, so the target branch is checked out first.
      access.getUpdater().update(UpdateMode.CHECK, new CommitIdView(branch), listener, options, monitor);
      access.commitCommand().commitCloseBranch("<closed>", listener, options, monitor);
      // The switch-back target is the bookmark if one is set, else the branch, else the head
      // commit read at this point.
      GitRevision target = current != null ? current : (other != null ? other : new CommitIdView(access.getRepository().getHead()));
      access.getUpdater().update(UpdateMode.CHECK, target, listener, options, monitor);
    }
  }

  /**
   * Throws IllegalArgumentException for a null argument, with a message built from the switch on
   * the argument's index.
   */
  private static void reject(int i) {
    Object[] args = new Object[1];
    switch (i) {
      default:
        args[0] = "0";
        break;
      case 1:
      case 3:
        args[0] = "1";
        break;
      case 4:
        args[0] = "2";
        break;
      case 5:
        args[0] = "3";
        break;
      case 6:
        args[0] = "4";
        break;
      case 7:
        args[0] = "5";
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

}
