/*
 * Within one repository operation, moves the runnable's bookmark to the chosen revision and then
 * updates the working copy to that bookmark.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveBookmarkTask extends RepositorySetOperation {

  final boolean clean;
  final MoveBookmarkRunnable parent;

  MoveBookmarkTask(MoveBookmarkRunnable parent, RepositoryHandle root, boolean discardLocal) {
    super(root);
    this.parent = parent;
    this.clean = discardLocal;
  }

  @Override
  protected void process(@NotNull DataSource data, @NotNull RepositorySession engine,
                         @NotNull Output output, @NotNull OperationChangeListener changeListener,
                         @NotNull ProgressDisplay mergeStrategy,
                         @NotNull ProgressMonitor monitor) throws OperationFailedException {
    // The bookmark is set first so that the update below lands on the revision it now names; this
    // step reports no progress.
    engine.getBookmarks().setBookmark(parent.bookmark,
            parent.commitInfo.getRevision(), output.getMode(), ProgressMonitor.NONE);
    engine.getUpdater().update(clean ? UpdateMode.CLEAN : UpdateMode.CHECK,
            parent.bookmark, output.getMode(), mergeStrategy, monitor);
  }
}
