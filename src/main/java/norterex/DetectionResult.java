package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A local remote whose URL points to a repository of a configured Bitbucket Server.
 */
public final class DetectionResult {
    private final StashRepository repository;
    private final ExcludedRef ref;

    public DetectionResult(@NotNull StashRepository repository, @NotNull ExcludedRef ref) {
        this.repository = repository;
        this.ref = ref;
    }

    @NotNull
    public StashRepository getRepository() {
        return repository;
    }

    @NotNull
    public ExcludedRef getRef() {
        return ref;
    }
}
