/*
 * Repository operation that creates either a bookmark or a branch from a BookmarkRequest, as
 * decided by the bookmark flag chosen in AddBranchDialog. After the session call it notifies
 * listeners with a refresh of the data source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AddBranchOrBookmarkTask extends RepositorySetOperation {

  private final BookmarkRequest revision;
  private final boolean bookmark;

  public AddBranchOrBookmarkTask(@NotNull RootedRepository repository, @NotNull BookmarkRequest revision, boolean bookmark) {
    super(repository);
    if (repository == null) { reject(0); }
    if (revision == null) { reject(1); }
    this.revision = revision;
    this.bookmark = bookmark;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    if (dataSource == null) { reject(2); }
    if (access == null) { reject(3); }
    if (output == null) { reject(4); }
    if (changeListener == null) { reject(5); }
    if (options == null) { reject(6); }
    if (monitor == null) { reject(7); }
    // True goes to the bookmarks service and false to the branches service; both receive the
    // output's mode.
    if (bookmark) {
      access.getBookmarks().showBookmark(revision, output.getMode());
    } else {
      access.getBranches().createBranch(revision, output.getMode());
    }
    // Reached only when the create call returns normally; an OperationFailedException from it
    // skips the refresh.
    changeListener.notifyChanged(dataSource, ChangeKind.REFRESH, true);
  }

  /**
   * Always throws IllegalArgumentException naming the argument that belongs to the failed check's
   * code.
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
