package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A pool of repositories that can open a repository with a priority, so that its operations are
 * served before those of repositories opened with a lower one.
 */
public interface PriorityDirectoryProvider extends DirectoryProvider {

    @NotNull
    LocalGitRepository getRepositoryWithPriority(@NotNull Path directory, int priority);
}
