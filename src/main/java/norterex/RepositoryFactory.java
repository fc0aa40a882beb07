package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories below a root directory, e.g. for command-line scans.
 */
public final class RepositoryFactory {
    @NotNull
    private final Path rootPath;

    public RepositoryFactory(@NotNull Path rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Opens the repository whose working tree is the directory.
     */
    @NotNull
    public CgRepository open(@NotNull Path directory) {
        return new CgRepository(rootPath, directory);
    }
}
