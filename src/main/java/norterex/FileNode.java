package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository (or submodule) in the repository tree. Everything known about it is kept in its
 * NodeSource, which a refresh replaces as a whole; the node answers from the source it holds.
 */
public abstract class FileNode implements RepoRoot {
    /**
     * Builds the node of a subclass around a prepared source.
     */
    public interface NodeFactory {
        @NotNull
        FileNode create(@NotNull NodeSource source);
    }

    @NotNull
    private final NodeSource data;

    protected FileNode(@NotNull NodeSource data) {
        this.data = data;
    }

    /**
     * The source of a node whose repository was not (or not yet) read: only path and status.
     */
    @NotNull
    public static NodeSource createFile(@NotNull Path path, @NotNull FileFilters filters, @Nullable RepositoryStatus status) {
        return NodeSource.create(path, filters, status);
    }

    /**
     * The root node of a directory whose repository was not read: no status and no model.
     */
    @NotNull
    public static FileNode create(@NotNull Path path, @NotNull FileFilters filters) {
        return ModelNode.create(path, RepoPath.ROOT, null, filters);
    }

    /**
     * The root node of a repository that was read, with its repository and index state.
     *
     * @param connection the Git executable the repository is used with, if known
     */
    @NotNull
    public static FileNode create(@NotNull Path path, @NotNull LocalGitRepository repository, @Nullable IndexState indexState,
                                  @Nullable GitCredentials credentials, @Nullable Path connection) {
        return ModelNode.createWith(path, RepoPath.ROOT, null, repository, indexState, credentials, connection);
    }

    /**
     * Reads the repository and index state into a source and lets the factory build the node.
     */
    @NotNull
    public static FileNode createNodeWith(@NotNull Path path, boolean root, @NotNull LocalGitRepository repository,
                                          @Nullable IndexState indexState, GitCredentials credentials,
                                          @Nullable Path connection, @NotNull NodeFactory factory) {
        return factory.create(NodeSource.read(path, root, repository, indexState, credentials, connection));
    }

    /**
     * The project the environment's repository belongs to, or null.
     */
    @Nullable
    public static Project findProject(@NotNull RepositoryClientEnvironment environment) {
        return Project.find(environment);
    }

    @NotNull
    protected final NodeSource getData() {
        return data;
    }

    /**
     * The node's key inside its repository tree.
     */
    @NotNull
    public abstract RepoPath getKey();

    /**
     * Whether the node is only the root of a tree of repositories, a directory whose repository
     * was not read, rather than a repository of its own.
     */
    public boolean isRoot() {
        return getStatus() != RepositoryStatus.VALID;
    }

    @NotNull
    public Path getFile() {
        return data.getPath();
    }

    @Override
    @NotNull
    public Path getPath() {
        return data.getPath();
    }

    @NotNull
    public Path resolve(@NotNull RepoPath path) {
        return RepoPath.resolveIn(getPath(), path);
    }

    @NotNull
    public String getTitle() {
        return getName();
    }

    @NotNull
    public RepositoryStatus getStatus() {
        return data.getStatus();
    }

    public boolean isOpen() {
        return data.getStatus() == RepositoryStatus.VALID;
    }

    /**
     * Whether the repository is an SVN clone that is not complete yet: its revisions are still to
     * be fetched in the background, or to be joined with the repository, so the clone has to be
     * continued.
     */
    public boolean needsClone() {
        final java.io.File config = RepositoryPaths.forWorkTree(getPath().toFile()).getSvngitConfigFile();
        if (!config.isFile()) {
            return false;
        }
        final org.eclipse.jgit.storage.file.FileBasedConfig metadata =
                new org.eclipse.jgit.storage.file.FileBasedConfig(config, org.eclipse.jgit.util.FS.DETECTED);
        try {
            metadata.load();
        } catch (java.io.IOException | org.eclipse.jgit.errors.ConfigInvalidException e) {
            return false;
        }
        final DetachedState state = DetachedState.fromLabel(metadata.getString("core", null, "progress"));
        return state != null && state != DetachedState.FINISHED;
    }

    /**
     * Whether the repository is bare, that is, has no working tree.
     */
    public boolean isBare() {
        return data.getStatus() == RepositoryStatus.BARE;
    }

    @NotNull
    public FileFilters getRegistry() {
        return data.getFileFilters();
    }

    @Nullable
    public RepositoryFacade getRepositoryFacade() {
        return data.getRepositoryFacade();
    }

    @Nullable
    public RepositoryFacade getRepository() {
        return getRepositoryFacade();
    }

    @NotNull
    public ConfigAccessor getConfig() {
        return data.getConfig();
    }

    @NotNull
    public RepositoryConfig getRepositoryConfig() {
        return data.getRepositoryConfig();
    }

    @NotNull
    public RepositoryConfig getRemoteConfig() {
        return getRepositoryConfig();
    }

    @NotNull
    public RepositoryConfig getRemoteModel() {
        return getRepositoryConfig();
    }

    @Nullable
    public String getRemoteName() {
        return data.getRemoteName();
    }

    /** Whether the repository has a configured remote, whether or not the current branch tracks one. */
    public boolean isRemoteEnabled() {
        return !getRemoteConfig().getRemotes().isEmpty();
    }

    @NotNull
    public RefState getRefState() {
        return data.getRefState();
    }

    @Nullable
    public CommitId getHeadCommit() {
        return data.getHeadCommit();
    }

    @Nullable
    public GitRef getCurrentBranch() {
        return data.getCurrentBranch();
    }

    @Nullable
    public GitRef getRefName() {
        return getCurrentBranch();
    }

    @Nullable
    public GitRef getHeadRef() {
        return getCurrentBranch();
    }

    @Nullable
    public GitRef getHeadBranch() {
        return data.getHeadBranch();
    }

    /** The commits of MERGE_HEAD (and ORIG_HEAD) when the repository was read. */
    @NotNull
    public List getMergeHeads() {
        return data.getMergeHeads();
    }

    /**
     * The branch the current branch tracks; null when HEAD is detached, the repository was not
     * read or the branch tracks nothing.
     */
    @Nullable
    public GitRef getTrackedBranch() {
        final GitRef branch = getCurrentBranch();
        final RepositoryFacade facade = getRepositoryFacade();
        if (branch == null || facade == null) {
            return null;
        }
        final RefInfo tracking = facade.getTrackingRef(branch);
        return tracking != null ? tracking.getTrackedRef() : null;
    }

    @NotNull
    public BranchState getBranchState() {
        return data.getBranchState();
    }

    @NotNull
    public RepositoryState getState() {
        return data.getState();
    }

    @Nullable
    public RebaseState getRebaseState() {
        return data.getRebaseState();
    }

    @Nullable
    public WorkingTreeState getWorkingTreeState() {
        return data.getWorkingTreeState();
    }

    @NotNull
    public NodeType getNodeType() {
        return data.getNodeType();
    }

    @NotNull
    public NodeKind getKind() {
        return data.getKind();
    }

    @NotNull
    public RootType getRootType() {
        return data.getRootType();
    }

    /**
     * Whether the repository is a git-svn working copy: its admin directory holds an svn directory.
     */
    public boolean isSvnWorkingCopy() {
        return LocalGitRepository.isSvnRepository(getPath());
    }

    /**
     * Restricted repositories (e.g. on a network share with limited rights) get no write actions.
     */
    public boolean isRestricted() {
        return data.isRestricted();
    }

    @Nullable
    public String getRepositoryDefaultMessage() {
        return data.getDefaultCommitMessage();
    }

    public boolean isLfsEnabled() {
        return data.isLfsEnabled();
    }

    /**
     * The code review the repository takes part in, null when no review comments were committed
     * to it.
     */
    @Nullable
    public ReviewInfo getReview() {
        return data.getReview();
    }

    /**
     * Replaces the known LFS locks of the repository, keyed by locked path.
     */
    public void setLfsLocks(@NotNull Map<RepoPath, LfsLock> locks) {
        data.setLfsLocks(locks);
    }

    @Override
    public String toString() {
        return getPath().toString();
    }
}
