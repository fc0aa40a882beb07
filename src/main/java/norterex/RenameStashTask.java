/*
 * Task handed to the rename dialog: it reads the message the user entered and schedules a
 * RenameStashOperation for the stored stash commit on the file tree executor.
 */
package norterex;

class RenameStashTask extends Task
{
  final RenameStashDialog dialog;
  final FileTree executor;
  final RootedRepository repository;
  final CommitId stash;

  RenameStashTask(RenameStashDialog dialog, FileTree executor, RootedRepository repository, CommitId stash)
  {
    this.dialog = dialog;
    this.executor = executor;
    this.repository = repository;
    this.stash = stash;
  }

  @Override
  protected void execute()
  {
    // The message is read when the task executes, so it is the dialog's current text, not the
    // initial message the dialog was built with.
    String message = dialog.getMessage();
    executor.schedule(new RenameStashOperation(message, repository, stash),
            new TaskName("Rename Stash"));
  }
}
