package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories of directories; a repository is handed back through unregister when it is
 * no longer used.
 */
public interface DirectoryProvider {

    @NotNull
    LocalGitRepository getRepository(@NotNull Path directory);

    @NotNull
    default LocalGitRepository load(@NotNull Path directory) {
        return getRepository(directory);
    }

    @NotNull
    default LocalGitRepository open(@NotNull Path directory) {
        return getRepository(directory);
    }

    void unregister(@NotNull LocalGitRepository repository);
}
