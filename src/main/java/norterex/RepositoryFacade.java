package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A snapshot of a repository's refs and configuration, read once from the repository so that a
 * log build sees one consistent state.
 */
public final class RepositoryFacade {
    @Nullable
    private final LocalGitRepository repository;
    @NotNull
    private final RefDatabase refStore;
    @NotNull
    private final RepositoryConfig config;
    @Nullable
    private final CommitId headId;
    @Nullable
    private final GitRef currentRef;

    private RepositoryFacade(@Nullable LocalGitRepository repository, @NotNull RefDatabase refStore, @NotNull RepositoryConfig config,
                             @Nullable CommitId headId, @Nullable GitRef currentRef) {
        this.repository = repository;
        this.refStore = refStore;
        this.config = config;
        this.headId = headId;
        this.currentRef = currentRef;
    }

    /**
     * The state of a repository without refs, used before the first load.
     */
    @NotNull
    public static RepositoryFacade createDefault() {
        return new RepositoryFacade(null, RefDatabase.empty(), RepositoryConfig.empty(), null, null);
    }

    /**
     * Reads refs, HEAD and configuration of the repository.
     */
    @NotNull
    public static RepositoryFacade fromRepository(@NotNull LocalGitRepository repository, @Nullable Object connection, boolean withConfig) {
        // Without credentials of its own the configuration is read with the repository's file
        // system settings.
        final GitCredentials credentials = connection instanceof GitCredentials ? (GitCredentials) connection : repository::getFileSystem;
        return read(repository, repository.getGitRepo(), credentials, withConfig);
    }

    /**
     * Reads refs, HEAD and configuration through an open repository handle.
     */
    @NotNull
    public static RepositoryFacade fromRepository(@NotNull GitRepository handle, @NotNull GitCredentials credentials, boolean withConfig) {
        return read(null, handle, credentials, withConfig);
    }

    @NotNull
    private static RepositoryFacade read(@Nullable LocalGitRepository repository, @NotNull GitRepository handle, @NotNull GitCredentials credentials,
                                         boolean withConfig) {
        final RefDatabase refs = RefDatabase.load(handle, true);
        final RepositoryConfig config = withConfig ? RepositoryConfig.loadFromHandle(handle, credentials) : RepositoryConfig.empty();
        return new RepositoryFacade(repository, refs, config, refs.getHeadCommit(), refs.getHeadRef());
    }

    @Nullable
    public LocalGitRepository getRepository() {
        return repository;
    }

    /**
     * The index state of the repository; null without a repository or for a bare one.
     */
    @Nullable
    public IndexState getIndexState() {
        return repository != null ? repository.getIndexState() : null;
    }

    @NotNull
    public RefDatabase getRefStore() {
        return refStore;
    }

    @NotNull
    public RefDatabase getRefStoreConfig() {
        return refStore;
    }

    @NotNull
    public RepositoryConfig getRefDatabase() {
        return config;
    }

    @NotNull
    public RepositoryConfig getRemotes() {
        return config;
    }

    @Nullable
    public CommitId getHeadId() {
        return headId;
    }

    @Nullable
    public GitRef getCurrentRef() {
        return currentRef;
    }

    @NotNull
    public List<GitRef> getRefNames() {
        return refStore.getSortedRefNames();
    }

    /**
     * The local branches among the refs.
     */
    @NotNull
    public List<GitRef> getBranches() {
        final List<GitRef> branches = new ArrayList<>();
        for (GitRef ref : getRefNames()) {
            if (ref.isLocalBranch()) {
                branches.add(ref);
            }
        }
        return branches;
    }

    /**
     * The current branch and the branch it tracks, as configured; null for a detached HEAD.
     */
    @Nullable
    public TrackingConfig getTracking() {
        if (currentRef == null) {
            return null;
        }
        final RefInfo entry = getTrackingRef(currentRef);
        return new TrackingConfig(currentRef, entry != null ? entry.getSymbolicRef() : null);
    }

    /**
     * The remote branches among the refs.
     */
    @NotNull
    public Set getRemoteNames() {
        final Set<GitRef> remotes = new LinkedHashSet<>();
        for (GitRef ref : refStore.getRefNames()) {
            if (ref.isRemoteBranch(false)) {
                remotes.add(ref);
            }
        }
        return remotes;
    }

    @Nullable
    public RefInfo getTrackingRef(@NotNull GitRef ref) {
        return config.findEntry(ref);
    }

    @Nullable
    public CommitId resolve(@NotNull GitRevision revision) {
        return RefDatabase.resolveCommit(revision, refStore);
    }

    /** The message git prepared for the next commit: MERGE_MSG, else SQUASH_MSG; null without either. */
    @Nullable
    public String getCommitMessage() {
        if (repository == null) {
            return null;
        }
        final String mergeMessage = repository.getMergeMessage();
        return mergeMessage != null ? mergeMessage : repository.getSquashMessage();
    }
}
