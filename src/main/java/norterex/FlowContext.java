package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git commands the Git-Flow operations run on their repository.
 */
public interface FlowContext {

    @NotNull
    LocalGitRepository getRepository();

    /**
     * The credentials and config locations the repository's configuration is read with.
     */
    @Nullable
    GitCredentials getConfigPaths();

    void refresh(@NotNull OperationChangeListener changeListener, @NotNull CommandListener log) throws OperationFailedException;

    boolean isWorkTreeClean() throws OperationFailedException;

    boolean isIndexClean() throws OperationFailedException;

    /**
     * Whether the last merge has been committed, i.e. no merge or squash message is pending.
     */
    boolean isCommitted() throws OperationFailedException;

    void commit(@NotNull String message, @Nullable PersonInfo author, @NotNull CommandListener log,
                @NotNull ProgressDisplay options) throws OperationFailedException;

    void createBranch(@NotNull GitRef branch, @Nullable GitRevision start, boolean force,
                      @NotNull CommandListener log) throws OperationFailedException;

    void removeBranch(@NotNull GitRef branch, @NotNull CommandListener log) throws OperationFailedException;

    /**
     * Lets the local branch track the remote branch.
     */
    void track(@NotNull GitRef branch, @NotNull GitRef remoteBranch, @NotNull CommandListener log) throws OperationFailedException;

    void createTag(@NotNull String name, @NotNull GitRevision startPoint, boolean force, @Nullable String message,
                   @NotNull CommandListener log) throws OperationFailedException;

    void checkoutBranch(@NotNull GitRef branch, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressMonitor monitor) throws OperationFailedException;

    void checkoutBranch(@NotNull GitRef branch, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressDisplay options) throws OperationFailedException;

    /**
     * Checks out the commit, detaching HEAD.
     */
    void checkoutCommit(@NotNull GitRevision commit, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressMonitor monitor) throws OperationFailedException;

    /**
     * Moves the current branch with its working tree to the revision.
     */
    void checkoutRevision(@NotNull GitRevision revision, @NotNull CommandListener log) throws OperationFailedException;

    /**
     * Sets the branch to the commit without touching the working tree.
     */
    void resetBranch(@NotNull GitRef branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                     @NotNull CommandListener log) throws OperationFailedException;

    void resetTo(@NotNull GitRef branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                 @NotNull CommandListener log) throws OperationFailedException;

    void resetTo(@NotNull GitRef branch, @NotNull GitRef target, @Nullable String reflogMessage,
                 @NotNull CommandListener log) throws OperationFailedException;

    /**
     * Merges the branch into the current branch: with a commit (a fast-forward where allowed), or
     * squashed without a commit.
     */
    void mergeInto(@NotNull GitRef branch, boolean commit, boolean fastForward, boolean squash,
                   @Nullable String message, @NotNull CommandListener log) throws OperationFailedException;

    /**
     * Rebases the branch from oldBase (or its merge base) onto the new base.
     */
    void rebase(@NotNull GitRef branch, @Nullable CommitId oldBase, @NotNull GitRef newBase, boolean preserveMerges,
                @NotNull CommandListener log, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;

    /**
     * Fetches the remote's tags.
     */
    void push(@Nullable NameSource remote, @NotNull CommandListener log, @NotNull ProgressDisplay options) throws OperationFailedException;

    /**
     * Pushes the ref specs to the remote.
     *
     * @return true if the push failed
     */
    boolean pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force,
                         @NotNull CommandListener log, @NotNull ProgressDisplay options) throws OperationFailedException;

    /**
     * Fetches the ref specs from the remote.
     */
    void pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force, boolean setUpstream,
                      @NotNull CommandListener log, @NotNull ProgressMonitor monitor) throws OperationFailedException;

    /**
     * Runs the work with the local changes stashed away, and applies the stash afterwards.
     */
    void runStashed(@NotNull StashedWork work, @NotNull String title, boolean restore, @NotNull CommandListener log,
                    @NotNull ProgressDisplay options, @NotNull StashHolder stash, @NotNull DialogParent parent) throws OperationFailedException;

    @FunctionalInterface
    interface StashedWork {
        void run(@NotNull CommandListener log, @Nullable StashSettings stash) throws OperationFailedException;
    }
}
