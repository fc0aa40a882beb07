package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known about a repository of the repository tree, read at once: its status, HEAD,
 * configuration and special state. A refresh reads a new source instead of changing this one;
 * only the LFS locks are replaced in place.
 */
public final class NodeSource {

    @NotNull
    private final Path path;
    @NotNull
    private final RepositoryStatus status;
    @NotNull
    private final FileFilters fileFilters;
    private final boolean root;
    @Nullable
    private final RepositoryFacade repositoryFacade;
    @Nullable
    private final ConfigAccessor config;
    @Nullable
    private final RepositoryConfig repositoryConfig;
    @Nullable
    private final CommitId headCommit;
    @Nullable
    private final GitRef currentBranch;
    /** The commits of MERGE_HEAD (and ORIG_HEAD) while a merge is in progress. */
    @NotNull
    private final List mergeHeads;
    @Nullable
    private final String remoteName;
    private final boolean tracking;
    @NotNull
    private final RepositoryState state;
    @NotNull
    private final WorkingTreeState workingTreeState;
    @Nullable
    private final RebaseState rebaseState;
    @Nullable
    private final String defaultCommitMessage;
    private final boolean restricted;
    private final boolean lfsEnabled;
    /** The repository's review data, null when it has none. */
    @Nullable
    private final ReviewInfo review;
    @NotNull
    private volatile Map<RepoPath, LfsLock> lfsLocks = Collections.emptyMap();

    private NodeSource(@NotNull Path path, @NotNull RepositoryStatus status, @NotNull FileFilters fileFilters, boolean root,
                       @Nullable LocalGitRepository repository, @Nullable GitCredentials credentials, @Nullable Path connection) {
        this.path = path;
        this.status = status;
        this.fileFilters = fileFilters;
        this.root = root;
        if (repository == null) {
            repositoryFacade = null;
            config = null;
            repositoryConfig = null;
            headCommit = null;
            currentBranch = null;
            mergeHeads = Collections.emptyList();
            remoteName = null;
            tracking = false;
            state = RepositoryState.NORMAL;
            workingTreeState = WorkingTreeState.NONE;
            rebaseState = null;
            defaultCommitMessage = null;
            restricted = false;
            lfsEnabled = false;
            review = null;
            return;
        }
        repositoryFacade = RepositoryFacade.fromRepository(repository, connection, true);
        config = LocalGitRepository.loadEffectiveConfig(path, fileFilters);
        repositoryConfig = credentials != null ? RepositoryConfig.loadFromRepository(repository, credentials) : RepositoryConfig.empty();
        headCommit = repository.resolveHead();
        currentBranch = repository.getCurrentBranch();
        mergeHeads = Collections.unmodifiableList(repository.listEntries(true));
        remoteName = currentBranch != null ? config.getString("branch", currentBranch.getShortName(), "remote") : null;
        tracking = currentBranch != null && repositoryFacade.getTrackingRef(currentBranch) != null;
        if (repository.isRebasing()) {
            state = RepositoryState.REBASING;
            workingTreeState = WorkingTreeState.REBASING;
        } else if (repository.isMerging()) {
            state = RepositoryState.MERGING;
            workingTreeState = WorkingTreeState.MERGING;
        } else if (repository.isCherryPicking()) {
            state = RepositoryState.CHERRY_PICKING;
            workingTreeState = WorkingTreeState.CHERRY_PICKING;
        } else if (repository.isReverting()) {
            state = RepositoryState.NORMAL;
            workingTreeState = WorkingTreeState.REVERTING;
        } else if (repository.isBisecting()) {
            state = RepositoryState.NORMAL;
            workingTreeState = WorkingTreeState.BISECTING;
        } else {
            state = RepositoryState.NORMAL;
            workingTreeState = WorkingTreeState.NONE;
        }
        rebaseState = repository.isRebasing() ? RebaseState.load(repository) : null;
        final String mergeMessage = repository.getMergeMessage();
        defaultCommitMessage = mergeMessage != null ? mergeMessage : repository.getSquashMessage();
        restricted = !Files.isWritable(repository.getAdminDir());
        lfsEnabled = repository.hasLfsDir();
        review = DiffUtils.findReview(repository);
    }

    /** The source of a repository that was not (or not yet) read: only its path and status. */
    @NotNull
    public static NodeSource create(@NotNull Path path, @NotNull FileFilters filters, @Nullable RepositoryStatus status) {
        return new NodeSource(path, status != null ? status : RepositoryStatus.INCOMPLETE, filters, true, null, null, null);
    }

    /**
     * Reads the state of the repository at the path.
     *
     * @param root       whether the repository is a root of the tree rather than a submodule
     * @param indexState the index state read with the repository, if any
     * @param connection where the repository's remote data comes from, if elsewhere
     */
    @NotNull
    public static NodeSource read(@NotNull Path path, boolean root, @NotNull LocalGitRepository repository,
                                  @Nullable IndexState indexState, @Nullable GitCredentials credentials,
                                  @Nullable Path connection) {
        return new NodeSource(path, RepositoryStatus.VALID, repository.getFileSystem(), root, repository, credentials, connection);
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public RepositoryStatus getStatus() {
        return status;
    }

    @NotNull
    public FileFilters getFileFilters() {
        return fileFilters;
    }

    @Nullable
    public RepositoryFacade getRepositoryFacade() {
        return repositoryFacade;
    }

    /** The effective Git configuration; an empty one for a repository that was not read. */
    @NotNull
    public ConfigAccessor getConfig() {
        return config != null ? config : LocalGitRepository.loadEffectiveConfig(path, fileFilters);
    }

    @NotNull
    public RepositoryConfig getRepositoryConfig() {
        return repositoryConfig != null ? repositoryConfig : RepositoryConfig.empty();
    }

    /** The remote the current branch tracks, null if none. */
    @Nullable
    public String getRemoteName() {
        return remoteName;
    }

    /** Whether HEAD is on a local branch and whether that branch tracks a remote branch. */
    @NotNull
    public RefState getRefState() {
        return new RefState(null, currentBranch != null, tracking, null);
    }

    @Nullable
    public CommitId getHeadCommit() {
        return headCommit;
    }

    @Nullable
    public GitRef getCurrentBranch() {
        return currentBranch;
    }

    /** The branch HEAD points to, null if HEAD is detached. */
    @Nullable
    public GitRef getHeadBranch() {
        return currentBranch;
    }

    /** The commits of MERGE_HEAD (and ORIG_HEAD) when the repository was read. */
    @NotNull
    public List getMergeHeads() {
        return mergeHeads;
    }

    /** The Git-Flow configuration; a repository without one gets the light defaults. */
    @NotNull
    public BranchState getBranchState() {
        final ConfigAccessor accessor = getConfig();
        final String develop = accessor.getString("gitflow", "branch", "develop");
        if (develop == null) {
            return BranchState.LIGHT_DEFAULTS;
        }
        return BranchState.create(develop,
                                  nonNull(accessor.getString("gitflow", "branch", "master")),
                                  nonNull(accessor.getString("gitflow", "prefix", "feature")),
                                  nonNull(accessor.getString("gitflow", "prefix", "release")),
                                  nonNull(accessor.getString("gitflow", "prefix", "hotfix")),
                                  nonNull(accessor.getString("gitflow", "prefix", "support")),
                                  nonNull(accessor.getString("gitflow", "prefix", "versiontag")),
                                  accessor.getString("gitflow", null, "origin"))
                .withAvhEdition(accessor.getString("gitflow", "prefix", "bugfix") != null);
    }

    @NotNull
    public RepositoryState getState() {
        return state;
    }

    @Nullable
    public RebaseState getRebaseState() {
        return rebaseState;
    }

    @NotNull
    public WorkingTreeState getWorkingTreeState() {
        return workingTreeState;
    }

    @NotNull
    public NodeType getNodeType() {
        return root ? NodeType.file : NodeType.submodule;
    }

    /** A valid repository in a rebase has a rebase to go on with. */
    @NotNull
    public NodeKind getKind() {
        return status == RepositoryStatus.VALID && state == RepositoryState.REBASING ? NodeKind.SUPPORTED : NodeKind.UNSUPPORTED;
    }

    @NotNull
    public RootType getRootType() {
        return root ? RootType.STANDARD : RootType.SUBMODULE;
    }

    /** Whether the repository's administrative directory cannot be written. */
    public boolean isRestricted() {
        return restricted;
    }

    /** The message of a pending merge or squash, null if there is none. */
    @Nullable
    public String getDefaultCommitMessage() {
        return defaultCommitMessage;
    }

    public boolean isLfsEnabled() {
        return lfsEnabled;
    }

    /** The review data of the repository as it was read, null when it has none. */
    @Nullable
    public ReviewInfo getReview() {
        return review;
    }

    @NotNull
    public Map<RepoPath, LfsLock> getLfsLocks() {
        return lfsLocks;
    }

    public void setLfsLocks(@NotNull Map<RepoPath, LfsLock> locks) {
        this.lfsLocks = Collections.unmodifiableMap(new HashMap<>(locks));
    }

    @NotNull
    private static String nonNull(@Nullable String value) {
        return value != null ? value : "";
    }
}
