package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The repository root a log window currently shows.
 */
public final class RootTracker {

    @NotNull
    public static RootTracker create(@NotNull Repository2 repository) {
        return new RootTracker(repository);
    }

    @NotNull
    private final Repository2 repository;

    private RootTracker(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public Repository2 getRepository() {
        return repository;
    }

    @NotNull
    public Path getPath() {
        return repository.getDirectory();
    }
}
