package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loaded log of a repository path: the commit graph with the context its rows are compared in.
 */
public class ReviewContext implements NodeContext, GraphNodeSource {
    @NotNull
    private final FileNode fileNode;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileModeInfo mode;
    private final boolean onlyHead;
    @NotNull
    private final DiffContext diffContext;
    /** Built by {@link #build}; null until then. */
    @Nullable
    private FileRevision graph;
    /** The repository the log is loaded through, the file node for a context made from a graph. */
    @NotNull
    private final RootedRepository repository;
    /** The commit the log was opened at, loaded even when no root reaches it; null for none. */
    @Nullable
    private final CommitId commitId;
    @NotNull
    private final StatLogger statLogger;
    /** The refs the graph is built with, read by {@link #prepare}. */
    @Nullable
    private RefDatabase refs;

    /**
     * @param mode     the kind of entry the path is (TREE for the log of a directory)
     * @param onlyHead the log shows only the commits reachable from HEAD
     */
    public ReviewContext(@NotNull FileNode fileNode, @NotNull RepoPath path, @NotNull FileModeInfo mode, boolean onlyHead,
                         @NotNull DiffContext diffContext, @NotNull FileRevision graph) {
        this.fileNode = fileNode;
        this.path = path;
        this.mode = mode;
        this.onlyHead = onlyHead;
        this.diffContext = diffContext;
        this.graph = graph;
        this.repository = fileNode;
        this.commitId = null;
        this.statLogger = StatLogger.NONE;
    }

    private ReviewContext(@NotNull RootedRepository repository, @NotNull FileNode fileNode, @NotNull RepoPath path, @NotNull FileModeInfo mode,
                          boolean onlyHead, @NotNull DiffContext diffContext, @Nullable CommitId commitId, @NotNull StatLogger statLogger) {
        this.repository = repository;
        this.fileNode = fileNode;
        this.path = path;
        this.mode = mode;
        this.onlyHead = onlyHead;
        this.diffContext = diffContext;
        this.commitId = commitId;
        this.statLogger = statLogger;
    }

    /**
     * Reads the state of the repository a log is loaded from: its HEAD, its refs with their labels
     * and the branch HEAD tracks. The graph is built by {@link #prepare} and {@link #build}.
     *
     * @param onlyHead    the log shows only the commits reachable from HEAD
     * @param mode        the kind of entry the path is, DEFAULT for the log of the repository
     * @param commitId    the commit the log is opened at, null for none
     * @param verbose     the rows of the log are shown with their details
     * @param environment the environment the repository is read in; it may be closed before the build
     */
    @NotNull
    public static ReviewContext create(@NotNull RootedRepository repository, boolean onlyHead, @NotNull FileModeInfo mode,
                                       @NotNull NodeSettings nodeSettings, @NotNull RepoPath path, @Nullable CommitId commitId,
                                       boolean verbose, @NotNull RepositoryClientEnvironment environment, @NotNull LogOptions options,
                                       @NotNull NodeOptions nodeOptions, @NotNull StatLogger statLogger,
                                       @NotNull ProgressMonitor progress) throws OperationFailedException {
        final LocalGitRepository repo = environment.getRepositoryHandle();
        final RefTable refs = RefTable.create();
        repo.loadRefs(refs, true);
        final FileNode node = FileNode.create(repository.getPath(), repo, repo.getIndexState(), environment.getConnection(), null);
        final GitRef tracked = node.getTrackedBranch();
        final CommitId upstream = tracked != null ? refs.get(tracked.getFullName()) : null;
        final CommitId head = repo.resolveHead();
        final RebaseSession diffContext = new RebaseSession(node, repository, head, head, upstream,
                RepositoryFacade.fromRepository(repo, environment.getConnection(), true), new LogRefOptions(refs), null,
                new ArrayList(), verbose, TreeWalkContext.DEFAULT, false, null, new RebaseSettings(verbose), null,
                TagGroupConfig.load(repo.getGitRepo()));
        statLogger.logStat("Log of " + path.getUnrootedPath() + " in " + repository.getName() + ": " + refs.getNames().size() + " refs read");
        return new ReviewContext(repository, node, path, mode, onlyHead, diffContext, commitId, statLogger);
    }

    /**
     * Loads a log at once: reads the repository's state as {@link #create} does, then builds the
     * graph from HEAD and, unless only HEAD is shown, from all refs.
     */
    @NotNull
    public static ReviewContext load(@NotNull RootedRepository repository, boolean onlyHead, @NotNull FileModeInfo mode,
                                     @NotNull NodeSettings nodeSettings, @NotNull RepoPath path, @Nullable CommitId commitId,
                                     boolean verbose, @NotNull RepositoryClientEnvironment environment, @NotNull ModeSettings settings,
                                     @NotNull NodeOptions nodeOptions, @NotNull StatLogger statLogger,
                                     @NotNull ProgressMonitor progress) throws OperationFailedException {
        final ReviewContext context = create(repository, onlyHead || settings.isOnlyHead(), mode, nodeSettings, path, commitId,
                verbose, environment, new LogOptions(null, false, null), nodeOptions, statLogger, progress);
        context.prepare();
        final java.util.Set<CommitId> roots = new java.util.LinkedHashSet<>();
        final GitRef startRef = settings.getStartRef();
        final CommitId start = startRef != null ? context.diffContext.getRefs().get(startRef.getFullName()) : null;
        if (start != null) {
            roots.add(start);
        }
        else {
            final CommitId head = context.diffContext.getHeadCommit();
            if (head != null) {
                roots.add(head);
            }
            if (!context.onlyHead) {
                final RefTable refs = context.diffContext.getRefs();
                for (String name : refs.getNames()) {
                    roots.add(refs.get(name));
                }
            }
        }
        if (commitId != null) {
            roots.add(commitId);
        }
        context.buildFrom(environment, roots, start == null && !context.onlyHead, null, progress);
        return context;
    }

    /**
     * Takes the refs the graph is built with, as they were read when the context was created; run
     * before each {@link #build}.
     */
    public synchronized void prepare() {
        refs = diffContext.getConfig().getRefStore();
    }

    /**
     * Builds the graph of the log from the roots the filter loads from this context (and the
     * commit the log was opened at); only HEAD when the log shows only HEAD, only the branch when
     * the filter bar limits the log to one. The processor hears of the built graph.
     *
     * @param limit  ends the build early, null for none
     * @param filter the filter bar of the graph, null for none
     * @param kind   why the log is built
     */
    public void build(@NotNull ClientEnvironmentFactory environments, @NotNull RootsFilter roots, @NotNull LogOptions options,
                      @NotNull Processor processor, @Nullable LimitCondition limit, @Nullable FilterRequest filter,
                      @NotNull ProgressMonitor monitor, @NotNull LoadKind kind) throws OperationFailedException {
        final java.util.Set<CommitId> rootIds = new java.util.LinkedHashSet<>();
        if (onlyHead) {
            final CommitId head = diffContext.getHeadCommit();
            if (head != null) {
                rootIds.add(head);
            }
        }
        else {
            for (Object root : roots.loadFiltered(diffContext).getRoots()) {
                rootIds.add((CommitId) root);
            }
            rootIds.removeAll(roots.getExcluded());
        }
        // The filter bar may limit the log to one branch (with the branch it tracks, for the branch
        // of HEAD).
        final String branch = filter != null ? filter.getBranch() : null;
        if (branch != null) {
            rootIds.clear();
            final CommitId branchCommit = findRef(diffContext.getRefs(), branch);
            if (branchCommit != null) {
                rootIds.add(branchCommit);
            }
            final GitRef headRef = diffContext.getHeadRef();
            final CommitId upstream = diffContext.getUpstreamCommit();
            if (filter.includesUpstreams() && upstream != null && headRef != null
                    && (branch.equals(headRef.getFullName()) || branch.equals(headRef.getShortName()))) {
                rootIds.add(upstream);
            }
        }
        if (commitId != null) {
            rootIds.add(commitId);
        }
        try (RepositoryClientEnvironment environment = environments.createClientEnvironment(repository)) {
            buildFrom(environment, rootIds, roots.isIncludeRefs() && !onlyHead, limit, monitor);
        }
        processor.process(getRowCount(), this, this, () -> statLogger.logStat("Log graph of " + path.getUnrootedPath() + " built (" + kind + ")"));
    }

    /** The commit of the ref, given by its full name or by its name below refs/heads, refs/remotes or refs/tags. */
    @Nullable
    private static CommitId findRef(@NotNull RefTable refs, @NotNull String name) {
        for (String prefix : new String[]{"", "refs/heads/", "refs/remotes/", "refs/tags/"}) {
            final CommitId commit = refs.get(prefix + name);
            if (commit != null) {
                return commit;
            }
        }
        return null;
    }

    private void buildFrom(@NotNull RepositoryClientEnvironment environment, @NotNull java.util.Set<CommitId> roots, boolean includeRefs,
                           @Nullable LimitCondition limit, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final RefDatabase current;
        synchronized (this) {
            current = Assertions.require(refs);
        }
        final long start = Clock.now();
        final FileRevision built = LogGraphWalk.build(repository, environment.getRepositoryHandle(), path, roots, includeRefs, current,
                diffContext.getHeadCommit(), limit, FileNode.findProject(environment), mode == FileModeInfo.FILE, monitor);
        synchronized (this) {
            graph = built;
        }
        if (diffContext instanceof RebaseSession) {
            synchronized (diffContext) {
                ((RebaseSession) diffContext).logState = built;
            }
        }
        statLogger.logStat("Log graph of " + path.getUnrootedPath() + ": " + built.getNodes().size() + " commits in " + (Clock.now() - start) + " ms");
    }

    /** The repository the log is of. */
    @NotNull
    @Override
    public RootedRepository getRoot() {
        return repository;
    }

    /** The context hands on its own graph. */
    @NotNull
    @Override
    public GraphNodeSource getState() {
        return this;
    }

    @Override
    public synchronized int getRowCount() {
        return graph != null ? graph.getRowCount() : 0;
    }

    /** Whether the graph was built. */
    @Override
    public synchronized boolean isLoaded() {
        return graph != null;
    }

    /** The repository the log is of. */
    @NotNull
    public FileNode getFileNode() {
        return fileNode;
    }

    /** The path the log is limited to; the root for a log of the whole repository. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The kind of entry the path is; DEFAULT for the log of the whole repository. */
    @NotNull
    public FileModeInfo getMode() {
        return mode;
    }

    public boolean isOnlyHead() {
        return onlyHead;
    }

    @NotNull
    public DiffContext getDiffContext() {
        return diffContext;
    }

    /** The graph of the log; null until {@link #build} built it. */
    @Override
    public synchronized FileRevision getGraph() {
        return graph;
    }

    /**
     * The commits the refs of the repository point to now, each with the names of its refs, to
     * compare with {@link DiffContext#getCommitMap()} of a loaded log. Refs belong to the whole
     * repository, so the path of the log does not narrow them.
     */
    @NotNull
    public static CommitMap snapshot(@NotNull RepoPath path, @NotNull LocalGitRepository repository) {
        final RefTable refs = RefTable.create();
        repository.loadRefs(refs, true);
        return commitMapOf(refs);
    }

    /**
     * The commits of the refs, each with the sorted full names of the refs that point to it.
     */
    @NotNull
    public static CommitMap commitMapOf(@NotNull RefTable refs) {
        final Map<CommitId, List<String>> names = new HashMap<>();
        for (String name : refs.getNames()) {
            final CommitId commit = refs.get(name);
            if (commit != null) {
                names.computeIfAbsent(commit, id -> new ArrayList<>()).add(name);
            }
        }
        final CommitMap map = new CommitMap();
        for (Map.Entry<CommitId, List<String>> entry : names.entrySet()) {
            Collections.sort(entry.getValue());
            map.put(entry.getKey(), new EntryValue(Collections.unmodifiableList(entry.getValue())));
        }
        return map;
    }
}
