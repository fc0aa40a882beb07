/*
 * Holds the inputs and mutable state of one rebase run and exposes them through DiffContext
 * getters. The constructor fixes the repository, commit ids, options, settings and listener,
 * creates a fresh session state, and builds a run context from an empty ref database, an empty
 * set, BY_NAME sort order and the caller's walk context, leniency and rename follower. repoState,
 * logState, resultCache, auxState and runContext are non-final and are read through synchronized
 * getters, so those reads see any assignment made under the session's lock.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseSession implements DiffContext {
    final RootedRepository repository;
    @Nullable
    final CommitId baseCommit;
    @Nullable
    private final CommitId headCommit;
    private final CommitId upstreamCommit;
    final RepositoryFacade config;
    final RebaseOptions options;
    private final List commits;
    final RebaseSettings settings;
    final RebaseListener listener;
    final boolean verbose;
    final BranchState mergeInfo;
    final TagGroupConfig refs;
    final RebaseSessionState state;
    FileNode repoState;
    /**
     * The constructor never assigns this, so it must be set before getStepCount is called, because
     * that method dereferences it.
     */
    FileRevision logState;
    @Nullable
    GraphContext resultCache;
    @Nullable
    TrackingState auxState;
    @NotNull
    RunContext runContext;

    RebaseSession(@NotNull FileNode repoState, @NotNull RootedRepository repository, @Nullable CommitId baseCommit, @Nullable CommitId headCommit, @Nullable CommitId upstreamCommit,
                  @NotNull RepositoryFacade config, @NotNull RebaseOptions options, @Nullable RenameFollower renameFollower, List commits, boolean verbose, @NotNull TreeWalkContext walkContext,
                  boolean lenient, RebaseListener listener, RebaseSettings settings, @Nullable BranchState mergeInfo, @NotNull TagGroupConfig refs) {
        this.repository = repository;
        this.baseCommit = baseCommit;
        this.headCommit = headCommit;
        this.upstreamCommit = upstreamCommit;
        this.config = config;
        this.options = options;
        this.commits = commits;
        this.settings = settings;
        this.listener = listener;
        this.verbose = verbose;
        this.mergeInfo = mergeInfo;
        this.refs = refs;
        this.state = new RebaseSessionState();
        this.repoState = repoState;
        // hasFailure reads its answer from this run context, so replacing runContext also changes
        // what hasFailure reports.
        this.runContext = new RunContext(RefDatabase.empty(), Collections.emptySet(), null, SortOrder.BY_NAME, walkContext, lenient, renameFollower, 0, Long.MAX_VALUE, 0);
    }

    @Override
    @NotNull
    public RootedRepository getRepository() {
        return this.repository;
    }

    @Override
    @Nullable
    public CommitId getUpstreamCommit() {
        return this.upstreamCommit;
    }

    @Override
    @NotNull
    public List getCommits() {
        // Returns a read-only view over the list passed to the constructor; callers cannot change
        // it, but later changes to the backing list still show through.
        return Collections.unmodifiableList(this.commits);
    }

    @Override
    @NotNull
    public SettingsView getSettings() {
        return this.settings;
    }

    @Override
    @NotNull
    public RebaseOptions getOptions() {
        return this.options;
    }

    @Override
    @NotNull
    public RepositoryFacade getConfig() {
        return this.config;
    }

    @Override
    @Nullable
    public CommitId getBaseCommit() {
        return this.baseCommit;
    }

    @Override
    @Nullable
    public CommitId getHeadCommit() {
        return this.headCommit;
    }

    @Override
    @Nullable
    public RefFilter getFilter() {
        // Reads through to the options on each call instead of keeping a copy in the session.
        return this.options.getFilter();
    }

    @Override
    @NotNull
    public Map getLabels() {
        // Builds a new HashMap copy on every call, so a caller that changes the returned map
        // leaves the options' own map untouched.
        return new HashMap<>(this.options.getLabelMap());
    }

    @Override
    @NotNull
    public RefTable getRefs() {
        return this.options.getRefTable();
    }

    @Override
    @NotNull
    public RebaseSessionState getState() {
        return this.state;
    }

    @Override
    @Nullable
    public BranchState getMergeInfo() {
        return this.mergeInfo;
    }

    @Override
    @NotNull
    public synchronized FileNode getRepoState() {
        return this.repoState;
    }

    @Override
    public boolean hasFailure() {
        // True exactly when the current run context reports a non-null failure.
        return this.runContext.getFailure() != null;
    }

    @Override
    public synchronized int getStepCount() {
        // The step count is the row count of the current log state.
        return this.logState.getRowCount();
    }

    @NotNull
    public synchronized FileRevision getLogState() {
        return this.logState;
    }

    @Override
    @Nullable
    public synchronized GraphContext getResultCache() {
        return this.resultCache;
    }

    @Override
    @Nullable
    public synchronized TrackingState getAuxState() {
        return this.auxState;
    }

    @Override
    @NotNull
    public synchronized RunContext getRunContext() {
        return this.runContext;
    }

    @Override
    @NotNull
    public GraphModel toLogStateView() {
        // Returns logState typed as a GraphModel, going through getLogState so that it takes the
        // same lock.
        return this.getLogState();
    }
}
