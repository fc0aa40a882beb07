/*
 * Holds the dialog, selection, bookmark and revision of one move-bookmark request. When performed,
 * it submits a MoveBookmarkTask for the selection's root to the action's operation host under
 * "Move Bookmark".
 */
package norterex;

class MoveBookmarkRunnable extends Task {

  final ForceOptionDialog progress;
  final ViewState selection;
  final BookmarkRequest bookmark;
  final HgChangeset commitInfo;
  final MoveBookmarkAction action;

  MoveBookmarkRunnable(MoveBookmarkAction action, ForceOptionDialog frame, ViewState state,
                       BookmarkRequest connection, HgChangeset info) {
    this.action = action;
    this.progress = frame;
    this.selection = state;
    this.bookmark = connection;
    this.commitInfo = info;
  }

  @Override
  protected void perform() {
    // The dialog's discard-local flag becomes the task's clean flag.
    boolean discardLocal = progress.isDiscardLocal();
    MoveBookmarkTask task = new MoveBookmarkTask(this, selection.getRoot(), discardLocal);
    action.options.getOperationHost().submit(task, new TaskName("Move Bookmark"));
  }
}
