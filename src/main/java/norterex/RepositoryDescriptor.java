package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Hears about changes to the configuration of a repository.
 */
public interface RepositoryDescriptor {
    void configChanged(@NotNull Path repositoryPath);
}
