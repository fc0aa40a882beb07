/*
 * Applies a subtree reset inside a repository operation: it starts a merge, replaces the index and
 * working tree at the subtree path with the subtree commit, then commits with git-subtree
 * trailers. If nothing is staged afterwards, it asks whether to record an empty commit, and it
 * aborts the pending merge when the user declines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeResetStep extends RepoOperation {
    final SubtreeResetTask task;

    SubtreeResetStep(SubtreeResetTask task, RootedRepository repository) {
        super(repository);
        this.task = task;
    }

    @Nullable
    @Override
    protected Result execute(
            @NotNull DataSource source,
            @NotNull RepositoryClientEnvironment env,
            @NotNull Output output,
            @NotNull OperationChangeListener changeListener,
            @NotNull ProgressDisplay options,
            @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // One mode object is shared by every command below, so all their output goes to the same
        // place.
        final CommandListener mode = output.getMode();

        // The subtree content is reset first, then the index and working tree at the subtree path
        // are brought in line before the status check.
        env.newMergeCommand().mergeWithMessage(
                task.subtreeRevision, false, false, true, false,
                "message", "ours",
                mode
        );

        // The directory is removed first so that `readTree` fills the path only from the subtree
        // commit.
        env.newRmCommand().removeDirectory(
                task.subtreePath, true, false,
                mode
        );
        env.newReadTreeCommand().readTree(
                task.subtreeCommit, task.subtreePath,
                mode
        );
        // The working tree of the subtree path takes the content read into the index.
        ActionWrapper.runGit(env, mode, "checkout", java.util.Arrays.asList("--", task.subtreePath.getNativePath()));

        // The index is refreshed so the staged-clean check sees the files just rewritten.
        env.getIndexAccess(null).refresh(false);
        if (env.newGitStatusCommand().isStagedClean(SubmoduleIgnore.ALL)) {
            mode.writeInfo("Subtree is already up-to-date.");

            // The dialog's default answer is false, so declining or dismissing it skips the
            // commit.
            final boolean skipCommit = !Dialogs.confirm(
                    "sgSubtreeResetClean",
                    SubtreeTitles.subtreeResetTitle(),
                    "Do you want to create an empty subtree-merge commit?",
                    "The subtree in the main repository is already up-to-date with the selected commit. Sometimes it may still be necessary to record such an empty Reset as a separate 'subtree-merge' commit. Should such a commit be generated now?",
                    "Create Commit",
                    false, task.frame);
            if (skipCommit) {
                // The merge started above is aborted while the repository is still merging.
                if (env.getRepositoryHandle().isMerging())
                    env.newMergeCommand().abort(mode);
                return null;
            }
        }

        // commit message carries the git-subtree metadata trailers
        final StringBuilder msgBuf = new StringBuilder();
        // With subtreeDir "lib/foo", the first line reads "Reset 'lib/foo/' to '<subtree hash>'",
        // followed by a blank line and the three trailers.
        msgBuf.append("Reset '").append(task.subtreeDir).append("/' to '").append(task.subtreeCommit.getHash()).append("'\n");
        msgBuf.append("\n");
        msgBuf.append("git-subtree-dir: ").append(task.subtreeDir).append("\n");
        // The mainline trailer is the HEAD captured when the dialog opened, not HEAD at commit
        // time.
        msgBuf.append("git-subtree-mainline: ").append(task.headCommit.getHash()).append("\n");
        msgBuf.append("git-subtree-split: ").append(task.subtreeCommit.getHash()).append("\n");

        env.newCommitCommand().commit(
                msgBuf.toString(), false,
                false, true, false,
                false, null,
                mode, options
        );
        return null;
    }
}
