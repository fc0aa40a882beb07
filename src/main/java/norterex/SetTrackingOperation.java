/*
 * Makes trackingBranch the upstream of branch through RepositoryConfig.setUpstream, using the
 * output's mode. It then notifies listeners of a branch change and returns no result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetTrackingOperation extends RepositoryTask {
    private final GitRef branch;
    private final GitRef trackingBranch;

    /**
     * Both refs are annotated non-null; clearing an upstream with a null ref is left to
     * ResetTrackingOperation.
     */
    public SetTrackingOperation(@NotNull RootedRepository repository, @NotNull GitRef branch, @NotNull GitRef trackingBranch) {
        super(repository);

        this.branch = branch;
        this.trackingBranch = trackingBranch;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource repo, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay progressListener, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        LOG.info("Set tracking branch for " + repo + " branch " + branch
                + " to " + trackingBranch);

        RepositoryConfig.setUpstream(branch, trackingBranch, output.getMode(), env);

        // Listeners are told only after the config write. If setUpstream throws
        // OperationFailedException, no notification is sent.
        listener.notifyChanged(repo, ChangeKind.BRANCH, false);

        return null;
    }
}
