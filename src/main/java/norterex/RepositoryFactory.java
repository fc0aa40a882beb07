package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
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
     * Opens the repository whose working tree holds the directory; a relative directory is taken
     * from the process's working directory.
     */
    @NotNull
    public CgRepository open(@NotNull Path directory) {
        final Path workTree = LocalGitRepository.findWorkingTree(directory.toAbsolutePath(), CgGitExecutable.getFileFilters(rootPath));
        return new CgRepository(rootPath, workTree != null ? workTree : directory);
    }
}
