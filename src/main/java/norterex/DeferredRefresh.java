/*
 * Turns each runner or applier handed to it into a job on the shared LogRefreshJob queue, so the
 * work runs later rather than inside the caller's call. Each job opens a fresh client environment
 * for the one stored repository, passes that environment's Git repository to the work and closes
 * the environment afterwards, so no environment is shared between jobs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs configuration work for one repository on the log window's queue, each run in its own
 * client environment.
 */
final class DeferredRefresh implements ConfigRegistrar {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final LogRefreshJob queue;
    @NotNull
    private final ClientEnvironmentFactory environments;

    DeferredRefresh(@NotNull RootedRepository repository, @NotNull LogRefreshJob queue, @NotNull ClientEnvironmentFactory environments) {
        this.repository = repository;
        this.queue = queue;
        this.environments = environments;
    }

    @Override
    public void addRunner(@NotNull ConfigRunner runner) {
        queue.schedule(new AbstractJob() {
            @Nullable
            @Override
            protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress) throws OperationFailedException {
                // try-with-resources closes the environment even if the runner throws
                // OperationFailedException; the runner's result becomes the job's result.
                try (RepositoryClientEnvironment environment = environments.createClientEnvironment(repository)) {
                    return runner.run(environment.getRepositoryHandle().getGitRepo(), progress);
                }
            }
        });
    }

    @Override
    public void apply(@NotNull ConfigApplier applier, @NotNull String groupingDescription, @NotNull TagGroupConfig newConfig) {
        queue.schedule(new AbstractJob() {
            @Nullable
            @Override
            protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress) throws OperationFailedException {
                try (RepositoryClientEnvironment environment = environments.createClientEnvironment(repository)) {
                    // The applier takes the config before the description, the reverse of the
                    // order of apply's own parameters.
                    return applier.run(environment.getRepositoryHandle().getGitRepo(), newConfig, groupingDescription);
                }
            }
        });
    }
}
