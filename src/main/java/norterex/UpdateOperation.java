/*
 * Repository operation that updates the working copy to one commit. It picks the update mode from
 * the clean flag and from whether the commit lies on a different branch from the current one.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class UpdateOperation extends RepositorySetOperation {

    public UpdateOperation(@NotNull RootedRepository context, @NotNull CommitId commitId, boolean clean) {
        super(context);
        this.commitId = commitId;
        this.clean = clean;
    }

    @Override
    protected void process(@NotNull DataSource oneFile, @NotNull RepositorySession context, @NotNull Output output,
            @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        logger.info("Update " + oneFile + " (commitId=" + commitId + ";clean=" + clean + ")");
        CommitIdView commitIdView = new CommitIdView(commitId);
        // Computed even when clean is set, so the branch lookup runs, and can throw, on every
        // update.
        boolean otherBranch = isOnDifferentBranch(commitId, context);
        // clean wins; on another branch only check, otherwise merge local changes
        UpdateMode updateMode;
        if (clean)
            updateMode = UpdateMode.CLEAN;
        else if (otherBranch)
            updateMode = UpdateMode.CHECK;
        else
            updateMode = UpdateMode.MERGE_WITH_LOCAL_CHANGES;
        CommandListener listener = output.getMode();
        context.getUpdater().update(updateMode, commitIdView, listener, opts, monitor);
    }

    private static boolean isOnDifferentBranch(@NotNull CommitId commitId, @NotNull RepositorySession context)
            throws OperationFailedException {
        LocalHgRepository rc = context.getRepository();
        // Compares the current branch with the head value of the target revision. Equal values,
        // including both being null under Objects.equals, count as the same branch, which leads to
        // MERGE_WITH_LOCAL_CHANGES when clean is false.
        return Objects.equals(rc.getBranch(), rc.getRevision(rc.getRevisionNumber(commitId)).getHead()) == false;
    }

    private final CommitId commitId;
    private final boolean clean;

}
