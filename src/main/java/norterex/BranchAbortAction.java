/*
 * Offers abort for a repository that has a rebase, merge, cherry-pick or revert in progress,
 * detected from marker files in its git directory. isEnabled and perform both call findOperation
 * on the selected file node, so the action is enabled only while such a marker exists. After
 * confirmation, a rebase is aborted through a RebaseAbortOperation queued on the file tree, while
 * the other operations run the matching git command with --abort.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abort: aborts the merge, rebase, cherry-pick or revert that is in progress, after asking.
 */
public final class BranchAbortAction extends AbstractRepoAction {
    private final LabelResolver labels;

    public BranchAbortAction(@NotNull LabelResolver labels, @NotNull RepoView view) {
        super(view);
        this.labels = labels;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && findOperation(node) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final String operation = findOperation(node);
        if (operation == null) {
            return;
        }
        new ConfirmDialog("sgBranchAbortConfirm", "Abort", "Do you want to abort the " + operation + "?",
                "The repository is reset to its state before the " + operation + " started; resolved conflicts are lost.",
                "Abort", true, view.getDialogParent())
                .open(option -> {
                    // Rebase takes its own queued operation; for the others the detected name
                    // doubles as the git command, e.g. merge becomes git merge --abort.
                    if (option == ConfirmDialog.OK && "rebase".equals(operation)) {
                        view.getFileTree().enqueue(new RebaseAbortOperation(node, view), new TaskName("Abort"));
                    } else if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Abort", ChangeKind.ALL, (environment, listener, options) ->
                                ActionWrapper.runGit(environment, listener, operation, Collections.singletonList("--abort")));
                    }
                });
    }

    /**
     * The git command whose operation is in progress, found by the files git keeps for it; null
     * when none is.
     */
    @Nullable
    static String findOperation(@NotNull FileNode node) {
        // Searches upward from the node's path for the git directory; try-with-resources closes
        // the repository once the markers are checked.
        try (Repository repository = new FileRepositoryBuilder()
                .findGitDir(node.getPath().toFile()).build()) {
            final Path gitDir = repository.getDirectory().toPath();
            // The order of checks decides which operation wins when several markers exist: rebase,
            // then merge, cherry-pick and revert.
            if (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply"))) {
                return "rebase";
            }
            if (Files.exists(gitDir.resolve("MERGE_HEAD"))) {
                return "merge";
            }
            if (Files.exists(gitDir.resolve("CHERRY_PICK_HEAD"))) {
                return "cherry-pick";
            }
            if (Files.exists(gitDir.resolve("REVERT_HEAD"))) {
                return "revert";
            }
            return null;
        } catch (IOException | IllegalArgumentException e) {
            // When no repository can be built from the path, nothing counts as in progress and the
            // action stays disabled.
            return null;
        }
    }
}
