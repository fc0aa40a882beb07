/*
 * Runs when the bookmark delete confirmation is accepted. It reads whether the remotes checkbox
 * was ticked and schedules a DeleteBookmarkOperation under "Delete Bookmark". The operation later
 * reads the bookmark and remote list back through this handler.
 */
package norterex;

import java.util.List;

class DeleteBookmarkHandler extends Task {
  final CheckedConfirmDialog dialog;
  final List remotes;
  final DeleteBookmarkDialog dialogFactory;

  DeleteBookmarkHandler(DeleteBookmarkDialog dialogFactory, CheckedConfirmDialog dialog, List remotes) {
    this.dialogFactory = dialogFactory;
    this.dialog = dialog;
    this.remotes = remotes;
  }

  @Override
  protected void perform() {
    boolean deleteFromRemotes = this.dialog.isChecked();
    DeleteBookmarkOperation operation = new DeleteBookmarkOperation(this, this.dialogFactory.repository, deleteFromRemotes);
    this.dialogFactory.action.context.getExecutor().schedule(operation, new TaskName("Delete Bookmark"));
  }
}
