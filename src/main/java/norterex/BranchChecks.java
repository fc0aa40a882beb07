package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a repository's current branch can take part in an operation such as a sync.
 */
final class BranchChecks {

    private BranchChecks() {
    }

    /**
     * Runs onValid when the repository is not in the middle of a merge, rebase or cherry-pick;
     * otherwise tells the user and does nothing.
     */
    static void ensure(@NotNull GitConfig config, @NotNull FileNode root, @NotNull DialogParent owner, @NotNull Runnable onValid) {
        final Path adminDir = LocalGitRepository.resolveAdminDir(root.getPath());
        final String pending;
        if (Files.exists(adminDir.resolve("rebase-merge")) || Files.exists(adminDir.resolve("rebase-apply"))) {
            pending = "a rebase";
        }
        else if (Files.exists(adminDir.resolve("MERGE_HEAD"))) {
            pending = "a merge";
        }
        else if (Files.exists(adminDir.resolve("CHERRY_PICK_HEAD"))) {
            pending = "a cherry-pick";
        }
        else {
            onValid.run();
            return;
        }
        Dialogs.showWarning("sgBranchCheckPending", root.getName(), root.getName() + " is in the middle of " + pending + ".",
                            "Finish or abort it first.", false, owner);
    }
}
