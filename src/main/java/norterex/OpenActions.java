/*
 * Builds the Open action for a log window's file selection and opens files through the system's
 * file associations. The action accepts a selection only if it has a working-tree root and at
 * least one file row. On execute, each row's path without its root is resolved under that root and
 * passed to open. open shows a warning dialog when the file does not exist or when no program is
 * associated with it.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Open: opens the selected files of the working tree with the programs the system associates
 * with them.
 */
public final class OpenActions {
    private OpenActions() {
    }

    @NotNull
    public static ActionBase create(@NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView, @NotNull EventLog eventLog, @NotNull FileAccess fileAccess) {
        return new OpenFilesAction(commit, repoView);
    }

    private static final class OpenFilesAction extends AbstractCommitAction {
        @NotNull
        private final RepoView repoView;

        OpenFilesAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView) {
            super(commit);
            this.repoView = repoView;
            setText("Open");
        }

        @Override
        protected boolean isAcceptable(@NotNull GenericNode selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            // Without a root there is nothing to resolve against, and without file rows there is
            // nothing to open.
            return commit.getRootNode(false) != null && !commit.getFileRows().isEmpty();
        }

        @Override
        protected boolean isMatching(@NotNull Object selection) {
            return isAcceptable((LogWindowSelectionModel) selection);
        }

        @Override
        protected void processEntry(@NotNull Object selection) {
            final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
            final FileNode root = commit.getRootNode(false);
            // The root is read again here, and a null root leaves without opening anything.
            if (root == null) {
                return;
            }
            for (Object row : commit.getFileRows()) {
                // Each row is cast to DiffLocation, e.g. root /work/repo and row src/A.java give
                // /work/repo/src/A.java.
                OpenActions.open(root.getPath().resolve(((DiffLocation) row).getPath().getUnrootedPath()), repoView);
            }
        }
    }

    /** Opens the file of the working tree with the program the system associates with it. */
    static void open(@NotNull Path file, @NotNull RepoView repoView) {
        if (!Files.exists(file)) {
            Dialogs.showWarning(null, "Open", "The file " + file + " does not exist in the working tree.", null, false, repoView.getDialogParent());
        } else if (!Program.launch(file.toString())) {
            Dialogs.showWarning(null, "Open", "No program is known to open " + file + ".", null, false, repoView.getDialogParent());
        }
    }
}
