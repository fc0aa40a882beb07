/*
 * Dialog callback that runs after the track dialog is accepted. It reads the dialog's pattern and
 * schedules LfsTrackPatternAction on the file tree, reaching the view through the task's owning
 * action.
 */
package norterex;

class LfsTrackJob extends DialogCallback {

    final LfsTrackDialog dialog;
    final FileNode file;
    final LfsTrackTask outer;

    LfsTrackJob(final LfsTrackTask owner, final LfsTrackDialog dialog, final FileNode file) {
        outer = owner;
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    protected void execute() {
        final String pattern = dialog.getPattern();
        outer.outer.view.getFileTree().schedule(new LfsTrackPatternAction(file, pattern),
                                                new TaskName("LFS Track"));
    }
}
