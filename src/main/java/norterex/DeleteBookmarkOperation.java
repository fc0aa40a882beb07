package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the bookmark locally, optionally on every remote, then updates the working directory
 * where it stands, keeping local changes.
 */
class DeleteBookmarkOperation extends RepositorySetOperation {
  final boolean deleteFromRemotes;
  final DeleteBookmarkHandler handler;

  DeleteBookmarkOperation(DeleteBookmarkHandler handler, RepositoryHandle repository, boolean deleteFromRemotes) {
    super(repository);
    this.handler = handler;
    this.deleteFromRemotes = deleteFromRemotes;
  }

  @Override
  protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession access, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
          throws OperationFailedException
  {
    // Captured before deleting, because deleting the active bookmark can change this state.
    BookmarkRequest bookmark = access.getRepository().getDirState().getActiveBookmark();
    CommandListener mode = output.getMode();
    access.getBookmarks().deleteBookmark(this.handler.dialogFactory.bookmark, mode);
    if(this.deleteFromRemotes) {
      // Remote deletions report progress within the 1 to 2 sub-range of the options.
      RemoteEntryIterator iter = new RemoteEntryIterator(this.handler.remotes, ProgressUtils.subRange(options, 1L, 2L));

      while(iter.hasNext()) {
        RemoteTarget remoteEntry = (RemoteTarget)iter.next();
        access.getPushCommands().deleteRemoteRef(remoteEntry.getName(), false, this.handler.dialogFactory.bookmark, ReferenceType.BOOKMARK, mode, iter, monitor);
      }
    }

    // Updates to the active bookmark (it stays active), else to the bare current commit: the
    // active bookmark just deleted names nothing any more, the current branch's name would move to
    // the branch's tip, and a check update would refuse the local changes.
    GitRevision rev = bookmark != null && !bookmark.equals(this.handler.dialogFactory.bookmark) ? bookmark : new CommitIdView(access.getRepository().requireHead());
    access.getUpdater().update(UpdateMode.PRESERVE_LOCAL_CHANGES, rev, mode, options, monitor);
    listener.notifyChanged(dataSource, ChangeKind.REFRESH, true);
  }
}
