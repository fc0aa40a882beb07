/*
 * Removes the selected files whose status is in removableStates, after a confirmation dialog.
 * Perform collects those files as data sources and decides once whether "--force" is needed. Once
 * the user confirms, it schedules RemoveFilesOperation. That operation is built over the files'
 * repositories, and for each repository it removes only the files under that repository's root,
 * then notifies a change of the root.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the selected versioned files from the repository and the working copy ("hg remove"),
 * after the user confirms.
 */
final class HgRemoveAction extends ContextAction {
    /** The states of the files Mercurial can remove. */
    private static final Set removableStates = FileStatus.setOf(FileStatus.UNCHANGED, FileStatus.MODIFIED,
            FileStatus.MISSING, FileStatus.ADDED, FileStatus.COPIED, FileStatus.MERGED);
    /** Modified and added files are removed only with "--force". */
    private static final Set forcedStates = FileStatus.setOf(FileStatus.MODIFIED, FileStatus.ADDED, FileStatus.COPIED,
            FileStatus.MERGED);

    @NotNull
    private final ActionOptions options;

    HgRemoveAction(@NotNull ActionContext context, @NotNull Preferences preferences, @NotNull UiContext ui,
                   @NotNull ActionOptions options) {
        super(context, options);
        this.options = options;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        // The action applies when at least one selected file has a removable status.
        return ((ActionContext) node).getFileSelection().hasStatusIn(removableStates);
    }

    @Override
    protected void perform(@NotNull Object node) {
        final FileSelection selection = ((ActionContext) node).getFileSelection();
        final List<DataSource> files = new ArrayList<>();
        // Entries are filtered by removable status, and only those whose file is a DataSource are
        // kept; the other entries are dropped without notice.
        for (CommitFileEntry entry : selection.getEntries(new StateFilter(removableStates))) {
            if (entry.getFile() instanceof DataSource) {
                files.add((DataSource) entry.getFile());
            }
        }
        // With no removable file left, no dialog opens.
        if (files.isEmpty()) {
            return;
        }
        // Force is decided for the whole selection, not per repository. With an unchanged file in
        // repository A and a modified file in repository B, both removes run with "--force".
        final boolean force = selection.hasStatusIn(forcedStates);
        new ConfirmDialog("shHgRemoveConfirm", "Remove", "Do you want to remove the selected files?",
                "They are deleted from the working copy and no longer tracked after the next commit.", "Remove", true,
                options.getDialogParent()).open(new Task() {
            @Override
            protected void run() {
                // The operation is scheduled only from the dialog's task, so nothing is removed
                // when the dialog does not run it.
                options.getHost().schedule(new RemoveFilesOperation(files, force), new TaskName("Remove"));
            }
        });
    }

    /** Removes the files of each of their repositories. */
    private static final class RemoveFilesOperation extends RepositorySetOperation {
        @NotNull
        private final List<DataSource> files;
        private final boolean force;

        RemoveFilesOperation(@NotNull List<DataSource> files, boolean force) {
            // The set of the files' repositories is passed to the super constructor, and process
            // is called with each root in turn.
            super(repositoriesOf(files));
            this.files = files;
            this.force = force;
        }

        @Override
        protected void process(@NotNull DataSource root, @NotNull RepositorySession session, @NotNull Output output,
                               @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options,
                               @NotNull ProgressMonitor monitor) throws OperationFailedException {
            final List<RepoPath> paths = new ArrayList<>();
            for (DataSource file : files) {
                // Files are matched to the current repository by root. For example, two files in A
                // and one in B give a remove of two paths for A and of one path for B.
                if (file.getRoot().equals(root.getRoot())) {
                    paths.add(file.getPath());
                }
            }
            // A repository with no matching file gets neither a remove nor a change notification.
            if (paths.isEmpty()) {
                return;
            }
            session.getFileCommands().remove(paths, force, output.getMode(), options);
            // The change is reported for the whole root, only after the remove has returned.
            changeListener.notifyChanged(root, ChangeKind.ALL, false);
        }

        @NotNull
        private static Set repositoriesOf(@NotNull List<DataSource> files) {
            // The linked set drops duplicates and keeps first-seen order: three files of one
            // repository yield a single entry.
            final Set repositories = new java.util.LinkedHashSet();
            for (DataSource file : files) {
                repositories.add(file.getRepository());
            }
            return repositories;
        }
    }
}
