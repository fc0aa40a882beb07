package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the state of each open repository, by its root.
 */
public final class RepositoryStateManager {
    private final Map<Path, RepositoryState> states = new ConcurrentHashMap<>();

    /** The repository's state; with create, a repository without one gets the normal state. */
    @Nullable
    public RepositoryState getState(@NotNull Path repository, boolean create) {
        return create ? states.computeIfAbsent(repository, path -> RepositoryState.NORMAL) : states.get(repository);
    }

    public void setState(@NotNull Path repository, @NotNull RepositoryState state) {
        states.put(repository, state);
    }
}
