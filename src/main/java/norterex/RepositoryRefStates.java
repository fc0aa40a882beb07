package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The ref state kept for each repository by its root directory, created on first use: the
 * auxiliary refs its branches are tracked against.
 */
public final class RepositoryRefStates {

    private static final RepositoryRefStates INSTANCE = new RepositoryRefStates();

    private final Map<Path, RepositoryRefState> states = new ConcurrentHashMap<>();

    /** The ref states of the application's repositories. */
    @NotNull
    public static RepositoryRefStates getInstance() {
        return INSTANCE;
    }

    @NotNull
    public RepositoryRefState get(@NotNull Path root) {
        return states.computeIfAbsent(root, path -> new RepositoryRefState());
    }

    /**
     * The ref state of one repository.
     */
    public static final class RepositoryRefState {
        private final RefResolver refResolver = new RefResolver(null);

        @NotNull
        public RefResolver getRefResolver() {
            return refResolver;
        }
    }
}
