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

    void refresh(@NotNull OperationChangeListener changeListener, @NotNull CommandListener log) throws GitException2;

    boolean isWorkTreeClean() throws GitException2;

    boolean isIndexClean() throws GitException2;

    /**
     * Whether the last merge has been committed, i.e. no merge or squash message is pending.
     */
    boolean isCommitted() throws GitException2;

    void commit(@NotNull String message, @Nullable PersonInfo author, @NotNull CommandListener log,
                @NotNull ProgressDisplay options) throws GitException2;

    void createBranch(@NotNull RefName3 branch, @Nullable GitRevision start, boolean force,
                      @NotNull CommandListener log) throws GitException2;

    void removeBranch(@NotNull RefName3 branch, @NotNull CommandListener log) throws GitException2;

    /**
     * Lets the local branch track the remote branch.
     */
    void track(@NotNull RefName3 branch, @NotNull RefName3 remoteBranch, @NotNull CommandListener log) throws GitException2;

    void createTag(@NotNull String name, @NotNull GitRevision startPoint, boolean force, @Nullable String message,
                   @NotNull CommandListener log) throws GitException2;

    void checkoutBranch(@NotNull RefName3 branch, @Nullable RefName3 trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressMonitor monitor) throws GitException2;

    void checkoutBranch(@NotNull RefName3 branch, @Nullable RefName3 trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressDisplay options) throws GitException2;

    /**
     * Checks out the commit, detaching HEAD.
     */
    void checkoutCommit(@NotNull GitRevision commit, @Nullable RefName3 trackedBranch, boolean force, boolean fresh,
                        @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                        @NotNull ProgressMonitor monitor) throws GitException2;

    /**
     * Moves the current branch with its working tree to the revision.
     */
    void checkoutRevision(@NotNull GitRevision revision, @NotNull CommandListener log) throws GitException2;

    /**
     * Sets the branch to the commit without touching the working tree.
     */
    void resetBranch(@NotNull RefName3 branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                     @NotNull CommandListener log) throws GitException2;

    void resetTo(@NotNull RefName3 branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                 @NotNull CommandListener log) throws GitException2;

    void resetTo(@NotNull RefName3 branch, @NotNull RefName3 target, @Nullable String reflogMessage,
                 @NotNull CommandListener log) throws GitException2;

    /**
     * Merges the branch into the current branch: with a commit (a fast-forward where allowed), or
     * squashed without a commit.
     */
    void mergeInto(@NotNull RefName3 branch, boolean commit, boolean fastForward, boolean squash,
                   @Nullable String message, @NotNull CommandListener log) throws GitException2;

    /**
     * Rebases the branch from oldBase (or its merge base) onto the new base.
     */
    void rebase(@NotNull RefName3 branch, @Nullable CommitId oldBase, @NotNull RefName3 newBase, boolean preserveMerges,
                @NotNull CommandListener log, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws GitException2;

    void push(@Nullable NameSource remote, @NotNull CommandListener log, @NotNull ProgressDisplay options) throws GitException2;

    /**
     * Pushes the ref specs to the remote.
     *
     * @return true if the push failed
     */
    boolean pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force,
                         @NotNull CommandListener log, @NotNull ProgressDisplay options) throws GitException2;

    void pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force, boolean setUpstream,
                      @NotNull CommandListener log, @NotNull ProgressMonitor monitor) throws GitException2;

    /**
     * Runs the work with the local changes stashed away, and applies the stash afterwards.
     */
    void runStashed(@NotNull StashedWork work, @NotNull String title, boolean restore, @NotNull CommandListener log,
                    @NotNull ProgressDisplay options, @NotNull StashHolder stash, @NotNull DialogParent parent) throws GitException2;

    @FunctionalInterface
    interface StashedWork {
        void run(@NotNull CommandListener log, @Nullable StashSettings stash) throws GitException2;
    }
}
