/*
 * Collects the staged changes of the input's repository and hands them to a subclass. doCollect
 * wraps the progress monitor as a ProgressDisplay and calls load, which runs the inherited
 * collection and then reads the repository's Git configuration into a field. applyChanges passes
 * that configuration, the dialog and a call to apply to the checker, so load must have run first
 * for the configuration to be set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the staged changes of the repository of a conflict and hands them to {@link #apply}
 * through the runner, which first makes sure the repository configuration allows a commit.
 */
abstract class ConflictTask extends StagedChangesTask {

    @NotNull
    final OperationRunner checker;
    /**
     * Set by load after collecting and null until then; applyChanges hands it to the checker as it
     * is.
     */
    @Nullable
    private GitConfigSource config;

    ConflictTask(@NotNull DataSource input, @NotNull OperationRunner checker, @NotNull ScanSettings settings) {
        super(input.getRepository(), settings);
        this.checker = checker;
    }

    protected abstract void apply(@NotNull ChangeSet changes);

    @Override
    protected final void doCollect(@NotNull RepositoryClientEnvironment env, @NotNull ProgressMonitor monitor,
                                   @NotNull ProgressMonitor context) throws OperationFailedException {
        load(env, new ProgressDisplay() {
            @Override
            public void setText(@Nullable String text) {
                // Null texts are dropped, so the monitor is never handed null.
                if (text != null) {
                    monitor.setText(text);
                }
            }

            @Override
            public void setProgress(long value, long maxValue) {
                monitor.setProgress(value, maxValue);
            }
        }, context);
    }

    /** Collects the changes, reporting progress to the options, and reads the configuration. */
    protected void load(@NotNull RepositoryClientEnvironment env, @NotNull ProgressDisplay options,
                        @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The collection reports its progress to options; the caller's monitor goes on as the
        // context argument.
        super.doCollect(env, new ProgressMonitor() {
            @Override
            public void setText(@NotNull String text) {
                options.setText(text);
            }

            @Override
            public void setProgress(long done, long max) {
                options.setProgress(done, max);
            }
        }, monitor);
        final LocalGitRepository repo = env.getRepositoryHandle();
        config = GitConfig.open(repo.getDirectory(), repo.getFileSystem());
    }

    @Override
    protected final void applyChanges(@NotNull ChangeSet changes, DialogParent dialog) {
        // apply is only reached through the checker's run.
        checker.run(config, dialog, () -> apply(changes));
    }
}
