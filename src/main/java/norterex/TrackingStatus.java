package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracking details for a local branch: the tracked branch and the number of commits ahead and behind.
 */
public class TrackingStatus {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.core.tracking"); // NON-NLS

    /**
     * Read once at class load; changing the setting has no effect until restart.
     */
    private static final boolean trackingEnabled = Settings.getBoolean("debug.trackingState.enabled", true);

    private final GitRef local;
    private final GitRef remote;
    private final int ahead;
    private final int behind;

    /**
     * Evaluate the current tracking status for the current branch.
     *
     * @param environment the repository environment
     * @param monitor     a progress monitor to receive progress updates
     * @return the tracking status of the current branch or <code>null</code> if analysis failed or no branch is checked out
     */
    @Nullable
    public static TrackingStatus forCurrentBranch(@NotNull RepositoryClientEnvironment environment,
            @NotNull ProgressMonitor monitor) throws GitException {
        GitRef currentBranch = environment.getRepositoryHandle().getCurrentBranch();
        if (currentBranch == null) {
            return null;
        }

        return forBranch(currentBranch, environment, true, true, monitor);
    }

    /**
     * Evaluate the tracked branch and number of ahead and behind commits for the given local branch.
     *
     * @param branchName    the local branch
     * @param environment   the repository environment
     * @param requireRemote permit evaluation if the configured upstream is a branch
     * @param allowStale    permit evaluation if no upstream branch can be found
     * @param monitor       a progress monitor to receive progress updates
     * @return the tracking status or <code>null</code> if it can't be evaluated
     */
    @Nullable
    public static TrackingStatus forBranch(@NotNull GitRef branchName,
            @NotNull RepositoryClientEnvironment environment,
            boolean requireRemote, boolean allowStale, @NotNull ProgressMonitor monitor) throws GitException {
        return forBranch(branchName, environment.getRepositoryHandle(), environment.getConnection(), requireRemote,
                allowStale, monitor);
    }

    /**
     * Evaluate the tracking status of the current branch for a plain client environment; the walks
     * stop once the token is cancelled.
     *
     * @return the tracking status or <code>null</code> if it can't be evaluated or no branch is checked out
     */
    @Nullable
    public static TrackingStatus compute(@NotNull ClientEnvironment environment, @NotNull CancelToken cancelToken)
            throws GitException {
        LocalGitRepository repository = environment.getRepository();
        GitRef currentBranch = repository.getCurrentBranch();
        if (currentBranch == null) {
            return null;
        }

        FileFilters settings = environment.getGitSettings();
        return forBranch(currentBranch, repository, () -> settings, true, true, new ProgressMonitor() {
            @Override
            public boolean isCancelled() {
                return cancelToken.isCancelled();
            }
        });
    }

    /**
     * Test whether the HEAD commit is already contained in a remote branch, i.e. was pushed.
     *
     * @param environment the repository environment
     * @param monitor     a progress monitor to permit user cancellations
     * @return whether HEAD was pushed, or <code>null</code> if there is no HEAD commit or it has no parent
     */
    @Nullable
    public static Boolean trackingEnabled(@NotNull RepositoryClientEnvironment environment,
            @NotNull ProgressMonitor monitor) throws GitException {
        LocalGitRepository repository = environment.getRepositoryHandle();
        CommitId head = repository.resolveHead();
        if (head == null || repository.getCommit(head).getParentCount() == 0) {
            return null;
        }

        RevisionGraphWalker revisionGraphWalker = RevisionGraphWalker.forContext(repository);
        boolean hasRemoteBranch = false;
        RefDatabase refDatabase = RefDatabase.load(repository.getGitRepo(), false);
        for (GitRef ref : refDatabase.getRefs()) {
            if (!ref.isRemoteOrBranch(true) || ref.isRemoteHead()) {
                continue;
            }
            CommitId remoteCommit = refDatabase.resolve(ref);
            if (remoteCommit != null) {
                revisionGraphWalker.addSource(remoteCommit);
                hasRemoteBranch = true;
            }
        }
        if (!hasRemoteBranch) {
            return false;
        }

        revisionGraphWalker.addTarget(head);
        return revisionGraphWalker.hasReachableTarget(monitor);
    }

    @Nullable
    private static TrackingStatus forBranch(@NotNull GitRef branchName, @NotNull LocalGitRepository repoHandle,
            @NotNull GitCredentials credentials, boolean requireRemote, boolean allowStale,
            @NotNull ProgressMonitor monitor) throws GitException {
        if (!trackingEnabled) {
            // Tracking state evaluation is disabled via debugging settings.
            LOG.info("Tracking state disabled."); // NON-NLS
            return null;
        }

        RepositoryConfig repositoryConfig = RepositoryConfig.loadFromRepository(repoHandle,
                credentials);
        GitRef remoteBranch = null;
        RefDatabase refDatabase = RefDatabase.load(repoHandle.getGitRepo(), false);

        // Only local branches have an upstream; remote or other refs give null without further
        // work.
        if (!branchName.isBranch()) {
            LOG.info("Can't evaluate tracking state for non-local branch '" + branchName + "'."); // NON-NLS
            return null;
        }
        RefUpdater refUpdater = LocalGitRepository.getRefStore(repoHandle);
        GitRepository gitRepo = repoHandle.getGitRepo();
        // The ref store is brought up to date before the walks so that they see current commits.
        refUpdater.update(refDatabase.getState(), () -> gitRepo, UpdateListener.DEFAULT);

        CommitId localCommit = refDatabase.resolve(branchName);
        if (localCommit == null) {
            return null;
        }

        // Evaluate the configured upstream branch, which is preferred over the fetch source.
        RefInfo configuredRef = repositoryConfig.findEntry(branchName);
        GitRef sourceBranch = configuredRef != null ? configuredRef.getSymbolicRef() : null;
        // A configured upstream that is itself a branch is used only if requireRemote is set and
        // the branch resolves; otherwise there is no status.
        if (sourceBranch != null && sourceBranch.isBranch()) {
            if (!requireRemote) {
                return null;
            }
            if (refDatabase.resolve(sourceBranch) == null) {
                // The upstream branch does not exist.
                return null;
            }
            remoteBranch = sourceBranch;
        } else {
            // Fall back to the fetch source if no upstream is configured.
            ControlPair fetchSource = repositoryConfig.resolveFetchSource(branchName, null, false);
            // Used only when no upstream is configured; with allowStale a missing source still
            // proceeds with remoteBranch null.
            if (sourceBranch == null) {
                sourceBranch = fetchSource != null ? (GitRef) fetchSource.first : null;
            }

            if (sourceBranch == null && !allowStale) {
                return null;
            }

            remoteBranch = sourceBranch;
        }

        CommitId remoteCommit = remoteBranch != null ? refDatabase.resolve(remoteBranch) : null;
        // A named but unresolvable tracked branch yields no status rather than wrong counts.
        if (remoteBranch != null && remoteCommit == null) {
            return null;
        }

        // With a branch target the counts come from a single direct walk between local and remote
        // commits.
        if (remoteBranch != null && remoteBranch.isBranch()) {
            RevisionGraphWalker revisionGraphWalker = RevisionGraphWalker.forGraph(refUpdater);

            revisionGraphWalker.addSource(localCommit);
            revisionGraphWalker.addTarget(remoteCommit);

            List ahead = new ArrayList<>();
            List behind = new ArrayList<>();

            int commitCount = revisionGraphWalker.collect(ahead, behind, null, monitor);
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "Evaluation of tracking state for " + branchName + " tracking " + remoteBranch + // NON-NLS
                                " of " + refUpdater.getName() + " took " + commitCount + " commits."); // NON-NLS
            }

            return new TrackingStatus(branchName, remoteBranch, ahead.size(), behind.size());
        }

        // Use the first push target as publishing target.
        ControlPair publishingSources = repositoryConfig.resolvePushTargets(branchName,
                null, false, false);
        List publishingTargets = publishingSources != null ?
                (List) publishingSources.first : Collections.emptyList();
        GitRef publishingTarget = publishingTargets.size() > 0 ? (GitRef) publishingTargets.get(0) : null;

        List ahead = new ArrayList<>();
        List behind = new ArrayList<>();

        // If the local branch is published to a different branch than the tracked one, the ahead
        // commits are evaluated against the publishing target.
        boolean includePublishedStatistics = publishingTarget != null && !Objects.equals(remoteBranch, publishingTarget);

        evaluateCommits(localCommit, remoteCommit, remoteBranch, includePublishedStatistics ? null : ahead, behind, refDatabase,
                repositoryConfig,
                refUpdater, monitor);
        if (includePublishedStatistics) {
            evaluateCommits(localCommit, refDatabase.resolve(publishingTarget), publishingTarget, ahead, null, refDatabase,
                    repositoryConfig,
                    refUpdater, monitor);
        }

        return new TrackingStatus(branchName, remoteBranch, ahead.size(), behind.size());
    }

    /**
     * Test if the given expression can be parsed to a non-negative value.
     *
     * @param expression the expression to test
     * @return whether the expression is valid
     */
    public static boolean isValidRevision(@Nullable String expression) {
        if (expression == null) {
            return false;
        }

        RevisionNumberParser converter = new RevisionNumberParser();
        try {
            // Negative results count as invalid, as do parse errors.
            return converter.parse(expression).getValue() >= 0L;
        } catch (BindingFormatException e) {
            // Expression error.
            return false;
        }
    }

    /**
     * Test if the current branch can be reached from its upstream branch.
     *
     * @param environment the repository environment
     * @param monitor     a progress monitor to permit user cancellations
     * @return whether the current branch is reachable, <code>false</code> if there is no upstream branch, or
     * <code>null</code> if neither a branch nor a HEAD commit exists
     */
    @Nullable
    public static Boolean isUpstreamReachable(@NotNull RepositoryClientEnvironment environment,
            @NotNull ProgressMonitor monitor) throws GitException {
        LocalGitRepository localRepo = environment.getRepositoryHandle();
        GitRef branchName = localRepo.getCurrentBranch();
        if (branchName == null) {
            // Detached HEAD gives false; no HEAD at all gives null.
            return localRepo.resolveHead() == null ? null : Boolean.FALSE;
        }

        RepositoryConfig repoConfig = RepositoryConfig.loadFromRepository(localRepo,
                environment.getConnection());
        RefInfo trackingInfo = repoConfig.findEntry(branchName);
        if (trackingInfo == null) {
            // No tracking branch is selected.
            return false;
        }

        GitRef upstream = trackingInfo.getSymbolicRef();
        if (upstream == null) {
            // Upstream tracking branch isn't set.
            return false;
        }

        CommitId localCommit = localRepo.resolveRevision(branchName);
        CommitId upstreamCommit = localRepo.resolveRevision(upstream);
        if (localCommit == null || upstreamCommit == null) {
            // Unable to resolve one of the input commits.
            return false;
        }

        RevisionGraphWalker revisionGraphWalker = RevisionGraphWalker.forContext(localRepo);
        // The walk starts at the upstream, so true means the local commit is an ancestor of the
        // upstream commit.
        revisionGraphWalker.addSource(upstreamCommit);
        revisionGraphWalker.addTarget(localCommit);

        return revisionGraphWalker.hasReachableTarget(monitor);
    }

    protected TrackingStatus(@Nullable GitRef local, @Nullable GitRef remote, int ahead, int behind) {
        this.local = local;
        this.remote = remote;
        this.ahead = ahead;
        this.behind = behind;
    }

    /**
     * Return the local branch name that was used to setup this object.
     *
     * @return the local branch name
     */
    @Nullable
    public final GitRef getLocal() {
        return local;
    }

    /**
     * Return the branch name this local branch is tracking.
     *
     * @return the tracked branch name
     */
    @Nullable
    public GitRef getRemote() {
        return remote;
    }

    @Nullable
    public GitRef getTrackedBranch() {
        return remote;
    }

    /**
     * Return the number of commits ahead of the tracked branch.
     *
     * @return how many commits the local branch is ahead
     */
    public final int getAhead() {
        return ahead;
    }

    /**
     * Return the number of commits behind the tracked branch.
     *
     * @return how many commits the local branch is behind
     */
    public final int getBehind() {
        return behind;
    }

    /**
     * Perform a history walk to collect ahead and behind commits of the given local commit relative to the given branch.
     *
     * @param localCommit  the commit of the local branch
     * @param expected     the commit of the tracked branch
     * @param remoteBranch the tracked branch
     */
    private static void evaluateCommits(@NotNull CommitId localCommit, @Nullable CommitId expected,
            @Nullable GitRef remoteBranch, @Nullable List ahead, @Nullable List behind,
            @NotNull RefDatabase refDatabase, @NotNull RepositoryConfig repoConfig,
            @NotNull RefUpdater refUpdater, @NotNull ProgressMonitor monitor) throws GitException {
        List branches = collectBranches(refDatabase, repoConfig);

        RevisionGraphWalker aheadWalker = RevisionGraphWalker.forGraph(refUpdater);
        RevisionGraphWalker behindWalker = RevisionGraphWalker.forGraph(refUpdater);

        aheadWalker.addSource(localCommit);
        behindWalker.addSource(localCommit);

        boolean addBehindTargets = false;
        String remoteName = null;
        // Other branches of the same remote are excluded from the ahead walk so that commits
        // already published there are not counted as ahead.
        if (remoteBranch != null) {
            GitRemoteName remoteRef = remoteBranch.getRemote();
            remoteName = remoteRef != null ? remoteRef.getName() : null;
            if (expected != null) {
                aheadWalker.addTarget(expected);
                behindWalker.addTarget(expected);
                addBehindTargets = true;
            }
        }

        for (GitRef branch : (List<GitRef>) branches) {
            // Every collected ref is expected to resolve, since the list is built from the same
            // ref database.
            CommitId branchCommit = Assertions.notNull(refDatabase.resolve(branch));

            if (remoteBranch == null) {
                // No branch to compare against, so use all branches.
                aheadWalker.addTarget(branchCommit);
            } else {
                // Only consider other branches of the same remote.
                GitRemoteName branchRemote = branch.getRemote();
                if (!Objects.equals(remoteName, branchRemote != null ? branchRemote.getName() : null) ||
                        Objects.equals(remoteBranch, branch)) {
                    continue;
                }

                aheadWalker.addExcluded(branchCommit);
            }
        }

        int commitCount = 0;
        // Ahead commits are always collected; behind commits are collected only when a tracked
        // commit was added as target, otherwise behind stays empty.
        commitCount += aheadWalker.collect(ahead, null, null, monitor);
        if (remoteBranch != null && addBehindTargets) {
            commitCount += behindWalker.collect(null, behind, null, monitor);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluation of tracking state for " + localCommit + " tracking " + remoteBranch + // NON-NLS
                    " of " + refUpdater.getName() + " took " + commitCount + " log entries."); // NON-NLS
            LOG.debug("  ahead commits: " + ahead); // NON-NLS
            LOG.debug("  behind commits: " + behind); // NON-NLS
        }
    }

    private static List collectBranches(@NotNull RefDatabase refDatabase,
            @NotNull RepositoryConfig repoConfig) {
        List branches = new ArrayList<>();
        for (GitRef ref : refDatabase.getRefs()) {
            if (ref.isRemoteOrBranch(true)) {
                branches.add(ref);
            }
        }
        // Mirror remotes are removed only when that setting is on; otherwise every local and
        // remote branch counts.
        if (!CommitNet.isIgnoringMirrorRemotes()) {
            return branches;
        }

        // Remove branches of mirror remotes.
        for (Iterator iterator = branches.iterator(); iterator.hasNext(); ) {
            GitRef branch = (GitRef) iterator.next();

            GitRemoteName branchRefName = branch.getRemote();
            if (branchRefName == null) {
                continue;
            }

            ExcludedRef remote = repoConfig.findRemote(branchRefName);
            if (remote != null && remote.isMirror()) {
                iterator.remove();
            }
        }
        return branches;
    }
}
