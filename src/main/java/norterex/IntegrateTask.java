/*
 * Integrates the dialog's base branch into the current branch by running git commands in the
 * repository directory: an optional fetch, then either a rebase or a merge, each through the
 * environment's command runner. A failing command throws and ends the task before the next one
 * runs. Only after all commands succeed are the listeners told that everything may have changed.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the commits of the base branch into the current feature branch as chosen in the
 * integrate dialog: optionally fetched first (then the base's upstream is integrated), then
 * merged or rebased.
 */
final class IntegrateTask extends RepositoryTask {

    private final IntegrateDialog dialog;
    private final BranchState gitFlow;
    private final GitRef feature;
    private final DialogParent parent;
    private final StashHolder stash;

    IntegrateTask(@NotNull IntegrateDialog dialog, @NotNull RootedRepository repository, @NotNull BranchState gitFlow, @NotNull GitRef feature, @NotNull DialogParent parent, @NotNull StashHolder stash) {
        super(repository);
        this.dialog = dialog;
        this.gitFlow = gitFlow;
        this.feature = feature;
        this.parent = parent;
        this.stash = stash;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final Path dir = environment.getRepositoryPath();
        String target = dialog.baseBranch;
        LOG.debug("Integrate " + target + " into " + feature + " (rebase=" + dialog.rebaseSelected + ";fetch=" + dialog.fetchSelected + ")");

        if (dialog.fetchSelected) {
            run(environment, dir, monitor, "fetch");
            // After fetching, the base branch's upstream is integrated instead of the local base,
            // e.g. "develop" becomes "develop@{upstream}".
            target = target + "@{upstream}";
        }
        if (dialog.rebaseSelected) {
            run(environment, dir, monitor, "rebase", target);
        } else {
            run(environment, dir, monitor, "merge", target);
        }

        // Reached only when every command exited with 0.
        listener.notifyChanged(source, ChangeKind.ALL, false);
        return null;
    }

    /**
     * Runs one git command with empty input and collected output. A non-zero exit becomes an
     * OperationFailedException carrying the trimmed stderr text, or the exit code when stderr is
     * blank, e.g. "git merge failed: exit code 1".
     */
    private static void run(@NotNull RepositoryClientEnvironment environment, @NotNull Path dir, @NotNull ProgressMonitor monitor, @NotNull String command, @NotNull String... args) throws OperationFailedException {
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
        final int exitCode = environment.execute(command, dir, null, stdout, stderr, new ByteArrayInputStream(new byte[0]), false, null, monitor, ErrorHandling.DEFAULT, args);
        if (exitCode != 0) {
            final String error = new String(stderr.toByteArray(), StandardCharsets.UTF_8).trim();
            throw new OperationFailedException("git " + command + " failed: " + (error.isEmpty() ? "exit code " + exitCode : error));
        }
    }
}
