package norterex;

import java.util.Collections;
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
    private final Repository2 repository;
    @NotNull
    private final RefDatabase refStore;
    @NotNull
    private final RepositoryConfig config;
    @Nullable
    private final CommitId headId;
    @Nullable
    private final RefName3 currentRef;

    private RepositoryFacade(@Nullable Repository2 repository, @NotNull RefDatabase refStore, @NotNull RepositoryConfig config,
                             @Nullable CommitId headId, @Nullable RefName3 currentRef) {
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
        return new RepositoryFacade(null, RefDatabase.EMPTY, RepositoryConfig.EMPTY, null, null);
    }

    /**
     * Reads refs, HEAD and configuration of the repository.
     */
    @NotNull
    public static RepositoryFacade fromRepository(@NotNull Repository2 repository, @Nullable Object connection, boolean withConfig) {
        final RefDatabase refs = RefDatabase.read(repository);
        final RepositoryConfig config = withConfig ? RepositoryConfig.read(repository) : RepositoryConfig.EMPTY;
        return new RepositoryFacade(repository, refs, config, refs.getHeadId(), refs.getCurrentRef());
    }

    @Nullable
    public Repository2 getRepository() {
        return repository;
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
    public RefName3 getCurrentRef() {
        return currentRef;
    }

    @NotNull
    public List<RefName3> getRefNames() {
        return refStore.getRefNames();
    }

    @NotNull
    public Set getRemoteNames() {
        return refStore.getRemoteBranchNames();
    }

    @Nullable
    public RefInfo getTrackingRef(@NotNull RefName3 ref) {
        return config.getTrackingRef(ref, refStore);
    }

    @Nullable
    public CommitId resolve(@NotNull GitRevision revision) {
        return refStore.resolve(revision);
    }
}
