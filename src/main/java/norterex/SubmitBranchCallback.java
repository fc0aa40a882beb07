/*
 * On confirmation, reads the dialog's name request and type, then schedules
 * AddBranchOrBookmarkTask on the task's executor as "Add Bookmark" or "Add Branch".
 */
package norterex;

class SubmitBranchCallback extends Task {

  final AddBranchDialog dialog;
  final AddBranchTask task;

  SubmitBranchCallback(AddBranchTask task, AddBranchDialog dialog) {
    this.task = task;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirm() {
    BookmarkRequest revision = dialog.getRevision();
    boolean bookmark = dialog.isBookmark();
    task.executor.schedule(new AddBranchOrBookmarkTask(task.repository, revision, bookmark), new TaskName(bookmark ? "Add Bookmark" : "Add Branch"));
  }

}
