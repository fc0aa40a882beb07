/*
 * Removes the upstream of one branch by passing null as the new upstream to
 * RepositoryConfig.setUpstream. It then tells listeners that branch data changed and returns no
 * result for the caller to show.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetTrackingOperation extends RepositoryTask {
    private final GitRef branch;

    public ResetTrackingOperation(RootedRepository repository, GitRef branch) {
        super(repository);
        this.branch = branch;
    }

    @Override
    protected Result execute(@NotNull DataSource repo, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay progressListener, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        LOG.info("Reset tracking for " + repo + " branch " + branch);

        // The null tracking branch is what separates this from SetTrackingOperation, which sends a
        // real ref through the same call.
        RepositoryConfig.setUpstream(branch, null, output.getMode(), env);

        listener.notifyChanged(repo, ChangeKind.BRANCH, false);

        return null;
    }
}
