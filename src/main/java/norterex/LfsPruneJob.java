/*
 * Dialog callback that, once confirmed, schedules a PruneExecuteTask for the stored file node on
 * the owning action's file tree, under the name "LFS Prune".
 */
package norterex;

class LfsPruneJob extends DialogCallback {

    final FileNode file;
    final LfsPruneAction outer;

    LfsPruneJob(final LfsPruneAction owner, final FileNode file) {
        outer = owner;
        this.file = file;
    }

    @Override
    protected void execute() {
        outer.view.getFileTree().schedule(new PruneExecuteTask(this, file), new TaskName("LFS Prune"));
    }
}
