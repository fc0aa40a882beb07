/*
 * A commit action that is enabled when the selection has a repository root, a file row and a
 * change from its path filter. When run, it asks for a target with a save dialog and writes that
 * file's content, as of the change's commit, to the target using JGit. A path missing from the
 * commit shows a warning, an IOException shows an error, and cancelling does nothing.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Save As: saves the selected file as of the selected commit to a file the user chooses.
 */
public final class SaveAsAction extends AbstractCommitAction {
    private final FileOperations fileOps;
    private final ClientEnvironmentFactory envFactory;
    private final DialogParent dialogParent;

    public SaveAsAction(@NotNull LogWindowSelectionModel commit, @NotNull FileOperations fileOps, @NotNull ClientEnvironmentFactory envFactory, @NotNull DialogParent dialogParent) {
        super(commit);
        this.fileOps = fileOps;
        this.envFactory = envFactory;
        this.dialogParent = dialogParent;
        setText("Save As...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // Enablement and matching use the same test as the early return in processEntry, so the
        // action proceeds only when it can get all three values.
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        final Change change = commit.getPathFilter().getChange();
        if (root == null || file == null || change == null) {
            return;
        }
        final RepoPath path = file.getPath();
        final FileDialog dialog = new FileDialog(dialogParent.getShell(), SWT.SAVE);
        dialog.setText("Save As");
        dialog.setFileName(path.getName());
        // With overwrite set, the dialog itself asks before replacing an existing file, so the
        // write below replaces it without another prompt.
        dialog.setOverwrite(true);
        final String target = dialog.open();
        if (target == null) {
            return;
        }
        try {
            if (!save(root.getPath(), path, change.getCommitId(), Paths.get(target))) {
                Dialogs.showWarning(null, "Save As", "The file does not exist in commit " + CommitIdFormat.shorten(change.getCommitId()) + ".", null, false, dialogParent);
            }
        } catch (IOException e) {
            Dialogs.showError(null, "Save As", "The file could not be saved.", e.getMessage(), false, dialogParent);
        }
    }

    /**
     * Writes the file of the repository as of the commit to the target; false, writing nothing,
     * when the commit has no such file.
     */
    static boolean save(@NotNull Path root, @NotNull RepoPath path, @NotNull CommitId commitId, @NotNull Path target) throws IOException {
        // findGitDir searches upward from the root directory for the repository. Both the
        // repository and the walk are closed when the method leaves, including on an exception.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            // ObjectId.fromString expects the full 40-character hex id.
            final RevCommit revision = walk.parseCommit(ObjectId.fromString(commitId.getId()));
            // forPath returns null when the path is not in the commit's tree, which gives the
            // false result before the target is opened.
            try (TreeWalk tree = TreeWalk.forPath(repository, path.getUnrootedPath(), revision.getTree())) {
                if (tree == null) {
                    return false;
                }
                try (OutputStream out = Files.newOutputStream(target)) {
                    // Index 0 is the single tree given to forPath. Its blob is streamed into the
                    // target, which replaces any earlier content of that file.
                    repository.open(tree.getObjectId(0)).copyTo(out);
                }
                return true;
            }
        }
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final FileNode root = commit.getRootNode(false);
        final DiffLocation file = commit.getOnlyFileRow();
        return root != null && file != null && commit.getPathFilter().getChange() != null;
    }
}
