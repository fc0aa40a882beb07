package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request for the engine of a repository.
 */
public final class EngineRequest {

    @NotNull
    private final RepositoryHandle root;

    public EngineRequest(@NotNull RepositoryHandle root) {
        this.root = root;
    }

    @NotNull
    public RepositoryHandle getRoot() {
        return root;
    }
}
