package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories of directories; a repository is handed back through unregister when it is
 * no longer used.
 */
public interface DirectoryProvider {

    @NotNull
    Repository2 getRepository(@NotNull Path directory);

    @NotNull
    default Repository2 load(@NotNull Path directory) {
        return getRepository(directory);
    }

    @NotNull
    default Repository2 open(@NotNull Path directory) {
        return getRepository(directory);
    }

    void unregister(@NotNull Repository2 repository);
}
