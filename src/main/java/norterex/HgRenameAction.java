/*
 * Offers a rename for a single tracked file. isApplicable checks the selection, and perform opens
 * a dialog prefilled with the file's current path. Once the dialog accepts, perform schedules a
 * repository operation that runs the rename and reports the whole root as changed. The dialog's
 * check refuses a blank or unchanged path before that task runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renames the single selected versioned file and records the rename ("hg rename"); the new path
 * is entered relative to the repository root.
 */
final class HgRenameAction extends ContextAction {
    @NotNull
    private final ActionOptions options;

    HgRenameAction(@NotNull ActionContext context, @NotNull UiContext ui, @NotNull ActionOptions options) {
        super(context, options);
        this.options = options;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        final FileSelection selection = ((ActionContext) node).getFileSelection();
        // The selection needs exactly one file with a data source. A file that is untracked,
        // ignored or removed is not offered the rename.
        return selection.getFiles().size() == 1 && selection.getDataSource() != null
               && !selection.hasStatusIn(FileStatus.setOf(FileStatus.UNTRACKED, FileStatus.IGNORED, FileStatus.REMOVED));
    }

    @Override
    protected void perform(@NotNull Object node) {
        final DataSource file = Assertions.notNull(((ActionContext) node).getFileSelection().getDataSource());
        // The source path is captured before the dialog opens, so the operation renames the file
        // that was selected when the action ran.
        final RepoPath source = file.getPath();
        final TextInputDialog dialog = new TextInputDialog(source.getPath(), "hg.rename", "New path", "Rename",
                "Rename or move the file; the path is relative to the repository root.", options.getDialogParent()) {
            @Override
            protected void performRename(@NotNull String oldValue, @NotNull String newValue) throws ValidationException {
                // Trimming means an entry of only spaces counts as blank. It and an entry equal to
                // the prefilled path are refused with the message, so no rename is scheduled.
                if (newValue.trim().isEmpty() || newValue.equals(oldValue)) {
                    throw new ValidationException("Enter the new path of the file.");
                }
            }
        };
        dialog.open(new Task() {
            @Override
            protected void run() {
                // The entry is trimmed and read as relative to the repository root, so "
                // docs/b.txt " becomes docs/b.txt.
                final RepoPath target = RepoPath.fromRelative(dialog.getValue().trim());
                options.getHost().schedule(new RepositorySetOperation(file.getRepository()) {
                    @Override
                    protected void process(@NotNull DataSource root, @NotNull RepositorySession session, @NotNull Output output,
                                           @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay commitOptions,
                                           @NotNull ProgressMonitor monitor) throws OperationFailedException {
                        session.getFileCommands().rename(source, target, output.getMode(), monitor);
                        // Both the old and new paths changed, so the whole root is reported with
                        // ChangeKind.ALL and the views reread every file.
                        changeListener.notifyChanged(root, ChangeKind.ALL, false);
                    }
                }, new TaskName("Rename"));
            }
        });
    }
}
