/*
 * Task handed to the apply-stash dialog: it reads the dialog's two flags and schedules a
 * StashApplyTask for the stored stash commit on the file tree executor.
 */
package norterex;

class ApplyStashTask extends Task
{
  final ApplyStashDialog dialog;
  final FileTree executor;
  final RootedRepository repository;
  final CommitId stash;
  final DialogParent context;

  ApplyStashTask(ApplyStashDialog dialog, FileTree executor, RootedRepository repository, CommitId stash, DialogParent context)
  {
    this.dialog = dialog;
    this.executor = executor;
    this.repository = repository;
    this.stash = stash;
    this.context = context;
  }

  @Override
  protected void execute()
  {
    boolean staged = dialog.isKeepIndex();
    // The keep-working-tree flag is passed as the drop argument, and it also picks the "Apply and
    // Drop Stash" or the "Apply Stash" title.
    boolean drop = dialog.isKeepWorkingTree();
    executor.schedule(new StashApplyTask(repository, stash, staged, drop, context),
            new TaskName(drop ? "Apply and Drop Stash" : "Apply Stash"));
  }
}
